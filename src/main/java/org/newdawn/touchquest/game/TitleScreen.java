/*
 * Draws the title menu and turns taps, drags and controller presses into screen changes. The menu
 * is split into horizontal bands: new game, load game, login or logout, and an optional upgrade or
 * support button. There are also two corner icons: global options, and a help overlay that is
 * shown only on Android. mouseDown and mouseDragged set the shared over index, draw uses it to
 * highlight a label, and mouseReleased clears it and acts on the band. update must supply the game
 * before anything but the background draws. draw stores the context that setup and mouseReleased
 * later read.
 */
package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.GameContextConstants;
import org.newdawn.touchquest.game.pad.PadAccess;
import org.newdawn.touchquest.util.Util;

/**
 * The title screen for the game
 * 
 */
public class TitleScreen implements Screen {
	/** The context in which the title screen is displayed */
	private GameContext context;
	/** The pad for zone selection */
	private PadAccess pad;
	/** The parent game to work from */
	private TouchQuest game;
	/** The onscreen selected button */
	private int over = -1;
	/** The state of the moga help screen */
	private int moga = 0;
	/** The state of the ouya help screen */
	private int ouya = 0;
	
	/**
	 * Create a new title screen
	 */
	public TitleScreen() {
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#setup()
	 */
	public void setup() {
		// Zones follow the drawn bands; the upgrade zone is added only when the upgrade label is
		// drawn, and the last two zones cover the corner icons.
		pad = new PadAccess(this);
		pad.addZone(100,124,280,40);
		pad.addZone(100,168,280,40);
		pad.addZone(100,213,280,40);
		if (Util.supportsUpgrade(context) && !Util.fullVersion(context)) {
			pad.addZone(100,277,280,40);
		}
		
		pad.addZone(0,270,64,64);
		pad.addZone(430,270,64,64);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#update(org.newdawn.touchapi.Game)
	 */
	public void update(Game game) {
		this.game = (TouchQuest) game;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#draw(org.newdawn.touchapi.GameContext)
	 */
	public void draw(GameContext context) {
		this.context = context;
		
		context.drawImage(Images.TITLE, 0,0);
		
		// Until update has supplied the game, only the title image is shown.
		if (game == null) {
			return;
		}
		
		String text = "LOGIN";
		if (game.isLoggedIn()) {
			text = "LOGOUT";
		}
		
		// Labels are centred on a 480 pixel width, so text 100 pixels wide starts at x 190.
		context.drawString(text, (480 - Images.BIG_FONT.getWidth(text)) / 2, 239, 
					 	   Images.BIG_FONT, over == 1 ? 0xFFFFFF : 0xAAAAAA);
		
		text = "LOAD GAME";
		context.drawString(text, (480 - Images.BIG_FONT.getWidth(text)) / 2, 194, 
				 	   Images.BIG_FONT, over == 2 ? 0xFFFFFF : 0xAAAAAA);
		text = "NEW GAME";

		context.drawString(text, (480 - Images.BIG_FONT.getWidth(text)) / 2, 150, 
				 	   Images.BIG_FONT, over == 3 ? 0xFFFFFF : 0xAAAAAA);
		
		if (Util.supportsUpgrade(context) && !Util.fullVersion(context)) {
			text = "UPGRADE";
			// Platform values 2 and 3 show UPGRADE and others SUPPORT, matching the U_SCREEN or
			// B_SCREEN choice made in mouseReleased.
			if ((game.getPlatform() != 2) && (game.getPlatform() != 3)) {
				text = "SUPPORT";
			}
			
			context.drawString(text, (480 - Images.BIG_FONT.getWidth(text)) / 2, 303, 
						   Images.BIG_FONT, over == 4 ? 0xFFFFFF : 0xAAAAAA);
		} else {
			context.fillRect(0, 255, 480, 85, 0);
			
			if (Util.fullVersion(context)) {
				text = "Full Version";
				
				context.drawString(text, (480 - Images.FONT.getWidth(text)) / 2, 315, 
								   Images.FONT, 0xFFFFFF);
			} 
			
			if (!Util.supportsUpgrade(context)) {
				text = "Upgrade Not Available";
				
				context.drawString(text, (480 - Images.FONT.getWidth(text)) / 2, 315, 
								   Images.FONT, 0xFFFFFF);
			}
		}
		
		if (context.modded()) {
			text = "Modded - Save Local Only";
			
			context.drawString(text, (480 - Images.FONT.getWidth(text)) / 2, 110, 
							   Images.FONT, 0xFFFFFF);
		}
		
		Images.ICONS.draw(context, 5, 270, 21);
		if (game.getPlatform() == GameContextConstants.ANDROID) {
			Images.ICONS.draw(context, 430, 270, 23);
		}
		
		String version = "V"+Util.getVersion(context);
		context.drawString(version, 475 - Images.FONT.getWidth(version), 18, Images.FONT, 0xCCCCCC);
		
		if (game.isFullScreen()) {
			context.drawString("X",500,50, Images.BIG_FONT, 0xFFFFFF);
		}
		
		pad.draw(context);

		// Overlays are painted after the menu and pad so they cover the whole 480 by 320 screen.
		if (moga == 1) {
			context.fillRect(0,0,480,320,0xAA000000);
			context.drawImage(Images.MOGA1,0,0);
		}
		
		if (moga == 2) {
			context.fillRect(0,0,480,320,0xAA000000);
			context.drawImage(Images.MOGA2,0,0);
		}
		
		if (ouya == 1) {
			context.fillRect(0,0,480,320,0xAA000000);
			context.drawImage(Images.OUYA1,0,0);
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseReleased(int, int)
	 */
	public void mouseReleased(int x, int y) {
		over = -1;
		if (game == null) {
			return;
		}
		// An open overlay swallows the release; the moga help steps 1 to 2 to 0 over two releases,
		// the ouya help closes after one.
		if (ouya == 1) {
			ouya = 0;
			return;
		}
		if (moga == 1) {
			moga = 2;
			return;
		} 
		if (moga == 2) {
			moga = 0;
			return;
		}
		
		// This hit area surrounds the X drawn at (500,50); after back() the checks below still
		// run, but none match a y under 50.
		if ((context != null) && (x > 500) && (y < 50)) {
			back();
		}
		
		// Corner checks come before the band checks because the bands below y 250 span every x.
		if ((x < 60) && (y > 260)) {
			if (game != null) {
				Sounds.playSound(Sounds.BUTTON);
				game.changeScreen(TouchQuest.GLOBAL_OPTIONS_SCREEN);
			}
			
			return;
		} 
			
		if ((x > 430) && (y > 260)) {
			if (game != null) {
				if (game.getPlatform() == GameContextConstants.ANDROID) {
					Sounds.playSound(Sounds.BUTTON);
					// The ouya overlay is chosen only when this literal equals "ouya"; otherwise
					// the two-page moga help opens.
					if ("@PROJECT_VARIANT@".equals("ouya")) {
						ouya = 1;
					} else {
						moga = 1;
					}
				}
			}
			
			return;
		} 
		
		// Bands mirror mouseDown: above 250 upgrade, 201 to 250 login, 161 to 200 load, 111 to 160
		// new game; y 110 or less does nothing. For example, y 180 opens a CharacterScreen.
		if (y > 250) {
			if (Util.supportsUpgrade(null) && !Util.fullVersion(null)) {
				if (game != null) {
					Sounds.playSound(Sounds.BUTTON);
					if ((game.getPlatform() != 3) && (game.getPlatform() != 2)) {
						game.changeScreen(TouchQuest.B_SCREEN);
					} else {
						game.changeScreen(TouchQuest.U_SCREEN);
					}
				}
			}
		} else if (y > 200) {
			Sounds.playSound(Sounds.BUTTON);
			if (game.isLoggedIn()) {
				game.logOut();
			} else {
				// In modded mode a logged-out login tap does nothing, in line with the "Save Local
				// Only" notice.
				if (!context.modded()) {
					game.changeScreen(TouchQuest.ACCOUNT_SCREEN);
				}
			}
		} else if (y > 160) {
			Sounds.playSound(Sounds.BUTTON);
			game.changeScreen(new CharacterScreen());
		} else if (y > 110) {
			Sounds.playSound(Sounds.BUTTON);
			game.changeScreen(new NewGameScreen());
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#enter()
	 */
	public void enter() {
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseDragged(int, int, int, int)
	 */
	public void mouseDragged(int oldx, int oldy, int newx, int newy) {
		// Re-running the hit test at the new point makes the highlight follow the finger.
		mouseDown(newx, newy);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#back()
	 */
	public boolean back() {
		// Only on DESKTOP does back leave full screen and then exit; it always returns false.
		if ((game != null) && (game.getPlatform() == GameContextConstants.DESKTOP)) {
			if (game.isFullScreen()) {
				game.setFullScreen(false);
			}
			game.exit();
		}
		return false;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseDown(int, int)
	 */
	public void mouseDown(int x, int y) {
		// Only 60 < x < 430 highlights; indexes 4, 1, 2, 3 match the colour tests in draw.
		over = -1;
		
		if ((x > 60) && (x < 430)) {
			if (y > 250) {
				over = 4;
			} else if (y > 200) {
				over = 1;
			} else if (y > 160) {
				over = 2;
			} else if (y > 110) {
				over = 3;
			}
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#controlPressed(int)
	 */
	public void controlPressed(int control) {
		// Overlays consume presses as in mouseReleased; only then does the pad get the control,
		// and an unused cursor control calls pad.activate(false).
		if (ouya == 1) {
			ouya = 0;
			return;
		}
		if (moga == 1) {
			moga = 2;
			return;
		} 
		if (moga == 2) {
			moga = 0;
			return;
		}
		
		if (pad.controlPressed(control)) {
			return;
		}
		
		if (GameConstants.isCursor(control)) {
			pad.activate(false);
		}
	}
	
}
