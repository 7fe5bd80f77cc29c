package org.newdawn.touchquest;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PadTest {
	/**
	 * With the D-pad alone: the first cursor press wakes the title's pad on its first zone,
	 * New Game; on the class screen down steps Warrior, Archer, Wizard and up comes back to
	 * Archer; select clicks the middle of that zone.
	 */
	@Test
	public void cursorKeysPickTheClassOfANewGame() {
		Running run = new Running();
		run.key(KeyEvent.KEYCODE_DPAD_DOWN);
		run.key(KeyEvent.KEYCODE_DPAD_CENTER);
		run.key(KeyEvent.KEYCODE_DPAD_DOWN);
		run.key(KeyEvent.KEYCODE_DPAD_DOWN);
		run.key(KeyEvent.KEYCODE_DPAD_DOWN);
		run.key(KeyEvent.KEYCODE_DPAD_UP);
		run.key(KeyEvent.KEYCODE_DPAD_CENTER);
		run.until(() -> run.game.getModel().getPlayer() != null);
		assertEquals("Archer", run.game.getModel().getPlayer().getType().getName());
	}
}
