package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.robolectric.RobolectricTestRunner;

/**
 * What the title leads to: the global options, the controller help and a new character of
 * each class.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleScreensTest {
	/**
	 * Hard core loads monsters 2.5 times as strong, perma-death asks first, tablet mode turns
	 * the game to 800x600 at once (and its screens move to the middle), Back returns; the
	 * choices are the device's and hold at the next start
	 */
	@Test
	public void globalOptions() {
		Running run = new Running();
		TouchQuest game = run.game;
		// Normal mode: a Rat has 2 attack dice.
		assertEquals(2, ActorTypes.getByName("Rat").getStats().getAttackDice());

		run.tap(30, 300);
		assertSame(TouchQuest.GLOBAL_OPTIONS_SCREEN, run.screen());
		run.tap(340, 155); // Hard Core Mode
		assertTrue(game.isHardcore());
		// 2 times 2.5 is 5.
		assertEquals(5, ActorTypes.getByName("Rat").getStats().getAttackDice());

		run.tap(340, 195); // Perma-death
		assertEquals("Death", game.getDialog().getName());
		assertFalse(game.isPermadeath());
		run.tap(160, 250); // Enable
		assertTrue(game.isPermadeath());

		run.tap(340, 115); // Tablet Mode
		assertTrue(game.isTabletMode());
		assertEquals(800, run.view.getScreenWidth());
		run.tap(300, 136); // Tablet Mode again: (340,115) + (160,140) of 800x600, scaled to 480x320
		assertEquals(480, run.view.getScreenWidth());

		run.tap(250, 305); // Back
		assertSame(TouchQuest.TITLE_SCREEN, run.screen());

		// Shuts the activity down so that the next start reads back the stored options.
		run.controller.pause().stop().destroy();
		run = new Running();
		// Tablet mode was turned off again above, so it is off.
		assertTrue(run.game.isHardcore() && run.game.isPermadeath() && !run.game.isTabletMode());
		assertEquals(5, ActorTypes.getByName("Rat").getStats().getAttackDice());
	}

	/**
	 * Big screen (the Big Screen toggle of a platform that offers it) holds at the next start:
	 * the game starts at 800x600
	 */
	@Test
	public void bigScreenHoldsAtTheNextStart() {
		Running run = new Running();
		run.game.setBigMode(true);
		run.controller.pause().stop().destroy();
		run = new Running();
		assertEquals(800, run.view.getScreenWidth());
		assertEquals(600, run.view.getScreenHeight());
	}

	/**
	 * The help icon shows the controller pages over the title: two taps page through and
	 * close them without reaching the menu under them
	 */
	@Test
	public void controllerHelpOverlay() {
		Running run = new Running();
		run.tap(455, 295);
		run.tap(240, 140); // page 2, not NEW GAME
		run.tap(240, 140); // closed
		assertTrue(run.screen() instanceof TitleScreen);
		// With the help closed, the same tap reaches NEW GAME.
		run.tap(240, 140);
		assertTrue(run.screen() instanceof NewGameScreen);
	}

	/**
	 * Each class starts as its own type with its own equipment in aria, Archer and Wizard
	 * stopping when hit; nothing is saved until the first save
	 */
	@Test
	public void newCharacterOfEachClass() {
		Running run = new Running();
		String[][] classes = { { "Warrior", "Sword" }, { "Archer", "Bow" }, { "Wizard", "Staff" } };
		for (int row = 0; row < 3; row++) {
			Actor player = run.newGame(row);
			assertEquals(classes[row][0], player.getType().getName());
			assertTrue(player.getInvent().getItemOfType(ItemTypes.getByName(classes[row][1]), false).isEquipped());
			assertEquals("aria", run.model().getOverlandMap().getID());
			// Only the Warrior, row 0, keeps on after a hit.
			assertEquals(row != 0, run.game.isStopOnHit());
			// A new character is not saved to slot game0 yet.
			assertNull(run.game.load("game0"));
			run.game.changeScreen(TouchQuest.TITLE_SCREEN);
			run.frames(1); // the title has its first update before it is tapped
		}
	}

	/**
	 * With all ten slots used, NEW GAME says there is no space and stays on the title
	 */
	@Test
	public void noFreeSlotForANewGame() {
		Running run = new Running();
		run.newGame(0);
		// Slot 0 is saved first, and its data is then copied into slots 1 to 9, so all ten are in
		// use.
		run.game.saveGame(0, "Game Saved", 0xFFFFFF, true, true);
		for (int i = 1; i < 10; i++) {
			run.game.save("game" + i, run.game.load("game0"), true);
		}
		run.game.changeScreen(TouchQuest.TITLE_SCREEN);
		run.frames(1); // the title has its first update before it is tapped
		// NEW GAME.
		run.tap(240, 140);
		assertEquals("No Space", run.game.getDialog().getName());
		assertSame(TouchQuest.TITLE_SCREEN, run.screen());
	}
}
