package org.newdawn.touchquest.game;

import org.newdawn.touchquest.data.common.Actor;

/**
 * Something that can be listed, priced and traded in an items dialog
 * 
 */
public interface StockItem {
	/**
	 * Get the list of classes this item is best suited to
	 * 
	 * @return The list of classes this item is best suited to (empty for any class)
	 */
	public String getIdealClass();
	
	/**
	 * Check if the given player is of a class this item is ideal for
	 * 
	 * @param player The player to check
	 * @return True if the item is ideal for the player's class
	 */
	public boolean isIdealClass(Actor player);
	
	/**
	 * Check if the given player's secondary class suits this item
	 * 
	 * @param player The player to check
	 * @return True if the item suits the player's secondary class
	 */
	public boolean isSecondaryClass(Actor player);
	
	/**
	 * Get the icon drawn for this item
	 * 
	 * @return The index of the icon in the dialog's tile set
	 */
	public int getIcon();
	
	/**
	 * Get the name displayed for this item
	 * 
	 * @return The name displayed for this item
	 */
	public String getName();
	
	/**
	 * Get the attack modifier of this item
	 * 
	 * @param user The actor the item is used against (or null for the base value)
	 * @return The attack modifier of this item
	 */
	public int getAttackMod(Actor user);
	
	/**
	 * Get the defence modifier of this item
	 * 
	 * @param user The actor the item defends against (or null for the base value)
	 * @return The defence modifier of this item
	 */
	public int getDefenceMod(Actor user);
	
	/**
	 * Get the cost to buy this item
	 * 
	 * @return The cost in gold to buy this item
	 */
	public int getCost();
	
	/**
	 * Check if the number held should be shown with this item
	 * 
	 * @return True if the number held should be shown
	 */
	public boolean showsQuantity();
	
	/**
	 * Check if the required level is shown in place of the attack and defence
	 * 
	 * @return True if the required level should be shown
	 */
	public boolean showsLevel();
	
	/**
	 * Get the level required to use this item
	 * 
	 * @return The level required to use this item
	 */
	public int getRequiredLevel();
	
	/**
	 * Get the actor this item stands for, if any
	 * 
	 * @return The actor this item stands for, or null if none
	 */
	public Actor getTarget();
}
