package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Random;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.Shops;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.util.Util;
import org.robolectric.RobolectricTestRunner;

/**
 * The upgrade screen, and the limits of the free version from level 20: experience, gold
 * and sell prices cut to 5% and the gods' nag, unless a purchase receipt is held.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	/**
	 * UPGRADE on the title opens the upgrade screen, whose UPGRADE opens the store's page for
	 * the full app; nothing answers, the game stays unpaid and the screen leads back
	 */
	@Test
	public void upgradeOpensTheStorePageAndStaysUnpaid() {
		Running run = new Running();
		run.tap(240, 290); // UPGRADE
		assertSame(TouchQuest.U_SCREEN, run.screen());
		run.tap(240, 250); // UPGRADE
		// The store intent starts a few frames after the tap.
		run.frames(3);
		Intent store = shadowOf(run.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=org.newdawn.touchquest.full", store.getDataString());
		// Nothing answers the intent, so neither full version nor full access is set.
		assertFalse(Util.fullVersion(null) || Util.hasFullAccess());

		run.tap(240, 200); // clears "Trying to connect..."
		run.tap(234, 303); // Back
		assertSame(TouchQuest.TITLE_SCREEN, run.screen());
	}

	/**
	 * Unpaid at level 20 the gods ask for an offering on entering the game (Now! opens the
	 * upgrade screen); experience, monsters' gold and sell prices are cut to 5% plus one
	 */
	@Test
	public void freeVersionIsLimitedFromLevel20() {
		Running run = new Running();
		Actor hero = enterAtLevel20(run);
		assertEquals("The gods require an offering! / / Upgrade to remove the gold and experience limit!",
				run.game.getDialog().getText());
		run.tap(300, 250); // Later!

		// 5% of 100 is 5, plus one gives 6.
		assertEquals(6, hero.getStats().adjustExp(100));
		// 5% of at most 15 gold is under 1, so only the added one is left.
		assertEquals(1, impGold(run));
		assertEquals(1, sellSword(run)); // 5% of 5% of 40, plus 1

		run.game.changeScreen(TouchQuest.TITLE_SCREEN);
		run.frames(1); // the title has its first update before it is tapped
		// Each entry at level 20 while unpaid brings the nag again.
		enterAtLevel20(run);
		run.tap(160, 250); // Now!
		assertSame(TouchQuest.U_SCREEN, run.screen());
	}

	/**
	 * With a purchase receipt (set by this test) level 20 brings no nag and no limits
	 */
	@Test
	public void aReceiptLiftsTheLimits() {
		Running run = new Running();
		run.view.setHasReceipt(true);
		Actor hero = enterAtLevel20(run);
		// No dialog at all, so the nag never showed.
		assertNull(run.game.getDialog());

		assertEquals(100, hero.getStats().adjustExp(100));
		// The lowest Imp drop is 5, so no cut was made.
		assertTrue(impGold(run) >= 5);
		assertEquals(3, sellSword(run)); // 5% of 40, plus 1
	}

	/**
	 * Enter the game with a level 20 Warrior holding a spare Sword, as a load does
	 *
	 * @param run The game running
	 * @return The player
	 */
	private Actor enterAtLevel20(Running run) {
		Actor hero = new Actor(null, ActorTypes.getByName("Warrior"), true);
		hero.getStats().setLevel(20);
		// Empties the bag of unequipped items, so the spare Sword is the only item offered for
		// sale.
		hero.getInvent().removeUnequipped();
		hero.getInvent().addItem(new Item(ItemTypes.getByName("Sword")));
		run.game.configure(10, hero, 0, "aria", -1, -1, false, false);
		// A null screen enters the game on the configured character.
		run.game.changeScreen(null);
		run.frames(1);
		return hero;
	}

	/**
	 * Get the gold an Imp (5 to 15 gold, nothing else) drops
	 *
	 * @param run The game running
	 * @return The gold dropped
	 */
	private int impGold(Running run) {
		// Each call draws a new drop from its own Random.
		return ActorTypes.getByName("Imp").getItem(run.model(), run.model().getPlayer(), new Random()).getStackCount();
	}

	/**
	 * Sell the spare Sword in the general store
	 *
	 * @param run The game running
	 * @return The gold paid for it
	 */
	private int sellSword(Running run) {
		int gold = run.model().getPlayer().getStats().getGold();
		run.game.showShop(Shops.getShop("general"));
		run.tap(290, 250); // Sell
		run.tap(160, 250); // Sell the Sword
		run.tap(140, 250); // OK to "How many?" (1)
		return run.model().getPlayer().getStats().getGold() - gold;
	}
}
