package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.robolectric.RobolectricTestRunner;

/**
 * Moving the player in the town of Aria: by tapping a tile, by the on-screen D-pad and the cursor
 * keys, panning the view, waiting and cancelling a walk, and move lock. The player starts at
 * 17,12, drawn at the middle of the map view (224,160); each tile is 32 pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class MovementTest {
	/**
	 * A tapped tile is reached along a path round what stands in the way: the pond at 23..26,
	 * 20..21 lies between the player and 27,21
	 */
	@Test
	public void tapWalksRoundThePondToTheTile() {
		Running run = new Running();
		Actor player = run.newGame(0);
		player.setLocation(22, 20);
		// The view is centred on the player, so 384,192 is (384 - 224) / 32 = 5 tiles right and
		// (192 - 160) / 32 = 1 down of 22,20, which is 27,21.
		run.tap(384, 192); // 27,21
		run.until(() -> !player.busy());
		assertEquals(27, player.getX());
		assertEquals(21, player.getY());
	}

	/**
	 * The on-screen D-pad (right hand layout) steps up on a press; the cursor keys step too, and
	 * with the IJKL option so do I, J, K and L
	 */
	@Test
	public void padAndCursorKeysStep() {
		Running run = new Running();
		Actor player = run.newGame(0);
		run.game.setCursorsOn(TouchQuest.CURSORS_RIGHT);
		run.tap(388, 250); // the pad's up arrow
		run.frames(2);
		// Up takes the player from y 12 to 11.
		assertEquals(11, player.getY());
		run.key(KeyEvent.KEYCODE_DPAD_LEFT);
		run.frames(2);
		assertEquals(16, player.getX());
		run.game.setIJKL(true);
		run.key(KeyEvent.KEYCODE_I);
		run.frames(2);
		assertEquals(16, player.getX());
		assertEquals(10, player.getY());
	}

	/**
	 * Started in tablet mode (800x600) the D-pad's arrows are 54 pixels apart, drawn from
	 * 20 + 3 * 54 pixels off the right edge and 44 + 54 off the bottom: up at 672..720 x
	 * 502..550, down below it. Each steps its way wherever it is pressed, here near its left edge.
	 */
	@Test
	public void padArrowsStepTheirWayOnAWideScreen() {
		Running run = new Running();
		run.game.setTabletMode(true);
		// Tablet mode is read when the activity starts, so a new activity is started.
		run.controller.pause().stop().destroy();
		run = new Running();
		// Taps are given in 480x320 and scaled to the 800x600 screen.
		run.tap(240, 150); // NEW GAME, in the middle of 800x600
		run.tap(240, 120); // Warrior
		Running started = run;
		// The lambda uses started because run is assigned twice and so is not effectively final.
		run.until(() -> (started.screen() == null) && (started.model().getPlayer() != null));
		Actor player = run.model().getPlayer();
		run.game.setCursorsOn(TouchQuest.CURSORS_RIGHT);
		// 408 * 800 / 480 is 680, and 281 * 600 / 320 is 526.
		run.tap(408, 281); // 680,526: the up arrow
		run.until(() -> !player.busy());
		assertEquals(11, player.getY());
		run.tap(408, 308); // 680,577: the down arrow
		run.until(() -> !player.busy());
		// The down arrow takes the player back to 17,12.
		assertEquals(17, player.getX());
		assertEquals(12, player.getY());
	}

	/**
	 * Dragging from the player pans the view: a tap then lands on the tile under it in the panned
	 * view. The return icon top left glides the view back, and a tap lands as before.
	 */
	@Test
	public void panThenReturnToThePlayer() {
		Running run = new Running();
		Actor player = run.newGame(0);
		// A drag of 96 pixels is three tiles of 32.
		run.drag(224, 160, 128, 160); // three tiles to the left
		run.tap(224, 160); // now over 20,12
		run.until(() -> !player.busy());
		assertEquals(20, player.getX());

		run.tap(60, 25); // the return icon
		// The frames let the view glide back to the player.
		run.frames(4);
		// 320 is 224 + 96: three tiles right of 17, which is 20 + 3 = 23 after the walk.
		run.tap(320, 160); // three tiles right of the player again
		run.until(() -> !player.busy());
		assertEquals(23, player.getX());
	}

	/**
	 * The wait button stops a walk short of its tile; with the player idle it passes a turn, in
	 * which a Wizard meditates and gains charge
	 */
	@Test
	public void waitCancelsAWalkOrMeditates() {
		Running run = new Running();
		Actor player = run.newGame(2);
		run.tap(416, 288); // 23,16
		// Wait is tapped on every check until the walk stops, so the walk ends short of 23,16.
		run.until(() -> {
			run.tap(456, 24); // wait
			return !player.busy();
		});
		assertFalse((player.getX() == 23) && (player.getY() == 16));

		player.getStats().setCharge(0);
		run.tap(456, 24);
		run.frames(2);
		// One turn of meditation gives at least a fifteenth of the maximum charge.
		assertTrue(player.getStats().getCharge() >= player.getStats().getMaxCharge() / 15);
	}

	/**
	 * With move lock supported, a long press on the wait button locks: a tapped tile is not walked
	 * to, a monster in reach is still attacked, and the cursor keys still step. The toggle key
	 * unlocks.
	 */
	@Test
	public void moveLockStopsTapsNotKeys() {
		Running run = new Running();
		Actor player = run.newGame(0);
		run.game.setMoveLockSupported(true);
		run.hold(456, 24);
		assertTrue(run.game.isMoveLock());
		// This tap is three tiles right. Under move lock the player stays at 17.
		run.tap(320, 160);
		run.frames(4);
		assertEquals(17, player.getX());

		Actor rat = new Actor(run.model(), ActorTypes.getByName("Rat"));
		run.model().getMap().addActor(rat);
		rat.setLocation(18, 12);
		// 256 is 224 + 32: the rat at 18,12, one tile right.
		run.tap(256, 160); // the rat, in reach
		// The hit is shown either by the rat dying or by the rat turning on the player.
		run.until(() -> rat.isDead() || (rat.getTarget() == player)); // hit back, or killed

		// The cursor keys still step under move lock: y 12 becomes 11.
		run.key(KeyEvent.KEYCODE_DPAD_UP);
		run.frames(2);
		assertEquals(11, player.getY());

		// Control 12 is TOGGLE.
		run.game.controlPressed(12); // TOGGLE
		assertFalse(run.game.isMoveLock());
	}
}
