package org.newdawn.touchapi.path;

import java.util.ArrayList;

/**
 * A path finder implementation that uses the AStar heuristic based algorithm
 * to determine a path.  
 */
public class AStarPathFinder implements PathFinder {
	/** The map being searched */
	private PathFinderMap map;
	/** The width of the map */
	private int width;
	/** The height of the map */
	private int height;
	/** The list of nodes that are still open, sorted with the next most likely to be the shortest path at the head */
	private ArrayList<Node> openList = new ArrayList<>();
	/** The observer to notify of path finding events */
	private PathFindingObserver ob;
	/** The set of nodes we've examined so far, identified as open by the counter */
	private int[] open;
	/** The set of nodes we've examined so far, identified as closed by the counter */
	private int[] closed;
	/** The maximum number of steps allowed in a path */
	private int max;
	/** The mover trying to moved */
	private PathMover mover;
	/** The x coordinate of the target location */
	private int tx;
	/** The y coordinate of the target location */
	private int ty;
	/** Special flag - when true ignore the fact the final step is blocked */
	private boolean ignoreFinalOccupation;
	/** The current pathfind id */
	private int pathFindCounter = 1;
	
	/** Pool of nodes available for reuse */
	private ArrayList<Node> objectPool = new ArrayList<>();
	
	/**
	 * Create a new path finder 
	 * 
	 * @param map The map to be searched
	 */
	public AStarPathFinder(PathFinderMap map) {
		width = map.getWidth();
		height = map.getHeight();
		
		this.map = map;
		
		// Both stamp arrays start at zero and the counter starts at 1, so no cell reads as open or
		// closed before the first search.
		open = new int[width*height];
		closed = new int[width*height];
	}

	@Override
	public void clear() {
		// Queued nodes go back to the pool before the list is emptied so later searches reuse them
		// rather than allocating.
		objectPool.addAll(openList);
		openList.clear();
		// Bumping the id invalidates every open and closed mark from the previous search in one
		// step instead of wiping both arrays.
		pathFindCounter++;
	}
	
	/**
	 * Generate the path given the final node during the pathfinding search
	 * 
	 * @param current The node for which we've found a path
	 */
	private Path generatePath(Node current) {
		Path path = new Path();
		// Walks parent links from the goal back to the start; Path.add prepends, so the result
		// runs start first and goal last.
		while (current != null) {
			path.add(current.x, current.y);
			current = current.parent;
		}
		
		return path;
	}

	/**
	 * Check if any of the tiles this unit would move into are blocked.
	 * 
	 * @param x The x position of the top-left tile covered by this unit
	 * @param y The y position of the top-left tile covered by this unit
	 */
	private boolean blocked(int x, int y) {
		// Actors are ignored only on tiles that bring part of the mover onto the target, and only
		// when the caller asked for it.
		boolean ignoreActors = ignoreFinalOccupation && atTarget(x, y);
		return !map.discovered(x, y) || map.blocked(mover, null, x, y, ignoreActors);
	}
	
	/**
	 * Check if the coordinates specified take us on to the actual target 
	 * location. Will resolve whether we're at the target for multi tile
	 * units
	 * 
	 * @param x The x coordinate to check
	 * @param y The y coordinate to check
	 * @return True if this is the target location, false otherwise
	 */
	private boolean atTarget(int x, int y) {
		// A mover covers width by height tiles from its top-left corner, so any covered tile
		// landing on the target counts as arrival.
		for (int xs=0;xs<mover.getWidth();xs++) {
			for (int ys=0;ys<mover.getHeight();ys++) {
				if (x+xs == tx) {
					if (y+ys == ty) {
						return true;
					}
				}
			}
		}
		
		return false;
	}

