package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;

/**
 * The screen displayed while loading
 * 
 */
public class LoadingScreen implements Screen {
	/** The message to display while loading */
	private String message = "Legends of Yore Loading...";

	/**
	 * Set the message we should be displaying
	 * 
	 * @param message The message we wanted to displayed
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#enter()
	 */
	public void enter() {
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#setup()
	 */
	public void setup() {
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#update(org.newdawn.touchapi.Game)
	 */
	public void update(Game game) {
		
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#draw(org.newdawn.touchapi.GameContext)
	 */
	public void draw(GameContext context) {
		// Only the message text is drawn and the screen is never cleared here, so any clearing has
		// to happen before this call.
		context.drawString(message,10,50,Images.FONT,0xFFFFFF);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseReleased(int, int)
	 */
	public void mouseReleased(int x, int y) {
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseDragged(int, int, int, int)
	 */
	public void mouseDragged(int x1, int y1, int x2, int y2) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseDown(int, int)
	 */
	public void mouseDown(int x1, int y1) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#back()
	 */
	public boolean back() {
		return false;
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#controlPressed(int)
	 */
	public void controlPressed(int control) {
	}
	
}
