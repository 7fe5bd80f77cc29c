package org.newdawn.touchapi.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.game.NewGameScreen;
import org.newdawn.touchquest.game.TitleScreen;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: TouchActivity runs the game's frames to the title, passes on a tap and the back key
 */
@RunWith(RobolectricTestRunner.class)
public class TouchActivityTest {
	/**
	 * The title comes up, NEW GAME opens the class choice, back returns to the title and a
	 * back the title doesn't take finishes the activity
	 */
	@Test
	public void startsAtTitleAndPassesOnInput() {
		Running run = new Running();
		assertTrue(run.screen() instanceof TitleScreen);

		run.tap(240, 140);
		assertTrue(run.screen() instanceof NewGameScreen);

		run.key(KeyEvent.KEYCODE_BACK);
		assertTrue(run.screen() instanceof TitleScreen);
		assertFalse(run.activity.isFinishing());

		run.key(KeyEvent.KEYCODE_BACK);
		assertTrue(run.activity.isFinishing());
	}
}
