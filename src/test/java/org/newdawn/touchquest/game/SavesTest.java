package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Saved games: saving and quitting from the options tab, copying, deleting and continuing a
 * save on the LOAD GAME screen, and the save data the app carries over at its start.
 */
@RunWith(RobolectricTestRunner.class)
public class SavesTest {
	/**
	 * Save Game writes the player to its slot; Quit Session goes to the title without saving
	 * what came after
	 */
	@Test
	public void saveAndQuitFromTheOptionsTab() {
		Running run = new Running();
		TouchQuest game = run.game;
		// 321 gold marks what the save holds.
		run.newGame(0).getStats().setGold(321);

		run.tap(456, 216); // the options tab
		run.tap(120, 297); // Save Game
		assertEquals("Save", game.getDialog().getName());
		// The slot is written as soon as Save Game is tapped, before the dialog is closed.
		assertEquals(321, gold(game.load("game0")));
		run.tap(240, 250); // OK

		// 999 comes after the save; quitting must leave the slot at 321.
		run.model().getPlayer().getStats().setGold(999);
		run.tap(320, 297); // Quit Session
		assertEquals("Quit?", game.getDialog().getName());
		run.tap(160, 250); // Quit
		assertTrue(run.screen() instanceof TitleScreen);
		assertEquals(321, gold(game.load("game0")));
	}

	/**
	 * On LOAD GAME a save is copied to the first free slot and the original deleted; the copy,
	 * continued, brings the player back as saved, and later saves go to its slot
	 */
	@Test
	public void copyDeleteAndContinueASave() {
		Running run = new Running();
		TouchQuest game = run.game;
		run.newGame(0).getStats().setGold(777);
		// Writes the player straight to slot game0, the first slot of the LOAD GAME screen.
		game.saveGame(0, "Game Saved", 0xFFFFFF, true, true);
		game.changeScreen(TouchQuest.TITLE_SCREEN);
		// Without this frame the title is tapped before its first update.
		run.frames(1); // the title has its first update before it is tapped

		run.tap(240, 180); // LOAD GAME
		run.tap(80, 72); // the first slot
		run.tap(370, 253); // Copy Game
		run.tap(160, 250); // Copy
		assertEquals("Game Save Copied", game.getDialog().getText());
		// game0 is taken, so the copy goes to the first free slot, game1.
		assertEquals(777, gold(game.load("game1")));
		run.tap(240, 250); // OK

		run.tap(370, 223); // Delete Game, of the first slot
		assertEquals("Delete?", game.getDialog().getName());
		run.tap(160, 250); // Delete
		// A deleted slot reads back as an empty string.
		assertEquals("", game.load("game0"));

		// Gold changed on the running model must not survive: Continue loads the copy's 777.
		run.model().getPlayer().getStats().setGold(5);
		run.tap(250, 305); // Back
		run.tap(240, 180); // LOAD GAME, read again
		run.tap(160, 72); // the second slot, the copy
		run.tap(370, 293); // Continue Game
		run.until(() -> run.screen() == null);
		assertEquals(777, run.model().getPlayer().getStats().getGold());
		// Later saves go to the copy's slot, game1.
		assertEquals("game1", run.field("lastSave"));
	}

	/**
	 * At the first start the saves of the old preferences are copied in; every start writes
	 * the saves to .exportdata on external storage, for the full package to take up
	 *
	 * @throws IOException Indicates a failure to read the export
	 */
	@Test
	public void oldSavesAreCopiedInAndEveryStartExportsTheSaves() throws IOException {
		// A save in the old preferences before the first start, to be copied in.
		RuntimeEnvironment.getApplication().getSharedPreferences("yoredata", 0).edit().putString("game3", "old").commit();
		Running run = new Running();
		assertEquals("old", run.game.load("game3"));
		assertEquals("old", export().getProperty("game3"));

		run.game.save("game4", "new", true);
		run.controller.pause().stop().destroy();
		// The next start writes the export again, now with the save made in the last run.
		new Running();
		assertEquals("new", export().getProperty("game4"));
	}

	/**
	 * Read the export file
	 *
	 * @return The properties it holds
	 * @throws IOException Indicates a failure to read it
	 */
	private Properties export() throws IOException {
		Properties export = new Properties();
		// The export is a properties file named .exportdata at the root of external storage.
		try (FileInputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory(), ".exportdata"))) {
			export.load(in);
		}
		return export;
	}

	/**
	 * Get the gold of the player in a save
	 *
	 * @param save The save
	 * @return The player's gold
	 */
	private int gold(String save) {
		return SaveGame.decode(save).getActor().getStats().getGold();
	}
}
