package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Image;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.game.pad.PadAccess;
import org.newdawn.touchquest.util.Util;

/**
 * The screen used to select options for new game
 * 
 */
public class NewGameScreen implements Screen {
	/** The screen game core */
	private TouchQuest game;
	/** The stage reached in starting the new game */
	private int start;
	/** The class of new character */
	private int newType;
	/** The saved games we've located */
	private SaveGame[] games = new SaveGame[10];
	/** The currently selected save */
	private int selected = -1;
	/** The pad access used to read the primary input */
	private PadAccess pad;
	
	/**
	 * @see Screen#enter()
	 */
	public void enter() {
		start = 0;
	}
	
	/**
	 * @see Screen#setup()
	 */
	public void setup() {
		for (int i=0;i<10;i++) {
			games[i] = new SaveGame();
		}
		pad = new PadAccess(this);
		pad.addZone(41, 42, 408, 76); // Warrior
		pad.addZone(41, 122, 408, 76); // Archer
		pad.addZone(41, 208, 408, 76); // Wizard
		pad.addZone(205,288,88,30); // Back
	}
	
	/**
	 * Load the game that are currently available on the platform
	 */
	private void loadGames() {
		for (int i=0;i<10;i++) {
			String saved = game.load("game"+i);
			
			// A null or empty string marks an unused slot.
			if ((saved != null) && (saved.length() > 0)) {
				this.games[i] = SaveGame.decode(saved);
			} else if (selected == -1) {
				// Only the first free slot is kept, since later ones fail the -1 check.
				selected = i; // no game just use the first free slot
			}
		}
		
		// With all ten slots used, the player is told and sent back to the title screen.
		if (selected == -1) {
			Dialog dialog = new Dialog("No Space","There are no free save game slots!","OK", 167);
			game.showDialog(dialog);
			
			back();
		}
	}
	
	/**
	 * @see Screen#update(Game)
	 */
	public void update(Game touchGame) {
		// The game reference is set on the first update and cleared after the new game is started,
		// so the saves are reloaded on the next visit.
		if (game == null) { 
			game = (TouchQuest) touchGame;
			loadGames();
		}
		
		// Creation runs only after draw has shown the creating message once and moved start to 2.
		if (start == 2) {
			// Set first so the game is configured only once.
			start = 3;
			
			ActorType type = ActorTypes.getByID(newType);
			if (type != null) {
				Actor player = new Actor(null, type, true);
				int startLevel = 0;
				
				System.out
						.println("Creating new save game: " + player + "," + startLevel);
				games[selected] = new SaveGame(10, player, startLevel, "aria", -1, -1, false);
				games[selected].encode();
				
				this.game.setSave("game"+selected);
				// The last argument is true for every class but the first.
				this.game.configure(10, player, startLevel, "aria", -1, -1, false, newType != 0);
				this.game.changeScreen(null);
				this.game = null;
			}
		}
	}
	
	/**
	 * Draw a class choice box at a give Y position
	 * 
	 * @param container The container rendering to
	 * @param icon the icon be to displayed
	 * @param name The name of the class
	 * @param subtitle The subtitle of the class
	 * @param y The y position in rendering coordinates
	 */
	private void drawPage(GameContext container, Image icon, String name, String subtitle, int y) {
		container.fillRect(41,y-8,408,76,0x666666);
		container.fillRect(45,y-4,400,68,0x999999);
		container.drawScaledImage(icon, 50, y-2, 64, 64);
		container.drawString(name, 130, y+13, Images.FONT, 0xFFFFFF);
		
		ActorType type = ActorTypes.getByName(name);
		Images.CHARS.drawScaled(container,370,y-2,64,64,type.getTile());
		
		for (int i=0;i<3;i++) {
			container.drawString(Util.split(subtitle, i, 24), 130, y+30+(i*14), Images.FONT, 0);
		}
	}
	
	/**
	 * @see Screen#draw(GameContext)
	 */
	public void draw(GameContext container) {
		if (start > 0) {
			container.drawString("CREATING GAME", 98, 32, Images.BIG_FONT, 0xFFFFFF);	

			// Drawing the message before advancing lets it appear for a frame before the slow
			// setup in update.
			start = 2;
		} else {
			container.drawString("CHOOSE YOUR CLASS", 42, 32, Images.BIG_FONT, 0xFFFFFF);			

			drawPage(container, Images.CHARS.getImage(160), "Warrior","A master of melee combat, expert in bladed weapons.",50);
			drawPage(container, Images.CHARS.getImage(162), "Archer","An expert in ranged weapons and light weight combat",130);
			drawPage(container, Images.CHARS.getImage(161), "Wizard","Educated in the mysterious arts of magic",210);
			
			container.fillRect(205,288,88,30,0x666666);
			container.fillRect(209,292,80,22,0x999999);
			container.drawString("Back", 225, 308, Images.FONT, 0xFFFFFF);
			pad.draw(container);
		}
	}
	
	/**
	 * @see Screen#mouseReleased(int, int)
	 */
	public void mouseReleased(int x, int y) {
		// The back button check runs first, so its area is never read as a class choice.
		if ((x < 300) & (x > 200) && (y > 290)) {
			Sounds.playSound(Sounds.BUTTON);
			back();
			return;
		}
		
		// Rows are 80 pixels tall from y 50, so y 140 gives 1, the Archer; values of 3 or more are
		// ignored.
		newType = (y-50) / 80;
		Sounds.playSound(Sounds.BUTTON);
		if (newType < 3) {
			start = 1;
		}
	}
	
	/**
	 * @see GameListener#mouseDragged(GameContext, int, int, int, int)
	 */
	public void mouseDragged(int oldx, int oldy, int newx, int newy) {
		// ignore
	}
	
	/**
	 * @see TouchListener#controlPressed(int)
	 */
	public void controlPressed(int control) {
		if (pad.controlPressed(control)) {
			return;
		}
		
		if (GameConstants.isCursor(control)) {
			pad.activate(false);
		}
	}
	
	/**
	 * @see GameListener#mouseDown(GameContext, int, int)
	 */
	public void mouseDown(int x, int y) {
		// ignore
	}
	
	/**
	 * @see Screen#back()
	 */
	public boolean back() {
		if (game != null) {
			game.changeScreen(TouchQuest.TITLE_SCREEN);
		}
		// Returns false when no game is attached, since the screen cannot change then.
		return game != null;
	}

}
