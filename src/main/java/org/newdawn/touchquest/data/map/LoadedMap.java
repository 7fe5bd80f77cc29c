package org.newdawn.touchquest.data.map;

import java.io.IOException;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Location;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.map.towns.ContentAccess;
import org.newdawn.touchquest.data.player.Inventory;

/**
 * Loader for maps described in a text format
 * 
 */
public class LoadedMap {
	/** The constant used to define a portal type */
	public static final int PORTAL = 10001;
	/** The constant used to define a chest type */
	public static final int CHEST = 10002;
	
	/** The starting offset (in lines) into the lines data where the map data is */
	private int dataStart;
	/** The definition of the map */
	private String[] lines;
	/** The types of actors used on the map */
	private ActorType[] actorTypes;
	/** The definition type for each actor index */
	private String[] def;
	/** Data for the actor types */
	private String[] data;
	/** The target map of the portal */
	private String portalTargetMap;
	/** The X position of the portal target if we're a portal */
	private int portalTargetX;
	/** The Y position of the portal target if we're a portal */
	private int portalTargetY;
	/** True if this map is empty */
	private boolean empty = false;
	
	/**
	 * Create a new loaded map from the contents in the given string
	 * 
	 * @param contents The map contents to load
	 */
	public LoadedMap(String contents) {
		// Both constructors size these tables at 10 because a map digit '0' to '9' selects a
		// definition slot.
		actorTypes = new ActorType[10];
		def = new String[10];
		data = new String[10];
		load(contents);
	}
	
	/**
	 * Create a new loaded map for a map data file
	 * 
	 * @param context The context we operate in
	 * @param ref The reference to the map
	 */
	public LoadedMap(GameContext context, String ref) {
		actorTypes = new ActorType[10];
		def = new String[10];
		data = new String[10];

		// A missing resource leaves the map empty with lines unset, so apply does nothing and
		// setTile starts a fresh line table.
		if (!context.resourceExists(ref)) {
			empty = true;
		} else {
			String contents = context.getResourceContents(ref);
			load(contents);
		}
	}
	
	/**
	 * Load the map from the contents
	 * 
	 * @param contents The contents of the file
	 */
	public void load(String contents) {
		// Rows are separated by ';', and line breaks are stripped afterwards, so a row may be
		// written across several physical lines.
		lines = contents.split(";");
		dataStart = 0;
		
		for (int i=0;i<lines.length;i++) {
			lines[i] = clean(lines[i]);
		}
		
		// The header runs until the first line starting with "end", and that line must exist or
		// the index runs past the array. Each header line has the form "<digit> <type> ...", with
		// the digit in the range 0 to 9.
		while (!lines[dataStart].equals("end") && !lines[dataStart].startsWith("end")) {
			String[] parts = lines[dataStart].split(" ");
			int index = Integer.parseInt(parts[0]);
			String defType = parts[1];
			def[index] = defType;
			
			if (defType.equals("A")) {
				String name = "";
				// The rest of the line is joined with single spaces, so actor names may contain
				// spaces.
				for (int i=2;i<parts.length;i++) {
					if (i > 2) {
						name += " ";
					}
					name += parts[i];
				}
				actorTypes[index] = ActorTypes.getByName(name);
			}
			if (defType.equals("P")) {
				// A map holds only one portal target, so a later "P" line replaces an earlier one,
				// and every 'P' tile uses the last target.
				portalTargetMap = parts[2];
				portalTargetX = Integer.parseInt(parts[3]);
				portalTargetY = Integer.parseInt(parts[4]);
			}
			if (defType.equals("O")) {
				String name = parts[2];
				int icon = Integer.parseInt(parts[3]);
				boolean blocks ="true".equals(parts[4]);
				// An "O" line has the form "<digit> O <name> <icon> <blocks> <data>". The data
				// token is required, or parts[5] throws.
				ActorType type = new ActorType(-1, name, icon, 1, 1, icon, blocks, false);
				actorTypes[index] = type;
				data[index] = parts[5];
			}
			dataStart++;
		}
		// This skips the "end" line so that dataStart points at the first map row.
		dataStart++;
	}
	
