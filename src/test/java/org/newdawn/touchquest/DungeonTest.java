package org.newdawn.touchquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.data.Levels;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.map.Room;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DungeonTest {
	/**
	 * A game continued on dungeon level 1 of Aria, then taken down and up the stairs: on every
	 * generated level (1 with its locked door, 3 with its legend and gate, 4) each room has a
	 * tile the player can walk to from where the stairs put them, through doors, the locked
	 * door (its key is on the level) and cracked walls, round lava and water.
	 */
	@Test
	public void everyRoomOfAGeneratedLevelIsReachableFromTheStart() {
		Running run = new Running();
		run.game.setSave("game0");
		run.game.configure(10, new Actor(null, ActorTypes.getByName("Warrior"), true), 1, "aria", -1, -1, false, false);
		Model model = run.game.getModel();

		int generated = 0;
		for (int step = 0; step < 12; step++) {
			generated += checkReachable(model.getMap(), model.getPlayer());
			// Steps 0-2 go down, 3-5 go up, 6-8 go down and 9-11 go up. From level 1 this checks
			// level 1 twice, level 2 four times, level 3 four times and level 4 twice.
			if ((step / 3) % 2 == 0) {
				model.useStairsDown();
			} else {
				model.useStairsUp();
			}
		}
		// The generated levels 1, 3 and 4 give 2+4+2 = 8. Level 2 has no rooms and adds 0.
		assertEquals(8, generated);
	}

	/**
	 * Stairs going up from town lead through the dungeon's levels as stairs going down do: the
	 * first floor up is its first level, the second floor up its second, the crypt
	 */
	@Test
	public void stairsUpFromTownClimbThroughTheLevels() {
		Running run = new Running();
		run.newGame(0);
		Model model = run.model();

		model.useStairsUp();
		assertEquals("Aria1", model.getMap().getID());
		model.useStairsUp();
		assertEquals("Aria2", model.getMap().getID());
	}

	/**
	 * No corner pillar is put on a door: on this level of Aria the room left of a 7 by 3 room
	 * would otherwise wall up the smaller room's only door
	 */
	@Test
	public void aCornerPillarLeavesTheDoorItStandsOnOpen() {
		Running run = new Running();
		Actor player = run.newGame(0);
		player.removeFromMap(true);
		Map map = new Map(run.model(), Levels.LEVELS.get(Levels.getLevelIndexByID("Aria3")));
		// A fixed seed reproduces the layout where the corner pillar stands on the small room's
		// door.
		map.generate(1765500003561L, true, true);
		map.addPlayer(player, true);
		checkReachable(map, player);
	}

	/**
	 * Flood the map from the player's tile and check every room is reached
	 *
	 * @return 1 if the map was generated from rooms, 0 if it was loaded from a file
	 */
	private int checkReachable(Map map, Actor player) {
		// Tile (x,y) is stored at index y*width+x.
		boolean[] reached = new boolean[map.getWidth() * map.getHeight()];
		ArrayDeque<int[]> open = new ArrayDeque<int[]>();
		open.add(new int[] {player.getX(), player.getY()});
		reached[player.getY() * map.getWidth() + player.getX()] = true;
		while (!open.isEmpty()) {
			int[] at = open.poll();
			// Only orthogonal moves are taken, never diagonal ones.
			int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
			for (int[] d : steps) {
				int x = at[0] + d[0];
				int y = at[1] + d[1];
				if (map.validLocation(x, y) && !reached[y * map.getWidth() + x]
						&& (!map.blocked(player, null, x, y, true) || (map.getTile(x, y) == Map.CLOSED_LOCKED_DOOR))) {
					reached[y * map.getWidth() + x] = true;
					open.add(new int[] {x, y});
				}
			}
		}

		HashSet<Room> rooms = new HashSet<Room>();
		HashSet<Room> reachedRooms = new HashSet<Room>();
		for (int x = 0; x < map.getWidth(); x++) {
			for (int y = 0; y < map.getHeight(); y++) {
				Room room = map.getRoomAt(x, y);
				if (room != null) {
					rooms.add(room);
					if (reached[y * map.getWidth() + x]) {
						reachedRooms.add(room);
					}
				}
			}
		}
		rooms.removeAll(reachedRooms);
		assertTrue(rooms.size() + " rooms cut off", rooms.isEmpty());
		// Any room left unreached already failed the assertion, so an empty set here means the map
		// had no rooms.
		return reachedRooms.isEmpty() ? 0 : 1;
	}
}
