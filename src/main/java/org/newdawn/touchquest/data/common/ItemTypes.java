/*
 * Builds a process-wide catalogue of item types from an XML resource, then resolves names from the
 * spell, skill, find, treasure-map and mixture resources against it to fill the derived tables.
 * Every query walks these static collections, so load(GameContext, String) has to run before any
 * lookup gives useful answers. Treasure-map progress lives in the player's session as 16-bit
 * blocks, which completeMap sets and hasMap tests, and getNextMap uses them to offer a map. The
 * other queries pick items for finds, prizes, repairs, trainers and recipes.
 */
package org.newdawn.touchquest.data.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;

/**
 * Static registry of every item type, plus the spell, skill, random-find, treasure-map and mixture
 * tables built from it; all state is shared across the process and each load starts it afresh.
 */
public class ItemTypes {
	/**
	 * Session property key for treasure-map completion; slot n holds the bits for map indexes 16n
	 * to 16n+15.
	 */
	private static final String TMAP_SESSION_ID = "tm";
	
	private static final ArrayList<ItemType> TYPES = new ArrayList<ItemType>();
	/**
	 * Slot is the index attribute from spells.xml; an index outside 0 to 63 throws
	 * ArrayIndexOutOfBoundsException during load.
	 */
	private static ItemType[] spells = new ItemType[64];
	/**
	 * Filled from skills.xml by index attribute, with the same 0 to 63 bound as spells.
	 */
	private static SkillRecord[] skills = new SkillRecord[64];
	private static final ArrayList<TreasureMapRecord> MAPS = new ArrayList<TreasureMapRecord>();
	/**
	 * Weighted pools: finds.xml adds an item once per unit of weight, so a uniform pick is
	 * proportional to weight, e.g. weights 3 and 1 give chances of 3/4 and 1/4.
	 */
	private static final ArrayList<ItemType> RANDOM_FISH = new ArrayList<ItemType>();
	private static final ArrayList<ItemType> RANDOM_DIG = new ArrayList<ItemType>();
	private static final ArrayList<ItemType> RANDOM_CONTAINER = new ArrayList<ItemType>();
	
	private static final ArrayList<Mixture> MIXTURES = new ArrayList<Mixture>();
	
	/**
	 * Case-insensitive linear scan where the first match wins, so a duplicated name resolves to
	 * the earliest loaded type. A miss returns null and prints a message, except for the empty
	 * string and the literal "null", which count as deliberate blanks.
	 */
	public static ItemType getByName(String name) {
		if (name == null) {
			return null;
		}
		
		for (int i=0;i<TYPES.size();i++) {
			if (TYPES.get(i).getName().equalsIgnoreCase(name)) {
				return TYPES.get(i);
			}
		}
		if (!(name.equals(""))) {
			if (!(name.equals("null"))) {
				System.out.println("Unknown item type: "+name);
			}
		}
		return null;
	}
	
