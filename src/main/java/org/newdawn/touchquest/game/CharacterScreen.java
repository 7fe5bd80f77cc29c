package org.newdawn.touchquest.game;

import org.newdawn.touchapi.Game;
import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.game.pad.PadAccess;

/**
 * A screen to handle the selection of a save game to load
 */
public class CharacterScreen implements Screen {
	/** The version of the game when loading */
	private long version;
	/** The index of the selected game */
	private int selected = -1;
	/** The availble save games */
	private SaveGame[] games = new SaveGame[10];
	/** The selected actor */
	private Actor actor;
	
	/** The level we will be starting at */
	private int startLevel; 
	/** The ID of the last overland map we'll be entering */
	private String overlandMapID;
	/** The X position on the overland map we'll be at */
	private int overlandX;
	/** The Y position on the overland map we'll be at */
	private int overlandY;
	/** True if stopping on hit */
	private boolean stopOnHit;
	/** True if stairsup is the last used stairs */
	private boolean stairsUp;
	
	/** A reference to the game (might be null) */
	private TouchQuest quest;
	
	/** The pad currently in use */
	private PadAccess pad;

	/** Indicates the loading phase */
	private int start;

	/**
	 * Index into the type list; nothing in this class reads or changes it beyond its start value.
	 */
	private int typeSelected = 0;
	
	private boolean foundGame = false;
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#setup()
	 */
	@Override
	public void setup() {
		pad = new PadAccess(this);

		// Phase 0 shows the slot grid, 1 means Continue was pressed, 2 means the loading text has
		// been drawn once, and 3 means the load has run.
		start = 0;
		// Every slot gets an empty save up front so draw and input can index all ten without null
		// checks.
		for (int i=0;i<10;i++) {
			games[i] = new SaveGame();
		}
	}
	
