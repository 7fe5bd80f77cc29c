package org.newdawn.touchquest.data.common;

/**
 * A rare transaction in the game. This is a way of choosing an item and
 * then randomly turning into another
 * 
 */
public class Rare {
	/** The type to trade */
	private String in;
	/** The type received */
	private String out;
	/** The chance of the trade occurring */
	private int chance;
	/** The ID of the rare trade */
	private int id;
	
	/**
	 * Create a new rare trade
	 * 
	 * @param id The ID of the transaction
	 * @param in The type of ite to trade
	 * @param out The type of item received
	 * @param chance The chance the trade will occur
	 */
	public Rare(int id, String in, String out, int chance) {
		// A plain value holder; the chance value is kept as given and its scale is left to the
		// code that uses it.
		this.in = in;
		this.id = id;
		this.out = out;
		this.chance = chance;
	}
	
	/**
	 * Get the ID of this trade
	 * 
	 * @return The ID of this trade
	 */
	public int getID() {
		return id;
	}
	
	/**
	 * Get the type to trade
	 * 
	 * @return The type to trade
	 */
	public String getIn() {
		return in;
	}
	
	/**
	 * Get the type of the item received
	 * 
	 * @return The type of the item received
	 */
	public String getOut() {
		return out;
	}
	
	/**
	 * Get the chance this will occur
	 * 
	 * @return The chance this will occur
	 */
	public int getChance() {
		return chance;
	}
}
