/*
 * Checks both path finders against one small grid: A* and flood fill must each route round a wall
 * to a goal and return null for a walled-in goal, and flood fill must also lead a mover away from
 * a target.
 */
package org.newdawn.touchapi;

import static org.junit.Assert.*;

import org.junit.Test;
import org.newdawn.touchapi.path.AStarPathFinder;
import org.newdawn.touchapi.path.FloodPathFinder;
import org.newdawn.touchapi.path.Path;
import org.newdawn.touchapi.path.PathFinder;
import org.newdawn.touchapi.path.PathFinderMap;
import org.newdawn.touchapi.path.PathMover;

public class PathFindingTest {
	/** A wall across the middle with a gap at the bottom, and a walled-in cell at the top right */
	private static final String[] ROWS = {
		"...#.#.",
		"...#.##",
		"...#...",
		".......",
	};

	/**
	 * Only '#' cells block, whatever mover, actor or flag arguments are passed, and every cell
	 * counts as discovered.
	 */
	private static final PathFinderMap MAP = new PathFinderMap() {
		public int getWidth() { return ROWS[0].length(); }
		public int getHeight() { return ROWS.length; }
		public boolean blocked(PathMover mover, PathMover including, int x, int y, boolean ignoreActors) { return ROWS[y].charAt(x) == '#'; }
		public boolean discovered(int x, int y) { return true; }
		public boolean validLocation(int x, int y) { return x >= 0 && y >= 0 && x < getWidth() && y < getHeight(); }
		public PathMover getMoverAt(int x, int y) { return mover(x, y); }
	};

	private static final PathMover MOVER = mover(0, 0);

	/** A mover of one tile at a location */
	private static PathMover mover(final int x, final int y) {
		return new PathMover() {
			public int getX() { return x; }
			public int getY() { return y; }
			public int getWidth() { return 1; }
			public int getHeight() { return 1; }
		};
	}

	@Test
	public void aStarGoesRoundTheWallAndFailsOnAnUnreachableGoal() {
		check(new AStarPathFinder(MAP));
	}

	@Test
	public void floodGoesRoundTheWallAndFailsOnAnUnreachableGoal() {
		check(new FloodPathFinder(MAP));
	}

	/** A mover running from a target two tiles off, or one, steps to a tile farther from it */
	@Test
	public void floodRunsAwayFromTheTarget() {
		FloodPathFinder finder = new FloodPathFinder(MAP);
		for (int tx = 0; tx < 2; tx++) {
			// The start (2,1) is 2 tiles from (0,1) and 1 from (1,1); the second tile must be
			// farther than that, with the start itself as tile 0.
			Path path = finder.findPath(mover(2, 1), tx, 1, 50, true, true);
			assertEquals(2, path.getLength());
			assertEquals(2, path.getX(0));
			assertEquals(1, path.getY(0));
			assertTrue(Math.abs(path.getX(1) - tx) + Math.abs(path.getY(1) - 1) > 2 - tx);
		}
	}

	private void check(PathFinder finder) {
		// From (0,0) the wall in column 3 forces the path down to row 3, the only gap, then back
		// up column 4.
		Path path = finder.findPath(MOVER, 4, 0, 50, false, false);
		assertNotNull(path);
		assertEquals(0, path.getX(0));
		assertEquals(0, path.getY(0));
		assertEquals(4, path.getX(path.getLength() - 1));
		assertEquals(0, path.getY(path.getLength() - 1));
		// Each tile after the start must be one orthogonal step onto an open cell.
		for (int i = 1; i < path.getLength(); i++) {
			assertFalse(MAP.blocked(MOVER, null, path.getX(i), path.getY(i), false));
			assertEquals(1, Math.abs(path.getX(i) - path.getX(i - 1)) + Math.abs(path.getY(i) - path.getY(i - 1)));
		}
		// The cell (6,0) is boxed in by walls at (5,0) and (6,1), so no path can exist.
		assertNull(finder.findPath(MOVER, 6, 0, 50, false, false));
	}
}
