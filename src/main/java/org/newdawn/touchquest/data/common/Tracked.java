package org.newdawn.touchquest.data.common;

import org.newdawn.touchquest.data.Model;

/**
 * A tracked element in the game
 * 
 */
public interface Tracked {
	/**
	 * A tracked event has been fired
	 * 
	 * @param model The model that the player lives
	 * @param player The player that fired the event
	 * @param event The type of event
	 */
	public void event(Model model, Actor player, String event);
	
	/**
	 * A tracked monster has been killed
	 * 
	 * @param model The model that the player lives
	 * @param player The player that killed the monster
	 * @param type The type of monster killed
	 */
	public void killed(Model model, Actor player, ActorType type);
	
	/**
	 * Get the name of the achievement
	 * 
	 * @return The name of the achievement
	 */
	public String getName();
	
	/**
	 * Check if the player has reached the aim of this achievement
	 * 
	 * @param player The player to check
	 * @return True if the player has achieved this
	 */
	public boolean isAchieved(Actor player);
}
