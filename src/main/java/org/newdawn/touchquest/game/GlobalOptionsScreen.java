package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.GameContextConstants;
import org.newdawn.touchquest.game.pad.PadAccess;

/**
 * A screen to treat global options
 */
public class GlobalOptionsScreen implements Screen {
	/** The game in operation */
	private TouchQuest game;

	/** The pad handling user interaction */
	private PadAccess pad;
	
	/** The zone mouse over */
	private int over = -1;
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#setup()
	 */
	@Override
	public void setup() {
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#update(org.newdawn.touchapi.Game)
	 */
	@Override
	public void update(Game game) {
		this.game = (TouchQuest) game;
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#draw(org.newdawn.touchapi.GameContext)
	 */
	@Override
	public void draw(GameContext g) {
		if (pad == null) {
			pad = new PadAccess(this);
			
			// The first toggle zone is there where its toggle is drawn: Big Screen on DESKTOP,
			// Tablet Mode on ANDROID unless the build placeholder token is set to "ouya".
			if ((g.getPlatform() == GameContextConstants.DESKTOP) || ((g.getPlatform() == GameContextConstants.ANDROID) && !"@PROJECT_VARIANT@".equals("ouya"))) {
				pad.addZone(300,100,80,30);
			}
			
			pad.addZone(300,140,80,30);	
			pad.addZone(300,180,80,30);
			
			// The zone list matches the toggles drawn: DESKTOP adds full screen at y=220, and
			// Back is always last.
			if (g.getPlatform() == GameContextConstants.DESKTOP) {
				pad.addZone(300,220,80,30);
			}
			pad.addZone(205,288,88,30);
		}
		
		if (game != null) {
			g.drawString("OPTIONS",158,32,Images.BIG_FONT,0xFFFFFF);
			
			// Row y=100 is Big Screen on DESKTOP and Tablet Mode on ANDROID; the toggle and
			// label are only drawn on those platforms.
			if (g.getPlatform() == GameContextConstants.DESKTOP) {
				g.drawString("Big Screen",100,120, Images.FONT,0xFFFFFF);
				g.drawString("Full Screen",100,240, Images.FONT,0xFFFFFF);
			}
			if ((g.getPlatform() == GameContextConstants.ANDROID) && !"@PROJECT_VARIANT@".equals("ouya")) {
				g.drawString("Tablet Mode",100,120, Images.FONT,0xFFFFFF);
			}
			g.drawString("Hard Core Mode",100,160, Images.FONT,0xFFFFFF);
			g.drawString("Perma-death",100,200, Images.FONT,0xFFFFFF);
			
			if (g.getPlatform() == GameContextConstants.DESKTOP) {
				drawToggle(g,300,100,game.isBigMode());
				drawToggle(g,300,220,game.isFullScreen());
			}
			if ((g.getPlatform() == GameContextConstants.ANDROID) && !"@PROJECT_VARIANT@".equals("ouya")) {
				drawToggle(g,300,100,game.isTabletMode());
			}
			drawToggle(g,300,140,game.isHardcore());
			drawToggle(g,300,180,game.isPermadeath());

			g.fillRect(205,288,88,30,0x666666); 
			g.fillRect(209,292,80,22,0x999999);
			g.drawString("Back",225,308,Images.FONT,0xFFFFFF);
			
			// draw the pad
			pad.draw(g);
		}
		
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseReleased(int, int)
	 */
	@Override
	public void mouseReleased(int x, int y) {
		if (game != null) {
			// Back is tested first and returns, so a tap there never reaches a toggle.
			if ((x<300) & (x>200) & (y>290)) {
				Sounds.playSound(Sounds.BUTTON);
				back();
				return;
			}
	
			if (game.getPlatform() == GameContextConstants.DESKTOP) {
				if (checkToggle(300,100,x,y)) {
					game.setBigMode(!game.isBigMode());
				}
				if (checkToggle(300,220,x,y)) {
					game.setFullScreen(!game.isFullScreen());
				}
			}
			// As in draw, the tablet row is only there when the ouya token is not set.
			if ((game.getPlatform() == GameContextConstants.ANDROID) && !"@PROJECT_VARIANT@".equals("ouya")) {
				if (checkToggle(300,100,x,y)) {
					game.setTabletMode(!game.isTabletMode());
				}
			}
			if (checkToggle(300,140,x,y)) {
				game.setHardcore(!game.isHardcore());
			}
			if (checkToggle(300,180,x,y)) {
				// Turning perma-death on goes through a confirmation dialog, but turning it off
				// happens at once.
				if (!game.isPermadeath()) {
					game.showPermaDeathDialog();
				} else {
					game.setPermadeath(false);
				}
			}
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#controlPressed(int)
	 */
	@Override
	public void controlPressed(int control) {
		if (!pad.controlPressed(control)) {
			if (GameConstants.isCursor(control)) {
				pad.activate(false);
			}
		}
	}

	/**
	 * Check if a mouse click was over a toggle
	 * 
	 * @param x The x coordinate of the toggle
	 * @param y The y coordinate of the toggle
	 * @param mx The x coordinate of the mouse press
	 * @param my The y coordinate of the mouse press
	 * @return True if the mouse click was over this toggle
	 */
	private boolean checkToggle(int x, int y, int mx, int my) {
		// Bounds are exclusive, so the toggle's edge pixels don't count as hits.
		if ((mx > x) && (mx < x+80) && (my > y) && (my < y+30)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Draw a toggle
	 * 
	 * @param g The graphic context on which to draw the toggle
	 * @param x The x coordinate on which to draw the toggle
	 * @param y The y coordinate on which to draw the toggle
	 * @param on True if the toggle is set to on
	 */
	private void drawToggle(GameContext g, int x, int y, boolean on) {
		g.fillRect(x,y,80,30,0x666666);
		g.fillRect(x+4,y+4,72,22,0x999999);
		String s = "ON";
		if (!on) {
			s = "OFF";
		}
		g.drawString(s,(80 - Images.FONT.getWidth(s)) / 2 + x,y+20, Images.FONT, 0xFFFFFF);	
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseDragged(int, int, int, int)
	 */
	@Override
	public void mouseDragged(int oldx, int oldy, int newx, int newy) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#enter()
	 */
	@Override
	public void enter() {
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#back()
	 */
	@Override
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
	@Override
	public void mouseDown(int x, int y) {
	}

}
