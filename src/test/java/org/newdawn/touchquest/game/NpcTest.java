package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.player.Statistics;
import org.robolectric.RobolectricTestRunner;

/**
 * Talking to the people of Aria as a new Warrior: the Elder's and the Healer's healing, the
 * Sage's tips, the Guard's message, the Ferryman's script file and the Alchemist's crafting.
 */
@RunWith(RobolectricTestRunner.class)
public class NpcTest {
	/** The game running */
	private Running run;
	/** The player */
	private Actor player;

	/**
	 * Start a new Warrior
	 */
	@Before
	public void startNewGame() {
		run = new Running();
		player = run.newGame(0);
	}

	/**
	 * The Elder heals a player who walked up to him once and is then drained for a while; the
	 * Healer heals when asked
	 */
	@Test
	public void theElderAndTheHealerHeal() {
		// HP is set low so the heals can be seen; charge is capped at 20 so the Elder's refill can
		// be checked against it.
		Statistics stats = player.getStats();
		stats.setHP(5);
		stats.setMaxCharge(20);
		player.setLocation(6, 7);
		// The Elder stands at 6,4, two tiles above his door at 6,6, so the talk starts from the
		// door tile.
		run.tapTile(6, 6); // a step to the Elder's door
		// The step takes frames to walk, so wait until the player stands on the door tile.
		run.until(() -> player.getY() == 6);
		talkTo(6, 4, "Elder");
		run.tap(167, 250); // Assist
		assertEquals("By my power, your wounds are healed!", text());
		assertEquals(stats.getMaxHP(), stats.getHP());
		assertEquals(20, stats.getCharge());
		run.tap(233, 250); // Thanks!

		// HP is set low again so a refused heal shows as HP left at 5.
		stats.setHP(5);
		talkTo(6, 4, "Elder");
		run.tap(167, 250); // Assist
		assertEquals("My powers are drained! Come back later and I will help!", text());
		run.tap(233, 250); // Ok!
		assertEquals(5, stats.getHP());

		// The Healer is reached straight after the Elder's refusal, so his heal does not share the
		// Elder's drain.
		player.setLocation(22, 15);
		talkTo(22, 17, "Healer");
		run.tap(167, 250); // Heal me
		assertEquals(stats.getMaxHP(), stats.getHP());
	}

	/**
	 * The Sage's tips go on to a second page; the Guard tells his message
	 */
	@Test
	public void theSageAndTheGuardTell() {
		player.setLocation(25, 15);
		talkTo(25, 17, "Sage");
		assertEquals("Long press a monster to see its strength.", text());
		run.tap(167, 250); // More
		// More closes the first page before the next opens, so wait until a dialog shows again.
		run.until(() -> run.game.getDialog() != null);
		assertEquals("A Town Portal takes you from a dungeon back to town.", text());
		run.tap(233, 250); // Thanks

		player.setLocation(27, 12);
		talkTo(28, 12, "Guard");
		assertEquals("The forest lies east of town.", text());
	}

	/**
	 * The Ferryman's script file takes the player to the forest when he agrees
	 */
	@Test
	public void theFerrymanTakesThePlayerToTheForest() {
		player.setLocation(28, 7);
		talkTo(28, 5, "Ferryman");
		run.tap(167, 250); // Yes
		// The script moves the player over frames, so wait for the forest map's ID; it lands him
		// at 3,10.
		run.until(() -> run.model().getOverlandMap().getID().equals("forest"));
		assertEquals(3, player.getX());
		assertEquals(10, player.getY());
	}

	/**
	 * The Alchemist makes a Greater Potion from a Red Potion and two Rat Tails for 10 gold, and
	 * refuses a second without the tails
	 */
	@Test
	public void theAlchemistCraftsAMixture() {
		ItemType tail = ItemTypes.getByName("Rat Tail");
		ItemType red = ItemTypes.getByName("Red Potion");
		ItemType greater = ItemTypes.getByName("Greater Potion");
		player.getInvent().addItem(new Item(tail, 2));
		// 25 gold pays the 10 for the mixture and leaves 15.
		player.getStats().setGold(25);
		// A new Warrior already holds Red Potions, so their use is checked against this count.
		int reds = player.getInvent().getCountOfType(red);

		player.setLocation(10, 15);
		talkTo(10, 17, "Alchemist");
		run.tap(167, 250); // Yes
		run.tap(167, 250); // Make
		assertEquals("Ok, give me a second, there we go one Greater Potion", text());
		assertEquals(1, player.getInvent().getCountOfType(greater));
		assertEquals(reds - 1, player.getInvent().getCountOfType(red));
		assertEquals(0, player.getInvent().getCountOfType(tail));
		assertEquals(15, player.getStats().getGold());

		// The tails were used up, so the second Make must be refused and take no gold.
		run.tap(233, 250); // OK, back to the crafts
		run.tap(167, 250); // Make
		assertEquals("You don't have the right items to make that!", text());
		assertEquals(1, player.getInvent().getCountOfType(greater));
		assertEquals(15, player.getStats().getGold());
		run.tap(233, 250); // OK
		run.tap(298, 250); // Done
		assertNull(run.game.getDialog());
	}

	/**
	 * A crafter with no mixtures to offer shows NO CRAFTS; its left arrow and then Make close
	 * the dialog
	 */
	@Test
	public void aCrafterWithNoMixturesClosesOnMake() {
		Actor alchemist = run.model().getMap().getActorAt(10, 17);
		// Named as a crafter no mixture is kept for, so its list of crafts is empty.
		run.game.showCraft(alchemist, "Smith"); // a craft NPC no mixture is kept for
		run.tap(167, 250); // Yes
		run.tap(120, 195); // the left arrow
		run.tap(167, 250); // Make
		assertNull(run.game.getDialog());
	}

	/**
	 * Tap a person and wait for what he says
	 *
	 * @param x The x coordinate of his tile
	 * @param y The y coordinate of his tile
	 * @param name The name his dialog shows
	 */
	private void talkTo(int x, int y, String name) {
		run.tapTile(x, y);
		// The player walks to the person before the dialog opens, so wait for it.
		run.until(() -> run.game.getDialog() != null);
		assertEquals(name, run.game.getDialog().getName());
	}

	/**
	 * Get the text of the dialog shown
	 *
	 * @return The text of the dialog
	 */
	private String text() {
		return run.game.getDialog().getText();
	}
}