	/**
	 * Clean up a line by removing line breaks
	 * 
	 * @param in The line to be cleaned
	 * @return The line having been cleaned
	 */
	public String clean(String in) {
		String out = "";
		
		for (int i=0;i<in.length();i++) {
			char c = in.charAt(i);
			if ((c == '\n') || (c == '\r')) {
				continue;
			}
			out += c;
		}
		
		return out;
	}
	
	/**
	 * Get the char used to represent a given tile type
	 * 
	 * @param tile The tile type
	 * @return The char to be used for the tile
	 */
	public char tileToChar(int tile) {
		// This is the inverse of the tile mapping in apply, used when writing tiles back as text.
		// Tile numbers not listed here are written as a blank floor character.
		switch (tile) {
		case 0: return '!';
		case 1: return ' ';
		case 3: return 'D';
		case 5: return '#';
		case 6: return 's';
		case 7: return 'F';
		case 8: return '|';
		case 9: return 'o';
		case 10: return 'W';
		case 11: return 'L';
		case 13: return 'X';
		case 14: return 'B';
		case 15: return 'b';
		case 22: return 'U';
		case 23: return 'E';
		case 24: return 'e';
		case 26: return '_';
		case 27: return '+';
		case 28: return '=';
		case 29: return '&';
		case 30: return 'n';
		case 51: return 'c';
		case 25: return '^';
		case 62: return 'T';
		case 64: return '@';
		case 66: return 'd';
		case 67: return 'R';
		case 68: return 'a';
		case 70: return 'f';
		case PORTAL: return 'P';
		case CHEST: return 'C';
		}
		
		return ' ';
	}
	
	/**
	 * Get the type of actor that is DEFINED for a given char  
	 * 
	 * @param c The character to find the actor type around
	 * @return The actor type to be used
	 */
	public ActorType getType(char c) {
		
		// Only the digits '0' to '9' name defined actor types; any other character gives null.
		if ((c >= '0') && (c <= '9')) {
			int index = c - '0';
			return actorTypes[index];
		}

		return null;
	}
	
	/**
	 * Get the tile represented by a point in the world
	 * 
	 * @param x The x position to look up 
	 * @param y The y position to look up
	 * @return The type of tile wanted
	 */
	public char getTile(int x, int y) {
		char c = '!';
		
		// The y value is relative to the first map row, not to the start of the file. Positions
		// outside the rows or the row width read as '!'.
		int yp = dataStart+y;
		if ((yp >= 0) && (yp < lines.length)) {
			String line = lines[yp];
			
			if ((x >= 0) && (x < line.length())) {
				c = line.charAt(x);
			}
		}
		
		return c;
	}
	
