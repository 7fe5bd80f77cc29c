package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchapi.Sound;
import org.newdawn.touchquest.Running;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The in-game options tab and what its toggles reach on the device: sound and music,
 * vibration, the status bar with its battery meter, and notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	/**
	 * DPAD cycles OFF, RIGHT, LEFT, CENTER; every other toggle flips its option, and all but
	 * Stop On Hit (kept with each save) hold at the next start
	 */
	@Test
	public void eachToggleFlipsItsOptionAndHoldsAtTheNextStart() {
		Running run = new Running();
		TouchQuest game = run.game;
		run.newGame(0);
		run.tap(456, 216); // the options tab
		// A new game starts at OFF, so five taps go once round the cycle and end on RIGHT, the
		// mode the restart below must find.
		for (int mode : new int[] { TouchQuest.CURSORS_RIGHT, TouchQuest.CURSORS_LEFT, TouchQuest.CURSORS_CENTER,
				TouchQuest.CURSORS_OFF, TouchQuest.CURSORS_RIGHT }) {
			run.tap(170, 45); // DPAD
			assertEquals(mode, game.isCursorsOn());
		}

		// Log, Music, Sound, MoveLock Support, Destroy JunkLoot, Battery Meter, IJKL Keys, Vibrate,
		// Monster Info, Target Button, and last Stop On Hit
		int[][] at = { { 370, 45 }, { 170, 85 }, { 370, 85 }, { 370, 131 }, { 170, 171 }, { 370, 171 }, { 170, 211 },
				{ 370, 211 }, { 170, 251 }, { 370, 251 }, { 170, 131 } };
		List<Predicate<TouchQuest>> option = Arrays.asList(TouchQuest::isLogOn, TouchQuest::isMusicOn,
				TouchQuest::isSoundOn, TouchQuest::isMoveLockSupported, TouchQuest::ignoreJunkItems,
				TouchQuest::isShowingBattery, TouchQuest::useIJKL, TouchQuest::useVibrate, TouchQuest::isMonsterInfoEnabled,
				TouchQuest::isOnScreenTargetEnabled, TouchQuest::isStopOnHit);
		// The value before each tap; after the tap, and again after the restart, each option must
		// hold the opposite.
		boolean[] was = new boolean[at.length];
		for (int i = 0; i < at.length; i++) {
			was[i] = option.get(i).test(game);
			run.tap(at[i][0], at[i][1]);
			assertEquals("toggle " + i, !was[i], option.get(i).test(game));
		}
		// The view follows the IJKL toggle as well as the game.
		assertTrue(run.view.useIJKL());

		// Ending the activity's life cycle before a new Running makes the next start read the
		// stored options.
		run.controller.pause().stop().destroy();
		run = new Running();
		assertEquals(TouchQuest.CURSORS_RIGHT, run.game.isCursorsOn());
		for (int i = 0; i < at.length - 1; i++) {
			assertEquals("option " + i, !was[i], option.get(i).test(run.game));
		}
		assertTrue(run.view.useIJKL());
	}

	/**
	 * Music on loops the music asked for and off stops it; button presses are heard only with
	 * sound on
	 */
	@Test
	public void soundAndMusic() {
		Running run = new Running();
		Heard button = new Heard();
		Heard town = new Heard();
		// The sounds are replaced before the new game so its request for the town music reaches
		// the recorder.
		Sounds.BUTTON = button;
		Sounds.TOWN = town;
		run.newGame(0); // asks for the town's music, with music off
		run.tap(456, 216); // the options tab
		run.tap(170, 85); // Music ON
		run.tap(170, 85); // Music OFF
		// Music is off at the start, so nothing is heard until ON loops the town music and OFF
		// stops it.
		assertEquals("loop stop ", town.heard);

		run.tap(320, 297); // Quit Session
		// The Cancel button makes no sound while sound is off.
		run.tap(300, 250); // Cancel, with sound off
		assertEquals("", button.heard);
		run.tap(370, 85); // Sound ON
		run.tap(320, 297); // Quit Session
		run.tap(300, 250); // Cancel
		assertEquals("play ", button.heard);
	}

	/**
	 * A shake of the world (a big monster smashing walls) vibrates the device for 100 ms,
	 * unless Vibrate is turned off
	 */
	@Test
	public void shakeVibratesUnlessTurnedOff() {
		Running run = new Running();
		run.newGame(0);
		// The Robolectric shadow of the vibrator service records each vibration and its length.
		ShadowVibrator vibrator = shadowOf((Vibrator) run.activity.getSystemService(Context.VIBRATOR_SERVICE));
		run.model().shakeWorld();
		assertTrue(vibrator.isVibrating());
		assertEquals(100, vibrator.getMilliseconds());
		// By five frames later the 100 ms vibration has ended.
		run.frames(5);
		assertFalse(vibrator.isVibrating());

		run.tap(456, 216); // the options tab
		run.tap(370, 211); // Vibrate OFF
		run.model().shakeWorld();
		assertFalse(vibrator.isVibrating());
	}

	/**
	 * The battery broadcast reaches the game as a percentage; Battery Meter ON shows the
	 * status bar (and clears the app's notifications), OFF hides it again
	 */
	@Test
	public void batteryMeterAndNotifications() {
		Running run = new Running();
		// 45 out of a scale of 50 reaches the game as 90 percent.
		run.activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 50));
		// The broadcast is handled during the next frame.
		run.frames(1);
		assertEquals(90, run.view.getBattery());

		NotificationManager notifications = (NotificationManager) run.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification is posted first so that Battery Meter ON clearing it can be seen.
		notifications.notify(1, new Notification.Builder(run.activity, "game").setSmallIcon(android.R.drawable.btn_star_big_on).build());
		assertEquals(1, shadowOf(notifications).size());
		run.newGame(0);
		run.tap(456, 216); // the options tab
		run.tap(370, 171); // Battery Meter ON
		// With the fullscreen flag cleared the status bar, and with it the battery level, shows.
		assertEquals(0, run.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(0, shadowOf(notifications).size());
		run.tap(370, 171); // Battery Meter OFF
		assertTrue((run.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	/**
	 * A sound that notes what the game asks of it
	 */
	private static class Heard implements Sound {
		/** What was asked, each followed by a space */
		private String heard = "";

		/**
		 * @see Sound#play()
		 */
		public void play() {
			heard += "play ";
		}

		/**
		 * @see Sound#stop()
		 */
		public void stop() {
			heard += "stop ";
		}

		/**
		 * @see Sound#loop()
		 */
		public void loop() {
			heard += "loop ";
		}

		/**
		 * @see Sound#isEmpty()
		 */
		public boolean isEmpty() {
			// Never empty, so the game always passes its requests on to this recorder.
			return false;
		}
	}
}
