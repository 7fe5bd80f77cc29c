/*
 * Shows one quest's title, three summary lines, where to search and where to return, and one row
 * per progress property, above Give Up, Reject and Back buttons. The quest comes from the
 * constructor and is re-read from the model after a confirmed give-up or reject. Each draw
 * rebuilds the tab's pad zones, and touches act on release by x band along the bottom strip.
 */
package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.Quest;
import org.newdawn.touchquest.data.QuestProperty;
import org.newdawn.touchquest.game.pad.PadAccess;
import org.newdawn.touchquest.util.Util;

/**
 * A tab to render quest information
 * 
 */
public class QuestInfoTab implements Tab {
	private static final int LINE_LENGTH = 30;

	/** The game we're running under */
	private TouchQuest game;
	/** The current quest to be shown */
	private Quest currentQuest;
	/** The tab's pad manager */
	private PadAccess tabPad;
	
	public QuestInfoTab(TouchQuest game, Quest quest) {
		this.game = game;
		this.currentQuest = quest;
		// setup replaces this pad with a fresh one, so the pad made here only serves until setup
		// runs.
		this.tabPad = new PadAccess(this);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#show(org.newdawn.touchquest.data.Model)
	 */
	public void show(Model model) {
		
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#displayMessage(java.lang.String)
	 */
	public void displayMessage(String message) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#setGame(org.newdawn.touchquest.game.TouchQuest)
	 */
	public void setGame(TouchQuest quest) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#getIcon()
	 */
	public int getIcon() {
		return 0;
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#setup(org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void setup(Model model, GameContext context) {
		tabPad = new PadAccess(this);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#logic(org.newdawn.touchquest.data.Model)
	 */
	public void logic(Model model) {
		
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#controlPressed(org.newdawn.touchapi.GameContext, org.newdawn.touchquest.data.Model, int)
	 */
	public boolean controlPressed(GameContext context, Model model, int control) {
		boolean ret = false;
		// The tab's pad sees the control first; a cursor control it does not consume activates the
		// pad, and the method still returns false in that case.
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
		// Yield to the shared pad while it is active; zones are cleared because the buttons below
		// re-add them on every draw.
		if (pad.active()) {
			tabPad.deactivate();
		}
		tabPad.clear();

		// With no quest only the heading changes; the three buttons below are still drawn and
		// handled.
		if (currentQuest == null) {
			context.drawString("NO QUEST",20,40,Images.BIG_FONT,0xFFFFFF);
		} else {
			context.drawString(currentQuest.getTitle(),20,40,Images.BIG_FONT,0xFFFFFF);
			context.drawString(Util.split(currentQuest.getSummary(), 0, LINE_LENGTH),20,70,Images.FONT,0xBBBBBB);
			context.drawString(Util.split(currentQuest.getSummary(), 1, LINE_LENGTH),20,84,Images.FONT,0xBBBBBB);
			context.drawString(Util.split(currentQuest.getSummary(), 2, LINE_LENGTH),20,98,Images.FONT,0xBBBBBB);
			
			// Both location IDs are resolved through the model's overland maps, and only each
			// map's name is shown.
			String townName = model.getOverlandMapByID(currentQuest.getTargetLocation()).getName();
			context.drawString("Search: "+townName+" (and dungeons)",20,120,Images.FONT,0xFFFFFF);

			townName = model.getOverlandMapByID(currentQuest.getLocation()).getName();
			context.drawString("Return to: "+townName,20,140,Images.FONT,0xFFFFFF);

			context.drawString("Progress",20,165,Images.FONT,0xFFFFFF);
			int count = currentQuest.getPropertyCount();
			for (int i=0;i<count;i++) {
				QuestProperty prop = currentQuest.getProperty(i);
				// Rows sit 15 pixels apart from y=185, so the third property (i=2) lands at y=215;
				// each description depends on the player's session.
				context.drawString(prop.getDescription(currentQuest.getID(), model.getPlayer().getSession()),20,185+(i*15),Images.FONT,0xBBBBBB);
			}
		}
		
		context.fillRect(156,282,118,30,0x666666);
		context.fillRect(160,286,110,22,0x999999);
		context.drawString("Reject",182,302,Images.FONT,0xFFFFFF);
		tabPad.addZone(156,282,118,30);
		
		context.fillRect(6,282,118,30,0x666666);
		context.fillRect(10,286,110,22,0x999999);
		context.drawString("Give Up",26,302,Images.FONT,0xFFFFFF);
		tabPad.addZone(6,282,118,30);
		
		context.fillRect(316,282,108,30,0x666666);
		context.fillRect(320,286,100,22,0x999999);
		context.drawString("Back",344,302,Images.FONT,0xFFFFFF);
		tabPad.addZone(316,282,108,30);
		
		tabPad.draw(context);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseDown(org.newdawn.touchapi.GameContext, org.newdawn.touchquest.data.Model, int, int)
	 */
	public void mouseDown(GameContext context, Model model, int x, int y) {
		
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseUp(org.newdawn.touchapi.GameContext, org.newdawn.touchquest.data.Model, int, int)
	 */
	public void mouseUp(GameContext context, final Model model, int x, int y) {
		// Bands by x on release, each only when y>280: 7 to 149 give up, 151 to 305 reject, 317 to
		// 439 back. An x of exactly 150, or from 306 to 316, matches nothing.
		if ((x < 150) & (x > 6)) {
			if (y > 280) {
				Dialog dialog = new Dialog("Quit?","Are you sure you want to give up on the quest hero?!",new String[] {"Yes","No"},167, new DialogListener() {

					public void optionSelected(Dialog dialog, String name, int index) {
						if (index == 0) {
							// Re-read the model's current quest so the next draw shows what
							// follows, including NO QUEST when it is null.
							model.giveUpQuest();
							currentQuest = model.getCurrentQuest();
						}
					}
				});
				game.showDialog(dialog);
			} 
		} else if ((x < 306) & (x > 150)) {
			if (y > 280) {
				Dialog dialog = new Dialog("Reject?","If you reject the quest, you can never go back to it, are you sure?",new String[] {"Yes","No"},167, new DialogListener() {

					public void optionSelected(Dialog dialog, String name, int index) {
						if (index == 0) {
							// Same refresh as the give-up path, after the model records the
							// rejection.
							model.rejectQuest();
							currentQuest = model.getCurrentQuest();
						}
					}
				});
				game.showDialog(dialog);
			} 
		} else if ((x < 440) & (x > 316)) {
			if (y > 280) {
				// Back leaves this tab without changing the quest.
				game.revertToLastTab();
			} 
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
