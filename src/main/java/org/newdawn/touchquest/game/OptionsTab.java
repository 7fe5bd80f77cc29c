package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.game.pad.PadAccess;

/**
 * A option setting screen for the game
 * 
 */
public class OptionsTab implements Tab {
	/** The game we're running under */
	private TouchQuest game;
	
	/** The tabs pad */
	private PadAccess tabPad;
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#setGame(org.newdawn.touchquest.game.TouchQuest)
	 */
	public void setGame(TouchQuest game) {
		// Kept so draw() can read the option values and mouseUp() can change them; both
		// dereference it without a null check.
		this.game = game;
	}
	
	/**
	 * Messages are not shown on this tab
	 * 
	 * @param message The message to ignore
	 */
	public void addMessage(String message) {
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#displayMessage(java.lang.String)
	 */
	public void displayMessage(String message) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#getIcon()
	 */
	public int getIcon() {
		return 5;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#setup(org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void setup(Model model, GameContext context) {
		// The pad is created here rather than in a constructor, so draw() or controlPressed()
		// before setup() would fail on a null tabPad.
		tabPad = new PadAccess(this);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#show(org.newdawn.touchquest.data.Model)
	 */
	public void show(Model model) {
		
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#logic(org.newdawn.touchquest.data.Model)
	 */
	public void logic(Model model) {
		
	}
	
	/**
	 * Draw a toggle button
	 * 
	 * @param context The context in which we're rendering
	 * @param x The x position to render the toggle button
	 * @param y The y position to rendering the toggle button
	 * @param on True if the toggle is on
	 */
	private void drawToggle(GameContext context, int x, int y, boolean on) {
		// The outer 80x30 grey box with a 72x22 lighter box inset by 4px on every side gives a 4px
		// border.
		context.fillRect(x, y, 80, 30, 0x666666);
		context.fillRect(x + 4, y + 4, 72, 22, 0x999999);
	
		// The zone is re-registered on every draw because draw() clears the tab pad first.
		tabPad.addZone(x, y, 80, 30);
		
		String s = on ? "ON" : "OFF";
		// The label is centred in the 80px box, so text 20px wide starts at x + 30. y + 20 places
		// it inside the 30px box.
		context.drawString(s,(80 - Images.FONT.getWidth(s)) / 2 +x,y + 20,Images.FONT,0xFFFFFF);
	}		
	
	/**
	 * Draw a switch button
	 * 
	 * @param context The context in which we're rendering
	 * @param x The x position to render the switch button
	 * @param y The y position to rendering the switch button
	 * @param on The current state of the switch button
	 */
	private void drawSwitch(GameContext context, int x, int y, int on) {
		context.fillRect(x, y, 80, 30, 0x666666);
		context.fillRect(x + 4, y + 4, 72, 22, 0x999999);

		tabPad.addZone(x, y, 80, 30);

		String txt = "OFF";
		// Only CURSORS_LEFT, CURSORS_RIGHT and CURSORS_CENTER have labels. CURSORS_OFF and any
		// other value show OFF.
		if (on == TouchQuest.CURSORS_LEFT) {
			txt = "LEFT";
		}
		if (on == TouchQuest.CURSORS_RIGHT) {
			txt = "RIGHT";
		}
		if (on == TouchQuest.CURSORS_CENTER) {
			txt = "CENTER";
		}
		
		context.drawString(txt,(80 - Images.FONT.getWidth(txt)) / 2 +x,y + 20,Images.FONT,0xFFFFFF);
	}		
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#controlPressed(org.newdawn.touchapi.GameContext, org.newdawn.touchquest.data.Model, int)
	 */
	public boolean controlPressed(GameContext context, Model model, int control) {
		boolean ret = false;
		// The tab pad gets the control first. A cursor control it did not consume activates the
		// tab pad, so cursor keys can reach these options.
		if (tabPad.controlPressed(context, model, control)) {
			ret = true;
		} else if (GameConstants.isCursor(control)) {
			tabPad.activate(false);
		}
		return ret;
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#draw(org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext, org.newdawn.touchquest.game.pad.PadAccess)
	 */
	public void draw(Model model, GameContext context, PadAccess pad) {
		// When the shared pad passed in is active, the tab pad is switched off.
		if (pad.active()) {
			tabPad.deactivate();
		}
		// Zones are rebuilt each frame. Without clearing, every draw would add another copy of
		// each zone.
		tabPad.clear();
		
		context.fillRect(0,278,400,50,0x000000);
		
		context.fillRect(26,282,188,30,0x666666);
		context.fillRect(226,282,188,30,0x666666);
		context.fillRect(30,286,180,22,0x999999);
		context.fillRect(230,286,180,22,0x999999);
		
		context.drawString("Save Game",65,302,Images.FONT,0xFFFFFF);
		context.drawString("Quit Session",258,302,Images.FONT,0xFFFFFF);
		
		context.drawString("DPAD",30,50,Images.FONT,0xFFFFFF);
		context.drawString("Log",230,50,Images.FONT,0xFFFFFF);
		context.drawString("Music",30,90,Images.FONT,0xFFFFFF);
		context.drawString("Sound",230,90,Images.FONT,0xFFFFFF);
		context.drawString("Stop On",30,126,Images.FONT,0xFFFFFF);
		context.drawString("Hit",30,141,Images.FONT,0xFFFFFF);
		context.drawString("MoveLock",230,126,Images.FONT,0xFFFFFF);
		context.drawString("Support",230,141,Images.FONT,0xFFFFFF);
		context.drawString("Destroy",30,166,Images.FONT,0xFFFFFF);
		context.drawString("JunkLoot",30,181,Images.FONT,0xFFFFFF);
		// The battery label and its toggle below test the same condition, so both appear
		// together or neither does.
		if (context.supportsBattery()) {
			context.drawString("Battery",230,166,Images.FONT,0xFFFFFF);
			context.drawString("Meter",230,181,Images.FONT,0xFFFFFF);
		}
		context.drawString("IJKL",30,206,Images.FONT,0xFFFFFF);
		context.drawString("Keys",30,219,Images.FONT,0xFFFFFF);

		// The Vibrate label is hidden when the variant string equals "ouya". The toggle below
		// uses the same test.
		if (!"@PROJECT_VARIANT@".equals("ouya")) {
			context.drawString("Vibrate",230,210,Images.FONT,0xFFFFFF);
		}

		context.drawString("Monster",30,246,Images.FONT,0xFFFFFF);
		context.drawString("Info",30,259,Images.FONT,0xFFFFFF);
		context.drawString("Target",230,246,Images.FONT,0xFFFFFF);
		context.drawString("Button",230,259,Images.FONT,0xFFFFFF);

		// Each control's position here must match the checkToggle() coordinates in mouseUp(), or
		// taps will hit the wrong setting.
		drawSwitch(context, 130, 30, game.isCursorsOn());
		drawToggle(context, 330, 30, game.isLogOn());
		drawToggle(context, 130, 70, game.isMusicOn());
		drawToggle(context, 330, 70, game.isSoundOn());
		drawToggle(context, 130, 116, game.isStopOnHit());
		drawToggle(context, 330, 116, game.isMoveLockSupported());
		drawToggle(context, 130, 156, game.ignoreJunkItems());
		if (context.supportsBattery()) {
			drawToggle(context, 330, 156, game.isShowingBattery());
		}
		drawToggle(context, 130, 196, game.useIJKL());
		if (!"@PROJECT_VARIANT@".equals("ouya")) {
			drawToggle(context, 330, 196, game.useVibrate());
		}
		drawToggle(context, 130, 236, game.isMonsterInfoEnabled());
		drawToggle(context, 330, 236, game.isOnScreenTargetEnabled());
		
		// These zones match the outer Save Game and Quit Session rectangles drawn at the top of
		// this method.
		tabPad.addZone(26,282,188,30);
		tabPad.addZone(226,282,188,30);
		
		tabPad.draw(context);
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseDown(org.newdawn.touchapi.GameContext, org.newdawn.touchquest.data.Model, int, int)
	 */
	public void mouseDown(GameContext context, Model model, int x, int y) {
		
	}

	/**
	 * Draw a string centered horizontally
	 * 
	 * @param context The context in which we are rendering
	 * @param str The string to be rendered
	 * @param y The y position to render the line
	 */
	private void drawCenter(GameContext context, String str, int y) {
		context.drawString(str,(440 - Images.FONT.getWidth(str)) / 2,y,Images.FONT,0xFFFFFF);
	}
	
	/**
	 * Checks if the given coordinate is over a toggle button
	 * 
	 * @param tx The x position of the toggle button
	 * @param ty The y position of the toggle button
	 * @param x The x coordinate to chek
	 * @param y The y coordinate to check
	 * @return True if the coordinates are over the toggle
	 */
	private boolean checkToggle(int tx, int ty, int x, int y) {
		// The bounds are strict, so edge pixels don't count. The toggle at (130, 30) accepts x
		// 131..209 and y 31..59.
		return (x > tx) && (x < tx+80) && (y > ty) && (y < ty+30);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseUp(org.newdawn.touchapi.GameContext, org.newdawn.touchquest.data.Model, int, int)
	 */
	public void mouseUp(GameContext context, final Model model, int x, int y) {
		// Anything below y 286 is the button bar, split at x 220: left saves the game, right asks
		// to quit. The 4px top border (282..286) is ignored.
		if (y > 286) {
			if (x < 220) {
				game.saveGame(model.getMapIndex(), "Game Saved", 0xFFFFFF, true, true);
				Dialog dialog = new Dialog("Save","Player progress saved. / / Thanks for playing!","OK", 167);
				game.showDialog(dialog);
			} else {
				game.showQuitDialog();
			}
		}
		
		// cycle the pad mode: off -> right -> left -> center -> off
		if (checkToggle(130, 30, x, y)) {
			// Cycles OFF -> RIGHT -> LEFT -> CENTER -> OFF. Any unexpected value resets to OFF.
			if (game.isCursorsOn() == TouchQuest.CURSORS_OFF) {
				game.setCursorsOn(TouchQuest.CURSORS_RIGHT);
			} else if (game.isCursorsOn() == TouchQuest.CURSORS_RIGHT) {
				game.setCursorsOn(TouchQuest.CURSORS_LEFT);
			} else if (game.isCursorsOn() == TouchQuest.CURSORS_LEFT) {
				game.setCursorsOn(TouchQuest.CURSORS_CENTER);
			} else {
				game.setCursorsOn(TouchQuest.CURSORS_OFF);
			}
		}
		if (checkToggle(130, 70, x, y)) {
			game.setMusicOn(!game.isMusicOn());
		}
		if (checkToggle(330, 70, x, y)) {
			game.setSoundOn(!game.isSoundOn());
		}
		if (checkToggle(330, 30, x, y)) {
			game.setLogOn(!game.isLogOn());
		}
		if (checkToggle(130, 116, x, y)) {
			game.setStopOnHit(!game.isStopOnHit());
		}
		if (checkToggle(330, 116, x, y)) {
			game.setMoveLockSupported(!game.isMoveLockSupported());
		}
		if (checkToggle(130, 156, x, y)) {
			game.setIgnoreJunkItems(!game.ignoreJunkItems());
		}
		if (checkToggle(330, 156, x, y)) {
			game.setShowBattery(!game.isShowingBattery());
		}
		if (checkToggle(130, 196, x, y)) {
			game.setIJKL(!game.useIJKL());
		}
		if (checkToggle(330, 196, x, y)) {
			game.setVibrate(!game.useVibrate());
		}
		if (checkToggle(130, 236, x, y)) {
			game.setMonsterInfoEnabled(!game.isMonsterInfoEnabled());
		}
		if (checkToggle(330, 236, x, y)) {
			game.setOnScreenTargetEnabled(!game.isOnScreenTargetEnabled());
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseDragged(org.newdawn.touchapi.GameContext, int, int, int, int)
	 */
	public void mouseDragged(GameContext context, int x1, int y1, int x2, int y2) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#supportsBigScreen()
	 */
	public boolean supportsBigScreen() {
		return false;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#back()
	 */
	public boolean back() {
		return false;
	}
}
