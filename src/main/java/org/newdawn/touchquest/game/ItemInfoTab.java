package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.Modifier;
import org.newdawn.touchquest.data.common.SkillRecord;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.game.pad.PadAccess;
import org.newdawn.touchquest.util.Util;

/**
 * A tab to display the information about an item
 * 
 */
public class ItemInfoTab implements Tab {
	/** The number of characters on a line of the description */
	private static final int LINE_LENGTH = 25;
	/** The maximum number of characters to show on the line */
	private static final int MAX_LENGTH = 20;
	
	/** The item to show the info of */
	private Item item;
	/** The game itself in order to callback when required */
	private TouchQuest quest;
	/** The dialog to return to */
	private Dialog dialog;
	/** The tab to return to */
	private Tab tab;
	/** The pad access for this tab */
	private PadAccess tabPad;
	/** The name of this item */
	private String itemName;
	
	/**
	 * Create a new tab
	 * 
	 * @param quest The game 
	 * @param item The item to show the info of
	 * @param dialog The dialog to return to
	 * @param tab The tab to return to
	 */
	public ItemInfoTab(TouchQuest quest, Item item, Dialog dialog, Tab tab) {
		// The dialog and tab fields decide where the Back button returns; a null tab means go back
		// to the dialog.
		this.item = item;
		this.quest = quest;
		this.dialog = dialog;
		this.tab = tab;
		tabPad = new PadAccess(this);
		itemName = item.getType().getName();
		// Names are cut to 20 characters so the big font title stays on one line, e.g. a 26
		// character name keeps its first 20.
		if (itemName.length() > MAX_LENGTH) {
			itemName = itemName.substring(0,MAX_LENGTH);
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#show(org.newdawn.touchquest.data.Model)
	 */
	public void show(Model model) {
	}

	/**
	 * Required to implement the Tab interface. Not used here
	 * 
	 * @return Zero
	 */
	@Override
	public int getIcon() {
		return 0;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#setup(org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void setup(Model model, GameContext context) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#logic(org.newdawn.touchquest.data.Model)
	 */
	@Override
	public void logic(Model model) {
	}

	/**
	 * Draw the GUI onto the screen, offset so the 480x320 area is 
	 * centred on the screen.
	 * 
	 * @param model The data and state of the model
	 * @param context The context in which the game is running
	 */
	private void renderGUI(Model model, GameContext context) {
		Statistics stats = model.getStats();
		
		// Centres a 480x320 layout; e.g. an 800x480 screen gives offsets of 160 and 80.
		int xoffset = (context.getScreenWidth() - 480) / 2;
		int yoffset = (context.getScreenHeight() - 320) / 2;
		
		// The translate is undone at the end of this method, so anything drawn after it uses the
		// usual origin again.
		context.translate(-xoffset,-yoffset);
		context.fillRect(4,5,16,99,0);
		// Health is scaled to a 96 pixel bar that grows up from y 101; e.g. health 0.5 gives a 48
		// pixel bar starting at y 53.
		context.fillRect(4,101-(int) (stats.health() * 96),16,(int) (stats.health() * 96),HEALTH_COLOR);
		Images.STAT_BAR.draw(context,0,4,0);
		
		context.translate(xoffset,yoffset);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#draw(org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext, org.newdawn.touchquest.game.pad.PadAccess)
	 */
	public void draw(Model model, GameContext context, PadAccess pad) {
		// When the caller's pad is in use, this tab's pad is switched off so both don't show a
		// focus at once.
		if (pad.active()) {
			tabPad.deactivate();
		}
		// Zones are cleared and added again each frame, so the Back zone always matches what is
		// drawn.
		tabPad.clear();
		
		Images.ITEMS.draw(context,40,10,item.getType().getIcon());
		context.drawString(itemName, 90, 30, Images.BIG_FONT, 0xFFFFFF);
		// Only the first two description lines, of 25 characters each, are shown; longer text is
		// cut off.
		context.drawString(Util.split(item.getType().getDescription(),0,LINE_LENGTH), 90,60, Images.FONT, 0xBBBBBB);
		context.drawString(Util.split(item.getType().getDescription(),1,LINE_LENGTH), 90,74, Images.FONT, 0xBBBBBB);
		
		context.drawString("Level "+item.getType().getLevel()+" required", 90,100, Images.FONT, 0xBBBBBB);
		String ideal = item.getType().getIdealClass();
		// An empty ideal class means any class may use the item.
		if (ideal.length() == 0) {
			ideal = "All";
		}
		context.drawString("Class "+ideal, 90,115, Images.FONT, 0xBBBBBB);

		// A null argument asks for the item's modifiers with no character applied.
		int attack = item.getAttackMod(null);
		context.drawString((attack >= 0 ? "+"+attack : ""+attack)+" ATTACK", 90,138, Images.FONT, 0xBBBBBB);
		int defence = item.getDefenceMod(null);
		context.drawString((defence >= 0 ? "+"+defence : ""+defence)+" DEFENCE", 90,152, Images.FONT, 0xBBBBBB);
		
		ArrayList mods = item.getMods();
		for (int i=0;i<mods.size();i++) {
			// Each modifier takes a 14 pixel row starting at y 174; enchantments are green and
			// other modifiers yellow.
			context.drawString(((Modifier) mods.get(i)).describe(), 90,(i*14)+174, Images.FONT, ((Modifier) mods.get(i)).isEnchantment() ? 0x00FF00 : 0xFFFF00);
		}
		
		if (item.getType().getChargeUsage() > 0) {
			int index = ItemTypes.getSkillIndex(item);
			String fuelType = "Charge";
			
			if (index >= 0) {
				SkillRecord record = ItemTypes.getSkillRecord(index);
				
				if (record != null) {
					// Archer is checked last, so a class text holding both words shows Zen.
					if (record.getRequiredClass().contains("warrior")) {
						fuelType = "Rage";
					}
					if (record.getRequiredClass().contains("archer")) {
						fuelType = "Zen";
					}
				}
			}
			
			context.drawString(fuelType+" used: "+item.getType().getChargeUsage(), 90,260, Images.FONT, 0xBBBBBB);
		}
		
		renderGUI(model,context);
		context.fillRect(166,282,108,30,0x666666);
		context.fillRect(170,286,100,22,0x999999);
		context.drawString("Back", 194,302, Images.FONT, 0xFFFFFF);
		tabPad.addZone(166, 282, 108, 30);
		tabPad.draw(context);
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#back()
	 */
	public boolean back() {
		return false;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#supportsBigScreen()
	 */
	public boolean supportsBigScreen() {
		return false;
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
		// The Back test is x between 166 and 274 and y above 280, the box drawn for it.
		if ((x < 274) & (x > 166)) {
			if (y > 280) {
				// With a parent tab, Back always goes to tab 2 and not to the stored tab.
				if (tab != null) {
					quest.moveToTab(2);
				} else {
					quest.revertToLastTab();
					quest.showDialog(dialog);
				}
			}
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseDragged(org.newdawn.touchapi.GameContext, int, int, int, int)
	 */
	public void mouseDragged(GameContext context, int x1, int y1, int x2, int y2) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#setGame(org.newdawn.touchquest.game.TouchQuest)
	 */
	public void setGame(TouchQuest quest) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#controlPressed(org.newdawn.touchapi.GameContext, org.newdawn.touchquest.data.Model, int)
	 */
	public boolean controlPressed(GameContext context, Model model, int control) {
		boolean used = false;
		
		if (tabPad.controlPressed(context, model, control)) {
			used = true;
		} else if (GameConstants.isCursor(control)) {
			tabPad.activate(false);
		}
		
		return used;
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#displayMessage(java.lang.String)
	 */
	public void displayMessage(String message) {
	}
}
