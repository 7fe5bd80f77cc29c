package org.newdawn.touchquest.data.common;

import java.util.ArrayList;

/**
 * A record in the XML describes a treasure map
 * 
 */
public class TreasureMapRecord {
	/** The index to where this treasure map should be placed */
	private int index;
	/** The x position of the treasure */
	private int x;
	/** The y position of the treasure */
	private int y;
	/** The minimum level for this treasure */
	private int level;
	/** The ID of the overland map that contains the treasure */
	private String id;
	/** The gold to reward the treasure */
	private int gold;
	/** The treasure map required to unlock this */
	private ItemType map;
	/** The description of the map */
	private String desc;
	/** The cost of the item */
	private int cost;
	
	
	/** The list of item types to be rewarded */
	private ArrayList<ItemType> reward = new ArrayList<ItemType>();
	/**
	 * Create a new description of a treasure map
	 * 
	 * @param index The index of the treasure map to award
	 * @param x The x position of the map
	 * @param y The y position of the map
	 * @param id The ID of the overland map containng the treasure
	 * @param level The level the player must exceed to get this treasure
	 * @param gold The gold to be given as the treasure reward
	 * @param desc The description of the map
	 * @param map The map that is required to unlock this
	 * @param cost The cost of the item
	 */
	public TreasureMapRecord(int index, int x, int y, String id, int level, int gold, String desc, ItemType map, int cost) {
		// A plain value holder; rewards are added later through addItem.
		this.index = index;
		this.cost = cost;
		this.x = x;
		this.y = y;
		this.level = level;
		this.id = id;
		this.gold = gold;
		this.desc = desc;
		this.map = map;
	}

	/**
	 * Get the map item type required to unlock this treasure
	 * 
	 * @return The map item type required to unlock this treasure
	 */
	public ItemType getMap() {
		return map;
	}

	/**
	 * Get the description of this map
	 * 
	 * @return The description of this map
	 */
	public String getDescription() {
		return desc;
	}
	
	/**
	 * Get the index to put this map in based on overland mapID
	 * 
	 * @return The index to put this map in
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * Get the x location of the map
	 * 
	 * @return The x location of the map
	 */
	public int getX() {
		return x;
	}
	
	/**
	 * Get the y location of the map
	 * 
	 * @return The y location of the map
	 */
	public int getY() {
		return y;
	}
	
	/**
	 * Get the level required to get this treasure
	 * 
	 * @return The level required to get this treasure
	 */
	public int getLevel() {
		return level;
	}
	
	/**
	 * Get the treasure map ID (in the overland list of maps)
	 * 
	 * @return The treasure maps ID 
	 */
	public String getID() {
		return id;
	}
	
	/**
	 * Get the gold value to put in the treasure
	 * 
	 * @return The gold value to put in the treasure
	 */
	public int getGold() {
		return gold;
	}
	
	/**
	 * Get the item types to add to the treasure chest
	 * 
	 * @return The item types to add to the treasure chest
	 */
	public ArrayList<ItemType> getReward() {
		// Returns the live list, so callers can change the rewards for this record.
		return reward;
	}
	
	/**
	 * Add a reward to this record
	 * 
	 * @param type The type of the item that is rewarded
	 */
	public void addItem(ItemType type) {
		reward.add(type);
	}
	
	/**
	 * Get the cost of this map
	 * 
	 * @return The cost of this map
	 */
	public int getCost() {
		return cost;
	}
}
