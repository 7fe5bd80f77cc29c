package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;

/**
 * The definition of a game screen.
 *  
 */
public interface Screen {
	/**
	 * Setup the state of this screen
	 */
	void setup();
	
	/**
	 * Entered when this screen takes focus
	 */
	void enter();
	
	/**
	 * Update the state of this screen
	 * 
	 * @param container The container in which the game is running
	 */
	void update(Game container);
	
	/**
	 * Draw this screen
	 * 
	 * @param context The context in which to draw
	 */
	void draw(GameContext context);
	
	/**
	 * Mouse has been pressed down
	 * 
	 * @param x The x position of that click
	 * @param y The y position of that click
	 */
	void mouseDown(int x, int y);
	
	/**
	 * Mouse has been released
	 * 
	 * @param x The x position of that release
	 * @param y The y position of that release
	 */
	void mouseReleased(int x, int y);
	
	/**
	 * Mouse has been dragged
	 * 
	 * @param oldx The previous x position of the mouse
	 * @param oldy The previous y position of the mouse
	 * @param newx The current x position of the mouse
	 * @param newy The current y position of the mouse
	 */
	void mouseDragged(int oldx, int oldy, int newx, int newy);
	
	/**
	 * Back button pressed
	 * 
	 * @return True if we consumed the press
	 */
	boolean back();
	
	/**
	 * A controller has been pressed
	 * 
	 * @param controller The index of the press
	 */
	void controlPressed(int controller);
}
