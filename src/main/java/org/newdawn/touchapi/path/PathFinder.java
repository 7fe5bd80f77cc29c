package org.newdawn.touchapi.path;

/**
 * Interface for the path finder used during pathfinding. Two implementation
 * are currently provided. A flood filler and A*
 */
public interface PathFinder {
	/**
	 * Clear any temporary variables being tracked during the search
	 */
	void clear();
	
	/**
	 * Find a path to the location specified.
	 * 
	 * @param mover The mover getting the path
	 * @param x The x coordinate of the target location 
	 * @param y The y coordinate of the target location 
	 * @param maxSteps The maximum path length (in steps) allowed to fill. This
	 * should be a good approximation to the max and is used to limit the height
	 * of the graph searched.
	 * @param ignoreFinalOccupation True if an occuping unit should be ignored from blocking if it's somehow occupying the target location
	 * @param runAway If true then this method will create a path that means the moving unit should run away from the 
	 * target rather than go to it 
	 * @return The path to the location specified or null if no path could be found
	 */
	Path findPath(PathMover mover, int x, int y, int maxSteps, boolean ignoreFinalOccupation, boolean runAway);
	
	/**
	 * Set the call back to notify of the generation steps as the path is being created. 
	 * 
	 * @param ob The observer to notify
	 */
	void setObserver(PathFindingObserver ob);
}
