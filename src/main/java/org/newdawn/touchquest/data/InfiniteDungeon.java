/*
 * Builds random dungeon levels from a table of monster mixes, an occasional legend, and a fixed
 * chest loot list. It also hands out dig or fish finds to monsters already on a map.
 * generateMapStats fills the shared static CHANCES table on its first call and reuses its weights
 * for every later level. Each call then randomly picks a mix, the chest weights, any legend and
 * the locked flag. addRandomFinds only reads and changes the map it is given, and does not depend
 * on generateMapStats.
 */
package org.newdawn.touchquest.data;

import java.util.Random;

import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemChance;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.map.ChestConfig;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.map.MapStats;
import org.newdawn.touchquest.data.map.MonsterChance;
import org.newdawn.touchquest.data.player.Inventory;

/**
 * Combine monster types to make a wide spread of unique dungeons
 * 
 *
 */
public class InfiniteDungeon {
	/** The chance of each type of monster showing up */
	private static MonsterChance[][] CHANCES = new MonsterChance[10][];
	
	/**
	 * Generate randomised stats for a dungeon level
	 * 
	 * @param id The prefix of the generated map's ID
	 * @param level The index of the level being generated
	 * @return The stats describing the generated level
	 */
	public static MapStats generateMapStats(String id, int level) {
		Random random = new Random();
		// All ten rows are filled together, so a null first row means the whole table is still
		// empty. The weights drawn here stay fixed for the rest of the run: nextInt(5)+1 gives 1
		// to 5, and nextInt(5)+3 gives 3 to 7.
		if (CHANCES[0] == null) {
			CHANCES[0] = new MonsterChance[] {
					new MonsterChance(ActorTypes.getByName("Feegle"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Feegle Archer"), 1),
					new MonsterChance(ActorTypes.getByName("Squal"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Skeletal Mage"), 1),
					new MonsterChance(ActorTypes.getByName("Imp"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Imp Mage"), random.nextInt(5)+1)
				};
			CHANCES[1] = new MonsterChance[] {
					new MonsterChance(ActorTypes.getByName("Feegle"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Feegle Archer"), 1)
				};
			CHANCES[2] = new MonsterChance[] {
					new MonsterChance(ActorTypes.getByName("Feegle"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Feegle Archer"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Squal"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Skeletal Mage"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Imp"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Imp Mage"), random.nextInt(5)+1)
				};
			CHANCES[3] = new MonsterChance[] {
					new MonsterChance(ActorTypes.getByName("Feegle"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Feegle Archer"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Taffyne"), random.nextInt(5)+3)
				};
			CHANCES[4] = new MonsterChance[] {
					new MonsterChance(ActorTypes.getByName("Centaur"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Taffyne"), random.nextInt(5)+3),
					new MonsterChance(ActorTypes.getByName("Imp Mage"), random.nextInt(5)+1)
				};
			CHANCES[5] = new MonsterChance[] {
					new MonsterChance(ActorTypes.getByName("Minotaur"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Bogie Giant"), random.nextInt(5)+3)
				};
			CHANCES[6] = new MonsterChance[] {
					new MonsterChance(ActorTypes.getByName("Imp"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("White Imp"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Frost Skull"), random.nextInt(5)+1)
				};
			CHANCES[7] = new MonsterChance[] {
					new MonsterChance(ActorTypes.getByName("Feegle"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Feegle Archer"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Undead Dwarf"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Dwarf Zombie"), random.nextInt(5)+1)
				};
			CHANCES[8] = new MonsterChance[] {
					new MonsterChance(ActorTypes.getByName("Skeleton King"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Undead Dwarf"), random.nextInt(5)+1),
					new MonsterChance(ActorTypes.getByName("Dwarf Zombie"), random.nextInt(5)+1)
				};
			CHANCES[9] = new MonsterChance[] {
					new MonsterChance(ActorTypes.getByName("Skeletal Mage"), 1),
					new MonsterChance(ActorTypes.getByName("Goblin Mage"), 1),
					new MonsterChance(ActorTypes.getByName("White Imp"), random.nextInt(5)+1)
				};
		}
		
		String legend = null;
		// Levels 0, 5, 10 and so on get a legend chosen evenly from five; all other levels get
		// null.
		if ((level % 5) == 0) {
			switch (random.nextInt(5)) {
			case 0: legend = "Giant Scorpion"; break;
			case 1: legend = "Red Dragon"; break;
			case 2: legend = "Dark Lord"; break;
			case 3: legend = "Frost Demon"; break;
			case 4: legend = "Green Dragon"; break;
			}
		}
		
		// One of the ten mixes is picked evenly. The array itself is handed over, so levels that
		// draw the same index share the same MonsterChance objects.
		MonsterChance[] chances = CHANCES[random.nextInt(10)];
		
		// Going by the argument order in Levels, chests hold 1 to 5 items and use a trap chance of
		// 10.
		ChestConfig chests = new ChestConfig(1,5,10);
		chests.addChance(new ItemChance(ItemTypes.getByName("Orange Potion"), random.nextInt(5) + 1, "", 1, 1));
		chests.addChance(new ItemChance(ItemTypes.getByName("Turq Potion"), random.nextInt(5) + 1, "", 1, 1));
		chests.addChance(new ItemChance(ItemTypes.getByName("Town Portal"), random.nextInt(5) + 1, "", 1, 1));
		chests.addChance(new ItemChance(ItemTypes.getByName("Trap"), random.nextInt(5) + 1, "", 1, 1));
		// Gold has a weight of 3 to 7, higher than the 1 to 5 of the items above. Its last two
		// arguments, the min and max in Levels' order, give 100 to 200 per drop.
		chests.addChance(new ItemChance(ItemTypes.getByName("Gold"), random.nextInt(5) + 3, "", 100, 200));
		
		// Arguments follow Levels' order: key always true, 5 chests, a 40 by 40 map with 25 rooms,
		// 1 to 4 monsters, crack and aggro chance 10. For id "dun" and level 7 the ID is "dun7"
		// and the tileset is (7 % 3) * 8 = 8. The level is locked when nextInt(15) returns 0,
		// about 1 call in 15.
		return new MapStats(id+level, "", true, legend, 5, (level % 3) * 8, 40, 40, 25, 1, 4, chances, chests, 10,10, random.nextInt(15) == 0);
	}

	/**
	 * Add a few fishing / digging items
	 * 
	 * @param map The map to add to
	 */
	public static void addRandomFinds(Map map) {
		Random random = new Random();
		// give a few evil monsters a random dig or fish find to carry
		for (int i=0;i<map.getActorCount();i++) {
			Actor actor = map.getActor(i);
			// Objects and non-evil actors are skipped. Each evil actor then has a 1 in 30 chance
			// to get exactly one find.
			if (!actor.isObject() && actor.isEvil() && random.nextInt(30) == 0) {
				Inventory invent = actor.getInvent();
				
				// A coin flip chooses between a random dig find and a random fish find.
				if (random.nextInt(2) == 0) {
					invent.addItem(new Item(ItemTypes.getRandomFind("dig")));
				} else {
					invent.addItem(new Item(ItemTypes.getRandomFind("fish")));
				}
			}
		}
	}
}
