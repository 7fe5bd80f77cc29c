package org.newdawn.touchapi.util;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Image;

/**
 * A set of equally sized tiles cut from one or more images and drawn by index.
 * 
 */
public interface TileSet {
	/**
	 * Draw a tile at its configured drawn size
	 * 
	 * @param context The context on which to draw
	 * @param x The x position to draw at
	 * @param y The y position to draw at
	 * @param tile The index of the tile to draw
	 */
	public void draw(GameContext context, int x, int y, int tile);
	
	/**
	 * Draw a tile at a given size
	 * 
	 * @param context The context on which to draw
	 * @param x The x position to draw at
	 * @param y The y position to draw at
	 * @param width The width to draw the tile at
	 * @param height The height to draw the tile at
	 * @param tile The index of the tile to draw
	 */
	public void drawScaled(GameContext context, int x, int y, int width, int height, int tile);
	
	/**
	 * Get the image of a single tile
	 * 
	 * @param tile The index of the tile
	 * @return The image of the tile
	 */
	public Image getImage(int tile);
}
