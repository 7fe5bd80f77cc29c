package org.newdawn.touchquest.data.player;

/**
 * A listener to listen for changes to an inventory
 * 
 * 
 */
public interface InventoryListener {
	/**
	 * Notification that an item was removed from the inventory
	 * 
	 * @param count The number of items remaining
	 */
	public void itemRemoved(int count);
}
