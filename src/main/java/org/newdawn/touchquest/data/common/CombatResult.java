package org.newdawn.touchquest.data.common;

/**
 * The result of an attack
 *
 */
public class CombatResult {
	/** The damage caused by the hit */
	private int hit;
	/** Whether or not this was a special hit */
	private boolean special;
	/** The description of the hit */
	private String message;
	
	/**
	 * Create a new combat result
	 * 
	 * @param hit The damage for the combat
	 * @param special Whether or not this was a special hit
	 * @param message The description of the hit
	 */
	public CombatResult(int hit, boolean special, String message) {
		this.hit = hit;
		this.special = special;
		this.message = message;
	}
	
	/**
	 * Get the descriptive message about this hit
	 * 
	 * @return The descriptive message about this hit 
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * Check if this attack was special
	 * 
	 * @return True if this was a special attack
	 */
	public boolean isSpecial() {
		return special;
	}
	
	/**
	 * Get the damage this hit did to health
	 * 
	 * @return The damage this hit did to health
	 */
	public int getHit() {
		return hit;
	}
}
