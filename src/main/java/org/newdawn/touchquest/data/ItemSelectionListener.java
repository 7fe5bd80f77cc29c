package org.newdawn.touchquest.data;

import org.newdawn.touchquest.data.common.Item;

/**
 * An interface to implemented by objects that what to listen to an
 * inventory item being selected
 * 
 *
 */
public interface ItemSelectionListener {
	/**
	 * Notification that an item has been selected
	 * 
	 * @param item The item that was selected
	 */
	public void itemSelected(Item item);
}
