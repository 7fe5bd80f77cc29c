package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.map.Map;
import org.robolectric.RobolectricTestRunner;

/**
 * Things in the world the player walks to and taps, from the town of Aria (overland.xml): signs,
 * graves, NPCs and furniture, the stairs of the crypt, the exit east to the forest, the green
 * portal and a town portal. The player is drawn at (224,160); each tile is 32 pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldTest {
	/**
	 * A tapped sign is walked to and read; so is a grave
	 */
	@Test
	public void signsAndGravesAreRead() {
		Running run = new Running();
		Actor player = run.newGame(0);
		// The player starts at 17,12, drawn at (224,160), so this tap is one tile west and two
		// south, at 16,14.
		run.tap(192, 224); // the sign at 16,14, below the crypt
		run.until(() -> run.game.getDialog() != null);
		assertEquals("Sign", run.game.getDialog().getName());
		assertEquals("The crypt of Aria lies below.", run.game.getDialog().getText());
		// The dialog is closed before the player is moved and the next tile is tapped.
		run.tap(233, 250); // ok

		player.setLocation(3, 19);
		// The player is at 3,19, so one tile west (-32 pixels) is the grave at 2,19.
		run.tap(192, 160); // the grave at 2,19
		run.until(() -> run.game.getDialog() != null);
		assertEquals("A fallen warrior", run.game.getDialog().getText());
	}

	/**
	 * An NPC answers from three tiles away, with no walk to it
	 */
	@Test
	public void npcTalksFromThreeTilesAway() {
		Running run = new Running();
		Actor player = run.newGame(0);
		player.setLocation(25, 12);
		// Three tiles east (+96 pixels); the x check below shows the player answered this without
		// walking.
		run.tap(320, 160); // the Guard at 28,12
		run.until(() -> run.game.getDialog() != null);
		assertEquals("Guard", run.game.getDialog().getName());
		assertEquals("The forest lies east of town.", run.game.getDialog().getText());
		assertEquals(25, player.getX());
	}

	/**
	 * The Inn's table moves one tile away from the player, who steps into its place
	 */
	@Test
	public void tableIsPushed() {
		Running run = new Running();
		Actor player = run.newGame(0);
		Map map = run.model().getMap();
		Actor table = map.getActorAt(15, 4);
		player.setLocation(15, 3);
		run.tap(224, 192); // the table
		// The checks expect both the push and the player's step to have finished within four
		// frames.
		run.frames(4);
		assertSame(table, map.getActorAt(15, 5));
		assertEquals(4, player.getY());
	}

	/**
	 * Walking onto the crypt's entrance offers the stairs down; Yes enters its first level with
	 * the player on the up stairs. Waiting there offers the way up, and No stays; stepping off and
	 * back onto them offers it again, and Yes goes back to the entrance in town.
	 */
	@Test
	public void stairsDownAndUpThroughTheDialogs() {
		Running run = new Running();
		Actor player = run.newGame(0);
		Model model = run.model();
		run.tap(192, 160); // the entrance at 16,12
		run.until(() -> run.game.getDialog() != null);
		assertEquals("Go down the stairs?", run.game.getDialog().getText());
		// No wait follows this tap, so the map must change within the tap itself.
		run.tap(167, 250); // Yes
		assertEquals("Aria1", model.getMap().getID());
		assertEquals(1, model.getMapIndex());
		assertEquals(Map.STAIRS_UP, model.getMap().getTile(player.getX(), player.getY()));
		// A wait while standing on the stairs offers the way up again, with no step onto them.
		run.tap(456, 24); // wait, on the stairs
		assertEquals("Go up the stairs?", run.game.getDialog().getText());
		run.tap(298, 250); // No
		assertEquals(1, model.getMapIndex());

		int[] off = freeNeighbour(model);
		player.setLocation(off[0], off[1]);
		// The player stands one step away from the stairs, so the stairs are at the negated step.
		// For a step of (1,0) the tap is at (192,160), one tile west.
		run.tap(224 - 32 * off[2], 160 - 32 * off[3]); // back onto the stairs
		run.until(() -> run.game.getDialog() != null);
		assertEquals("Go up the stairs?", run.game.getDialog().getText());
		run.tap(167, 250); // Yes
		assertTrue(model.isOverland());
		assertEquals(16, player.getX());
		assertEquals(12, player.getY());
	}

	/**
	 * The exit on the east edge of Aria leads into the forest, and the forest's west exit back;
	 * the green portal in Aria carries the player to its place in the forest
	 */
	@Test
	public void exitsAndTheGreenPortal() {
		Running run = new Running();
		Actor player = run.newGame(0);
		Model model = run.model();
		player.setLocation(30, 12);
		run.tap(256, 160); // the exit at 31,12
		run.until(() -> model.getMap().getID().equals("forest"));
		assertEquals(1, player.getX());
		assertEquals(10, player.getY());

		run.tap(192, 160); // the exit at 0,10
		run.until(() -> model.getMap().getID().equals("aria"));
		assertEquals(30, player.getX());
		assertEquals(12, player.getY());

		player.setLocation(27, 20);
		run.tap(256, 160); // the green portal at 28,20
		run.until(() -> model.getMap().getID().equals("forest"));
		assertEquals(10, player.getX());
		assertEquals(1, player.getY());
	}

	/**
	 * A Town Portal used from the backpack in the crypt opens a portal beside the player; it
	 * leads to town beside a portal back, which returns the player to the same level, where the
	 * portal was, and closes it
	 */
	@Test
	public void townPortalThereAndBack() {
		Running run = new Running();
		Actor player = run.newGame(0);
		Model model = run.model();
		// The stairs are taken without the dialog, which the test above covers.
		model.useStairsDown();
		Map crypt = model.getMap();
		int x = player.getX();
		int y = player.getY();
		ItemType scroll = ItemTypes.getByName("Town Portal");
		player.getInvent().addItem(new Item(scroll));
		// The count is read after the scroll is added, so the check below holds whatever the new
		// game already carries.
		int count = player.getInvent().getCountOfType(scroll);
		int index = 0;
		while ((player.getInvent().getItem(index) == null) || (player.getInvent().getItem(index).getType() != scroll)) {
			index++;
		}

		run.tap(456, 120); // the inventory tab
		// The backpack has eight slots a row, each 44 pixels, from (66,24). Index 10 is column 2,
		// row 1, at (154,68).
		run.tap(66 + (44 * (index % 8)), 24 + (44 * (index / 8))); // the scroll
		run.tap(80, 297); // Use
		assertEquals("Summon a portal back to town?", run.game.getDialog().getText());
		run.tap(167, 250); // Yes
		assertEquals(count - 1, player.getInvent().getCountOfType(scroll));
		Actor portal = find(crypt, "Portal");
		assertNotNull(portal);
		// The player has not moved since x and y were read, so this taps the portal's tile
		// relative to the player.
		run.tap(224 + 32 * (portal.getX() - x), 160 + 32 * (portal.getY() - y));
		run.until(() -> model.isOverland());
		assertEquals(17, player.getX());
		// The town side puts the player at 17, beside the portal on the crypt's entrance at 16,12.
		assertEquals("Portal", model.getMap().getActorAt(16, 12).getTypeName());

		run.tap(192, 160); // the portal back
		run.until(() -> !model.isOverland());
		assertSame(crypt, model.getMap());
		assertEquals(1, model.getMapIndex());
		// beside the portal, where the player stepped through it
		assertEquals(1, player.manhattan(portal.getX(), portal.getY()));
		// Returning through the portal closes it.
		assertNull(find(crypt, "Portal"));
	}

	/**
	 * Find a tile beside the player it can step onto
	 *
	 * @param model The model of the game
	 * @return The tile's x and y, then its offset from the player
	 */
	private int[] freeNeighbour(Model model) {
		Actor player = model.getPlayer();
		Map map = model.getMap();
		// The first free tile in the order east, west, south, north is taken.
		int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		for (int[] step : steps) {
			int x = player.getX() + step[0];
			int y = player.getY() + step[1];
			if (!map.blocked(player, null, x, y, false)) {
				return new int[] {x, y, step[0], step[1]};
			}
		}
		// If all four sides are blocked, the test fails here.
		throw new AssertionError("no free tile beside the stairs");
	}

	/**
	 * Find an actor on a map by its type's name
	 *
	 * @param map The map to search
	 * @param name The name of the actor's type
	 * @return The actor, or null if there is none
	 */
	private Actor find(Map map, String name) {
		for (int i = 0; i < map.getActorCount(); i++) {
			if (map.getActor(i).getTypeName().equals(name)) {
				return map.getActor(i);
			}
		}
		return null;
	}
}
