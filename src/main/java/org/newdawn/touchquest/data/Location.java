package org.newdawn.touchquest.data;

/**
 * A location on the map
 * 
 *
 */
public class Location {
	/** The tile x position on the map */
	private int x;
	/** The tile y position on the map */
	private int y;
	/** The unique ID of this location (can be null) */
	private String id;
	/** The property of this location (can be null) */
	private String set;
	
	/**
	 * Create a new location on the map
	 * 
	 * @param x The x position on the map
	 * @param y The y position on the map
	 */
	public Location(int x, int y) {
		// This constructor leaves both the ID and the property null.
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Create a new location on the map
	 * 
	 * @param x The x position on the map
	 * @param y The y position on the map
	 * @param id The ID of this location on the map
	 * @param set The property of this location on the map
	 */
	public Location(String id, int x, int y, String set) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.set = set;
	}
	
	/**
	 * Get the property of this location (can be null)
	 * 
	 * @return The property of this location (can be null)
	 */
	public String getProperty() {
		return set;
	}
	
	/**
	 * Get the ID of this location on the map
	 * 
	 * @return The ID of this location on the map
	 */
	public String getID() {
		return id;
	}
	
	/**
	 * Get the x position on the map
	 * 
	 * @return The x position on the map
	 */
	public int getX() {
		return x;
	}
	
	/**
	 * Get the y position on the map
	 * 
	 * @return The y position on the map
	 */
	public int getY() {
		return y;
	}
}
