package org.newdawn.touchapi.util;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Image;

/**
 * A tile set cut from one image, or from two images with the same tile size. Tiles are
 * numbered row by row through the first image and then on through the second.
 * 
 */
public class DefaultTileSet implements TileSet {
	/** The images the tiles are cut from */
	private Image[] sheets;
	/** The width of a tile in the images */
	private int tileWidth;
	/** The height of a tile in the images */
	private int tileHeight;
	/** The width a tile is drawn at */
	private int drawWidth;
	/** The height a tile is drawn at */
	private int drawHeight;
	/** The tiles that have been cut so far */
	private Image[] tiles;
	
	/**
	 * Configure this set from one image, drawing its tiles at a given size
	 * 
	 * @param image The image holding the tiles
	 * @param tileWidth The width of a tile in the image
	 * @param tileHeight The height of a tile in the image
	 * @param drawWidth The width a tile is drawn at
	 * @param drawHeight The height a tile is drawn at
	 * @return This tile set
	 */
	public TileSet configureTileSetScaled(Image image, int tileWidth, int tileHeight, int drawWidth, int drawHeight) {
		configure(new Image[] {image}, tileWidth, tileHeight, drawWidth, drawHeight);
		return this;
	}

	/**
	 * Configure this set from two images, the tiles of the second numbered on from the first
	 * 
	 * @param first The first image holding tiles
	 * @param second The second image holding tiles
	 * @param tileWidth The width of a tile in both images
	 * @param tileHeight The height of a tile in both images
	 * @return This tile set
	 */
	public TileSet configureTileSetDual(Image first, Image second, int tileWidth, int tileHeight) {
		// Dual sets draw tiles at their source size.
		configure(new Image[] {first, second}, tileWidth, tileHeight, tileWidth, tileHeight);
		return this;
	}
	
	/**
	 * Configure the images and sizes of this set
	 * 
	 * @param sheets The images holding the tiles
	 * @param tileWidth The width of a tile in the images
	 * @param tileHeight The height of a tile in the images
	 * @param drawWidth The width a tile is drawn at
	 * @param drawHeight The height a tile is drawn at
	 */
	private void configure(Image[] sheets, int tileWidth, int tileHeight, int drawWidth, int drawHeight) {
		this.sheets = sheets;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.drawWidth = drawWidth;
		this.drawHeight = drawHeight;
		
		// Only whole tiles count, so a part row or column at the right or bottom edge is dropped.
		// A 100x64 image with 32x32 tiles gives 3*2 = 6 tiles.
		int count = 0;
		for (Image sheet : sheets) {
			count += (sheet.getWidth() / tileWidth) * (sheet.getHeight() / tileHeight);
		}
		// The slots start empty and tiles are cut on first use in getImage. Reconfiguring drops
		// the tiles already cut.
		tiles = new Image[count];
	}
	
	/**
	 * @see org.newdawn.touchapi.util.TileSet#getImage(int)
	 */
	@Override
	public Image getImage(int tile) {
		// The index must lie in 0..count-1 or the array access throws. Each tile is cut once and
		// then cached.
		if (tiles[tile] == null) {
			int index = tile;
			for (Image sheet : sheets) {
				int across = sheet.getWidth() / tileWidth;
				int count = across * (sheet.getHeight() / tileHeight);
				// Suppose the first sheet holds 6 tiles. Tile 7 fails this test, so it becomes
				// index 1 of the second sheet.
				if (index < count) {
					// The column is index % across and the row is index / across. Index 4 with 3
					// across is cut at (1*tileWidth, 1*tileHeight).
					tiles[tile] = sheet.getSubImage((index % across) * tileWidth, (index / across) * tileHeight, tileWidth, tileHeight);
					break;
				}
				index -= count;
			}
		}
		return tiles[tile];
	}

	/**
	 * @see org.newdawn.touchapi.util.TileSet#draw(org.newdawn.touchapi.GameContext, int, int, int)
	 */
	@Override
	public void draw(GameContext context, int x, int y, int tile) {
		drawScaled(context, x, y, drawWidth, drawHeight, tile);
	}

	/**
	 * @see org.newdawn.touchapi.util.TileSet#drawScaled(org.newdawn.touchapi.GameContext, int, int, int, int, int)
	 */
	@Override
	public void drawScaled(GameContext context, int x, int y, int width, int height, int tile) {
		context.drawScaledImage(getImage(tile), x, y, width, height);
	}
}
