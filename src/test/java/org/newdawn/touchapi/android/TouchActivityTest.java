package org.newdawn.touchapi.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.game.NewGameScreen;
import org.newdawn.touchquest.game.TitleScreen;
import org.newdawn.touchquest.game.TouchQuest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: TouchActivity runs the game's frames to the title, passes on a tap and the back key
 */
@RunWith(RobolectricTestRunner.class)
public class TouchActivityTest {
	/** The activity under test */
	private TouchActivity activity;
	/** The game's view */
	private GameView view;
	/** The canvas the view is drawn on, as the device's screen would */
	private Canvas canvas;

	/**
	 * The title comes up, NEW GAME opens the class choice, back returns to the title and a
	 * back the title doesn't take finishes the activity
	 *
	 * @throws Exception Indicates a failure
	 */
	@Test
	public void startsAtTitleAndPassesOnInput() throws Exception {
		activity = Robolectric.buildActivity(TouchActivity.class).setup().get();
		view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));

		long end = System.currentTimeMillis() + 30000;
		while (!(screen() instanceof TitleScreen) && (System.currentTimeMillis() < end)) {
			frames(1);
		}
		assertTrue(screen() instanceof TitleScreen);

		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 480, 280, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 480, 280, 0));
		frames(3);
		assertTrue(screen() instanceof NewGameScreen);

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(3);
		assertTrue(screen() instanceof TitleScreen);
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Run frames of the activity's own loop in real time, each drawn as the device would
	 *
	 * @param count The number of frames to run
	 * @throws InterruptedException Indicates the wait was interrupted
	 */
	private void frames(int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			Thread.sleep(GameView.DELAY + 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameView.DELAY + 1));
			view.draw(canvas);
		}
	}

	/**
	 * Get the screen the game shows
	 *
	 * @return The screen the game shows
	 * @throws Exception Indicates a failure to read it
	 */
	private Object screen() throws Exception {
		Field field = TouchQuest.class.getDeclaredField("screen");
		field.setAccessible(true);
		return field.get(view.getGame());
	}
}
