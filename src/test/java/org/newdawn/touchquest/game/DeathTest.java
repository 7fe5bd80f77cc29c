package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.robolectric.RobolectricTestRunner;

/**
 * The player's death in the crypt below Aria, through the game's own dialogs: returning to the
 * surface, reloading, and the end of a perma-death character.
 */
@RunWith(RobolectricTestRunner.class)
public class DeathTest {
	/** The game running */
	private Running run;
	/** The player */
	private Actor player;
	/** The model of the game */
	private Model model;

	/**
	 * Start a new Warrior with 100 gold and some experience, go down into the crypt and die there
	 *
	 * @param permadeath True if perma-death is to be on
	 */
	private void dieInTheCrypt(boolean permadeath) {
		run = new Running();
		run.game.setPermadeath(permadeath);
		player = run.newGame(0);
		model = run.model();
		// Going down the stairs saves the character, which the perma-death test relies on.
		model.useStairsDown();
		player.getStats().setGold(100);
		// The 5 experience is gained after the level's start, so a return to the surface takes it
		// away again.
		player.getStats().adjustExp(5);
		// Health 0 brings up the Death dialog.
		player.getStats().setHP(0);
		run.until(() -> run.game.getDialog() != null);
		assertEquals("Death", run.game.getDialog().getName());
	}

	/**
	 * Without perma-death: Damn!, Surface, Yes brings the player back to town with half the gold,
	 * the experience of the level's start and full health
	 */
	@Test
	public void returnToTheSurface() {
		dieInTheCrypt(false);
		run.tap(233, 250); // Damn!
		run.tap(298, 250); // Surface
		run.tap(167, 250); // Yes
		assertTrue(model.isOverland());
		assertEquals("aria", model.getMap().getID());
		// Half of the 100 gold is 50.
		assertEquals(50, player.getStats().getGold());
		assertEquals(0, player.getStats().getXP());
		assertEquals(player.getStats().getMaxHP(), player.getStats().getHP());
		// The frames let the dialog close.
		run.frames(3);
		assertEquals(null, run.game.getDialog());
	}

	/**
	 * Without perma-death: Damn!, Reload shows the saved characters
	 */
	@Test
	public void reloadShowsTheSavedCharacters() {
		dieInTheCrypt(false);
		run.tap(233, 250); // Damn!
		run.tap(167, 250); // Reload
		assertTrue(run.screen() instanceof CharacterScreen);
	}

	/**
	 * With perma-death: Damn ends the character, blanking its save, and shows the title
	 */
	@Test
	public void permadeathDeletesTheSave() {
		dieInTheCrypt(true);
		// The save slot is read from the game's private field.
		String slot = (String) run.field("lastSave");
		assertFalse(run.game.load(slot).isEmpty()); // saved on the way down
		run.tap(233, 250); // Damn
		assertTrue(run.screen() instanceof TitleScreen);
		// A blanked save loads as the empty string.
		assertEquals("", run.game.load(slot));
	}
}
