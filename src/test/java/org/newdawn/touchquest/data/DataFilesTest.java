package org.newdawn.touchquest.data;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.touchquest.Running;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.robolectric.RobolectricTestRunner;

/**
 * The data files under src/main/resources: the game's loading sequence completes over them, a new
 * Warrior starts in "aria" and goes down through every dungeon level, and every name the code looks
 * up by literal resolves.
 */
@RunWith(RobolectricTestRunner.class)
public class DataFilesTest {
	/** Actor type names the code looks up by literal */
	private static final String[] ACTORS = {"Warrior", "Archer", "Wizard", "Bag", "Chest", "Open Chest", "Barrel",
		"Open Barrel", "Gold Chest", "Gold Open Chest", "Gate", "Torch", "Tomb", "Dungeon Well", "Hero Statue", "Throne",
		"Magic Pyramid", "Shrine", "Fire Pit", "Stone Table", "Bars", "Rubber Ducky", "Magic Tower", "Arrow Tower",
		"Blood Splat", "Poison Blood", "Trap", "Powder Keg", "Ghoul", "Water Elemental", "Fire Elemental", "Feegle",
		"Feegle Archer", "Squal", "Skeletal Mage", "Imp", "Imp Mage", "Taffyne", "Centaur", "Minotaur", "Bogie Giant",
		"White Imp", "Frost Skull", "Undead Dwarf", "Dwarf Zombie", "Skeleton King", "Goblin Mage", "Giant Scorpion",
		"Red Dragon", "Dark Lord", "Frost Demon", "Green Dragon"};
	/** Item type names the code looks up by literal */
	private static final String[] ITEMS = {"Gold", "Key", "Sword", "Trap", "Flashbang", "Fireball", "Frost Bolt",
		"Explosion", "Orange Potion", "Turq Potion", "Town Portal", "Totem", "Statue", "Boots", "Fish", "Lava Fish",
		"Fire Fish", "Orb of Healing", "Pale Potion", "Pet Food", "Cure", "Skull", "Skaven Claw", "Ice Shards",
		"Grapes of Wrath", "Mystic Orb", "Stone Eye", "Fire Fists", "Steel Skin", "Protect", "Invisibility",
		"Fishing Pole", "Lava Rod", "Spade", "Greater Heal", "Teleport", "Weaken", "Drain", "Focus", "Anger", "Move",
		"Powder Keg", "Treasure Map", "Stealth", "First Aid", "Field Dressing", "Bezerk", "Stun", "Push", "Shield Bash",
		"Charge", "Distraction", "Double Shot"};

	/**
	 * Load the game as the loading screen does, start a Warrior from the class screen and walk the
	 * dungeons
	 */
	@Test
	public void loadStartAndDescend() {
		Running running = new Running();
		for (String name : ACTORS) {
			assertNotNull("actor type " + name, ActorTypes.getByName(name));
		}
		for (String name : ITEMS) {
			assertNotNull("item type " + name, ItemTypes.getByName(name));
		}
		assertNotNull(Shops.getShop("merchant"));

		Actor player = running.newGame(0);
		Model model = running.model();
		assertEquals("aria", model.getOverlandMap().getID());
		assertTrue(model.isOverland());
		assertEquals("Warrior", player.getType().getName());
		assertNotNull(player.getInvent().getItemInSlot("hands"));

		for (int depth = 1; depth <= 4; depth++) {
			model.useStairsDown();
			assertFalse("level " + depth, model.isOverland());
		}
		for (int depth = 3; depth >= 0; depth--) {
			model.useStairsUp();
		}
		assertTrue(model.isOverland());

		model.moveToOverland(model.getOverlandMapByID("forest"), 2, 10);
		model.useStairsDown();
		assertFalse("infinite dungeon", model.isOverland());
	}
}
