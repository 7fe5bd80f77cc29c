package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Font;
import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.PurchaseListener;
import org.newdawn.touchquest.game.pad.PadAccess;
import org.newdawn.touchquest.util.Util;

/**
 * The screen allows the user to purchase an upgrade
 * 
 */
public class UScreen implements Screen, PurchaseListener {
	/** The context the screen is in */
	private GameContext context;
	/** The text button to show at the bottom of the screen */
	private String button = "BACK";
	/** The message to be shown on the screen */
	private String message;
	/** The pad to access on this screen */
	private PadAccess pad;
	/** The game this screen is attached to */
	private TouchQuest game;
	/** The number of frames until the purchase is started */
	private int countDown = -1;
	/** True if the purchase was a success */
	private boolean success;
	
	/** True if the mouse is over the button */
	private boolean over;
	
	/** The status of the screen */
	private String status;
	
	/**
	 * Create the screen
	 * 
	 * @param game The game this screen is attached to
	 */
	public UScreen(TouchQuest game) {
		// The game is fixed when the screen is built, because update ignores the one it is given.
		this.game = game;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#enter()
	 */
	public void enter() {
		over = false;
		success = false;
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
	public void update(Game game) {
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#draw(org.newdawn.touchapi.GameContext)
	 */
	public void draw(GameContext context) {
		// Zones are rebuilt every frame, because which buttons exist depends on the current
		// status.
		pad.clear();
		// The purchase runs a few frames after the tap, so the connecting status can be drawn
		// first. A count of 3 calls purchase on the third draw and then sets -1 so it runs only
		// once.
		if (countDown > 0) {
			countDown--;
			if (countDown == 0) {
				countDown = -1;
				game.purchase();
			}
		}
		
		this.context = context;
		
		// The upgrade text is loaded once, on the first draw, and then kept.
		if (message == null) {
			message = context.getResourceContents("upgrade.txt");
		}
		
		String text = "Upgrade";
		context.drawString(text, (480 - Images.BIG_FONT.getWidth(text)) / 2, 30, Images.BIG_FONT, 0xFFFFFF);
		
		if (status != null) {
			centerLine(context, status, 200, Images.FONT, 0xFFFFFF);
		} else {
			if (!Util.fullVersion(context)) {
				// Up to 15 lines of at most 40 characters are drawn, 15 pixels apart from y 50.
				for (int i=0;i<15;i++) {
					text = Util.split(message, i, 40);
					context.drawString(text, (480 - Images.FONT.getWidth(text)) / 2, 50 + (i*15), Images.FONT, 0xFFFFFF);
				}
				
				context.drawImage(Images.BUTTON, 100, 230);
				
				text = "UPGRADE";
				centerLine(context, text, 258, Images.BIG_FONT, over ? 0xFFFFFF : 0xCCCCCC);
				pad.addZone(100,230,280,40);
			} else {
				text = "Thank you for upgrading!";
				centerLine(context, text, 200, Images.FONT, 0xFFFFFF);
				
				button = "OK";
			}

		}
		
		context.fillRect(190,288,88,30,0x666666);
		context.fillRect(194,292,80,22,0x999999);
		context.drawString(button, ((88-Images.FONT.getWidth(button))/2)+190, 308, Images.FONT, 0xFFFFFF);
		// The bottom button zone is added last, after any upgrade zone.
		pad.addZone(190,288,88,30);
		pad.draw(context);
	}
	
	/**
	 * Draw a line of text centered on the screen
	 * 
	 * @param context The context in which to draw the text
	 * @param text The text to draw
	 * @param y The line to draw it on
	 * @param font The font to use
	 * @param colour The colour to draw the text with
	 */
	private void centerLine(GameContext context, String text, int y, Font font, int colour) {
		context.drawString(text, (480 - font.getWidth(text)) / 2, y, font, colour);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseReleased(int, int)
	 */
	public void mouseReleased(int x, int y) {
		over = false;
		// Any release while a status shows only clears it and goes back to the offer.
		if (status != null) {
			status = null;
			button = "Back";
			return;
		} else if (status == null) {
			if (!Util.fullVersion(context)) {
				// The band from 180 to 280 covers the upgrade button drawn at y 230 to 270. The
				// context comes from the last draw, so this relies on draw having run.
				if ((y > 180) && (y < 280)) {
					status = "Trying to connect...";
					Sounds.playSound(Sounds.BUTTON);
					countDown = 3;
					return;
				}
			}
		}
		
		// When the purchase has succeeded, complete is called again as the screen is left.
		if (y > 280) {
			if (success) {
				game.complete();
			}
			
			Sounds.playSound(Sounds.BUTTON);
			back();
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseDragged(int, int, int, int)
	 */
	public void mouseDragged(int oldx, int oldy, int newx, int newy) {
		// Drags and presses light up the upgrade label using the same band as the release test.
		if ((newy > 180) && (newy < 280)) {
			over = true;
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseDown(int, int)
	 */
	public void mouseDown(int x, int y) {
		if ((y > 180) && (y < 280)) {
			over = true;
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#back()
	 */
	public boolean back() {
		game.changeScreen(TouchQuest.TITLE_SCREEN);
		return false;
	}

	/**
	 * @see org.newdawn.touchapi.PurchaseListener#purchaseRequestSubmitted(java.lang.String)
	 */
	public void purchaseRequestSubmitted(String context) {
		status = "Purchasing...";
		button = "Back";
	}

	/**
	 * @see org.newdawn.touchapi.PurchaseListener#purchaseRequestFailed(java.lang.String)
	 */
	public void purchaseRequestFailed(String context) {
		status = "Failed to Connect or Submit";
		button = " OK ";
	}

	/**
	 * @see org.newdawn.touchapi.PurchaseListener#purchaseFailed(java.lang.String, boolean)
	 */
	public void purchaseFailed(String context, boolean revert) {
		// Only a reverted failure cancels in the game; any other failure is reported as done.
		if (revert) {
			game.cancel();
			status = "Failed to Purchase";
			button = " OK ";
		} else {
			status = "Done";
			button = " OK ";
		}
	}

	/**
	 * @see org.newdawn.touchapi.PurchaseListener#purchaseComplete(java.lang.String)
	 */
	public void purchaseComplete(String context) {
		success = true;
		game.complete();
		status = "Purcahse Complete! Thanks!";
		button = " OK ";
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#controlPressed(int)
	 */
	public void controlPressed(int control) {
		if (pad.controlPressed(control)) {
			return;
		}
		
		if (GameConstants.isCursor(control)) {
			pad.activate(false);
		}
	}

}
