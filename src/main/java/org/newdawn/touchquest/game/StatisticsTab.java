package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.Quest;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Tracked;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.game.pad.PadAccess;

/**
 * A tab showing the player's statistics, current quest and achievements
 * 
 */
public class StatisticsTab implements Tab {
	/** The game we're running under */
	private TouchQuest game;
	/** The tab's pad manager */
	private PadAccess tabPad = new PadAccess(this);
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#setGame(org.newdawn.touchquest.game.TouchQuest)
	 */
	public void setGame(TouchQuest game) {
		this.game = game;
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#getIcon()
	 */
	public int getIcon() {
		return 1;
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
	 * @see org.newdawn.touchquest.game.Tab#draw(org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext, org.newdawn.touchquest.game.pad.PadAccess)
	 */
	public void draw(Model model, GameContext context, PadAccess pad) {
		// When the outer pad is active, this tab's pad gives up the cursor.
		if (pad.active()) {
			tabPad.deactivate();
		}
		// The zones are rebuilt every frame, so the quest bar added below is the only zone. It
		// must be added before tabPad.draw.
		tabPad.clear();
		
		Actor player = model.getPlayer();
		Statistics stats = player.getStats();
		
		context.drawString(player.getTypeName(), 20, 40, Images.BIG_FONT, 0xFFFFFF);
		context.drawString("Level: "+stats.getLevel(), 20, 70, Images.FONT, 0xBBBBBB);
		// Shows the XP still needed, e.g. next level at 100 with 80 XP shows 20.
		context.drawString("Next Level: "+(stats.getNextLevel() - stats.getXP()), 20, 90, Images.FONT, 0xBBBBBB);
		context.drawString("Health: "+stats.getHP()+"/"+stats.getMaxHP(), 20, 110, Images.FONT, HEALTH_COLOR);
		context.drawString("Charge: "+stats.getCharge()+"/"+stats.getMaxCharge(), 20, 130, Images.FONT, CHARGE_COLOR);
		if (stats.hasRage()) {
			// Rage and Zen are drawn on the same row at y 150.
			context.drawString("Rage: "+stats.getRage()+"/"+stats.getMaxRage(), 20, 150, Images.FONT, RAGE_COLOR);
		}
		if (stats.hasZen()) {
			context.drawString("Zen: "+stats.getZen()+"/"+stats.getMaxZen(), 20, 150, Images.FONT, ZEN_COLOR);
		}
		// Attack is that of the weapon in hand, as in melee; both count the equipped items.
		context.drawString("Attack: "+player.getAttackDice(player.getInvent().getItemInSlot("hands"), null), 20, 170, Images.FONT, 0xBBBBBB);
		context.drawString("Defence: "+player.getDefenceDice(null), 20, 190, Images.FONT, 0xBBBBBB);
		context.drawString("Gold: "+stats.getGold(), 20, 210, Images.FONT, 0xBBBBBB);
		
		// Achievements reached are picked out in the colour of their "Achieved!" message.
		context.drawString("Achievements", 220, 70, Images.FONT, 0xFFFFFF);
		// Rows are 20 pixels apart from y 90, so index 9 sits at y 270. From index 10 the rows
		// reach the quest bar at y 282.
		for (int i=0;i<ActorTypes.getAchievementCount();i++) {
			Tracked tracked = ActorTypes.getAchievement(i);
			context.drawString(tracked.getName(), 220, 90+(i*20), Images.FONT, tracked.isAchieved(player) ? 0xFFFF00 : 0x777777);
		}
		
		Quest quest = model.getCurrentQuest();
		context.fillRect(6,282,418,30,0x666666);
		context.fillRect(10,286,410,22,0x999999);
		context.drawString("Quest: "+(quest == null ? "None" : quest.getTitle()),20,302,Images.FONT,0xFFFFFF);
		// The zone covers the bar's outer rectangle, x 6 to 424, which is the same span mouseUp
		// tests.
		tabPad.addZone(6,282,418,30);
		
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
		// The quest bar opens the quest's details, where it can be given up or rejected.
		if ((x > 6) && (x < 424) && (y > 280)) {
			// With no current quest, a tap on the bar does nothing.
			if (model.getCurrentQuest() != null) {
				game.setTab(new QuestInfoTab(game, model.getCurrentQuest()));
			}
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
	 * @see org.newdawn.touchquest.game.Tab#controlPressed(org.newdawn.touchapi.GameContext, org.newdawn.touchquest.data.Model, int)
	 */
	public boolean controlPressed(GameContext context, Model model, int control) {
		// The pad gets first use of the control. A cursor key it doesn't take switches it on, and
		// false is still returned so the caller can act on the key too.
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
