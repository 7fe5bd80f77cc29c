/*
 * Support screen. Until the game is the full version it shows text from the support.txt resource
 * and two buttons, one opening a web page and one activating with stored credentials; once full it
 * shows a thank-you line. mouseDown and mouseDragged set highlight flags, and mouseReleased acts
 * on the y band of the release. Purchase callbacks only relabel the bottom button. draw also runs
 * a frame countdown that calls game.purchase, and it stores the context that mouseReleased and
 * activate use, so a draw must come first.
 */
package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Font;
import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.PurchaseListener;
import org.newdawn.touchquest.util.Util;

public class BScreen implements Screen, PurchaseListener {
	/**
	 * Replaced on every draw; activate and mouseReleased read it and so need a draw to have
	 * happened.
	 */
	private GameContext context;
	private String message;
	/**
	 * Highlight flags for the BUY and ENTER CODE buttons; enter and mouseReleased clear them.
	 */
	private boolean over1;
	private boolean over2;
	private String button = "BACK";
	/**
	 * Frames left before a purchase; -1 means idle.
	 */
	private int countDown = -1;
	private TouchQuest game;
	
	public BScreen(TouchQuest game) {
		this.game = game;
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#enter()
	 */
	public void enter() {
		over1 = false;
		over2 = false;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#setup()
	 */
	public void setup() {
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#update(org.newdawn.touchapi.Game)
	 */
	public void update(Game g) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#draw(org.newdawn.touchapi.GameContext)
	 */
	public void draw(GameContext context) {
		// With countDown at 3, the third draw calls purchase. The reset to -1 stops it firing
		// again.
		if (countDown > 0) {
			countDown--;
			if (countDown == 0) {
				countDown = -1;
				game.purchase();
			}
		}
		
		this.context = context;
		// Loaded on the first draw only, then cached.
		if (message == null) {
			message = context.getResourceContents("support.txt");
		}
		if (!Util.fullVersion(context)) {
			// Wraps the text into 15 lines of up to 40 characters, each centred and 15 pixels
			// below the last, from y 15.
			for (int i=0;i<15;i++) {
				String line = Util.split(message, i, 40);
				context.drawString(line, (480 - Images.FONT.getWidth(line))/2, (i * 15)+15, Images.FONT, 0xFFFFFF);
			}
			context.drawImage(Images.BUTTON,100,180);
			centerLine(context, "BUY", 208, Images.BIG_FONT, over1 ? 0xFFFFFF : 0xCCCCCC);
			context.drawImage(Images.BUTTON,100,230);
			centerLine(context, "ENTER CODE", 258, Images.BIG_FONT, over2 ? 0xFFFFFF : 0xCCCCCC);
		} else {
			centerLine(context, "Thank you for upgrading!", 200, Images.FONT, 0xFFFFFF);
			button = "OK";
		}
		
		context.fillRect(190,288,88,30,0x666666);
		context.fillRect(194,292,80,22,0x999999);
		// Centres the current label in the 88-pixel box that starts at x 190.
		context.drawString(button,(88 - Images.FONT.getWidth(button))/2+190,308,Images.FONT,0xFFFFFF);
	}
	
	private void centerLine(GameContext context, String line, int y, Font font, int col) {
		context.drawString(line, (480 - font.getWidth(line))/2, y, font, col);
	}
	
	private void activate() {
		String username = context.load("username");
		String password = context.load("password");
		// Missing stored values fall back to "0", so activate always passes non-null strings; the
		// password goes through encrypt first.
		if (username == null) { username = "0"; }
		if (password == null) { password = "0"; }
		password = TouchQuest.encrypt(password);
		context.activate(username, password);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseReleased(int, int)
	 */
	public void mouseReleased(int x, int y) {
		over1 = false;
		over2 = false;

		if (!Util.fullVersion(context)) {
			// The bands are open at both ends, so a release at exactly y 230 or 280 hits neither
			// button.
			if ((y > 180) && (y < 230)) {
				context.show("http://www.shop.example/?page=donate");
				return;
			}
			if ((y > 230) && (y < 280)) {
				// When not logged in, a dialog offers activating on this machine (index 0) or
				// going to the account screen; the return leaves activation to that choice.
				if (!game.isLoggedIn()) {
					Dialog dialog = new Dialog("Login first?","You are not logged in / / If you activate now your activation will only apply on this machine",new String[] {"Activate","Login"},167,new DialogListener() {
						public void optionSelected(Dialog d, String action, int index) {
							if (index == 0) {
								activate();
							} else {
								game.changeScreen(TouchQuest.ACCOUNT_SCREEN);
							}
						}
					});
					game.showDialog(dialog);
					return;
				}
				activate();
			}
		}
		
		// Checked in both versions; once full, only this band does anything.
		if (y > 280) {
			back();
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseDragged(int, int, int, int)
	 */
	public void mouseDragged(int x1, int y1, int x2, int y2) {
		// Drags only set flags; they stay set until release, even after the pointer leaves the
		// band.
		if ((y2 > 180) && (y2 < 230)) {
			over1 = true;
		}
		if ((y2 > 230) && (y2 < 280)) {
			over2 = true;
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseDown(int, int)
	 */
	public void mouseDown(int x1, int y1) {
		if ((y1 > 180) && (y1 < 230)) {
			over1 = true;
		}
		if ((y1 > 230) && (y1 < 280)) {
			over2 = true;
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
	 * @see org.newdawn.touchquest.game.Screen#controlPressed(int)
	 */
	public void controlPressed(int control) {
	}
	
	/**
	 * @see org.newdawn.touchapi.PurchaseListener#purchaseRequestSubmitted(java.lang.String)
	 */
	public void purchaseRequestSubmitted(String purchaseId) {
		// Each purchase callback changes only the button label; draw shows it in the bottom box.
		button = "Back";
	}
	
	/**
	 * @see org.newdawn.touchapi.PurchaseListener#purchaseRequestFailed(java.lang.String)
	 */
	public void purchaseRequestFailed(String purchaseId) {
		button = " OK ";
	}
	
	/**
	 * @see org.newdawn.touchapi.PurchaseListener#purchaseFailed(java.lang.String, boolean)
	 */
	public void purchaseFailed(String purchaseId, boolean userCancelled) {
		if (userCancelled) {
			button = " OK ";
		} else {
			button = " OK ";
		}
	}
	
	/**
	 * @see org.newdawn.touchapi.PurchaseListener#purchaseComplete(java.lang.String)
	 */
	public void purchaseComplete(String purchaseId) {
		button = " OK ";
	}
}
