package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.player.Inventory;
import org.robolectric.RobolectricTestRunner;

/**
 * Containers and loot, the key a monster carries, the locked door and the gate on the stairs,
 * played through the game's view as a new Warrior.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainersTest {
	/** The game running */
	private Running run;
	/** The model of the new game */
	private Model model;
	/** The player */
	private Actor player;

	/**
	 * Start the game and a new Warrior in aria
	 */
	@Before
	public void startNewGame() {
		run = new Running();
		player = run.newGame(0);
		model = run.model();
	}

	/**
	 * A barrel opens into the container view, where DELETE destroys nothing (only a bag is
	 * destroyed); one item is taken by selecting it, gold going to the purse, then the rest with
	 * Take All, which closes the view on the opened barrel
	 */
	@Test
	public void takeItemThenTakeAll() {
		Inventory contents = new Inventory(16, false);
		contents.addItem(new Item(ItemTypes.getByName("Gold"), 25));
		contents.addItem(new Item(ItemTypes.getByName("Bread")));
		// The Open Barrel type is what the barrel turns into once opened.
		ObjectActor barrel = place(new ObjectActor(model, ActorTypes.getByName("Barrel"), contents, ActorTypes.getByName("Open Barrel")));
		int gold = player.getStats().getGold();

		run.tapTile(barrel.getX(), barrel.getY());
		run.until(() -> run.tab() != run.field("dungeonTab"));
		assertEquals("Open Barrel", barrel.getTypeName());
		// Control 14 is DELETE. It leaves both items in place, since only a bag is destroyed.
		run.game.controlPressed(14); // DELETE
		assertEquals(2, contents.getCount());
		// The container's 4x4 grid starts at 154,68.
		run.tap(154, 68); // the gold, first slot of the 4x4 grid
		run.tap(120, 297); // Take Item
		assertEquals(gold + 25, player.getStats().getGold());
		// Element 0 of the messages is the newest.
		assertEquals("Took 25 Gold", run.messages().get(0));

		run.tap(320, 297); // Take All
		assertSame(run.field("dungeonTab"), run.tab());
		assertEquals(0, contents.getCount());
		assertTrue(player.getInvent().hasItemType(ItemTypes.getByName("Bread")));
	}

	/**
	 * A trapped container springs its trap on the Warrior, who cannot disarm, instead of showing
	 * its contents; the next try shows them
	 */
	@Test
	public void trappedContainerSpringsThenOpens() {
		Inventory contents = new Inventory(16, false);
		contents.addItem(new Item(ItemTypes.getByName("Bread")));
		ObjectActor barrel = place(new ObjectActor(model, ActorTypes.getByName("Barrel"), contents, ActorTypes.getByName("Open Barrel")));
		barrel.setTrapped(true);
		int hp = player.getStats().getHP();

		run.tapTile(barrel.getX(), barrel.getY());
		// A fixed number of frames is run rather than waiting for the tab, because the tab should
		// not change while the trap springs.
		run.frames(10);
		assertTrue(player.getStats().getHP() < hp);
		assertSame(run.field("dungeonTab"), run.tab());

		// The trap is spent, so the second tap opens the container.
		run.tapTile(barrel.getX(), barrel.getY());
		run.until(() -> run.tab() != run.field("dungeonTab"));
		run.tap(320, 297); // Take All
		assertEquals(0, contents.getCount());
	}

	/**
	 * A monster slain where a bag lies leaves one bag holding both loots, all of it though the
	 * two come to more than a bag's slots
	 */
	@Test
	public void lootOfAMonsterSlainOnABagJoinsIt() {
		// Both rats die on this one tile, so the second one's loot meets the bag the first left.
		int[] at = freeBeside(player.getX(), player.getY());
		for (int n = 0; n < 2; n++) {
			Actor rat = new Actor(model, ActorTypes.getByName("Rat"));
			for (int i = 0; i < 30; i++) {
				rat.getInvent().addItem(new Item(ItemTypes.getByName("Staff")));
			}
			model.getMap().addActor(rat);
			rat.setLocation(at[0], at[1]);
			// Health below zero kills the rat on the next frames.
			rat.getStats().setHP(-1);
			// The frames are run before the next rat is placed, so the first bag is already lying
			// there.
			run.frames(2);
		}

		ObjectActor bag = (ObjectActor) model.getMap().getObjectActorAt(at[0], at[1]);
		assertEquals("Bag", bag.getTypeName());
		// Two rats of 30 Staffs each give 60, all in one bag.
		assertEquals(60, bag.getInventory().getCountOfType(ItemTypes.getByName("Staff")));
	}

	/**
	 * In a dungeon, a slain monster's key is taken from its bag at once ("Found!"); the rest of
	 * the bag can be destroyed; the locked door refuses the player without the key and opens,
	 * using the key up, with it
	 */
	@Test
	public void keyFromSlainMonsterOpensLockedDoor() {
		model.useStairsDown();
		// not every level has a locked door: go up and down again until one has
		for (int i = 0; (i < 20) && (model.getMap().find(Map.CLOSED_LOCKED_DOOR) == null); i++) {
			model.useStairsUp();
			model.useStairsDown();
		}
		run.frames(2);
		Map map = model.getMap();
		int[] door = map.find(Map.CLOSED_LOCKED_DOOR);
		assertNotNull(door);
		// the level's own monsters walk about, onto the bag too: they are taken away
		for (int i = map.getActorCount() - 1; i >= 0; i--) {
			Actor actor = map.getActor(i);
			if (actor.isEvil() && (actor != player)) {
				map.removeActor(actor);
			}
		}

		int[] side = freeBeside(door[0], door[1]);
		player.setLocation(side[0], side[1]);
		assertTrue(map.discovered(door[0], door[1]));
		run.tapTile(door[0], door[1]);
		run.frames(10);
		// Without the key, the door stays locked and the player stays on his own tile.
		assertEquals(Map.CLOSED_LOCKED_DOOR, map.getTile(door[0], door[1]));
		assertEquals(side[0], player.getX());

		Actor rat = place(new Actor(model, ActorTypes.getByName("Rat")));
		// With 1 health, one hit kills the Rat.
		rat.getStats().setHP(1); // a wounded Rat (or Rat King), dead at the first hit
		rat.getInvent().addItem(new Item(ItemTypes.getByName("Key")));
		rat.getInvent().addItem(new Item(ItemTypes.getByName("Bread")));
		run.tapTile(rat.getX(), rat.getY());
		run.until(() -> game().getDialog() != null);
		assertEquals("Found!", game().getDialog().getName());
		assertTrue(player.getStats().hasKey());
		run.tap(230, 250); // ok

		// The bag is left holding the Bread after the key was taken from it.
		ObjectActor bag = (ObjectActor) map.getObjectActorAt(rat.getX(), rat.getY());
		assertEquals("Bag", bag.getTypeName());
		run.tapTile(bag.getX(), bag.getY());
		run.until(() -> run.tab() != run.field("dungeonTab"));
		// Destroy Bag sits where Take Item is in the container view.
		run.tap(120, 297); // Destroy Bag
		run.frames(2);
		assertNull(map.getObjectActorAt(rat.getX(), rat.getY()));

		// The player is put back beside the door before the second try.
		player.setLocation(side[0], side[1]);
		run.tapTile(door[0], door[1]);
		// Opening the door ends the wait, and the assertion then checks the key was used up.
		run.until(() -> map.getTile(door[0], door[1]) == Map.OPEN_LOCKED_DOOR);
		assertFalse(player.getStats().hasKey());
	}

	/**
	 * On a locked level the Gate stands on the stairs down until no evil is left alive
	 */
	@Test
	public void gateGoesWhenLevelIsCleared() {
		// Three floors down is the locked level.
		model.useStairsDown();
		model.useStairsDown();
		model.useStairsDown();
		run.frames(2);
		// the Gate is not on every such level: go up and down again until it is
		for (int i = 0; (i < 20) && !gateOnStairsDown(); i++) {
			model.useStairsUp();
			model.useStairsDown();
			run.frames(2);
		}
		Map map = model.getMap();
		int[] stairs = map.find(Map.STAIRS_DOWN);
		assertEquals("Gate", map.getObjectActorAt(stairs[0], stairs[1]).getTypeName());

		for (int i = 0; i < map.getActorCount(); i++) {
			Actor actor = map.getActor(i);
			if (actor.isEvil() && (actor != player)) {
				// Health is set below zero rather than removing the actors, so the game itself
				// sees the evil die and clears the level.
				actor.getStats().setHP(-1);
			}
		}
		run.frames(10);
		assertNull(map.getObjectActorAt(stairs[0], stairs[1]));
		assertTrue(run.messages().contains("Level Cleared of Evil!"));
	}

	/**
	 * Check that an object stands on the stairs down of the level. The level is random: where the
	 * exit room is 3 by 3 the Goblin Chief, 2 by 2 at its top-left, is placed over the Gate, and
	 * where no room is a dead end the exit is the start.
	 *
	 * @return True if an object stands on the stairs down
	 */
	private boolean gateOnStairsDown() {
		int[] stairs = model.getMap().find(Map.STAIRS_DOWN);
		// The null check on stairs covers a level where no stairs down are found.
		return (stairs != null) && (model.getMap().getObjectActorAt(stairs[0], stairs[1]) != null);
	}

	/**
	 * Put an actor on the map on a free tile beside the player
	 *
	 * @param actor The actor
	 * @return The actor
	 */
	private <T extends Actor> T place(T actor) {
		int[] at = freeBeside(player.getX(), player.getY());
		model.getMap().addActor(actor);
		actor.setLocation(at[0], at[1]);
		return actor;
	}

	/**
	 * Find a tile orthogonally beside a tile that the player could step on
	 *
	 * @param x The x coordinate of the tile
	 * @param y The y coordinate of the tile
	 * @return The free tile's coordinates
	 */
	private int[] freeBeside(int x, int y) {
		Map map = model.getMap();
		// The directions are tried in this order, and the first free tile is returned.
		int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
		for (int[] step : steps) {
			int tx = x + step[0];
			int ty = y + step[1];
			// A tile is free only if it is not blocked to the player and no actor stands on it.
			if (!map.blocked(player, null, tx, ty, false) && (map.getActorAt(tx, ty) == null)) {
				return new int[] { tx, ty };
			}
		}
		// The AssertionError fails the test when all four neighbours are taken.
		throw new AssertionError("no free tile beside " + x + "," + y);
	}

	/**
	 * Get the game
	 *
	 * @return The game
	 */
	private TouchQuest game() {
		return run.game;
	}
}
