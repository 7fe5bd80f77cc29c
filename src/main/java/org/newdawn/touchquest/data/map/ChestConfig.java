package org.newdawn.touchquest.data.map;

import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemChance;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.util.Util;

/**
 * Definition of the contents of chests
 * 
 */
public class ChestConfig {
	/** The list of items chances */
	private ArrayList<ItemChance> chances = new ArrayList<ItemChance>();
	/** The minimum number of items to place in any chest */
	private int min;
	/** The maximum number of items to place in any chest */
	private int max;
	/** The chance of the chest being trapped */
	private int trapChance;
	
	/**
	 * Create a configuration for the contents of a chest
	 * 
	 * @param min The minimum number of items to place in a chest
	 * @param max The maximum number of items to place in a chest
	 * @param trapChance The chance of the chest being trapped
	 */
	public ChestConfig(int min, int max, int trapChance) {
		this.min = min;
		this.max = max;
		this.trapChance = trapChance;
	}
	
	/**
	 * Get the chance of a chest being trapped
	 * 
	 * @return The chance of a chest being trapped
	 */
	public int getTrapChance() {
		return trapChance;
	}

	/**
	 * Get the minimum number of items to place in a chest
	 * 
	 * @return The minimum number of items to place in a chest
	 */
	public int getMin() {
		return min;
	}

	/**
	 * Get the maximum number of items to place in a chest
	 * 
	 * @return The maximum number of items to place in a chest
	 */
	public int getMax() {
		return max;
	}
	
	/**
	 * Add a chance of a particular item appearing in a chest
	 * 
	 * @param chance The chance to add to the list
	 */
	public void addChance(ItemChance chance) {
		// Each chance is added once per point of weight, so a chance of 3 is picked three times as
		// often as a chance of 1; a weight of zero or less adds nothing.
		for (int i=0;i<chance.getChance();i++) {
			chances.add(chance);
		}
	}
	
	/**
	 * Get an actual item that might appear in a chest
	 * 
	 * @param model The data model
	 * @param random The random number generator
	 * @return The item to place in the chest
	 */
	public Item getItem(Model model, Random random) {
		Item item = null;
		// The list must not be empty: nextInt throws if no chance with a positive weight was
		// added.
		int index =	random.nextInt(chances.size());
		ItemChance chance = chances.get(index);
		if (chance != null) {
			ItemType type = chance.getType();
			if (type != null) {
				int count = chance.getStack(random);
				
				if (type.getName().equals("Gold")) {
					if (!Util.hasFullAccess()) {
						// Only Gold is scaled, and only when Util.hasFullAccess() is false and the player is
						// level 20 or above. For example, a stack of 100 becomes 1 + 5 = 6, and
						// any stack of 19 or less becomes 1.
						if (model.getPlayer().getStats().getLevel() >= 20) {
							count = (int) (1+(count * 0.05f));
						}
					}
				}
				item = new Item(type, count);
			}
		}
		
		// This returns null when the picked chance has no item type.
		return item;
	}
	
	/**
	 * Get the number of items to go in a chest
	 * 
	 * @param random The random number generator to use
	 * @return The number of items that want to go in the chest
	 */
	public int getItemCount(Random random) {
		// The count is inclusive of both ends. With min 2 and max 4, delta is 3, so the result is
		// 2, 3 or 4. If max is below min, delta is zero or less and nextInt throws.
		int delta = (max + 1) - min;
		
		return min+(random.nextInt(delta));
	}
}
