package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.player.Statistics;
import org.robolectric.RobolectricTestRunner;

/**
 * Fighting a monster in Aria by tapping it, with a sword, a bow and a spell, and the level
 * reached by the experience of a kill; the level-50 path chosen at the Oracle.
 */
@RunWith(RobolectricTestRunner.class)
public class FightTest {
	/**
	 * A Warrior short of level 2 taps a Feegle beside him until it is slain: its experience
	 * raises him to level 2, with more health, full again, and the news in the log and a dialog
	 */
	@Test
	public void meleeKillRaisesTheLevel() {
		Running run = new Running();
		Actor player = run.newGame(0);
		Statistics stats = player.getStats();
		// 1200 XP is short of level 2. The Feegle's 200 XP makes 1400, which reaches it.
		stats.adjustExp(1200);
		int maxHP = stats.getMaxHP();
		Actor feegle = run.monster("Feegle", player.getX() + 1, player.getY());

		run.fight(feegle);

		assertEquals(2, stats.getLevel());
		assertEquals(1400, stats.getXP());
		// The new maximum is truncated: 40 would become 44.
		assertEquals((int) (maxHP * 1.1f), stats.getMaxHP());
		assertEquals(stats.getMaxHP(), stats.getHP());
		assertEquals("Alric", run.game.getDialog().getName());
		assertNotNull(run.drawn("Feegle IS SLAIN (200 XP)"));
		assertNotNull(run.drawn("You reach level 2!"));
	}

	/**
	 * An Archer with his arrows ready shoots a Feegle three tiles off until it is slain, without
	 * stepping towards it, spending arrows on the shots
	 */
	@Test
	public void rangedShotsKillWithArrows() {
		Running run = new Running();
		Actor player = run.newGame(1);
		int x = player.getX();
		ItemType arrow = ItemTypes.getByName("Arrow");
		// Using the arrows readies them. Their count is taken after that.
		run.model().useItem(player.getInvent().getItemOfType(arrow, false));
		int arrows = player.getInvent().getCountOfType(arrow);
		Actor feegle = run.monster("Feegle", x + 3, player.getY());

		run.fight(feegle);

		// An unchanged x shows every attack was a shot from range.
		assertEquals(x, player.getX());
		assertTrue(player.getInvent().getCountOfType(arrow) < arrows);
		assertEquals(200, player.getStats().getXP());
	}

	/**
	 * A Wizard casts his Fireball at a Feegle five tiles off until it is slain, without
	 * stepping towards it, paying charge for the casts
	 */
	@Test
	public void spellsKillForCharge() {
		Running run = new Running();
		Actor player = run.newGame(2);
		int x = player.getX();
		Actor feegle = run.monster("Feegle", x + 5, player.getY());
		int charge = player.getStats().getCharge();
		// The lowest charge is tracked because charge comes back between casts.
		int least = charge;

		// charge comes back a point a turn and a miscast costs none, so the least is kept
		for (int i = 0; (i < 40) && !feegle.isDead(); i++) {
			run.tapTile(feegle.getX(), feegle.getY());
			run.frames(2);
			least = Math.min(least, player.getStats().getCharge());
		}

		assertTrue(feegle.isDead());
		assertEquals(x, player.getX());
		assertTrue(least < charge);
		assertEquals(200, player.getStats().getXP());
	}

	/**
	 * A spell is resisted by its target's own resistance: the Wizard's Robe never lets a Feegle
	 * resist his Fireball, and now and then lets him resist a Goblin Shaman's
	 */
	@Test
	public void theTargetResistsSpells() {
		Running run = new Running();
		Actor player = run.newGame(2);
		Actor feegle = run.monster("Feegle", player.getX() + 3, player.getY());
		Actor shaman = run.monster("Goblin Shaman", player.getX(), player.getY() + 3);
		int resisted = 0;

		for (int i = 0; i < 200; i++) {
			// The fight is resolved directly, 200 rounds each way, since resisting is left to
			// chance.
			run.model().resolveCombat(player, feegle, feegle.getX(), feegle.getY());
			assertFalse(run.messages().contains("Feegle resisted the attack!"));
			// Without this refill, the Shaman would run out of charge and stop casting.
			shaman.getStats().setCharge(10); // each cast spends the Shaman's charge
			run.model().resolveCombat(shaman, player, player.getX(), player.getY());
			if ("Wizard resisted the attack!".equals(run.messages().get(0))) {
				resisted++;
			}
		}
		assertTrue(resisted > 0);
	}

	/**
	 * The Oracle sends a Warrior below level 50 away; at level 50 Kayla offers him the Mage's
	 * path, which gives him charge and the Paladin's title
	 */
	@Test
	public void theOracleUpgradesAtLevel50() {
		Running run = new Running();
		Actor player = run.newGame(0);
		player.getStats().setLevel(49);
		// The player is placed two tiles below the Oracle at 24,5.
		player.setLocation(24, 7);

		run.tapTile(24, 5); // the Oracle
		assertEquals("Come back at level 50 to choose a new path.", run.game.getDialog().getText());
		run.tap(233, 250); // Ok

		player.getStats().setLevel(50);
		run.tapTile(24, 5);
		assertEquals("Kayla", run.game.getDialog().getName());
		run.tap(167, 250); // Mage
		assertEquals(Statistics.UPGRADE_CHARGE, player.getStats().getUpgradeType());
		// The Mage's path gives a maximum charge of 7.
		assertEquals(7, player.getStats().getMaxCharge());
		assertEquals("PALADIN", player.getTypeName());
		assertEquals("Congratulations again hero, your future is bright!", run.game.getDialog().getText());
	}
}
