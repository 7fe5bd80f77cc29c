package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Font;
import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.game.pad.PadAccess;

/**
 * The screen doing the account entry work
 * 
 */
public class AccountScreen implements Screen {
	/** The game we're running in */
	private TouchQuest game;
	/** A set of pad controls */
	private PadAccess pad;

	/**
	 * @see org.newdawn.touchquest.game.Screen#enter()
	 */
	public void enter() {
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#setup()
	 */
	public void setup() {
		pad = new PadAccess(this);
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#update(org.newdawn.touchapi.Game)
	 */
	public void update(Game g) {
		// The game is known only after the first update, so the input handlers check for null
		// until then.
		game = (TouchQuest) g;
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#draw(org.newdawn.touchapi.GameContext)
	 */
	public void draw(GameContext context) {
		// Zones are rebuilt every frame in the same order as they are drawn; the pad relies on
		// that order for cursor selection.
		pad.clear();
		
		centerLine(context, "Click here to create an account", 40);
		centerLine(context, "Enter a username and password", 55);
		centerLine(context, "to create the new account", 70);
		context.drawImage(Images.BUTTON,100,80);
		centerLine(context, "CREATE", 108, Images.BIG_FONT);
		pad.addZone(100,80,274,40);
		
		centerLine(context, "Click here to use an existing", 180);
		centerLine(context, "account. Enter the username and", 195);
		centerLine(context, "password to load your games", 210);
		context.drawImage(Images.BUTTON,100,220);
		centerLine(context, "LOGIN", 248, Images.BIG_FONT);
		pad.addZone(100,220,274,40);
		
		context.fillRect(195,288,88,30,0x666666);
		context.fillRect(199,292,80,22,0x999999);
		context.drawString("Back",215,308,Images.FONT,0xFFFFFF);
		pad.addZone(195, 288, 88, 30);
		
		pad.draw(context);
	}
	
	/**
	 * Center a line on the screen
	 * 
	 * @param line The line to centern
	 * @param y The y position
	 */
	private void centerLine(GameContext context, String line, int y) {
		centerLine(context, line, y, Images.FONT);
	}
	
	/**
	 * Center a line on the screen
	 * 
	 * @param line The line to centern
	 * @param y The y position
	 * @param font The font to use for the text
	 */
	private void centerLine(GameContext context, String line, int y, Font font) {
		// Centres on a 480 pixel wide layout: a 100 pixel wide line starts at x 190.
		context.drawString(line,(480 - font.getWidth(line))/2,y,font,0xFFFFFF);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseReleased(int, int)
	 */
	public void mouseReleased(int x, int y) {
		if (game != null) {
			// Checked from the bottom up, so each band starts where the one below ends: above 270
			// is Back, 161 to 270 is Login and its text, 81 to 160 is Create. The x position is ignored.
			if (y > 270) {
				back();
			} else if (y > 160) {
				game.requestLogin(false);
			} else if (y > 80) {
				game.requestLogin(true);
			}
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseDragged(int, int, int, int)
	 */
	public void mouseDragged(int x1, int y1, int x2, int y2) {
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#back()
	 */
	public boolean back() {
		if (game != null) {
			game.changeScreen(TouchQuest.TITLE_SCREEN);
			return true;
		}
		
		return false;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseDown(int, int)
	 */
	public void mouseDown(int x1, int y1) {
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#controlPressed(int)
	 */
	public void controlPressed(int control) {
		// The pad gets the first chance at a control; only unhandled cursor keys switch it on.
		if (pad.controlPressed(control)) {
			return;
		}
		
		if (GameConstants.isCursor(control)) {
			pad.activate(false);
		}
	}

}
