package org.newdawn.touchquest.game.pad;

/**
 * A selectable rectangle on the screen that the pad can move between. Zones
 * with the same bounds are equal, so a zone added again is found rather than
 * duplicated.
 * 
 */
public class Zone {
	/** The x position of the zone */
	private int x;
	/** The y position of the zone */
	private int y;
	/** The width of the zone */
	private int width;
	/** The height of the zone */
	private int height;
	/** The zone moved to by cursor up (or null for the previous zone) */
	private Zone up;
	/** The zone moved to by cursor down (or null for the next zone) */
	private Zone down;
	
	/**
	 * Create a new zone
	 * 
	 * @param x The x position of the zone
	 * @param y The y position of the zone
	 * @param width The width of the zone
	 * @param height The height of the zone
	 */
	public Zone(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Get the x position of the zone
	 * 
	 * @return The x position of the zone
	 */
	public int getX() {
		return x;
	}
	
	/**
	 * Get the y position of the zone
	 * 
	 * @return The y position of the zone
	 */
	public int getY() {
		return y;
	}
	
	/**
	 * Get the width of the zone
	 * 
	 * @return The width of the zone
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Get the height of the zone
	 * 
	 * @return The height of the zone
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * Get the zone moved to by cursor up
	 * 
	 * @return The zone above or null if none is linked
	 */
	public Zone getUp() {
		return up;
	}
	
	/**
	 * Set the zone moved to by cursor up
	 * 
	 * @param up The zone above (or null to use the previous zone)
	 */
	public void setUp(Zone up) {
		this.up = up;
	}
	
	/**
	 * Get the zone moved to by cursor down
	 * 
	 * @return The zone below or null if none is linked
	 */
	public Zone getDown() {
		return down;
	}
	
	/**
	 * Set the zone moved to by cursor down
	 * 
	 * @param down The zone below (or null to use the next zone)
	 */
	public void setDown(Zone down) {
		this.down = down;
	}
	
	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object other) {
		// A null argument fails the instanceof test, so it returns false.
		if (!(other instanceof Zone)) {
			return false;
		}
		Zone zone = (Zone) other;
		
		// Equality uses the bounds only. Zones with different up and down links but the same
		// rectangle are equal.
		return (zone.x == x) && (zone.y == y) && (zone.width == width) && (zone.height == height);
	}
	
	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The hash uses the same four fields as equals, and overflow simply wraps. For example,
		// (1,2,3,4) gives ((33*31+3)*31)+4 = 31810. No setter changes the bounds, so the hash
		// stays fixed while the zone is held in a hashed collection.
		return (((x * 31) + y) * 31 + width) * 31 + height;
	}
}