	/**
	 * Apply the contents of this map data to a given model
	 * 
	 * @param model The model to apply to
	 * @param map The map to modify
	 */
	public void apply(Model model, Map map) {
		if (empty) {
			return;
		}
		
		for (int n=dataStart;n<lines.length;n++) {
			int y = n - dataStart;
			int len = lines[n].length();
			
			for (int x=0;x<len;x++) {
				char c = lines[n].charAt(x);
				
				if ((c >= '0') && (c <= '9')) {
					// A digit used in a row must have been defined in the header, or def[index] is
					// null and this throws. The actor stands on plain floor.
					int index = c - '0';
					Actor actor;
					if (def[index].equals("O")) {
						actor = new ObjectActor(model, actorTypes[index]);
					} else {
						actor = new Actor(model, actorTypes[index]);
					}
					map.addActor(actor);
					actor.setLocation(x,y);
					map.setTile(x,y,1);
					continue;					
				}
				
				switch (c) {
				case 'D': map.setTile(x,y,3); break;
				// Both '*' and 'o' give tile 9, but only 'o' is written back by tileToChar.
				case '*': map.setTile(x,y,9); break;
				case 'o': map.setTile(x,y,9); break;
				case 'F': map.setTile(x,y,7); break;
				case 'E': map.setTile(x,y,23); break;
				case 'e': map.setTile(x,y,24); break;
				case 'L': map.setTile(x,y,11); break;
				case '#': map.setTile(x,y,5); break;
				case '|': map.setTile(x,y,8); break;
				case 'W': map.setTile(x,y,10); break;
				// Both 'S' and 'U' set the start, so the last one scanned wins.
				case 'S': map.setTile(x,y,7); map.setStart(x,y); break;
				case 's': map.setTile(x,y,6); map.setEnd(x,y); break;
				case 'c': map.setTile(x,y,51); break;
				case 'B': map.setTile(x,y,14); break;
				case 'b': map.setTile(x,y,15); break;
				case 'U': map.setTile(x,y,22); map.setStart(x,y); break;
				case '@': map.setTile(x,y,64); break;
				case 'X': map.setTile(x,y,13); break;
				case '+': map.setTile(x,y,27); break;
				case '=': map.setTile(x,y,28); break;
				case '&': map.setTile(x,y,29); break;
				case '^': map.setTile(x,y,25); break;
				case '_': map.setTile(x,y,26); break;
				case 'd': map.setTile(x,y,66); break;
				case 'a': map.setTile(x,y,68); break;
				case 'n': map.setTile(x,y,30); break;
				case 'f': map.setTile(x,y,70); break;
				case 'R': map.setTile(x,y,67); break;
				case 'T': map.setTile(x,y,62); break;
				case 'P':
					map.setTile(x,y,1); 
					ActorType type = new ActorType(-1, "Green Portal", 99,1,1,99, true, false);
					type.setDescription("");
					ObjectActor portal = new ObjectActor(model, type);
					portal.setUserData(new Location(portalTargetMap, portalTargetX, portalTargetY, ""));
					map.addActor(portal);
					portal.setLocation(x,y);
					break;
				case 'C':
					map.setTile(x,y,1); 
					// Each chest gets its own empty inventory and turns into the "Open Chest" type
					// once opened.
					Inventory invent = new Inventory(10, false);
					type = ActorTypes.getByName("Chest");
					ActorType next = ActorTypes.getByName("Open Chest");
					ObjectActor actor = new ObjectActor(model, type, invent, next);
					map.addActor(actor);
					actor.setLocation(x,y);
					break;
				default:
					map.setTile(x,y,1);
				}
			}
		}	
	}

	/**
	 * Set a tile in the map
	 * 
	 * @param ref The map reference to be set in
	 * @param x The x position of the tile to change
	 * @param y The y position of the tile to change
	 * @param tile The tile type to place in the map
	 * @param access The access to the content
	 * @throws IOException Indicates a failure to save the map out
	 */
	public void setTile(String ref, int x, int y, int tile, ContentAccess access) throws IOException {
		setTile(x, y, tile);
		// The whole line table is saved, including the header and the ';' endings that setTile
		// keeps on map rows.
		access.save(ref, lines);
	}
	
	/**
	 * Set a tile in the map
	 * 
	 * @param x The x position of the tile to change
	 * @param y The y position of the tile to change
	 * @param tile The tile type to place in the map
	 */
	public void setTile(int x, int y, int tile) {
		// With no loaded data, a bare "end;" header is made so map rows start at index 1.
		if (lines == null) {
			lines = new String[] {"end;"};
			dataStart = 1;
		}
		
		// Missing rows up to y are added as ";" so that every row keeps its terminator.
		if (dataStart+y >= lines.length) {
			String[] newLines = new String[dataStart+y+1];
			for (int i=0;i<newLines.length;i++) {
				newLines[i] = ";";
			}
			
			for (int i=0;i<lines.length;i++) {
				newLines[i] = lines[i];
			}
			
			lines = newLines;
		}
		
		String line = lines[dataStart+y];
		// A short row is padded with '!', which reads back as tile 0. The trailing ';' is taken
		// off first and then added back, so index x never lands on the terminator; a row
		// ending with its ';' is counted without it.
		while (x > line.length()-(line.endsWith(";") ? 2 : 1)) {
			if (line.equals(";")) {
				line = "";
			} else if (line.endsWith(";")) {
				line = line.substring(0, line.length()-1);
			}
			line += "!";
		}
		if (!line.endsWith(";")) {
			line = line + ";";
		}
		StringBuffer buffer = new StringBuffer(line);
		
		char c = tileToChar(tile);
		buffer.setCharAt(x, c);
		
		lines[dataStart+y] = buffer.toString();
	}
}