	/**
	 * Order matters: item types load first because every later table resolves names through
	 * getByName, and the generated treasure-map types join TYPES only after spells, skills and
	 * finds are built, so those tables cannot name them.
	 */
	public static void load(GameContext context, String ref) throws IOException {
		TYPES.clear();
		MAPS.clear();
		RANDOM_FISH.clear();
		RANDOM_DIG.clear();
		RANDOM_CONTAINER.clear();
		MIXTURES.clear();
		XMLElement root = XMLUtil.parse(context, context.getResourceContents(ref));
				
		load(root);
		
		XMLElement spellsRoot = XMLUtil.parse(context, context.getResourceContents("spells.xml"));
		ArrayList spellElements = spellsRoot.getChildren();
		
		for (int i=0;i<spellElements.size();i++) {
			XMLElement spell = (XMLElement) spellElements.get(i);
			spells[spell.getIntAttribute("index")] = getByName(spell.getAttribute("name"));
		}
		
		XMLElement skillsRoot = XMLUtil.parse(context, context.getResourceContents("skills.xml"));
		ArrayList skillsElements = skillsRoot.getChildren();
		
		for (int i=0;i<skillsElements.size();i++) {
			XMLElement skill = (XMLElement) skillsElements.get(i);
			int index = skill.getIntAttribute("index");
			ItemType type = getByName(skill.getAttribute("name"));
			String teacher = skill.getAttribute("teacher");
			String classes = skill.getAttribute("class");
			String adv = skill.getAttribute("advClass");
			String desc = skill.getAttribute("desc");
			
			// Unlike the other tables, an unknown skill name aborts the whole load instead of
			// being skipped.
			if (type == null) {
				throw new RuntimeException("Skill not found: "+skill.getAttribute("name"));
			}
			skills[index] = new SkillRecord(index, type, teacher, classes, desc, adv);
		}
		
		XMLElement randomRoot = XMLUtil.parse(context, context.getResourceContents("finds.xml"));
		ArrayList randomElements = randomRoot.getChildren();
		
		for (int i=0;i<randomElements.size();i++) {
			XMLElement find = (XMLElement) randomElements.get(i);
			int weight = find.getIntAttribute("weight");
			String name = find.getAttribute("name");
			String type = find.getAttribute("type");
			
			ItemType item = getByName(name);
			if (item != null) {
				// A weight of zero or below adds nothing, leaving the item out of every pool.
				for (int n=0;n<weight;n++) {
					// "both" feeds the fish and dig pools but not the container pool; an
					// unrecognised type adds nothing.
					if (type.equals("both")) {
						RANDOM_FISH.add(item);
						RANDOM_DIG.add(item);
					}
					if (type.equals("container")) {
						RANDOM_CONTAINER.add(item);
					}
					if (type.equals("dig")) {
						RANDOM_DIG.add(item);
					}
					if (type.equals("fish")) {
						RANDOM_FISH.add(item);
					}
				}
			}
		}
		
		XMLElement mapsRoot = XMLUtil.parse(context, context.getResourceContents("tmaps.xml"));
		ArrayList mapElements = mapsRoot.getChildren();
		
		for (int i=0;i<mapElements.size();i++) {
			XMLElement map = (XMLElement) mapElements.get(i);
			
			int index = map.getIntAttribute("index");
			int x = map.getIntAttribute("x");
			int y = map.getIntAttribute("y");
			int level = map.getIntAttribute("level");
			int gold = map.getIntAttribute("gold");
			int cost = map.getIntAttribute("cost");
			String id = map.getAttribute("id");
			String desc = map.getAttribute("desc");
			
			// Each map gets its own type with ID 1000 plus the map index, e.g. index 5 gives 1005;
			// getMapRecord and completeMap find the record by this ID.
			ItemType mapType = new ItemType("Treasure Map", 1000+index, 56, desc);
			mapType.setDestroyable(true);
			TYPES.add(mapType);

			TreasureMapRecord record = new TreasureMapRecord(index, x, y, id, level, gold, desc, mapType, cost);
			
			ArrayList<XMLElement> items = map.getChildrenNamed("item");
			for (int j=0;j<items.size();j++) {
				XMLElement item = items.get(j);
				
				String name = item.getAttribute("name");
				ItemType type = getByName(name);
				
				record.addItem(type);
			}
			
			MAPS.add(record);
		}
		
		root = XMLUtil.parse(context, context.getResourceContents("mixtures.xml"));
		ArrayList<XMLElement> mixtureElements = root.getChildren();
		
		for (int i=0;i<mixtureElements.size();i++) {
			XMLElement mixtureElement = mixtureElements.get(i);
			
			String name = mixtureElement.getAttribute("name");
			String owner = mixtureElement.getAttribute("owner");
			int cost = mixtureElement.getIntAttribute("cost");
			ItemType produced = getByName(mixtureElement.getAttribute("produced"));
			
			// A mixture whose produced item is unknown is dropped entirely, while unknown
			// ingredients are skipped one by one and a missing count defaults to 1.
			if (produced != null) {
				Mixture mixture = new Mixture(name, owner, cost, produced);
				ArrayList<XMLElement> ins = mixtureElement.getChildrenNamed("ingrediant");
				for (int n=0;n<ins.size();n++) {
					XMLElement inElement = ins.get(n);
					
					ItemType ing = ItemTypes.getByName(inElement.getAttribute("name"));
					if (ing != null) {
						mixture.addIngrediant(ing, inElement.getIntAttribute("count", 1));
					}
				}
				MIXTURES.add(mixture);
			}
		}
	}
	
