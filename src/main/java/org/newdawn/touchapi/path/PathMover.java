package org.newdawn.touchapi.path;

/**
 * An element that can be pathfound for.  This could be a AI controlled unit etc. To all intents and 
 * purposes this is a size and position and might not actually be a mover.
 */
public interface PathMover {
	
	/**
	 * X coordinate of the mover's top-left tile.
	 */
	public int getX();
	
	public int getY();
	
	/**
	 * Number of tiles the mover covers horizontally.
	 */
	public int getWidth();
	
	public int getHeight();

}
