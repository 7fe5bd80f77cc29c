package org.newdawn.touchquest.data.map;

import java.util.ArrayList;

import org.newdawn.touchquest.data.Location;

/**
 * A room carved into a generated map. The bounds cover the floor only, the
 * walls lie one tile outside them. Rooms record the rooms they are joined to
 * by doors, on both sides of each door.
 * 
 */
public class Room {
	/** The x position of the first floor tile */
	private int x;
	/** The y position of the first floor tile */
	private int y;
	/** The width of the floor */
	private int width;
	/** The height of the floor */
	private int height;
	/** The rooms connected to this one */
	private ArrayList<Room> rooms = new ArrayList<Room>();
	/** The door tiles leading to the connected rooms, in the same order */
	private ArrayList<Location> doors = new ArrayList<Location>();
	/** True if this room is behind the locked door */
	private boolean locked;
	/** True if this room has been opened up into a neighbour */
	private boolean joined;
	
	/**
	 * Create a new room
	 * 
	 * @param x The x position of the first floor tile
	 * @param y The y position of the first floor tile
	 * @param width The width of the floor
	 * @param height The height of the floor
	 */
	public Room(int x, int y, int width, int height) {
		// The bounds cover the floor only. The walls run along x-1, x+width, y-1 and y+height.
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Get the x position of the first floor tile
	 * 
	 * @return The x position of the first floor tile
	 */
	public int getX() {
		return x;
	}
	
	/**
	 * Get the y position of the first floor tile
	 * 
	 * @return The y position of the first floor tile
	 */
	public int getY() {
		return y;
	}
	
	/**
	 * Get the width of the floor
	 * 
	 * @return The width of the floor
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Get the height of the floor
	 * 
	 * @return The height of the floor
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * Get the x position of the centre tile
	 * 
	 * @return The x position of the centre tile
	 */
	public int getCenterX() {
		// With an even width this picks the right of the two middle tiles: x 10 and width 4 give
		// 12. Width 5 gives the true middle, 12.
		return x + (width / 2);
	}
	
	/**
	 * Get the y position of the centre tile
	 * 
	 * @return The y position of the centre tile
	 */
	public int getCenterY() {
		return y + (height / 2);
	}
	
	/**
	 * Check if a tile is on the floor of this room
	 * 
	 * @param xp The x position of the tile
	 * @param yp The y position of the tile
	 * @return True if the tile is inside the walls of this room
	 */
	public boolean contains(int xp, int yp) {
		// The upper bounds are exclusive, so wall and door tiles on the wall line are not
		// contained.
		return (xp >= x) && (yp >= y) && (xp < x + width) && (yp < y + height);
	}
	
	/**
	 * Connect this room to another through a door, the link is recorded
	 * on both rooms
	 * 
	 * @param other The room on the other side of the door
	 * @param doorX The x position of the door tile
	 * @param doorY The y position of the door tile
	 */
	public void connect(Room other, int doorX, int doorY) {
		// One Location object is shared by both rooms. Connecting the same pair twice records the
		// link twice, as nothing checks for it.
		Location door = new Location(doorX, doorY);
		
		// The adds come in pairs so that on each side rooms.get(i) is reached through
		// doors.get(i).
		rooms.add(other);
		doors.add(door);
		other.rooms.add(this);
		other.doors.add(door);
	}
	
	/**
	 * Get the doors leading out of this room, one per connection
	 * 
	 * @return The doors leading out of this room
	 */
	public ArrayList<Location> connected() {
		// This is the live list, and changing it breaks its pairing with the connected rooms.
		return doors;
	}
	
	/**
	 * Get the rooms connected to this one
	 * 
	 * @return The rooms connected to this one
	 */
	public ArrayList<Room> connectedRooms() {
		return rooms;
	}
	
	/**
	 * Get the door leading to a connected room
	 * 
	 * @param other The connected room
	 * @return The door tile passed when the rooms were connected (or null if not connected)
	 */
	public Location getDoor(Room other) {
		// If two rooms are connected more than once, the door of the first connection is returned.
		int index = rooms.indexOf(other);
		
		return (index < 0) ? null : doors.get(index);
	}
	
	/**
	 * Indicate whether this room is behind the locked door
	 * 
	 * @param locked True if this room is behind the locked door
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	/**
	 * Check if this room is behind the locked door
	 * 
	 * @return True if this room is behind the locked door
	 */
	public boolean isLocked() {
		return locked;
	}
	
	/**
	 * Indicate whether this room has been opened up into a neighbour
	 * 
	 * @param joined True if this room has been opened up into a neighbour
	 */
	public void setJoined(boolean joined) {
		this.joined = joined;
	}
	
	/**
	 * Check if this room has been opened up into a neighbour
	 * 
	 * @return True if this room has been opened up into a neighbour
	 */
	public boolean isJoined() {
		return joined;
	}
	
	/**
	 * Convert every tile of one type on this room's floor to another
	 * 
	 * @param map The map holding the tiles
	 * @param fromTile The tile type to replace
	 * @param toTile The tile type to put in its place
	 */
	public void convert(Map map, int fromTile, int toTile) {
		// Only floor tiles are converted; the walls outside the bounds are left alone.
		for (int xp=x;xp<x+width;xp++) {
			for (int yp=y;yp<y+height;yp++) {
				if (map.getTile(xp, yp) == fromTile) {
					map.setTile(xp, yp, toTile);
				}
			}
		}
	}
}