	/**
	 * Appends one type per child element without clearing TYPES, so it can add to an existing
	 * catalogue; save defaults to true, stacks and ammo to false, and speed, resist and base
	 * damage to 0.
	 */
	public static void load(XMLElement root) {				
		ArrayList types = root.getChildren();
		for (int i=0;i<types.size();i++) {
			XMLElement type = (XMLElement) types.get(i);
			ItemType newType = new ItemType(
					type.getAttribute("name"),
					type.getIntAttribute("id"),
					type.getIntAttribute("tile"),
					type.getAttribute("desc"),
					type.getBoolAttribute("use"),
					type.getBoolAttribute("destroy"),
					type.getBoolAttribute("equip"),
					type.getIntAttribute("level"),
					type.getAttribute("slot"),
					type.getBoolAttribute("ranged"),
					type.getAttribute("classes"),
					type.getIntAttribute("charge"),
					type.getIntAttribute("attackMod"),
					type.getIntAttribute("defenceMod"),
					type.getIntAttribute("projectile"),
					type.getIntAttribute("cost"),
					type.getBoolAttribute("save", true),
					type.getBoolAttribute("stacks", false),
					type.getIntAttribute("failChance"),
					type.getAttribute("sellType"),
					type.getIntAttribute("speedMod", 0), 
					type.getBoolAttribute("ammo", false),
					type.getIntAttribute("resist", 0),
					type.getIntAttribute("baseDamage", 0));

			ArrayList actions = type.getChildrenNamed("action");
			for (int j=0;j<actions.size();j++) {
				XMLElement action = (XMLElement) actions.get(j);
				Action act = new Action(action.getAttribute("attribute"), action.getIntAttribute("delta"));
				newType.addAction(act);
			}

			ArrayList modifiers = type.getChildrenNamed("modifier");
			for (int j=0;j<modifiers.size();j++) {
				XMLElement modifier = (XMLElement) modifiers.get(j);
				// Modifiers read from item definitions are always created unenchanted.
				Modifier mod = new Modifier(
						modifier.getAttribute("type"),
						modifier.getAttribute("attribute"),
						modifier.getIntAttribute("value"),
						false);
				newType.addModifier(mod);
			}
			
			TYPES.add(newType);
		}
	}
	
