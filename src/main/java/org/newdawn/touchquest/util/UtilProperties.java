package org.newdawn.touchquest.util;

import java.util.HashMap;

/**
 * A simple set of named string properties, used for the game data held
 * remotely. Unlike java.util.Properties a null value may be stored.
 * 
 */
public class UtilProperties {
	/** The values stored by name */
	private HashMap<String, String> values = new HashMap<String, String>();
	
	/**
	 * Set a property
	 * 
	 * @param name The name of the property to set
	 * @param value The value to store (can be null)
	 */
	public void setProperty(String name, String value) {
		// A later value replaces an earlier one. A null value still leaves the name present.
		values.put(name, value);
	}
	
	/**
	 * Get a property
	 * 
	 * @param name The name of the property to retrieve
	 * @return The value stored or null if none
	 */
	public String getProperty(String name) {
		// A stored null and a missing name both return null here.
		return values.get(name);
	}
}
