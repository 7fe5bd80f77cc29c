package org.newdawn.touchapi.path;

/**
 * The information required to the path finder to determing a path for
 * a mover. This could be an tile based map, a vector based world or 
 * whatever representations your game might have.
 */
public interface PathFinderMap {
	/**
	 * Get the width of the map
	 * 
	 * @return The width of the map
	 */
	int getWidth();
	
	/**
	 * Get the height of the map
	 * 
	 * @return The height of the map
	 */
	int getHeight();
	
	/**
	 * Check if a given location is blocked 
	 * 
	 * @param x The x coordinate of the tile being requested
	 * @param y The y coordinate of the tile being requested
	 * @return True if the tile is blocked for the mover
	 */
	boolean blocked(PathMover mover, PathMover including, int x, int y, boolean ignoreActors);
	
	/**
	 * Check if a given location is discovered 
	 * 
	 * @param x The x coordinate of the tile being requested
	 * @param y The y coordinate of the tile being requested
	 * @return True if the tile is discovered for the mover
	 */
	boolean discovered(int x, int y);
	
	/**
	 * Check if the tile at the location specified is valid
	 * 
	 * @param x The x coordinate of the tile being requested
	 * @param y The y coordinate of the tile being requested
	 * @return True if this is a valid location 
	 */
	boolean validLocation(int x, int y);
	
	/**
	 * Get retrieve a unit at the location specified
	 * 
	 * @param x The x coordinate of the tile being requested
	 * @param y The y coordinate of the tile being requested
	 * @return The unit at the specified location
	 */
	PathMover getMoverAt(int x, int y);
}
