package org.newdawn.touchquest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.newdawn.touchapi.android.GameView;
import org.newdawn.touchapi.android.TouchActivity;
import org.newdawn.touchquest.game.TouchQuest;
import org.robolectric.Robolectric;

/**
 * The game running under Robolectric: TouchActivity started, its own frame loop run until the
 * loadables have finished and the title screen shows.
 */
public class Running {
	/** The activity running the game */
	public final TouchActivity activity;
	/** The game's view */
	public final GameView view;
	/** The game */
	public final TouchQuest game;
	/** The canvas each frame is drawn on, as the device's redraw would */
	private final Canvas canvas;

	/**
	 * Start the activity and run its frames until the game has loaded
	 */
	public Running() {
		activity = Robolectric.buildActivity(TouchActivity.class).setup().get();
		view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		game = (TouchQuest) view.getGame();
		canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		until(() -> game.getModel() != null);
	}

	/**
	 * Run frames until a condition holds, failing after 30 seconds
	 *
	 * @param done The condition
	 */
	public void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			frames(1);
		}
	}

	/**
	 * Run frames of the activity's loop, each drawn as the view's invalidate asks
	 *
	 * @param count The number of frames
	 */
	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			view.nextFrame = 0;
			activity.requestRender();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameView.DELAY));
			view.draw(canvas);
		}
	}

	/**
	 * Press a key as the device would pass it on, and run a few frames
	 *
	 * @param code The Android key code
	 */
	public void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(3);
	}
}
