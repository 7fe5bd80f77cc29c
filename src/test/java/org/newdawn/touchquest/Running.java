package org.newdawn.touchquest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.newdawn.touchapi.android.GameView;
import org.newdawn.touchapi.android.TouchActivity;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.game.TouchQuest;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The game running under Robolectric, as the device runs it: TouchActivity started, its own
 * frame loop run and each frame drawn, touches and keys passed in through the view and the
 * activity. Coordinates are in the game's 480x320 space.
 */
public class Running {
	/**
	 * The port on 127.0.0.1 of the account store the game posts to, where a test's own server
	 * listens: store.url, read once when the game's class loads, so it is set here before any
	 * test starts the game (a port free now, unless store.url is given)
	 */
	public static final int STORE_PORT;

	static {
		// no test reaches out to the game's hosts: the download fails at once
		System.setProperty("dynamic.url", "http://127.0.0.1:9/data/dynamic.dat");
		System.setProperty("music.url", "http://127.0.0.1:9/music/");
		if (System.getProperty("store.url") == null) {
			try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				System.setProperty("store.url", "http://127.0.0.1:" + free.getLocalPort() + "/api/store.php");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		STORE_PORT = URI.create(System.getProperty("store.url")).getPort();
	}

	/** The controller of the activity's life cycle */
	public final ActivityController<TouchActivity> controller;
	/** The activity running the game */
	public final TouchActivity activity;
	/** The game's view */
	public final GameView view;
	/** The game */
	public final TouchQuest game;
	/** The canvas each frame is drawn on, as the device's redraw would */
	private final Canvas canvas;
	/** The strings drawn on the last frame, each with the colour it was drawn in */
	private final HashMap<String, Integer> text = new HashMap<String, Integer>();

	/**
	 * Start the activity and run its frames until the game has loaded and shows the title
	 */
	public Running() {
		controller = Robolectric.buildActivity(TouchActivity.class).setup();
		activity = controller.get();
		view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		game = (TouchQuest) view.getGame();
		canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String string, float x, float y, Paint paint) {
				text.put(string, paint.getColor() & 0xFFFFFF);
				super.drawText(string, x, y, paint);
			}
		};
		until(() -> game.getModel() != null);
		frames(2);
	}

	/**
	 * Start a new character from the title: NEW GAME, then the class's row
	 *
	 * @param row The class's row on the class screen: 0 Warrior, 1 Archer, 2 Wizard
	 * @return The player
	 */
	public Actor newGame(int row) {
		tap(240, 140);
		tap(240, 80 + (row * 80));
		until(() -> (screen() == null) && (model().getPlayer() != null));
		return model().getPlayer();
	}

	/**
	 * Get the game's model
	 *
	 * @return The model
	 */
	public Model model() {
		return game.getModel();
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
			text.clear();
			view.draw(canvas);
		}
	}

	/**
	 * Tap the view, a press shorter than a long press, and run the frames that handle it. The
	 * release follows the press at once: the view times a long press on the wall clock, and a
	 * frame run in between can take longer than that on a busy machine.
	 *
	 * @param x The x coordinate
	 * @param y The y coordinate
	 */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(4);
	}

	/**
	 * Tap a tile of the map as the dungeon view shows it, the player at its centre
	 *
	 * @param x The x coordinate of the tile
	 * @param y The y coordinate of the tile
	 */
	public void tapTile(int x, int y) {
		Actor player = model().getPlayer();
		tap((x - player.getX() + 7) * 32, (y - player.getY() + 5) * 32);
	}

	/**
	 * Put a monster of a type on the current map, made as the map makes its monsters (made
	 * again if it came out as the type's rare)
	 *
	 * @param name The name of the monster's type
	 * @param x The x coordinate of its tile
	 * @param y The y coordinate of its tile
	 * @return The monster
	 */
	public Actor monster(String name, int x, int y) {
		Map map = model().getMap();
		Actor monster;
		do {
			monster = map.createActor(new Random(), ActorTypes.getByName(name));
		} while (!monster.getTypeName().equals(name));
		map.addActor(monster);
		monster.setLocation(x, y);
		return monster;
	}

	/**
	 * Tap a monster, turn after turn, until it is slain, failing after 40 taps
	 *
	 * @param monster The monster to fight
	 */
	public void fight(Actor monster) {
		for (int i = 0; (i < 40) && !monster.isDead(); i++) {
			tapTile(monster.getX(), monster.getY());
			frames(2);
		}
		assertTrue("still alive", monster.isDead());
		frames(3);
	}

	/**
	 * Get the colour a string was drawn in on the last frame
	 *
	 * @param string The string, whole as the game draws it
	 * @return Its colour (RGB), or null if it was not drawn
	 */
	public Integer drawn(String string) {
		return text.get(string);
	}

	/**
	 * Press the view for longer than a long press
	 *
	 * @param x The x coordinate
	 * @param y The y coordinate
	 */
	public void hold(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		try {
			Thread.sleep(GameView.LONG_PRESS_TIME + 50);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		touch(MotionEvent.ACTION_UP, x, y);
		frames(3);
	}

	/**
	 * Drag across the view in a few moves, quicker than a long press
	 *
	 * @param x1 The x coordinate of the start
	 * @param y1 The y coordinate of the start
	 * @param x2 The x coordinate of the end
	 * @param y2 The y coordinate of the end
	 */
	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + ((x2 - x1) * i) / 4, y1 + ((y2 - y1) * i) / 4);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(3);
	}

	/**
	 * Pass one touch event to the view as the device would
	 *
	 * @param action The motion event's action
	 * @param x The x coordinate
	 * @param y The y coordinate
	 */
	private void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(t, t, action, x * view.getWidth() / 480f, y * view.getHeight() / 320f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Get the message lines the dungeon tab shows at the top, newest first
	 *
	 * @return The lines, those not yet shown are null
	 */
	public List<String> messages() {
		return Arrays.asList((String[]) field(field("dungeonTab"), "messages"));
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

	/**
	 * Get the screen the game shows over its tabs
	 *
	 * @return The screen, or null when the game's tabs show
	 */
	public Object screen() {
		return field("screen");
	}

	/**
	 * Get the tab the game shows
	 *
	 * @return The current tab
	 */
	public Object tab() {
		return field("currentTab");
	}

	/**
	 * Read one of the game's own fields, for what it has no getter
	 *
	 * @param name The name of the field
	 * @return The value of the field
	 */
	public Object field(String name) {
		return field(game, name);
	}

	/**
	 * Read a field of one of the game's objects, for what it has no getter
	 *
	 * @param owner The object holding the field
	 * @param name The name of the field
	 * @return The value of the field
	 */
	public static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
