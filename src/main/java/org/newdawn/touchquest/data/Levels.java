package org.newdawn.touchquest.data;

import java.io.IOException;
import java.util.ArrayList;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.ItemChance;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.map.ChestConfig;
import org.newdawn.touchquest.data.map.MapStats;
import org.newdawn.touchquest.data.map.MonsterChance;
import org.newdawn.touchquest.data.map.MonsterDef;

/**
 * The levels stats utility from loading in level data from a file
 * 
 *
 */
public class Levels {
	/** The levels we can visit */
	public static ArrayList<MapStats> LEVELS = new ArrayList<MapStats>();
	
	/**
	 * Load the level definitions from a resource
	 * 
	 * @param context The context to use when find resources
	 * @param ref The reference to the resource
	 * @exception IOException Indiciates failure to access the file
	 */
	public static void load(GameContext context, String ref) throws IOException {
		XMLElement root = XMLUtil.parse(context, context.getResourceContents(ref));
		load(root);
	}
	
	/**
	 * Load the level definitions from an XML element
	 * 
	 * @param levels The element holding the level definitions
	 * @exception IOException Indiciates a level referencing an unknown monster type
	 */
	private static void load(XMLElement levels) throws IOException {
		// Each child element describes one level and is appended to LEVELS in file order, so a
		// level's index is its position in the file.
		LEVELS.clear();
		ArrayList<XMLElement> children = levels.getChildren();
		for (int i=0;i<children.size();i++) {
			XMLElement level = children.get(i);
			
			int minMonsters = level.getIntAttribute("minMonsters");
			int maxMonsters = level.getIntAttribute("maxMonsters");
			int rooms = level.getIntAttribute("rooms");
			int width = level.getIntAttribute("width");
			int height = level.getIntAttribute("height");
			boolean key = level.getBoolAttribute("key");
			String legend = level.getAttribute("legend");
			int chests = level.getIntAttribute("chests");
			int tileset = level.getIntAttribute("tileset");
			int crackChance = level.getIntAttribute("crackChance");
			int aggroChance = level.getIntAttribute("aggroChance", 5);
			boolean locked = level.getBoolAttribute("locked", false);
			String id = level.getAttribute("id");
			String ref = level.getAttribute("ref");
			
			ArrayList<XMLElement> chances = level.getChildren();
			// The array has one slot per child of any kind; slots for "chest" or "monster"
			// children stay null.
			MonsterChance[] monsterChances = new MonsterChance[chances.size()];
			for (int j=0;j<chances.size();j++) {
				XMLElement chance = chances.get(j);
				if (chance.getName().equals("monsterChance")) {
					String type = chance.getAttribute("type");
					int prob = chance.getIntAttribute("chance");
					
					// An unknown monster type name gives a chance with a null type here, unlike
					// the "monster" children checked below.
					monsterChances[j] = new MonsterChance(ActorTypes.getByName(type), prob);
				}
			}
			
			ChestConfig chestConfig = null;

			for (int j=0;j<chances.size();j++) {
				XMLElement chance = chances.get(j);
				// If several "chest" children exist, only the last one is kept.
				if (chance.getName().equals("chest")) {
					int min = chance.getIntAttribute("minItems");
					int max = chance.getIntAttribute("maxItems");
					
					// trapChance defaults to 0, and each item's min and max default to 1.
					chestConfig = new ChestConfig(min, max, chance.getIntAttribute("trapChance", 0));
					
					ArrayList<XMLElement> items = chance.getChildren();
					for (int k=0;k<items.size();k++) {
						XMLElement item = items.get(k);
						
						ItemChance itemChance = new ItemChance(ItemTypes.getByName(item.getAttribute("name")), item.getIntAttribute("chance"), item.getAttribute("validFor"), item.getIntAttribute("min",1), item.getIntAttribute("max",1));
						chestConfig.addChance(itemChance);
					}
				}
			}

			MapStats stats = new MapStats(id,ref, key, legend, chests, tileset, width, height, rooms, minMonsters, maxMonsters, monsterChances, chestConfig, crackChance, aggroChance, locked);
			for (int j=0;j<chances.size();j++) {
				XMLElement mon = chances.get(j);
				if (mon.getName().equals("monster")) {
					String type = mon.getAttribute("type");
					int count = mon.getIntAttribute("count");
					ActorType monsterType = ActorTypes.getByName(type);
					// Fixed monsters must name a known type, and loading stops at the first bad
					// reference.
					if (monsterType == null) {
						throw new IOException("Can't find monster type: "+type+" referenced from level: "+id);
					}
					stats.addDef(new MonsterDef(monsterType, count));
				}
			}
			
			LEVELS.add(stats);
		}
	}

	/**
	 * Get the level index by ID
	 * 
	 * @param ID The id we're interested in
	 * @return The index of the level with a given ID
	 */
	public static int getLevelIndexByID(String ID) {
		for (int i=0;i<LEVELS.size();i++) {
			// Matching ignores case, and the first level with a matching ID wins.
			if (LEVELS.get(i).getID().equalsIgnoreCase(ID)) {
				return i;
			}
		}
		
		System.out.println("Level Not Found: "+ID);
		// An unknown ID falls back to index 0, so callers get the first level and not an error.
		return 0;
	}
}
