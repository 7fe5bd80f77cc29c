package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameContext;

/**
 * Description of an effect
 */
public interface Effect {
	/**
	 * Update the effect
	 * 
	 * @return True of the effect has stopped
	 */
	public boolean update();

	/**
	 * Draw the effect
	 * 
	 * @param g The graphic context to draw with
	 * @param x The x coordinate of the effect
	 * @param y The y coordinate of the effect
	 */
	public void draw(GameContext g, int x, int y);
}
