package org.newdawn.touchquest.data.common;

import java.util.Random;

/**
 * A class used to define the probability that an item will be dropped
 */
public class ItemChance {
	/** The type of item that might be dropped */
	private ItemType type;
	/** The chance that the item will be dropped */
	private int chance;
	/** The class that this item is valid for */
	private String validFor;
	/** The minimum number of items dropped */
	private int min;
	/** The maximum number of items dropped */
	private int max;

	/**
	 * Create a new chance definition
	 * 
	 * @param type The type of item that might be dropped 
	 * @param chance The chance that the item will be dropped
	 * @param validFor The class that this item is valid for 
	 * @param min The minimum number of items dropped 
	 * @param max The maximum number of items dropped 
	 */
	public ItemChance(ItemType type, int chance, String validFor, int min, int max) {
		this.type = type;
		this.chance = chance;
		// A null class list becomes "", which validFor treats as valid for every player.
		this.validFor = validFor == null ? "" : validFor;
		this.min = min;
		this.max = max;
	}
	
	/**
	 * Get the maximum of the number of items
	 * 
	 * @return The maximum of the number of items
	 */
	public int getMax() {
		return max;
	}
	
	/**
	 * Get the minimum number of items dropped
	 * 
	 * @return The minimum number of items dropped 
	 */
	public int getMin() {
		return min;
	}
	
	/**
	 * Get the chance that the item will be dropped
	 * 
	 * @return The chance that the item will be dropped
	 */
	public int getChance() {
		return chance;
	}
	
	/**
	 * Get the type of item that could be dropped
	 * 
	 * @return The type of item that could be dropped 
	 */
	public ItemType getType() {
		return type;
	}

	/**
	 * Check if this item is valid for a given player class
	 * 
	 * @param player THe player to check
	 * @return True if this item can be dropped for this player
	 */
	public boolean validFor(Actor player) {
		// An empty list matches anyone. Otherwise the player must be in the list or have it as a
		// secondary class.
		return validFor.length() == 0 || player.isInList(validFor) || player.isSecondaryClass(validFor);
	}
	
	/**
	 * Generate a stack size to use for this item
	 * 
	 * @param random The random number generator to use
	 * @return The stack size to use for this item
	 */
	public int getStack(Random random) {
		int diff = max - min;
		
		// nextInt(diff) excludes diff, so the result lies in min..max-1. For example, min 2 and
		// max 5 gives 2, 3 or 4. max is returned only when min equals max. max must not be below
		// min, because nextInt rejects a negative bound.
		return diff == 0 ? min : min+random.nextInt(diff);
	}
	
	/**
	 * @see Object#toString
	 */
	public String toString() {
		return "[ItemChance: "+type+" "+chance+"]";
	}
}
