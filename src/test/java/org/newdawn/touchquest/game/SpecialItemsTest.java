package org.newdawn.touchquest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.player.Inventory;
import org.robolectric.RobolectricTestRunner;

/**
 * Enchanting, digging, fishing, traps, powder kegs and treasure maps, each used from the
 * inventory tab as a new Warrior in aria (who stands at 17,12 with five items in the backpack).
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialItemsTest {
	/** What a dig can turn up */
	private static final List<String> DIG = Arrays.asList("You found an artefact!", "You dug up a monster!",
			"You found a few gold coins!", "Hmm.. you found something different!", "Your spade broke!", "Nothing under here!");
	/** What fishing in water can turn up */
	private static final List<String> FISH = Arrays.asList("You hooked some old boots!", "You hooked a fish!",
			"Hmm.. you found something different!", "You disturbed a spirit of the sea!", "The fishing line broke!",
			"Nothing biting today!", "This spot seems to be fished out");
	/** What fishing in lava can turn up */
	private static final List<String> LAVA = Arrays.asList("You hooked a fish!", "Nothing biting today!",
			"You disturbed a spirit of the lava!", "The fishing line broke!", "This spot seems to be fished out");

	/** The game running */
	private Running run;
	/** The model of the new game */
	private Model model;
	/** The player */
	private Actor player;
	/** The player's backpack */
	private Inventory backpack;

	/**
	 * Start the game and a new Warrior in aria
	 */
	@Before
	public void startNewGame() {
		run = new Running();
		player = run.newGame(0);
		model = run.model();
		backpack = player.getInvent();
	}

	/**
	 * A Skull asks for the item to enchant and is used up on the Sword; one on a potion fails
	 * and stays
	 */
	@Test
	public void enchantTheSwordNotAPotion() {
		ItemType skull = ItemTypes.getByName("Skull");
		// Two Skulls, so one is left after the first enchant and its count shows whether the
		// second was used.
		backpack.addItem(new Item(skull, 2));
		// Slots 0 to 4 hold the five starting items, so items added here go to slot 5 and then
		// slot 6.
		use(5);
		assertEquals("Select target item", run.messages().get(0));
		// Slot 0, the Sword, at x 66.
		run.tap(66, 24); // the Sword
		assertEquals("Item Enchanted!", run.messages().get(0));
		assertEquals(1, backpack.getItem(0).getEnchantments().size());
		assertEquals(1, backpack.getCountOfType(skull));

		// Wait until the monsters have finished acting before the next use.
		run.until(() -> !model.monstersActing());
		use(5);
		// 66 + 3 × 44 = 198: slot 3, the Red Potions.
		run.tap(198, 24); // the Red Potions
		assertEquals("Enchantment failed!", run.messages().get(0));
		// A failed enchant leaves the Skull in the backpack.
		assertEquals(1, backpack.getCountOfType(skull));
	}

	/**
	 * The Spade asks for a spot; the ground beside the player is dug into a hole with one of the
	 * dig's finds, a spot further away is refused
	 */
	@Test
	public void digBesideThePlayer() {
		backpack.addItem(new Item(ItemTypes.getByName("Spade")));
		use(5);
		assertEquals("Select digging location", run.messages().get(0));
		// 19,12 is two tiles from the player at 17,12, too far; 18,12 is beside him.
		run.tapTile(19, 12);
		assertEquals("You're too far away to dig that spot", game().getDialog().getText());
		// Closes the refusal so the next use starts from the map.
		run.tap(230, 250);

		use(5);
		run.tapTile(18, 12);
		assertEquals(Map.HOLE, model.getMap().getTile(18, 12));
		// The messages are shown on failure, since the dig's outcome is random.
		assertTrue(run.messages().toString(), shown(DIG));
	}

	/**
	 * The Fishing Pole fishes the pond beside the player; the Lava Rod fishes lava and refuses
	 * water
	 */
	@Test
	public void fishInWaterAndInLava() {
		backpack.addItem(new Item(ItemTypes.getByName("Fishing Pole")));
		backpack.addItem(new Item(ItemTypes.getByName("Lava Rod")));
		// The pond tile 24,20 is right below the player.
		player.setLocation(24, 19); // above the pond at 23-26,20-21
		use(5);
		assertEquals("Select fishing location", run.messages().get(0));
		run.tapTile(24, 20);
		assertTrue(run.messages().toString(), shown(FISH));

		run.until(() -> !model.monstersActing());
		// Slot 6 is the Lava Rod, added after the Fishing Pole.
		use(6);
		run.tapTile(25, 20);
		assertEquals("You need to fish in lava!", game().getDialog().getText());
		run.tap(230, 250);

		// Makes a lava tile beside the player at 24,19.
		model.getMap().setTile(23, 19, Map.LAVA);
		use(6);
		run.tapTile(23, 19);
		assertTrue(run.messages().toString(), shown(LAVA));
	}

	/**
	 * A Trap is set on the player's tile; a monster stepping on it is hurt and the trap is gone;
	 * a Trap still lying there is picked up again by tapping it
	 */
	@Test
	public void setATrapAndPickOneUp() {
		ItemType trap = ItemTypes.getByName("Trap");
		backpack.addItem(new Item(trap, 2));
		Map map = model.getMap();
		// The Trap is set on the player's own tile, 17,12.
		use(5);
		assertEquals("Trap Set!", run.messages().get(0));
		assertEquals(1, backpack.getCountOfType(trap));
		assertEquals("Trap", map.getObjectActorAt(17, 12).getTypeName());

		// The player steps off so the rat can be placed on the trap.
		player.setLocation(18, 12);
		Actor rat = new Actor(model, ActorTypes.getByName("Rat"));
		map.addActor(rat);
		rat.setLocation(17, 12);
		// Stepping onto the trap costs the rat 1 HP and uses the trap up.
		assertEquals(rat.getStats().getMaxHP() - 1, rat.getStats().getHP());
		assertNull(map.getObjectActorAt(17, 12));

		run.until(() -> !model.monstersActing());
		// With the player now at 18,12, the second Trap is set there.
		use(5); // a second Trap, at 18,12
		// Tapping a Trap from a neighbouring tile picks it up; the count goes back to 1.
		player.setLocation(19, 12);
		run.tapTile(18, 12);
		run.until(() -> map.getObjectActorAt(18, 12) == null);
		assertEquals(1, backpack.getCountOfType(trap));
	}

	/**
	 * A Powder Keg will not go off above ground; in the crypt its fuse burns for 3 turns, then
	 * it blasts the walls and a monster around it
	 */
	@Test
	public void powderKegBlastsWallsAndMonsters() {
		ItemType keg = ItemTypes.getByName("Powder Keg");
		backpack.addItem(new Item(keg));
		// Above ground the keg is refused and stays in the backpack.
		use(5);
		assertEquals("Can't use the keg here!", run.messages().get(0));
		assertEquals(1, backpack.getCountOfType(keg));

		// Two stairs down from the town reach the crypt; the frames let it be set up before the
		// next use.
		model.useStairsDown();
		model.useStairsDown(); // the crypt, entered at 1,1 in its walled top left corner
		run.frames(2);
		use(5);
		assertEquals("Fuse Lit - 3 turns to go!", run.messages().get(0));
		assertEquals(0, backpack.getCountOfType(keg));
		// The player moves clear of the keg at 1,1 while the rat waits at 2,2 next to it.
		player.setLocation(4, 1);
		Actor rat = new Actor(model, ActorTypes.getByName("Rat"));
		model.getMap().addActor(rat);
		rat.setLocation(2, 2);
		rat.getStats().setHP(10);
		rat.stick(5);

		// Runs until the corner wall at 0,0 is blasted, with 5 turns as a bound beyond the fuse's
		// 3.
		for (int i = 0; (i < 5) && (model.getMap().getTile(0, 0) == Map.WALL); i++) {
			run.tap(456, 24); // wait a turn
			run.until(() -> !model.monstersActing());
		}
		assertTrue(run.messages().contains("The keg explodes!"));
		assertEquals(Map.RUBBLE, model.getMap().getTile(1, 0));
		assertTrue(rat.isDead());
	}

	/**
	 * The Cartographer sells the first map; reading it points the way; digging at its spot
	 * finds the treasure and uses the map up, and he then has only a lead on the next map. The
	 * game is started a second time in the process first, as when its activity is launched
	 * again, which loads the data files again.
	 */
	@Test
	public void buyReadAndDigUpATreasureMap() {
		// The game has already been started once before this test, so this is its second start.
		startNewGame();
		player.getStats().setGold(50);
		player.setLocation(19, 16);
		run.tapTile(19, 17); // the Cartographer
		run.until(() -> game().getDialog() != null);
		assertEquals("I have a map! I'll sell it for 20 gold. Would you like to buy?", game().getDialog().getText());
		run.tap(145, 250); // Yes
		assertEquals("Here's your map, good luck!", game().getDialog().getText());
		run.tap(230, 250);
		// The map's 20 gold is taken from 50, leaving 30.
		assertEquals(30, player.getStats().getGold());

		use(5); // the map
		assertEquals("Map", game().getDialog().getName());
		assertEquals("You need to head west / You need to head south / ", game().getDialog().getText());
		run.tap(230, 250);

		backpack.addItem(new Item(ItemTypes.getByName("Spade")));
		// The map went to slot 5, so the Spade is in slot 6.
		player.setLocation(10, 19); // above the treasure at 10,20
		use(6);
		run.tapTile(10, 20);
		assertEquals("You found the treasure! / Found Silver Ring. / Found 100 gold!", game().getDialog().getText());
		run.tap(230, 250);
		// 30 plus the treasure's 100 gold: 130.
		assertEquals(130, player.getStats().getGold());
		assertTrue(backpack.hasItemType(ItemTypes.getByName("Silver Ring")));
		assertFalse(backpack.hasItemType(ItemTypes.getByID(1000))); // the first map's type

		player.setLocation(19, 16);
		run.tapTile(19, 17);
		run.until(() -> game().getDialog() != null);
		assertEquals("I have a lead on a map, come back at level 2", game().getDialog().getText());
	}

	/**
	 * Check that one of the two newest message lines is an outcome (an achievement may follow)
	 *
	 * @param outcomes The possible outcomes
	 * @return True if one was shown
	 */
	private boolean shown(List<String> outcomes) {
		// Index 0 is the newest line; an achievement shown after the outcome pushes it to index 1.
		return outcomes.contains(run.messages().get(0)) || outcomes.contains(run.messages().get(1));
	}

	/**
	 * Open the inventory and use the item in a backpack slot of the top row with the Use button
	 *
	 * @param slot The slot, 0 to 7
	 */
	private void use(int slot) {
		// The tab button toggles, so if this tap closed the inventory a second tap opens it again.
		run.tap(456, 120); // the inventory tab (or back to the map, if it shows)
		if (run.tab() != run.field("inventTab")) {
			run.tap(456, 120);
		}
		// Clearing the selection first makes the slot tap select the slot on its own.
		run.tap(20, 30); // nothing selected
		// Slot x is 66 + 44 × slot; slot 5 is at 286.
		run.tap(66 + (slot * 44), 24);
		run.tap(80, 297); // Use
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
