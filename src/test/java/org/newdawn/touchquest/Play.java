package org.newdawn.touchquest;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchapi.android.GameView;
import org.newdawn.touchapi.android.TouchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The Play launcher: starts TouchActivity under Robolectric and plays the script named by
 * -Dplay=FILE, one command a line, coordinates in the game's 480x320 space:
 * wait MS, tap X Y, hold X Y, drag X1 Y1 X2 Y2, key NAME, shot NAME, login USER PASS, cancel,
 * restart, # comment. Without -Dplay it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	/** The activity being played */
	private ActivityController<TouchActivity> controller;
	/** True once the activity has been told it is finishing */
	private boolean finished;
	/** The view last drawn as the screen would */
	private View drawn;
	/** The bitmap the view is drawn on as the screen would */
	private Bitmap screen;
	/** True once drawing the view has thrown */
	private boolean drawFailed;

	/**
	 * Play the script
	 *
	 * @throws Exception Indicates a failure to read the script or write a shot
	 */
	@Test
	public void play() throws Exception {
		String file = System.getProperty("play");
		Assume.assumeTrue("no -Dplay=FILE given", file != null);

		ShadowLog.stream = System.out;
		controller = Robolectric.buildActivity(TouchActivity.class).setup();

		BufferedReader in = new BufferedReader(new FileReader(file));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if ((line.length() == 0) || line.startsWith("#")) {
				continue;
			}
			System.out.println("play> " + line);
			String[] parts = line.split("\\s+");
			String command = parts[0];

			if (command.equals("wait")) {
				pass(Long.parseLong(parts[1]));
			} else if (command.equals("tap")) {
				touch(MotionEvent.ACTION_DOWN, parts[1], parts[2]);
				touch(MotionEvent.ACTION_UP, parts[1], parts[2]);
			} else if (command.equals("hold")) {
				touch(MotionEvent.ACTION_DOWN, parts[1], parts[2]);
				pass(GameView.LONG_PRESS_TIME + 100);
				touch(MotionEvent.ACTION_UP, parts[1], parts[2]);
			} else if (command.equals("drag")) {
				int x1 = Integer.parseInt(parts[1]);
				int y1 = Integer.parseInt(parts[2]);
				int x2 = Integer.parseInt(parts[3]);
				int y2 = Integer.parseInt(parts[4]);
				touch(MotionEvent.ACTION_DOWN, x1, y1);
				// a few moves, over less than a long press, so the release is a plain one
				for (int i = 1; i <= 4; i++) {
					pass(GameView.DELAY);
					touch(MotionEvent.ACTION_MOVE, x1 + ((x2 - x1) * i) / 4, y1 + ((y2 - y1) * i) / 4);
				}
				touch(MotionEvent.ACTION_UP, x2, y2);
			} else if (command.equals("key")) {
				int code = KeyEvent.keyCodeFromString(parts[1]);
				activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			} else if (command.equals("shot")) {
				shot(parts[1]);
			} else if (command.equals("login") || command.equals("cancel")) {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				if ((dialog == null) || !dialog.isShowing()) {
					System.out.println("play: no dialog showing");
				} else if (command.equals("login")) {
					ArrayList<EditText> fields = new ArrayList<EditText>();
					findFields(dialog.getWindow().getDecorView(), fields);
					fields.get(0).setText(parts[1]);
					fields.get(1).setText(parts.length > 2 ? parts[2] : "");
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				} else {
					dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
				}
			} else if (command.equals("restart")) {
				controller.pause().stop().destroy();
				controller = Robolectric.buildActivity(TouchActivity.class).setup();
				finished = false;
			} else {
				throw new IllegalArgumentException("Unknown command: " + line);
			}
			idle(0);
			if (activity().isFinishing() && !finished) {
				finished = true;
				System.out.println("play: the activity has finished (restart starts a new one)");
			}
		}
		in.close();
	}

	/**
	 * Let real time pass while the main looper runs the activity's frames
	 *
	 * @param ms The number of milliseconds to pass
	 * @throws InterruptedException Indicates the wait was interrupted
	 */
	private void pass(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		long last = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			Thread.sleep(5);
			long now = System.currentTimeMillis();
			idle(now - last);
			last = now;
			draw();
		}
	}

	/**
	 * Draw the game's view when it asked for it, as the screen of a device would (the
	 * view is not drawn under Robolectric otherwise)
	 */
	private void draw() {
		View view = view();
		if ((view != drawn) || view.isDirty()) {
			drawn = view;
			if (screen == null) {
				screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			}
			try {
				view.draw(new Canvas(screen));
			} catch (Throwable e) {
				// once is enough: the next frames would throw the same
				if (!drawFailed) {
					drawFailed = true;
					System.out.println("play: the game threw while drawing:");
					e.printStackTrace(System.out);
				}
			}
		}
	}

	/**
	 * Run the main looper for a length of its own time, printing what the game throws
	 *
	 * @param ms The number of milliseconds to advance the looper clock
	 */
	private void idle(long ms) {
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		} catch (Throwable e) {
			System.out.println("play: the game threw:");
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Get the activity being played
	 *
	 * @return The activity being played
	 */
	private TouchActivity activity() {
		return controller.get();
	}

	/**
	 * Get the game's view
	 *
	 * @return The game's view
	 */
	private View view() {
		return ((ViewGroup) activity().findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Send a touch to the game's view
	 *
	 * @param action The motion event action
	 * @param x The x coordinate in the game's space
	 * @param y The y coordinate in the game's space
	 */
	private void touch(int action, String x, String y) {
		touch(action, Integer.parseInt(x), Integer.parseInt(y));
	}

	/**
	 * Send a touch to the game's view
	 *
	 * @param action The motion event action
	 * @param x The x coordinate in the game's space
	 * @param y The y coordinate in the game's space
	 */
	private void touch(int action, int x, int y) {
		View view = view();
		long t = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(t, t, action, x * view.getWidth() / 480f, y * view.getHeight() / 320f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Write what the game's view shows to target/play/NAME.png
	 *
	 * @param name The name of the shot
	 * @throws Exception Indicates a failure to write the file
	 */
	private void shot(String name) throws Exception {
		View view = activity().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		try {
			view.draw(new Canvas(bitmap));
		} catch (Throwable e) {
			System.out.println("play: the game threw while drawing:");
			e.printStackTrace(System.out);
		}
		File out = new File("target/play/" + name + ".png");
		out.getParentFile().mkdirs();
		FileOutputStream fout = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
		fout.close();
		System.out.println("play: wrote " + out);
	}

	/**
	 * Collect the text fields in a view tree, in order
	 *
	 * @param view The root of the tree
	 * @param fields The list to add the fields to
	 */
	private void findFields(View view, ArrayList<EditText> fields) {
		if (view instanceof EditText) {
			fields.add((EditText) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findFields(((ViewGroup) view).getChildAt(i), fields);
			}
		}
	}
}
