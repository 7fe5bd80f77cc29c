package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Font;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Image;
import org.newdawn.touchapi.util.DefaultTileSet;
import org.newdawn.touchapi.util.TileSet;

/**
 * A store for the various game images.
 * 
 */
public class Images {
	/** The little font */
	public static Font TINY_FONT;
	/** The small font */
	public static Font FONT;
	/** The big font */
	public static Font BIG_FONT;
	
	/** The first moga image */
	public static Image MOGA1;
	/** The second moga image */
	public static Image MOGA2;
	/** The ouya image */
	public static Image OUYA1;
	/** The game title image */
	public static Image TITLE;
	/** The world map image */
	public static Image WORLD_MAP;
	/** The game button image */
	public static Image BUTTON;

	/** The maps tiles */
	public static TileSet MAPS;
	/** The game item tileset, this is a dual tileset */
	public static TileSet ITEMS;
	/** The game character and pet set, this is a dual tileset */
	public static TileSet CHARS;
	/** The game character stat bar */
	public static TileSet STAT_BAR;
	/** The level bar to indicate progression through level */
	public static TileSet LEVEL_BAR;
	/** The game icons */
	public static TileSet ICONS;
	
	/**
	 * Initialise all the fonts in the game
	 * 
	 * @param context The context in which the game is running
	 */
	public static void preinit(GameContext context) {
		// All three fonts come from the same file and differ only in point size, so a different
		// typeface means changing each line.
		TINY_FONT = context.loadFont("font.ttf",18);
		FONT = context.loadFont("font.ttf",20);
		BIG_FONT = context.loadFont("font.ttf",30);
	}

	/**
	 * Setup the game images
	 * 
	 * @param context The context in which the game is running
	 */
	public static void setup(GameContext context) {
		// Every image here is loaded with the same transparency argument of 1, so they all share
		// one loading mode.
		MOGA1 = context.loadImageWithTransparency("moga1.png",1);
		MOGA2 = context.loadImageWithTransparency("moga2.png",1);
		OUYA1 = context.loadImageWithTransparency("ouya1.png",1);
		TITLE = context.loadImageWithTransparency("title.png",1);
		WORLD_MAP = context.loadImageWithTransparency("wmap.png",1);
		BUTTON = context.loadImageWithTransparency("button.png",1);
		
		// The source tile size and the drawn size are both 32, so map tiles are drawn at their
		// natural size.
		MAPS = new DefaultTileSet().configureTileSetScaled(context.loadImageWithTransparency("maptiles.png",1), 32, 32, 32, 32);
		// The item set is built from two images sharing 32x32 tiles; index 176 to 178 are drawn
		// elsewhere as the attack, defence and gold icons.
		ITEMS = new DefaultTileSet().configureTileSetDual(context.loadImageWithTransparency("tiles.png",1),context.loadImageWithTransparency("tiles2.png",1), 32, 32);
		CHARS = new DefaultTileSet().configureTileSetDual(context.loadImageWithTransparency("chars.png",1),context.loadImageWithTransparency("chars2.png",1), 32, 32);
		// Stat bar tiles are 24 wide and 100 tall; the item info tab draws tile 0 over a health
		// fill 16 wide and up to 96 tall.
		STAT_BAR = new DefaultTileSet().configureTileSetScaled(context.loadImageWithTransparency("statbar.png",1),24,100,24,100);
		LEVEL_BAR = new DefaultTileSet().configureTileSetScaled(context.loadImageWithTransparency("levelbar.png",1),66,24,66,24);
		ICONS = new DefaultTileSet().configureTileSetScaled(context.loadImageWithTransparency("icons.png",1),48,48,48,48);
	}
	
	
}
