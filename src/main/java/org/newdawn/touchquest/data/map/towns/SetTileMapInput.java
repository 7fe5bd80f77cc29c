package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.map.Map;

/**
 * An input that sets a tile in the map
 */
public class SetTileMapInput implements MapInput {
	/** The x location to set the tile at */
	private int x;
	/** The y location to set the tile at */
	private int y;
	/** The number of cells wide */
	private int width;
	/** The number of cells high */
	private int height;
	/** The meta data to set */
	private String meta;
	/** The tile to set in the master map */
	private int tile;
	
	/**
	 * Create a new input the set the tile at a given location
	 * 
	 * @param xml The XML definition from the map file
	 */
	public SetTileMapInput(XMLElement xml) {
		x = xml.getIntAttribute("x");
		y = xml.getIntAttribute("y");
		width = xml.getIntAttribute("width",1);
		height = xml.getIntAttribute("height",1);
		
		meta = xml.getAttribute("meta");
		
		// A tile can be given by name or as a number; if the name is not recognised, it is read as
		// an integer.
		tile = getTile(xml.getAttribute("tile"), -1);
		if (tile == -1) {
			tile = xml.getIntAttribute("tile");
		}
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#getMeta(int, int)
	 */
	public String getMeta(int x, int y) {
		// Meta is matched only at the anchor cell, not across the whole width by height area.
		return ((this.x == x) && (this.y == y)) ? meta : "";
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#invokeNPC(java.lang.String, org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model)
	 */
	public boolean invokeNPC(String name, ModelContext context, Model model) {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#generate(org.newdawn.touchquest.data.map.towns.OverlandMapDefinition, org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void generate(OverlandMapDefinition overlandMapDefinition, Model model, GameContext gameContext) {
		for (int xp=0;xp<width;xp++) {
			for (int yp=0;yp<height;yp++) {
				// The tile fills a width by height block starting at x,y; both sizes default to 1.
				overlandMapDefinition.setTile(x+xp,y+yp,tile);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#playerMovedTo(int, int, org.newdawn.touchquest.data.map.towns.OverlandMapDefinition, org.newdawn.touchquest.data.Model)
	 */
	public void playerMovedTo(int x, int y, OverlandMapDefinition overlandMapDefinition, Model model) {
	}

	/**
	 * Get the name of the tile identified
	 * 
	 * @param value The value of the tile type
	 * @param def The default value 
	 * @return The string representation of the tile
	 */
	public static String getString(int value, String def) {
		switch (value) {
			case Map.SNOW_TREE:
				def = "SNOW_TREE";
				break;
			case Map.DEAD_TREE:
				def = "DEAD_TREE";
				break;
			case Map.CACTUS:
				def = "CACTUS";
				break;
			case Map.RUBBLE:
				def = "RUBBLE";
				break;
			case Map.TREE:
				def = "TREE";
				break;
			case Map.ROUGH:
				def = "ROUGH";
				break;
			case Map.ROUGH_STONE:
				def = "ROUGH_STONE";
				break;
			case OverlandMap.FENCE:
				def = "FENCE";
				break;
			case Map.WALL:
				def = "WALL";
				break;
			case Map.FLOOR:
				def = "FLOOR";
				break;
			case Map.CLOSED_DOOR:
				def = "CLOSED_DOOR";
				break;
			case OverlandMap.TILED_FLOOR:
				def = "TILED_FLOOR";
				break;
			case Map.CRACKED_WALL:
				def = "CRACKED_WALL";
				break;
		}
		
		return def;
	}
	
	/**
	 * Get the tile type that matches the given name
	 * 
	 * @param value The name of the tile
	 * @param def The value to return if the name is not recognised
	 * @return The tile thta matches the type
	 */
	public static int getTile(String value, int def) {
		// A null name returns the default unchanged.
		if (value != null) {
			int tile;
			if (value.equals("WALL")) {
				tile = Map.WALL;
			} else if (value.equals("FLOOR")) {
				tile = Map.FLOOR;
			} else if (value.equals("FENCE")) {
				tile = OverlandMap.FENCE;
			} else if (value.equals("ROUGH_STONE")) {
				tile = Map.ROUGH_STONE;
			} else if (value.equals("ROUGH")) {
				tile = Map.ROUGH;
			} else if (value.equals("TREE")) {
				tile = Map.TREE;
			} else if (value.equals("RUBBLE")) {
				tile = Map.RUBBLE;
			} else if (value.equals("CACTUS")) {
				tile = Map.CACTUS;
			} else if (value.equals("DEAD_TREE")) {
				tile = Map.DEAD_TREE;
			} else if (value.equals("CLOSED_DOOR")) {
				tile = Map.CLOSED_DOOR;
			} else if (value.equals("CRACKED_WALL")) {
				tile = Map.CRACKED_WALL;
			} else if (value.equals("TILED_FLOOR")) {
				tile = OverlandMap.TILED_FLOOR;
			} else if (value.equals("SNOW_TREE")) {
				tile = Map.SNOW_TREE;
			} else {
				tile = def;
			}
			def = tile;
		}
		
		return def;
	}
}
