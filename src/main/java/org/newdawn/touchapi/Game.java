package org.newdawn.touchapi;

/**
 *  Defines the required interface between a game and the system
 *  e.g. game events like keys, rendering etc
 * 
 */
public interface Game {

    /**
     * Carry out the updating in this game logic
     */
    public void update();
    
    /**
     * Check whether another update should be run
     * 
	 * @return True if we should do another update
	 */
	public boolean updateAgain();

    /**
     * Draw the state of this game
     */
    public void draw();
    
    /**
     * Pass the code for the key that was entered
     * 
     * @param code The code for the key that was pressed
     */
    public void inputCode(String code);
    
    /**
     * Called when a key has been pressed to a particular action
     * 
     * @param control The code for the control that has been pressed
     * @return True if the control being pressed is handled by the game
     */
    public boolean controlPressed(int control);
    
    /**
     * Set up the base game context
     * 
     * @param context The context in which the game operates
     */
    public void setup(GameContext context);
    
    /**
     * Notification that the device has been deactivated
     */
    public void deactivate();
	
	/**
	 * Get whatever debug content is useful in the version of the game.
	 * 
	 * @return Debug contents that might be of interest for support
	 */
	public String getDebugContent();
    
    /**
     * Notification that a mouse button has been pressed within the 
     * game.
     * 
     * @param x The x coordinate
     * @param y The y coordinate
     */
    public void mouseDown(int x, int y);
    
    /**
     * Notification that a mouse button has been released within the 
     * game.
     * 
     * @param x The x coordinate
     * @param y The y coordinate
     */
    public void mouseUp(int x, int y);

	/**
	 * Notification that the mouse has been pressed with an alternative button
	 * 
	 * @param x The x coordinate on which the event occurred
	 * @param y The y coordinate on which the event occurred
	 */
	public void mouseAltPressed(int x, int y);

    /**
     * Notification that the mouse has dragged within the 
     * game.
     * 
     * @param oldX The x coordinate
     * @param oldY The y coordinate
     * @param newX The x coordinate
     * @param newY The y coordinate
     */
    public void mouseDragged(int oldX, int oldY, int newX, int newY);
    
    /**
     * Notification that the mouse has moved within the 
     * game.
     * 
     * @param oldX The x coordinate
     * @param oldY The y coordinate
     * @param newX The x coordinate
     * @param newY The y coordinate
     */
    public void mouseMoved(int oldX, int oldY, int newX, int newY);
}
