package org.newdawn.touchapi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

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

		// Per the test's description, this tap lands on NEW GAME.
		run.tap(240, 140);
		assertTrue(run.screen() instanceof NewGameScreen);

		run.key(KeyEvent.KEYCODE_BACK);
		assertTrue(run.screen() instanceof TitleScreen);
		assertFalse(run.activity.isFinishing());

		// The title doesn't take this second back, so the activity finishes.
		run.key(KeyEvent.KEYCODE_BACK);
		assertTrue(run.activity.isFinishing());
	}

	/**
	 * The battery level reaches the view that a re-created activity is handed; once the
	 * activity is done, the view's battery receiver is let go
	 */
	@Test
	public void batteryReceiverLastsAsLongAsTheView() {
		Running run = new Running();
		TouchActivity again = run.controller.recreate().get();
		// The re-created activity is handed the same view instance.
		assertSame(run.view, ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0));
		again.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		// The main looper must run before the broadcast reaches the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		// Level 30 of a scale of 100 is expected back as 30.
		assertEquals(30, run.view.getBattery());

		again.finish();
		// Only after both activities are gone must the battery receiver be unregistered.
		run.controller.pause().stop().destroy();
		assertTrue(shadowOf(again.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
	}
}
