package org.newdawn.touchapi.path;

/**
 * An observer notified while generating a path
 */
public interface PathFindingObserver {
	/**
	 * Notification that a tile has been visited during the path finding 
	 * search
	 * 
	 * @param x The x cordinate of the tile that has been visited
	 * @param y The y cordinate of the tile that has been visited
	 */
	public void visited(int x, int y);
	
	/**
	 * Notification that the path has just begun being searched
	 */
	public void startFind();
}
