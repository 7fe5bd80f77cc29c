package org.newdawn.touchquest.data.map;

import org.newdawn.touchquest.data.common.ActorType;

/**
 * Definition of how a particular monster appears on a map
 * 
 */
public class MonsterDef {
	/** The type of monster we're describing */
	private ActorType type;
	/** The number of these monsters */
	private int count;
	
	/**
	 * Create a new definition of some monsters
	 * 
	 * @param type The type of monster we're describing
	 * @param count The number of these monsters
	 */
	public MonsterDef(ActorType type, int count) {
		this.type = type;
		// This is a fixed count, unlike MonsterChance, whose value is a random weight.
		this.count = count;
	}
	
	/**
	 * Get the type of monster we're describing
	 * 
	 * @return The type of monster
	 */
	public ActorType getType() {
		return type;
	}
	
	/**
	 * The number of these monsters
	 * 
	 * @return The number of these monsters
	 */
	public int getCount() {
		return count;
	}
}
