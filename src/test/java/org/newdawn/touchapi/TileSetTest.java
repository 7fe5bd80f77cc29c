/*
 * Checks that a dual tile set numbers 32 by 32 tiles row by row across the first sheet, then
 * carries on into the second.
 */
package org.newdawn.touchapi;

import static org.junit.Assert.*;

import org.junit.Test;
import org.newdawn.touchapi.util.DefaultTileSet;
import org.newdawn.touchapi.util.TileSet;

public class TileSetTest {
	/** An image that names the area it was cut from */
	static class Sheet implements Image {
		final String name;
		final int x, y, width, height;

		Sheet(String name, int x, int y, int width, int height) {
			this.name = name; this.x = x; this.y = y; this.width = width; this.height = height;
		}
		public int getWidth() { return width; }
		public int getHeight() { return height; }
		/**
		 * Keeps the requested area so the test can tell which cut each tile came from.
		 */
		public Image getSubImage(int x, int y, int w, int h) { return new Sheet(name, x, y, w, h); }
	}

	@Test
	public void dualSetNumbersRowByRowThroughFirstThenSecond() {
		TileSet set = new DefaultTileSet().configureTileSetDual(new Sheet("a", 0, 0, 128, 64), new Sheet("b", 0, 0, 64, 64), 32, 32);
		assertTile(set.getImage(0), "a", 0, 0);
		// Sheet a is 4 tiles wide and 2 high, so index 5 is row 1, column 1 and 7 ends row 1; b, 2
		// wide, starts at 8, so 11 is its row 1, column 1.
		assertTile(set.getImage(5), "a", 32, 32);
		assertTile(set.getImage(7), "a", 96, 32);
		assertTile(set.getImage(8), "b", 0, 0);
		assertTile(set.getImage(11), "b", 32, 32);
		assertEquals(32, set.getImage(11).getWidth());
	}

	private void assertTile(Image image, String sheet, int x, int y) {
		Sheet s = (Sheet) image;
		assertEquals(sheet, s.name);
		assertEquals(x, s.x);
		assertEquals(y, s.y);
	}
}
