package org.newdawn.touchapi.path;

/**
 * A path finder that uses a simple flooding algorithm to determine the 
 * path available
 */
public class FloodPathFinder implements PathFinder {
	/** The value used in the distance array to represent a tile we cant reach */
	private static final int BLOCKED_DISTANCE = -1;
	/** The distance to each tile from the source */
	private int[] distance;
	/** The map being searched */
	private PathFinderMap map;
	/** The best distance we've found so far */
	private int bestPathSoFar;
	/** The x coordinate for the best distance found so far */
	private int bestX;
	/** The y coordinate for the best distance found so far */
	private int bestY;
	/** The width of the map */
	private int width;
	/** The height of the map */
	private int height;
	/** The callback handler for events used to determine the path */
	private PathFindingObserver ob;
	
	/**
	 * Create a new flood path finder
	 * 
	 * @param map The map to be searched
	 */
	public FloodPathFinder(PathFinderMap map) {
		width = map.getWidth();
		height = map.getHeight();
		
		this.map = map;
		clear();
	}
	
	@Override
	public void clear() {
		// A fresh array is allocated each time; findPath refills it with Integer.MAX_VALUE before
		// flooding.
		distance = new int[width*height];
	}
	
	/**
	 * Check if an individual tile is blocked 
	 * 
	 * @param mover The mover with which we're pathfinding
	 * @param x The x position we're interogating
	 * @param y The y position we're interogating
	 * @param ignoreFinalOccupation Indicate whether we should ignore tile occupation on the target location
	 */
	private boolean blocked(PathMover mover, int x, int y, boolean ignoreFinalOccupation) {
		// Unlike the A* version this applies the flag to every tile tested, not only the ones that
		// touch the target.
		return !map.discovered(x, y) || map.blocked(mover, null, x, y, ignoreFinalOccupation);
	}

	@Override
	public Path findPath(PathMover mover, int tx, int ty, int max, 
			boolean ignoreFinalOccupation, boolean runAway) {

		if (ob != null) {
			ob.startFind();
		}
		
		// easy first check, if the destination is blocked, we can't get there
		if (blocked(mover, tx, ty, ignoreFinalOccupation)) {
			return null;
		}
		
		// if the target is a single step away just take that step
		// when it's possible (running away floods as below)
		if (!runAway && ((Math.abs(mover.getX() - tx) + Math.abs(mover.getY() - ty)) == 1)) {
			if (map.blocked(mover, null, tx, ty, ignoreFinalOccupation)) {
				return null;
			}
			Path p = new Path();
			p.add(tx, ty);
			p.add(mover.getX(), mover.getY());
			return p;
		}
		
		for (int x=0;x<distance.length;x++) {
			distance[x] = Integer.MAX_VALUE;
		}
		
		// Starting one above max lets the flood prune any branch longer than max, and a result
		// still above max means no path was found.
		bestPathSoFar = max+1;
		if (runAway) {
			// Flooding outward from the target, using the mover found on it, gives the distance
			// from the target to every tile in reach, on both sides of the mover.
			findPathStep(map.getMoverAt(tx, ty), tx, ty, mover.getX(), mover.getY(), 0, ignoreFinalOccupation, false);
			
			// take the first neighbour that is further away
			int mx = mover.getX();
			int my = mover.getY();
			int dis = getDistance(mx, my);
			// All eight neighbours are checked, diagonals included, in a fixed order, and the
			// first tile farther from the target wins.
			for (int xo=-1;xo<2;xo++) {
				for (int yo=-1;yo<2;yo++) {
					int nextDis = getDistance(mx+xo, my+yo);
					if ((nextDis > dis) && (nextDis < Integer.MAX_VALUE) && (nextDis != BLOCKED_DISTANCE)) {
						Path p = new Path();
						p.add(mx+xo, my+yo);
						p.add(mx, my);
						return p;
					}
				}
			}
			// With no farther neighbour the path is just the mover's own tile.
			Path p = new Path();
			p.add(mx, my);
			return p;
		}
		findPathStep(mover, mover.getX(), mover.getY(), tx, ty, 0, ignoreFinalOccupation, true);		
		
		if (bestPathSoFar > max) {
			return null;
		}

		Path path = new Path();
		addStep(path, bestX, bestY);

		return path;
	}

	/**
	 * Adds a single step to the path we've found
	 * 
	 * @param path The path being generated
	 * @param x The x coordinate of the step to add
	 * @param y The y coordinate of the step to add
	 */
	private void addStep(Path path, int x, int y) {
		path.add(x, y);
		// The start tile holds distance 0, so the walk ends there; each step looks for a neighbour
		// exactly one closer.
		int target = getDistance(x, y);

		if (target == 0) {
			return;
		}
		
		target--;
		
		if (getDistance(x+1, y) == target) {
			addStep(path, x+1, y);
		} else if (getDistance(x-1, y) == target) {
			addStep(path, x-1, y);
		} else if (getDistance(x, y-1) == target) {
			addStep(path, x, y-1);
		} else if (getDistance(x, y+1) == target) {
			addStep(path, x, y+1);
		}
	}
	
