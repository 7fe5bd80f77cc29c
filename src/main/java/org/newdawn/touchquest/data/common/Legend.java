package org.newdawn.touchquest.data.common;

/**
 * A legend in the game. A named actor type whose kills are recorded
 * against the player
 * 
 */
public class Legend {
	/** The ID of the legend */
	private int id;
	/** The name of the actor type that is the legend */
	private String name;
	
	/**
	 * Create a new legend
	 * 
	 * @param id The ID of the legend
	 * @param name The name of the actor type that is the legend
	 */
	public Legend(int id, String name) {
		// The ID and name are fixed here, since there are no setters. The name must match an actor
		// type's name.
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Get the ID of this legend
	 * 
	 * @return The ID of this legend
	 */
	public int getID() {
		return id;
	}
	
	/**
	 * Get the name of the actor type that is the legend
	 * 
	 * @return The name of the actor type that is the legend
	 */
	public String getName() {
		return name;
	}
}
