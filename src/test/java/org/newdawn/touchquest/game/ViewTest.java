package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.robolectric.RobolectricTestRunner;

/**
 * What the player looks at and picks in the town of Aria: targets for an attack, a monster's
 * information, the local and world maps, and the tabs by keys. The player starts at 17,12, drawn
 * at (224,160); each tile is 32 pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewTest {
	/**
	 * Put a rat on the map, standing still until something attacks it
	 *
	 * @param model The model of the game
	 * @param x The x coordinate of its tile
	 * @param y The y coordinate of its tile
	 * @return The rat
	 */
	private Actor rat(Model model, int x, int y) {
		Actor rat = new Actor(model, ActorTypes.getByName("Rat"));
		model.getMap().addActor(rat);
		rat.setLocation(x, y);
		return rat;
	}

	/**
	 * An Archer's TARGET key finds nothing to mark in the empty town. With two rats about it marks
	 * the nearer, and BACK ends that; the on-screen target button marks it again, a second press
	 * the next rat, and a tap on the map shoots the marked one
	 */
	@Test
	public void targetKeyAndButtonPickTheRatToShoot() {
		Running run = new Running();
		run.game.setOnScreenTargetEnabled(true);
		Actor player = run.newGame(1);
		DungeonTab tab = (DungeonTab) run.field("dungeonTab");
		// Nothing is on the map yet, so no target is marked.
		run.game.controlPressed(13); // TARGET, with nothing to target
		assertFalse(tab.isTargetting());

		// Two tiles east of the player; the far rat is three tiles north.
		Actor near = rat(run.model(), 19, 12);
		Actor far = rat(run.model(), 17, 9);
		// A frame lets the map take in the new rats before the next key.
		run.frames(1);

		run.game.controlPressed(13); // TARGET
		assertTrue(tab.isTargetting());
		assertSame(near, Running.field(tab, "targetedActor"));
		run.key(KeyEvent.KEYCODE_BACK);
		assertFalse(tab.isTargetting());

		// The on-screen target button, shown because it was enabled before the game started.
		run.tap(82, 290); // the target button
		assertSame(near, Running.field(tab, "targetedActor"));
		run.tap(82, 290);
		assertSame(far, Running.field(tab, "targetedActor"));
		// With a target marked, a tap anywhere shoots at it rather than at the tapped tile.
		run.tap(320, 100); // anywhere on the map
		// The far rat either dies or turns on the player once it is hit.
		run.until(() -> far.isDead() || (far.getTarget() == player)); // hit back, or killed
		assertFalse(tab.isTargetting());
		assertNull(near.getTarget());
		assertFalse(near.isDead());
	}

	/**
	 * A long press on a monster shows its information; Back returns to the map
	 */
	@Test
	public void longPressShowsAMonstersInformation() {
		Running run = new Running();
		run.newGame(0);
		Actor rat = rat(run.model(), 19, 12);
		run.frames(1);
		// 224 + 2 × 32 = 288, the rat's tile two east of the player.
		run.hold(288, 160);
		assertTrue(run.tab() instanceof ActorInfoTab);
		assertSame(rat, Running.field(run.tab(), "actor"));
		run.tap(250, 297); // Back
		assertSame(run.field("dungeonTab"), run.tab());
	}

	/**
	 * The map tab pans the local map by dragging; its corner icon shows the world map, where a tap
	 * on Aria names the town
	 */
	@Test
	public void mapTabPansAndNamesATownOnTheWorldMap() {
		Running run = new Running();
		run.newGame(0);
		Object map = run.field("mapTab");
		run.tap(456, 168); // the map tab
		assertSame(map, run.tab());
		run.drag(300, 160, 200, 160);
		// A drag from x 300 to x 200 is 100 pixels.
		assertEquals(100, Running.field(map, "dragX"));

		run.tap(25, 25); // the world map icon
		assertEquals(true, Running.field(map, "worldMap"));
		run.tap(150, 146); // Aria, at 40,36 of the world's 120x80
		assertEquals("Aria", Running.field(map, "message"));
	}

	/**
	 * TOGGLE_KEYS lights the tab column for the cursor keys: down twice and select opens the
	 * inventory. The tab keys MAP and MAIN go straight to their tabs.
	 */
	@Test
	public void keysMoveBetweenTheTabs() {
		Running run = new Running();
		run.newGame(0);
		run.game.controlPressed(27); // TOGGLE_KEYS
		run.key(KeyEvent.KEYCODE_DPAD_DOWN);
		run.key(KeyEvent.KEYCODE_DPAD_DOWN);
		run.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertSame(run.field("inventTab"), run.tab());

		run.game.controlPressed(16); // MAP
		assertSame(run.field("mapTab"), run.tab());
		run.game.controlPressed(18); // MAIN
		assertSame(run.field("dungeonTab"), run.tab());
	}
}