	/**
	 * Get the distance to the location specified
	 * 
	 * @param x The x coordinate of the location to query
	 * @param y The y coordinate of the location to query
	 * @return The distance to the location queried
	 */
	private int getDistance(int x, int y) {
		if (!map.validLocation(x, y)) {
			// Off-map tiles report -1, which is never equal to a step target of zero or more, so
			// the backtrack never leaves the map.
			return BLOCKED_DISTANCE;
		}
		
		return distance[((y*width)+x)];
	}

	/**
	 * Set the distance at the location specified
	 * 
	 * @param x The x coordinate to set the distance at
	 * @param y The y coordinate to set the distance at
	 * @param dis The distance to set
	 */
	private void setDistance(int x,int y, int dis) {
		if (!map.validLocation(x, y)) {
			return;
		}
		
		distance[((y*width)+x)] = dis;
	}
	
	/**
	 * Perform on step in finding the path
	 * 
	 * @param mover The mover with which we're pathfinding
	 * @param sx The x coordinate of the location to set the distance at
	 * @param sy The y coordinate of the location to set the distance at
	 * @param tx The x coordinate of the location we're trying to get to
	 * @param ty The y coordinate of the location we're trying to get to
	 * @param currentDistance The distance from the source
	 * @param ignoreFinalOccupation Indicate if the final occupation should be ignored
	 * @param stopAtTarget Indicate we need to stop when we hit the target regardless of the distance
	 */
	private void findPathStep(PathMover mover, int sx,int sy,int tx,int ty,int currentDistance, 
			boolean ignoreFinalOccupation, boolean stopAtTarget) {
		if (ob != null) {
			ob.visited(sx,sy);
		}

		// Branches already longer than the best route to the target are dropped, which also bounds
		// the recursion by max.
		if (currentDistance > bestPathSoFar) {
			return;
		}
		
		// A tile is revisited only when this route reaches it in fewer steps than any earlier
		// route.
		if (getDistance(sx, sy) <= currentDistance) {
			return;
		}
		
		boolean atTargetTile = false;
		for (int xs=0;xs<mover.getWidth();xs++) {
			for (int ys=0;ys<mover.getHeight();ys++) {
				if (sx+xs == tx) {
					if (sy+ys == ty) {
						atTargetTile = true;
					}
				}
			}
		}
		
		boolean ignoreActors = ignoreFinalOccupation && atTargetTile;
		if (!map.discovered(sx, sy) ||
				map.blocked(mover, null, sx, sy, ignoreActors)) {
			return;
		}
		
		setDistance(sx,sy,currentDistance);
		
		if (atTargetTile && stopAtTarget) {
			// Reaching the target lowers the bound, so later branches must strictly beat this
			// distance to continue. A flood that doesn't stop there goes on past it.
			bestPathSoFar = currentDistance;
			bestX = sx;
			bestY = sy;
		} else {
			int dx = tx - sx;
			int dy = ty - sy;
			
			// The first two calls lean toward the target along the larger axis so a short route is
			// found early and the bound tightens quickly.
			if (Math.abs(dx) > Math.abs(dy)) {
				if (dx > 0) {
					findPathStep(mover, sx+1,sy,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				} else {
					findPathStep(mover, sx-1,sy,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				}
						
				if (dy > 0) {
					findPathStep(mover, sx,sy + 1,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
					findPathStep(mover, sx,sy - 1,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				} else {					
					findPathStep(mover, sx,sy - 1,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
					findPathStep(mover, sx,sy + 1,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				}
				
				if (dx > 0) {
					findPathStep(mover, sx-1,sy,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				} else {
					findPathStep(mover, sx+1,sy,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				}
			} else {
				if (dy > 0) {
					findPathStep(mover, sx,sy + 1,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				} else {
					findPathStep(mover, sx,sy - 1,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				}					
														
				if (dx > 0) {
					findPathStep(mover, sx+1,sy,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
					findPathStep(mover, sx-1,sy,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				} else {
					findPathStep(mover, sx-1,sy,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
					findPathStep(mover, sx+1,sy,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				}
		
				if (dy > 0) {
					findPathStep(mover, sx,sy - 1,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				} else {
					findPathStep(mover, sx,sy + 1,tx,ty,currentDistance+1, ignoreFinalOccupation, stopAtTarget);
				}
			}
		}
	}

	@Override
	public void setObserver(PathFindingObserver ob) {
		this.ob = ob;
	}
}
