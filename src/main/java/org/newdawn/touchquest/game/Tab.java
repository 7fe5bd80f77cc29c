package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.game.pad.PadAccess;

/**
 * A tab in the main game UI
 * 
 */
public interface Tab {
	/** The common health colour to be used */
	public static int HEALTH_COLOR = 0xAA0000;
	/** The common rage colour to be used */
	public static int RAGE_COLOR = 0xAA00AA;
	/** The common charge colour to be used */
	public static int CHARGE_COLOR = 0x00AA00;
	/** The common zen colour to be used */
	public static int ZEN_COLOR = 0xAAAA00;
	/** The common experience colour to be used */
	public static int XP_COLOR = 0x0000AA;
	
	/**
	 * Set the game attached to this tab
	 * 
	 * @param game The game attached to the tab
	 */
	public void setGame(TouchQuest game);
	
	/**
	 * Check if this tab has a variant for large screens
	 * 
	 * @return True if this tab has a bigscreen variant
	 */
	public boolean supportsBigScreen();
	
	/**
	 * Request that the tab be painted to the screen
	 * 
	 * @param model The model being displayed
	 * @param g The context in which to draw the tab
	 * @param pad The pad to update with the dynamic parts of the tab
	 */
	public void draw(Model model, GameContext g, PadAccess pad);
	
	/**
	 * Update the tab based on user input
	 * 
	 * @param key The key code representing the input action
	 * @return True if the input was used by the tab
	 */
	public boolean controlPressed(GameContext context, Model model, int key);
	
	/**
	 * Called to inform the tab that the user has clicked the screen
	 * 
	 * @param x The x location of the cursor
	 * @param y The y location of the cursor
	 */
	public void mouseDown(GameContext context, Model model, int x, int y);
	
	/**
	 * Called when the user lifts their pointer off the screen
	 * 
	 * @param x The x location of the cursor
	 * @param y The y location of the cursor
	 */
	public void mouseUp(GameContext context, Model model, int x, int y);
	
	/**
	 * Called when the user drags their finger along the screen
	 * 
	 * @param oldx The x location of the cursor before this drag operation
	 * @param oldy The y location of the cursor before this drag operation
	 * @param newx The x location of the cursor after this drag operation
	 * @param newy The y location of the cursor after this drag operation
	 */
	public void mouseDragged(GameContext context, int oldx, int oldy, int newx, int newy);
	
	/**
	 * Get the icon used to represent this tab panel
	 * 
	 * @return The number matching the icon in the sprite map
	 */
	public int getIcon();
	
	/**
	 * Display a message onscreen
	 * 
	 * @param message The message to display
	 */
	public void displayMessage(String message);
	
	/**
	 * Allow the tab to do processing on the model
	 * 
	 * @param model The model to work on
	 */
	public void logic(Model model);
	
	/**
	 * Allow the tab to do any setup required when the show button is pressed
	 * 
	 * @param model The model being worked on
	 */
	public void show(Model model);
	
	/**
	 * Allow the tab to do any setup required
	 * 
	 * @param model The model being worked on
	 */
	public void setup(Model model, GameContext context);
	
	/**
	 * Allow the tab to bring the UI back to the original state (typically this
	 * would involve clearing out any temporary panes)
	 * 
	 * @return True if the screen should change with the button press as well.
	 */
	public boolean back();
}
