package org.newdawn.touchquest.data.map;

import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchquest.data.common.ActorType;

/**
 * The stats that describe a given map, includes a list of monsters, the 
 * descriptions for various bits of map info.
 * 
 */
public class MapStats {
	/** The list of monster types available on the map */
	private ArrayList<ActorType> types = new ArrayList<ActorType>();
	/** The list of explicit monster definitions for the map */
	private ArrayList<MonsterDef> defs = new ArrayList<MonsterDef>();
	/** The identifier for this map */
	private String id;
	/** The symbolic legend for this map */
	private String legend;
	/** The reference to the map details */
	private String mapRef;
	/** The number of rooms to generate for a map */
	private int roomCount;
	/** The minimum number of monsters to place on the map */
	private int minMonsters;
	/** The maximum number of monsters to place on the map */
	private int maxMonsters;
	/** True if this map has a door that requires a key */
	private boolean key;
	/** The number of chests to place on the map */
	private int chests;
	/** The width of the map to be generated */
	private int width;
	/** The height of the map to be generated */
	private int height;
	/** The tileset to apply to this map */
	private int tileset;
	/** The configuration for chest content */
	private ChestConfig chestConfig;
	/** The chance that a dungeon tile will crack up */
	private int crackChance = 1;
	/** The chance of an agressive policy on a dungeon room */
	private int aggroChance;
	/** The attack level of monsters on the map */
	private int attackLevel = 0;
	/** True if this dungeon is locked from players */
	private boolean locked;
	
	/**
	 * Create the stats for a map
	 * 
	 * @param id The identifier for this set of map stats
	 * @param mapRef The reference to the map info for this dungeon (null is treated as empty)
	 * @param key True if this level has a key
	 * @param legend The definition of the legend to use when describing the map
	 * @param chests The number of chest in the map
	 * @param tileset The tileset to use for this map
	 * @param width The width of the map
	 * @param height The heigh of the map
	 * @param roomCount The number of rooms in the map
	 * @param minMonsters The miminum nubmer of monsters on the level
	 * @param maxMonsters The maximum number of monsters on the level
	 * @param chances The chances for each monster
	 * @param chestConfig The definition of the contents of chests
	 * @param crackChance The chance of a room tile cracking up
	 * @param aggroChance The chance of an aggressively set up dungeon
	 * @param locked True if this dungeon is locked
	 */
	public MapStats(String id, String mapRef, boolean key, String legend, int chests, int tileset, int width, int height, int roomCount, int minMonsters, int maxMonsters, MonsterChance[] chances, ChestConfig chestConfig, int crackChance, int aggroChance, boolean locked) { 
		// A null mapRef is stored as "" so callers never get null.
		this.mapRef = (mapRef == null) ? "" : mapRef;
		this.locked = locked;
		this.id = id;
		this.width = width;
		this.legend = legend;
		this.chestConfig = chestConfig;
		this.height = height;
		this.tileset = tileset;
		this.chests = chests;
		this.key = key;
		this.roomCount = roomCount;
		this.minMonsters = minMonsters;
		this.maxMonsters = maxMonsters;
		this.crackChance = crackChance;
		this.aggroChance = aggroChance;
		
		// Each monster type is added once per point of weight, the same weighting that ChestConfig
		// uses. attackLevel ends up taken from the last non-null type, not the strongest one.
		for (int i=0;i<chances.length;i++) {
			MonsterChance chance = chances[i];
			if (chance != null) {
				if (chance.getType() != null) {
					attackLevel = chance.getType().getStats().getAttackDice();
				}
				// A chance with a null type still adds null entries, so getActorType can return
				// null even when the list is not empty.
				for (int k=0;k<chance.getChance();k++) {
					types.add(chance.getType());
				}
			}
		}
	}
	
	/**
	 * Get the level at which these monsters attack
	 * @return The attack level of these monsters
	 */
	public int getAttackLevel() {
		return attackLevel;
	}
	
	/**
	 * Check if this dungeon is locked
	 * 
	 * @return True if the dungeon is locked from the player
	 */
	public boolean isLocked() {
		return locked;
	}
	
	/**
	 * Get the chance that a dungeon is done aggressively
	 * 
	 * @return The chance that a dungeon is set up aggressively
	 */
	public int getAggroChance() {
		return aggroChance;
	}
	
	/**
	 * Get the chance that a tile will crack when moved
	 * 
	 * @return The chance that a tile will crack when moved above
	 */
	public int getCrackChance() {
		return crackChance;
	}
	
	/**
	 * Get the reference to the data asset that describes the special events and status info
	 * for this map (if it has any)
	 * 
	 * @return The reference to the content describing this map
	 */
	public String getMapRef() {
		return mapRef;
	}
	
	/**
	 * Get the identifier for these map stats
	 * 
	 * @return The identifier for the map stats
	 */
	public String getID() {
		return id;
	}
	
	/**
	 * Get the legend to be used when describing this map
	 * 
	 * @return The legend to be used when describing this map
	 */
	public String getLegend() {
		return legend;
	}
	
	/**
	 * Get the chest configuration for this map
	 * 
	 * @return The configuration describing the chest content for this map
	 */
	public ChestConfig getChestConfig() {
		return chestConfig;
	}
	
	/**
	 * Get the number of chests to generate on this map
	 * 
	 * @return The number of chest is generate on this level
	 */
	public int getChests() {
		return chests;
	}
	
	/**
	 * Get the tileset for this map
	 * 
	 * @return The tile set for this map
	 */
	public int getTileset() {
		return tileset;
	}

	/**
	 * Indicate if a key is required for this map
	 * 
	 * @return True if a key is required
	 */
	public boolean hasKey() {
		return key;
	}
	
	/**
	 * Get the width of the map to be generated
	 * 
	 * @return The width of the map to be generated
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Get the height of the map to be generated
	 * 
	 * @return The height of the map to be generated
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * Get the number of rooms to place on the map
	 * 
	 * @return The number of rooms to place on the map
	 */
	public int getRoomCount() {
		return roomCount;
	}
	
	/**
	 * Get the monster count for a dungeon
	 * 
	 * @param random The random number generator to use
	 * @return The number of monsters to place on the dungeon
	 */
	public int getMonsterCount(Random random) {
		// The range is inclusive, so min 3 and max 5 give 3, 4 or 5. If maxMonsters is below
		// minMonsters, nextInt throws.
		int delta = (maxMonsters+1) - minMonsters;
		return minMonsters+random.nextInt(delta);
	}
	
	/**
	 * Get a randomly selected actor type
	 * 
	 * @param random The random number generator to use in the selection
	 * @return The actor type
	 */
	public ActorType getActorType(Random random) {
		// An empty list returns null here instead of letting nextInt throw.
		if (types.size() == 0) {
			return null;
		}
		
		int index = random.nextInt(types.size());
		return types.get(index); 
	}

	/**
	 * Add an explicit monster definition
	 * 
	 * @param monsterDef The monster definition to add
	 */
	public void addDef(MonsterDef monsterDef) {
		defs.add(monsterDef);
	}

	/**
	 * Get en explicit set of monster definitions
	 * 
	 * @return The monster definitions in this map
	 */
	public ArrayList<MonsterDef> getMonsterDefs() {
		// This returns the live list, so changes made by callers affect these stats.
		return defs;
	}
}
