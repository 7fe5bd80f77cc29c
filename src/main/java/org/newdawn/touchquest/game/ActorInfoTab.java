package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.PetType;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.game.pad.PadAccess;
import org.newdawn.touchquest.util.Util;

/**
 * The actor information tab
 * 
 */
public class ActorInfoTab implements Tab {
	/** The actor being viewed */
	private Actor actor;
	/** The game we're view it in */ 
	private TouchQuest quest;
	/** The access to pad controls */
	private PadAccess tabPad;
	/** The amount of characters per line */
	private static final int LINE_LENGTH = 25;
	/** The maximum length for the actor name */
	private static final int MAX_LENGTH = 15;
	/** The name of the actor */
	private String actorName;
	/** The textual representation of various ratings */
	private static final String[] ratings = new String[] {
		"Wimpy",
		"Flyweight",
		"Monster",
		"Challenge",
		"Nasty",
		"Vicious",
		"Crazy",
		"Evil",
		"Argh, no!"
	};
	
	/**
	 * Create a new actor info tab
	 * 
	 * @param quest The game we're we're viewing it in
	 * @param actor The actor we're look at
	 */
	public ActorInfoTab(TouchQuest quest, Actor actor) {
		this.actor = actor;
		this.quest = quest;

		tabPad = new PadAccess(this);
		actorName = actor.getTypeName();
		// Names are cut to MAX_LENGTH characters so they fit beside the portrait in the big font.
		if (actorName.length() > MAX_LENGTH) {
			actorName = actorName.substring(0,MAX_LENGTH);
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#show(org.newdawn.touchquest.data.Model)
	 */
	public void show(Model model) {
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#getIcon()
	 */
	public int getIcon() {
		return 0;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#supportsBigScreen()
	 */
	public boolean supportsBigScreen() {
		return false;
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#setup(org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void setup(Model model, GameContext context) {
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#logic(org.newdawn.touchquest.data.Model)
	 */
	public void logic(Model model) {
	}
	
	/**
	 * Render the stats GUI 
	 * 
	 * @param model The model to read the stats from 
	 * @param context The context to render with
	 */
	private void renderGUI(Model model, GameContext context) {
		Statistics stats = model.getStats();
		
		// The stat bar is laid out for a 480x320 area, so the translation is undone afterwards and
		// later drawing keeps the tab's own origin.
		int xoffset = (context.getScreenWidth() - 480) / 2;
		int yoffset = (context.getScreenHeight() - 320) / 2;
		context.translate(-xoffset,-yoffset);
		
		context.fillRect(4,5,16,99,0);
		// The health fraction fills up to 96 pixels from the bottom; at 0.5 the bar is 48 tall and
		// starts at y 53.
		context.fillRect(4,101 - (int) (stats.health() * 96),16,(int) (stats.health() * 96),HEALTH_COLOR); 
		Images.STAT_BAR.draw(context,0,4,0);
		
		context.translate(xoffset,yoffset);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#draw(org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext, org.newdawn.touchquest.game.pad.PadAccess)
	 */
	public void draw(Model model, GameContext context, PadAccess pad) {
		// While the outer pad is active, this tab's pad is switched off so both are not
		// highlighted together.
		if (pad.active()) {
			tabPad.deactivate();
		}
		tabPad.clear();

		Images.CHARS.draw(context, 40, 10, actor.getTypeTile());
		context.drawString(actorName, 90, 30, Images.BIG_FONT, 0xFFFFFF);
		// The description is shown as up to three lines of LINE_LENGTH characters each.
		context.drawString(Util.split(actor.getType().getDescription(),0, LINE_LENGTH), 90, 60, Images.FONT, 0xBBBBBB);
		context.drawString(Util.split(actor.getType().getDescription(),1, LINE_LENGTH), 90, 74, Images.FONT, 0xBBBBBB);
		context.drawString(Util.split(actor.getType().getDescription(),2, LINE_LENGTH), 90, 88, Images.FONT, 0xBBBBBB);
		
		String king = actor.getType().getKingdom();
		if ((king == null) || (king.length() == 0)) {
			king = "Unknown";
		}
		context.drawString("Kingdom: "+king, 90, 102, Images.FONT, 0xBBBBBB);
		if (actor.isPlayer()) {
			context.drawString("Rating: Its you", 90, 116, Images.FONT, 0xBBBBBB);
		} else {
			int rating = actor.getStats().getAttackDice() + actor.getStats().getDefenceDice();
			// One rating step per 10 combined dice, capped at the last entry: 34 dice gives index
			// 3, "Challenge", and anything from 80 up gives "Argh, no!".
			rating = Math.min(ratings.length - 1, rating / 10);
			context.drawString("Rating: "+ratings[rating], 90, 116, Images.FONT, 0xBBBBBB);
		}
		context.drawString("Health: "+actor.getStats().getHP()+"/"+actor.getStats().getMaxHP(), 90, 130, Images.FONT, 0xBB0000);
		if (actor.isPet()) {
			context.drawString("Charge: "+actor.getStats().getCharge()+"/"+actor.getStats().getMaxCharge(), 90, 150, Images.FONT, 0xBBBB00);
			String level = "Level: "+actor.getStats().getLevel();
			if (actor.getStats().getLevel() >= actor.getPetType().getMaxLevel()) {
				level += " (MAX)";
			}
			context.drawString(level, 90, 170, Images.FONT, 0xBBBB00);
			context.drawString("Next Level: "+(actor.getStats().getNextLevel()- actor.getStats().getXP()), 90, 190, Images.FONT, 0xBBBB00);
			
			PetType type = actor.getPetType();
			int y=0;
			
			// Abilities are listed for each level reached; levels with no ability leave no gap
			// because y advances only when text is drawn.
			for (int i=0;i<actor.getStats().getLevel();i++) {
				String str = type.getAbility(i);
				if (str != null) {
					context.drawString(str, 90, (y * 15)+210, Images.FONT, 0x00BB00);
					y++;
				}
			}
		}
		
		renderGUI(model, context);

		context.fillRect(166,282,108,30,0x666666);
		context.fillRect(170,286,100,22,0x999999);
		context.drawString("Back",194,302,Images.FONT,0xFFFFFF);
		tabPad.addZone(166, 282, 108, 30);
		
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
	public void mouseUp(GameContext context, Model model, int x, int y) {
		// The x span 167 to 273 below y 280 counts as Back, the drawn button.
		if ((x > 166 & x < 274) & (y > 280)) {
			quest.revertToLastTab();
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseDragged(org.newdawn.touchapi.GameContext, int, int, int, int)
	 */
	public void mouseDragged(GameContext context, int x1, int y1, int x2, int y2) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#displayMessage(java.lang.String)
	 */
	public void displayMessage(String message) {		
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#setGame(org.newdawn.touchquest.game.TouchQuest)
	 */
	public void setGame(TouchQuest game) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#controlPressed(org.newdawn.touchapi.GameContext, org.newdawn.touchquest.data.Model, int)
	 */
	public boolean controlPressed(GameContext context, Model model, int control) {
		if (tabPad.controlPressed(context, model, control)) {
			return true;
		}
		
		if (GameConstants.isCursor(control)) {
			tabPad.activate(false);
		}
		return false;
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#back()
	 */
	public boolean back() {
		return false;
	}
}
