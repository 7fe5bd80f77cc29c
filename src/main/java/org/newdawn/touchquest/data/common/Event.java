package org.newdawn.touchquest.data.common;

import org.newdawn.touchquest.data.Model;

/**
 * An event that can occur in the world
 *
 */
public interface Event {
	/**
	 * Respond to the event
	 * 
	 * @param model The model for the game
	 * @param player The player for the game
	 */
	public void run(Model model, Actor player);
}
