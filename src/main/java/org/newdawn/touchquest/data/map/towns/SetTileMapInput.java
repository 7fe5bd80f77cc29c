package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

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
			case 68:
				def = "SNOW_TREE";
				break;
			case 65:
				def = "DEAD_TREE";
				break;
			case 66:
				def = "CACTUS";
				break;
			case 51:
				def = "RUBBLE";
				break;
			case 62:
				def = "TREE";
				break;
			case 63:
				def = "ROUGH";
				break;
			case 64:
				def = "ROUGH_STONE";
				break;
			case 7:
				def = "FENCE";
				break;
			case 5:
				def = "WALL";
				break;
			case 1:
				def = "FLOOR";
				break;
			case 3:
				def = "CLOSED_DOOR";
				break;
			case 9:
				def = "TILED_FLOOR";
				break;
			case 13:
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
				tile = 5;
			} else if (value.equals("FLOOR")) {
				tile = 1;
			} else if (value.equals("FENCE")) {
				tile = 7;
			} else if (value.equals("ROUGH_STONE")) {
				tile = 64;
			} else if (value.equals("ROUGH")) {
				tile = 63;
			} else if (value.equals("TREE")) {
				tile = 62;
			} else if (value.equals("RUBBLE")) {
				tile = 51;
			} else if (value.equals("CACTUS")) {
				tile = 66;
			} else if (value.equals("DEAD_TREE")) {
				tile = 65;
			} else if (value.equals("CLOSED_DOOR")) {
				tile = 3;
			} else if (value.equals("CRACKED_WALL")) {
				tile = 13;
			} else if (value.equals("TILED_FLOOR")) {
				tile = 9;
			} else if (value.equals("SNOW_TREE")) {
				tile = 68;
			} else {
				tile = def;
			}
			def = tile;
		}
		
		return def;
	}
}