	@Override
	public Path findPath(PathMover mover, int tx, int ty, int max, 
			boolean ignoreFinalOccupation, boolean runAway) {
		this.max = max;
		this.ignoreFinalOccupation = ignoreFinalOccupation;
		this.mover = mover;
		this.tx = tx;
		this.ty = ty;
		
		if (ob != null) {
			ob.startFind();
		}
		
		// easy first check, if the destination is blocked, we can't get there
		if (blocked(tx, ty)) {
			return null;
		}
		
		clear();

		addLocation(null, mover.getX(), mover.getY());
		
		while (openList.size() > 0) {
			// The list is kept ordered by h only, so this is a greedy best-first pop; path length
			// plays no part in the ordering.
			Node current = openList.remove(0);
			if (atTarget(current.x, current.y)) {
				return generatePath(current);
			}
			
			addLocation(current, current.x + 1, current.y);
			addLocation(current, current.x - 1, current.y);
			addLocation(current, current.x, current.y + 1);
			addLocation(current, current.x, current.y - 1);
		}
		
		return null;
	}	
	
	/**
	 * Examine a location being passed to the search and consider it as
	 * part of the final path
	 * 
	 * @param current The node previously selected
	 * @param xp The x coordinate of the node being examined
	 * @param yp The y coordinate of the node being examined
	 */
	private void addLocation(Node current, int xp, int yp) {
		if (!map.validLocation(xp, yp)) {
			return;
		}
		
		if (ob != null) {
			ob.visited(xp, yp);
		}
		
		// A tile is queued at most once per search, so the first route that reaches it becomes its
		// parent.
		if (open[(width*yp)+xp] == pathFindCounter) {
			return;
		}
		if (closed[(width*yp)+xp] == pathFindCounter) {
			return;
		}
		if (!map.discovered(xp, yp)) {
			closed[(width*yp)+xp] = pathFindCounter;
			return;
		}
		
		if (blocked(xp, yp)) {
			closed[(width*yp)+xp] = pathFindCounter;
			return;
		}
		
		// The limit applies to the parent's depth, so nodes up to depth max plus one can still be
		// created.
		if (current != null && current.depth > max) {
			closed[(width*yp)+xp] = pathFindCounter;
			return;
		}
		
		open[(width*yp)+xp] = pathFindCounter;
		
		float h = getHeuristic(xp, yp);			
		Node neighbour = createNode(xp, yp, current, h);
		boolean found = false;
		for (int i=0; i<openList.size(); i++) {
			Node next = openList.get(i);
			// Inserting before the first strictly larger h keeps equal values in arrival order.
			if (next.h > neighbour.h) {
				openList.add(i, neighbour);
				found = true;
				break;
			}
		}
		
		if (!found) {
			openList.add(neighbour);
		}
	}

	/**
	 * Get the heuristic value of the tile at a location
	 * 
	 * @param xp The x coordinate of the node being examined
	 * @param yp The y coordinate of the node being examined
	 * @return The heuristic value
	 */
	private float getHeuristic(int xp, int yp) {
		float hx = Math.abs(tx - xp);
		float hy = Math.abs(ty - yp);
		
		// Squared distance, with no square root since only the ordering matters; three across and
		// four down gives 25.
		return hx*hx + hy*hy;
	}
	
	@Override
	public void setObserver(PathFindingObserver ob) {
		this.ob = ob;
	}
	
	/**
	 * Create a new node
	 * 
	 * @param x The x coordinate where the node is
	 * @param y The y coordinate where the node is
	 * @param parent The parent node in the path
	 * @param h The heuristic value of the node
	 * @return The node created
	 */
	private Node createNode(int x, int y, Node parent, float h) {
		// The pool is never empty when removing, so it grows by one node whenever every pooled
		// node is in use.
		if (objectPool.size() == 0) {
			objectPool.add(new Node());
		}

		Node node = objectPool.remove(0);
		
		node.x = x;
		node.y = y;
		node.parent = parent;
		node.h = h;
		
		if (parent != null) {
			node.depth = parent.depth + 1;
		} else {
			node.depth = 0;
		}
		
		return node;
	}
	
	/**
	 * A single node in the search graph
	 */
	private class Node {
		/** The x coordinate of the node */
		private int x;
		/** The y coordinate of the node */
		private int y;
		/** The heuristic value for this node */
		private float h;
		/** The parent of this node, how we reached it in the search */
		private Node parent;
		/** The depth of the search when this node was found */
		private int depth;
	}
}
