package org.newdawn.touchquest.data.map;

import org.newdawn.touchquest.data.common.ActorType;

/**
 * A possible monster and its frequency
 * 
 */
public class MonsterChance {
	/** The monster type to use */
	private ActorType type;
	/** The frequency of the monster appearing */
	private int chance;
	
	/**
	 * Create a possible monster and its frequency
	 * 
	 * @param type The monster type
	 * @param chance The frequency of the monster
	 */
	public MonsterChance(ActorType type, int chance) {
		this.type = type;
		// The chance is a relative weight, not a percentage: it sets how many list entries this
		// type gets in MapStats.
		this.chance = chance;
	}

	/**
	 * Get the monster type to use
	 * 
	 * @return The monster type to use
	 */
	public ActorType getType() {
		return type;
	}

	/**
	 * The frequency of the monster
	 * 
	 * @return The frequency of the monster
	 */
	public int getChance() {
		return chance;
	}
}
