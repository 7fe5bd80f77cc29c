package org.newdawn.touchquest.game;

import org.newdawn.touchquest.util.UtilProperties;

/**
 * Denotes that a class would like to listen to progress in loading the game
 * properties.
 * 
 */
public interface PropertiesLoadListener {
	/**
	 * Notification that the load of the properties failed for some reason
	 */
	public void loadFailed();
	
	/**
	 * Notification that the properties were loaded successfully
	 * 
	 * @param props The properties loaded
	 */
	public void loaded(UtilProperties props);
}