	public static ItemType getByID(int id) {
		for (int i=0;i<TYPES.size();i++) {
			if (TYPES.get(i).getID() == id) {
				return TYPES.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Position in the spell table takes precedence; only a type absent from it falls back to its
	 * own spell index.
	 */
	public static int getSpellIndex(Item item) {
		if (spells != null) {
			for (int i=0;i<spells.length;i++) {
				if (spells[i] != null) {
					if (spells[i] == item.getType()) {
						return i;
					}
				}
			}
			return item.getType().getSpellIndex();
		}
		return -1;
	}
	
	/**
	 * Same order for skills: table position first, then the type's own skill index.
	 */
	public static int getSkillIndex(Item item) {
		for (int i=0;i<skills.length;i++) {
			if (skills[i] != null) {
				if (skills[i].getSkill() == item.getType()) {
					return i;
				}
			}
		}
		return item.getType().getSkillIndex();
	}
	
	/**
	 * An empty slot yields a new placeholder built from the index instead of null; getSkill passes
	 * the index as the other argument.
	 */
	public static ItemType getSpell(int index) {
		return spells[index] == null ? new ItemType(-1, index) : spells[index];
	}
	
	public static ItemType getSkill(int index) {
		return skills[index] == null ? new ItemType(index, -1) : skills[index].getSkill();
	}
	
	public static SkillRecord getSkillRecord(int index) {
		return skills[index];
	}
	
	/**
	 * Unknown find types fall back to the type named "Sword"; an empty pool makes
	 * Random.nextInt(0) throw IllegalArgumentException.
	 */
	public static ItemType getRandomFind(String type) {
		Random random = new Random();
		
		return type.equals("dig") ? RANDOM_DIG.get(random.nextInt(RANDOM_DIG.size())) :
				  type.equals("fish") ? RANDOM_FISH.get(random.nextInt(RANDOM_FISH.size())) :
				  type.equals("container") ? RANDOM_CONTAINER.get(random.nextInt(RANDOM_CONTAINER.size())) : 
					  getByName("Sword");
	}
	
	/**
	 * A map counts as held when its type is in the inventory or stash, or its completion bit is
	 * set. E.g. index 21 reads block 1 and tests bit 5 (mask 32); a negative block means no bits
	 * set.
	 */
	private static boolean hasMap(Actor player, TreasureMapRecord record) {
		boolean has = true;
		
		if (!player.getInvent().hasItemType(record.getMap())) {
			if (!player.getStash().hasItemType(record.getMap())) {
				int index = record.getIndex() % 16;
				int block = player.getSession().getProperty(TMAP_SESSION_ID, record.getIndex() / 16);
				
				if (block < 0) {
					has = false;
				} else {
					if ((block & (1 << index)) == 0) {
						has = false;
					}
				}
			}
		}
		
		return has;
	}
	
	public static TreasureMapRecord getMapRecord(ItemType type) {
		for (int i=0;i<MAPS.size();i++) {
			if (MAPS.get(i).getMap().getID() == type.getID()) {
				return MAPS.get(i);
			}
		}
		
		return null;
	}	
	
	/**
	 * Uses the record's index attribute to pick the bit, as hasMap reads it.
	 */
	public static void completeMap(Actor player, ItemType type) {
		// The loop does not stop at the first match, so with duplicate IDs the last record's index
		// is used.
		int index = -1;
		
		for (int i=0;i<MAPS.size();i++) {
			if (MAPS.get(i).getMap().getID() == type.getID()) {
				index = MAPS.get(i).getIndex();
			}
		}
		
		if (index != -1) {
			int blockLocation = index / 16;
			int block = player.getSession().getProperty(TMAP_SESSION_ID, blockLocation);
			// A negative block is reset to 0 before the OR so only genuine bits are stored; e.g.
			// index 21 with nothing stored writes 32 to block 1.
			if (block < 0) {
				block = 0;
			}
			index = index % 16;
			block |= (1 << index);
			
			player.getSession().setProperty(TMAP_SESSION_ID, blockLocation, block);
		}
	}
	
	/**
	 * Picks the unheld map with the lowest level; the strict comparison keeps the earliest of
	 * equal levels, maps at level 10000 or above are never chosen, and null means none qualify.
	 */
	public static TreasureMapRecord getNextMap(Actor player) {
		int lowest = 10000;
		TreasureMapRecord selected = null;
		
		for (int i=0;i<MAPS.size();i++) {
			TreasureMapRecord record = MAPS.get(i);
			
			if (record != null) {
				if (!hasMap(player, record)) {
					if ((record.getLevel() < lowest)) {
						lowest = record.getLevel();
						selected = record;
					}
				}
			}
		}
		
		return selected;
	}
	
	/**
	 * Only this trainer's records (case-insensitive) that suit the player's class and teach a
	 * skill the player lacks are considered. A record that is validFor the player replaces the
	 * current pick outright; any other record replaces it only when its level for the player is
	 * lower than the pick's.
	 */
	public static SkillRecord getNextSkill(Actor player, String name) {
		SkillRecord bestRecord = null;
		
		for (int i=0;i<skills.length;i++) {
			SkillRecord record = skills[i];
			if (record != null) {
				if (record.getTrainer().equalsIgnoreCase(name)) {
					if (record.validForClass(player)) {
						if (!player.getSkillSet().hasItemType(record.getSkill())) {
							if (record.validFor(player)) {
								bestRecord = record;
							} else {
								if ((bestRecord == null) || (bestRecord.getLevel(player) > record.getLevel(player))) {
									bestRecord = record;
								}
							}
						}
					}
				}
			}
		}
		
		return bestRecord;
	}
	
	/**
	 * Case-insensitive owner match into a fresh list, empty when the owner has none.
	 */
	public static ArrayList<Mixture> getMixtures(String name) {
		ArrayList<Mixture> result = new ArrayList<Mixture>();
		
		for (int i=0;i<MIXTURES.size();i++) {
			Mixture mixture = MIXTURES.get(i);
			if (mixture.getOwner().toLowerCase().equals(name.toLowerCase())) {
				result.add(mixture);
			}
		}
		return result;
	}

	/**
	 * Keeps only the highest level tier among equippable, class-ideal types at or below the
	 * player's level that the inventory lacks. E.g. at level 7 with candidates at 3, 5 and 5, both
	 * level-5 types remain. Types below level 0 never qualify, and no candidates makes nextInt(0)
	 * throw IllegalArgumentException.
	 */
	public static ItemType getPrize(Random random, Actor player) {
		int bestLevel = 0;
		ArrayList<ItemType> possibles = new ArrayList<ItemType>();
		
		for (int i=0;i<TYPES.size();i++) {
			ItemType type = TYPES.get(i);
			if (player.getInvent().getCountOfType(type) <= 0) {
				if (type.isIdealClass(player)) {
					if (type.canEquip()) {
						if (type.getLevel() <= player.getStats().getLevel()) {
							if (type.getLevel() > bestLevel) {
								possibles.clear();
								bestLevel = type.getLevel();
							}
							if (type.getLevel() == bestLevel) {
								possibles.add(type);
							}
						}
					}
				}
			}
		}
		
		return possibles.get(random.nextInt(possibles.size()));
	}

	/**
	 * Suffixes are tested in order Sword, Bow, Staff; any other name yields the type named
	 * "Sword".
	 */
	public static ItemType getRepairResult(Item toRepair, Actor player) {
		return toRepair.getType().getName().endsWith("Sword") ? randomRepairResult(player.getStats().getLevel(), "Sword") :
			toRepair.getType().getName().endsWith("Bow") ? randomRepairResult(player.getStats().getLevel(), "Bow") : 
			toRepair.getType().getName().endsWith("Staff") ? randomRepairResult(player.getStats().getLevel(), "Staff") : getByName("Sword");
	}

	/**
	 * Candidates contain the word anywhere in their name, lack the Rusty, Grimey and Dirty
	 * prefixes and sit at or below 80% of the player level, truncated, so level 9 allows 7. With
	 * no candidates the type named exactly after the word is returned.
	 */
	private static ItemType randomRepairResult(int level, String type) {
		int maxLevel = (int) (level * 0.8f);
		ArrayList<ItemType> possible = new ArrayList<ItemType>();
		for (int j=0;j<TYPES.size();j++) {
			ItemType current = TYPES.get(j);
			if (current.getName().indexOf(type) >= 0) {
				if (!current.getName().startsWith("Rusty")) {
					if (!current.getName().startsWith("Grimey")) {
						if (!current.getName().startsWith("Dirty")) {
							if (current.getLevel() <= maxLevel) {
								possible.add(current);
							}
						}
					}
				}
			}
		}
		
		return possible.size() == 0 ? getByName(type) : possible.get(new Random().nextInt(possible.size()));
	}	
	
}