	/**
	 * Load the existing games
	 */
	private void loadGames() {
		for (int i=0;i<10;i++) {
			// Slots are stored under the keys "game0" to "game9"; a null result leaves the empty
			// placeholder in place.
			String saved = quest.load("game"+i);
			if (saved != null) {
				games[i] = SaveGame.decode(saved);
				foundGame = true;
			}
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#update(org.newdawn.touchapi.Game)
	 */
	@Override
	public void update(Game game) {
		// The game is only reachable through update, so saves are first read on the first update
		// after entry, not in setup.
		if (quest == null) {
			quest = (TouchQuest) game;
			loadGames();
		}
		
		// The load runs one update after draw has shown "LOADING GAME", so that text is on screen
		// before the possibly slow configure call.
		if (start == 2) {
			start = 3;
			// The cached slot is rebuilt from the fields copied at selection time, and the game is
			// then set to write back to this slot's key.
			games[selected] = new SaveGame(version, actor, startLevel, overlandMapID, overlandX, overlandY, stairsUp);
			games[selected].setStopOnHit(stopOnHit);
			quest.setSave("game"+selected);
			quest.configure(version, actor, startLevel, overlandMapID, overlandX, overlandY, stairsUp, stopOnHit);
			quest.changeScreen(null);
			// Clearing the reference makes the next update reload saves from storage, and makes
			// back() do nothing until then.
			quest = null;
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#draw(org.newdawn.touchapi.GameContext)
	 */
	@Override
	public void draw(GameContext g) {
		// Zones are rebuilt on every frame, so a button only exists on the frames where it is
		// drawn.
		pad.clear();
		
		if (start > 0) {
			g.drawString("LOADING GAME",68,32,Images.BIG_FONT,0xFFFFFF);
			// Moves phase 1 to 2 so the next update performs the load.
			start = 2;
			return;
		}
		
		g.drawString("SELECT SAVE GAME",48,32,Images.BIG_FONT,0xFFFFFF);
		if (!foundGame) {
			g.drawString("NO SAVE GAMES",90,160,Images.BIG_FONT,0xCCCCCC);
		}
		
		for (int y=0;y<2;y++) {
			for (int x=0;x<5;x++) {
				// Slots fill row by row, five to a row: x=2, y=1 gives slot 7.
				int hit = x+y*5;
				if (!games[hit].isEmpty()) {
					Actor actor = games[hit].getActor();
					// A save that isn't empty but has no actor gets a fixed placeholder portrait
					// and no pad zone.
					if (actor != null) {						
						Images.CHARS.drawScaled(g,48 + (x * 80),40+(y*80),64,64,actor.getPortrait());
						pad.addZone(48+(x*80),40+(y*80),64,64);
					} else {
						Images.CHARS.drawScaled(g,48 + (x * 80),40+(y*80),64,64,163);
					}
					// Draws the highlight frame over the portrait of the selected slot.
					if (selected == (y*5)+x) {
						Images.CHARS.drawScaled(g,48 + (x * 80),40+(y*80),64,64,164);
					}
				}
			}
		}
		
		if (selected != -1) {
			SaveGame game = games[selected];
			
			if (!game.isEmpty()) {
				Actor actor = game.getActor();
				// Only a save with an actor can be selected, as only those get a zone in the grid.
				Statistics stats = actor.getStats();
				
				Images.CHARS.drawScaled(g,16,210,64,64,actor.getPortrait());
				
				g.drawString("TIER",90,224, Images.FONT, 0xFFFFFF);
				g.drawString((game.getTier()+1)+"",180,224, Images.FONT, 0xAAAAAA);

				g.drawString("HP",90,240, Images.FONT, 0xFFFFFF);
				g.drawString((stats.getMaxHP())+"",180,240, Images.FONT, 0xAAAAAA);
				g.drawString("XP",90,256, Images.FONT, 0xFFFFFF);
				g.drawString((stats.getXP())+"",180,256, Images.FONT, 0xAAAAAA);
				g.drawString("LEVEL",90,272, Images.FONT, 0xFFFFFF);
				g.drawString((stats.getLevel())+"",180,272, Images.FONT, 0xAAAAAA);

				// The three buttons are 40 pixels apart; mouseReleased matches them by testing y
				// from the bottom up.
				g.fillRect(276,198,188,30, 0x666666);
				g.fillRect(280,202,180,22, 0x999999);
				g.drawString(" Delete Game",296,218, Images.FONT, 0xFFFFFF);
				pad.addZone(276,198,188,30);
				g.fillRect(276,238,188,30, 0x666666);
				g.fillRect(280,242,180,22, 0x999999);
				g.drawString("  Copy Game",296,258, Images.FONT, 0xFFFFFF);
				pad.addZone(276,238,188,30);
				g.fillRect(276,278,188,30, 0x666666);
				g.fillRect(280,282,180,22, 0x999999);
				g.drawString("Continue Game",296,298, Images.FONT, 0xFFFFFF);
				pad.addZone(276,278,188,30);
			}
		}
		
		if (selected == -1) {
			g.fillRect(205,288,88,30, 0x666666);
			g.fillRect(209,292,80,22, 0x999999);
			g.drawString("Back",225,308,Images.FONT,0xFFFFFF);
			pad.addZone(205,288,88,30);
		}
		
		pad.draw(g);
	}
	
	/**
	 * Copy a game from another slot
	 * 
	 * @param game The saved game to copy
	 */
	public void copyGame(SaveGame game) {
		// Free means the slot has no actor, so an actorless save also counts as free.
		int slot = -1;
		for (int i=0;i<10;i++) {
			if (games[i].getActor() == null) {
				slot = i;
				break;
			}
		}
		if (slot == -1) {
			Dialog d = new Dialog("Failed","No free slots to save in","OK", 167);
			quest.showDialog(d);
			return;
		}
		
		// This loads the selected game's fields into the game, then builds the copy from the
		// resulting model.
		quest.configure(version, actor, startLevel, overlandMapID, overlandX, overlandY, stairsUp, game.getStopOnHit());
		Model model = quest.getModel();
		SaveGame toSave = new SaveGame(model.getVersion(), model.getPlayer(), model.getMapIndex(),model.getOverlandMap().getID(), model.getOverlandX(), model.getOverlandY(), model.getLastStairsUp());
		toSave.setStopOnHit(game.getStopOnHit());
		
		quest.save("game"+slot, toSave.encode(),true);
		// Re-reads the slot from storage so the grid shows exactly what was written.
		games[slot] = SaveGame.decode(quest.load("game"+slot));
		Dialog d = new Dialog("Success","Game Save Copied","OK", 167);
		quest.showDialog(d);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseReleased(int, int)
	 */
	@Override
	public void mouseReleased(int x, int y) {
		// Back only works while nothing is selected, matching when the button is drawn; all three
		// tests always run because of the non-short-circuit &.
		if ((selected == -1) & (x<300) & (x>200) & (y>290)) {
			Sounds.playSound(Sounds.BUTTON);
			back();
			return;
		}
		
		if (selected != -1) {
			Sounds.playSound(Sounds.BUTTON);
			SaveGame game = games[selected];
			// A selection that now points at an empty slot, such as one cleared by delete, is
			// dropped on the next tap.
			if (game.isEmpty()) {
				selected = -1;
				return;
			}
			
			// The Continue, Copy and Delete tests run in that order; the Delete test uses y > 208,
			// which is looser than its drawn top edge of 198.
			if (x > 276) {
				if (y > 278) {
					if (selected >= 0) {
						start = 1;
					}
					return;
				}
				if (y > 238) {
					DialogListener copy = new DialogListener() {
						public void optionSelected(Dialog dialog, String action, int option) {
							if (option == 0) {
								// Reads selected when the dialog answer arrives, not when the
								// dialog was opened.
								copyGame(games[selected]);
							}
						}
					};
					Dialog d = new Dialog("Copy?", "Are you sure want to copy this game to a free slot?.",new String[] {"Copy","Cancel"}, 167, copy);
					quest.showDialog(d);
					return;
				}
				if (y > 208) {
					DialogListener delete = new DialogListener() {
						public void optionSelected(Dialog dialog, String action, int option) {
							if (option == 0) {
								games[selected] = new SaveGame();
								quest.deleteGame("game"+selected);
								selected = -1;
							}
						}
					};
					Dialog d = new Dialog("Delete?", "Are you sure want to delete this game? All progress will be lost.",new String[] {"Delete","Cancel"}, 167, delete);
					quest.showDialog(d);
					return;
				}
			}
		}
		
		// Taps that miss the buttons fall through to the grid: 48 and 40 offsets, 80-pixel cells.
		// Gaps between portraits still count as the cell.
		x -= 48;
		if (x < 0) {
			selected = -1;
			return;
		}
		x /= 80;
		
		y -= 40;
		if (y < 0) {
			selected = -1;
			return;
		}
		y /= 80;
		
		// x and y cannot be negative by this point; these two checks never fire.
		if (x < 0) {
			selected = -1;
			return;
		}
		if (y < 0) {
			selected = -1;
			return;
		}
		if (x >= 5) {
			selected = -1;
			return;
		}
		if (y >= 2) {
			selected = -1;
			return;
		}

		Sounds.playSound(Sounds.BUTTON);
		selected = x+(y*5);
		SaveGame game = games[selected];
		// Selection copies the save's fields so that update can rebuild and load it later;
		// choosing an empty slot, or a save with no actor, clears the selection.
		if (!game.isEmpty() && (game.getActor() != null)) {
			actor = game.getActor();
			startLevel = game.getTier(); 
			overlandMapID = game.getOverlandMapID();
			overlandX = game.getOverlandX();
			overlandY = game.getOverlandY();
			version = game.getVersion();
			stairsUp = game.getStairsUp();		
			stopOnHit = game.getStopOnHit();
		} else {
			selected = -1;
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
	 * @see org.newdawn.touchquest.game.Screen#enter()
	 */
	@Override
	public void enter() {
		// Re-entering the screen always starts back at the slot grid.
		start = 0;
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#mouseDragged(int, int, int, int)
	 */
	@Override
	public void mouseDragged(int oldx, int oldy, int newx, int newy) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Screen#back()
	 */
	@Override
	public boolean back() {
		if (quest != null) {
			quest.changeScreen(TouchQuest.TITLE_SCREEN);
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
