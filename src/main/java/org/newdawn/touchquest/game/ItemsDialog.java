package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.util.TileSet;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.util.Util;

/**
 * A dialog that provided a list of items that can be paged through.
 * 
 * 
 */
public class ItemsDialog extends Dialog implements DialogListener {
	/** The inventory source used in sell mode */
	private Inventory inventory;
	
	/** The game itself */
	private TouchQuest game;
	/** The model displayed while this dialog is showing */
	private Model model;
	/** The proxy dialog listener */
	private DialogListener proxyListener;
	/** The list of stock items */
	private ArrayList stock = new ArrayList();
	/** The current item to show */
	private int item;
	/** The tile set containing the item images */
	private TileSet tileSet;
	/** True if we're in selling mode */
	private boolean sellMode;
	/**
	 * The amount of items the player wants to buy, basically a return
	 * from the count dialog if necessary
	 */
	private int countRequested;
	/** The count dialog used when buying more than one */
	private CountDialog countDialog;
	/** The default dialog action */
	private String defaultAction;
	/** The adjustment applied to sell prices */
	private float adjustScale = 1;
	
	/**
	 * Create a new dialog that lets the user page through items
	 * 
	 * @param game The game itself
	 * @param model The model presented up stage of this dialog
	 * @param name The text to display above the dialog
	 * @param text The text of the dialog
	 * @param actions The actions to display at the bottom of the dialog
	 * @param face The face to show on the dialog
	 * @param listener The listener game to get events from the dialog
	 * @param tileSet The tile set to get the item images from
	 */
	public ItemsDialog(TouchQuest game, Model model, String name, String text, String[] actions, int face, DialogListener listener, TileSet tileSet) {
		// The listener is set to this dialog, which handles count prompts before passing choices
		// on to proxyListener.
		super(name, text, actions, face, null);
		
		// The first action is saved because renderContent can change it to "Stable" and later has
		// to put it back.
		this.defaultAction = actions[0];
		this.tileSet = tileSet;
		setListener(this);
		proxyListener = listener;
		this.game = game;
		this.model = model;
		countRequested = 1;
		
		// At level 20 or more, and when Util.hasFullAccess() is false, sell prices drop to 5% of the usual
		// sell price.
		if (!Util.hasFullAccess()) {
			if (model.getPlayer().getStats().getLevel() >= 20) {
				adjustScale = 0.05f;
			}
		}
	}

	/**
	 * Get the gold paid for one item sold, as the sell list shows it
	 * 
	 * @param type The type of item being sold
	 * @return The gold paid for one item of that type
	 */
	public int getSellPrice(StockItem type) {
		return (int) (type.getCost() * 0.05f * adjustScale)+1;
	}

	/**
	 * Add an Item to the list of stock items offered
	 * 
	 * @param item The item to offer
	 */
	public void addItem(StockItem item) {
		stock.add(item);
	}

	/**
	 * Remove a stock item.
	 *
	 * @param toRemove The stock item to be removed from sale
	 */
	public void removeItem(StockItem toRemove) {
		stock.remove(toRemove);
		// If the selection is now past the end, it goes back to the first item; an empty list also
		// leaves it at 0.
		if (item > stock.size()-1) {
			item = 0;
		}
	}
	
	/**
	 * Set the inventory used to sell from 
	 * 
	 * @param invent The inventory to sell items from 
	 * @param shopType The type of shop being used here
	 */
	public void setInventory(Inventory invent, String shopType) {
		stock.clear();
		
		for (int i=0;i<invent.getSize();i++) {
			Item item = invent.getItem(i);
			
			// Equipped items are only offered if their stack count is not 1; each type is listed
			// once however many copies there are.
			if ((item != null) && ((!item.isEquipped()) || (item.getStackCount() != 1))) {
				if (shopType.equals(item.getType().getSellType())) {
					if (!stock.contains(item.getType())) {
						stock.add(item.getType());
					}
				}
			}
		}
		
		this.inventory = invent;
		sellMode = true;
		
		if (item > stock.size() - 1) {
			item = 0;
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Dialog#renderContent(org.newdawn.touchapi.GameContext)
	 */
	public void renderContent(GameContext context) {
		if (stock.size() > 1) {
			context.fillRect(92,145,40,40,0x666666);
			context.fillRect(332,145,40,40,0x666666);
			context.fillRect(96,149,32,32,0x999999);
			context.fillRect(336,149,32,32,0x999999);
			
			context.drawString("<", 109,170, Images.FONT, 0xFFFFFF);
			context.drawString("<", 110,170, Images.FONT, 0xFFFFFF);
			context.drawString(">", 349,170, Images.FONT, 0xFFFFFF);
			context.drawString(">", 350,170, Images.FONT, 0xFFFFFF);
		}
		
		if (stock.size() == 0) {
			String str = "NO ITEMS";
			context.drawString(str, (450-Images.FONT.getWidth(str)) / 2,66*3, Images.FONT, 0xFFFFFF);
		} else {
			StockItem type = (StockItem) stock.get(item);
			
			if (type.getTarget() != null) {
				if (type.getTarget() == model.getPlayer().getPet()) {
					actions[0] = "Stable";
				} else {
					actions[0] = defaultAction;
				}
			}
			
			Images.CHARS.drawScaled(context,140,116,64,64,163);
			
			if ((type.getIdealClass().length() > 0)) {
				if (!type.isIdealClass(model.getPlayer())) {
					if (!type.isSecondaryClass(model.getPlayer())) {
						context.fillRect(140,116,64,64,0x660000);
						context.fillRect(148,124,48,48,0);
					}
				}
			}
			tileSet.drawScaled(context,148,124,48,48,type.getIcon());
			
			
			context.drawString(type.getName(), 210,128, Images.FONT, 0xFFFFFF);

			if (type.showsLevel()) {
				context.drawString("LVL: "+type.getRequiredLevel(), 210,149, Images.FONT, 0xFFFFFF);
			} else {
				Images.ITEMS.draw(context,210,134,176);
				Images.ITEMS.draw(context,270,134,177);
				
				context.drawString(type.getAttackMod(null)+"", 210+30,149, Images.FONT, 0xFFFFFF);
				context.drawString(type.getDefenceMod(null)+"", 270+30,149, Images.FONT, 0xFFFFFF);
			}

			String str = "COST: "+type.getCost()+" GP";
			if (sellMode) {
				// Sell price is 5% of cost times the scale, plus 1, so it is never below 1; e.g.
				// cost 100 at scale 1 gives 6 GP.
				str = "COST: "+getSellPrice(type)+" GP";
			}
			context.drawString(str, (450-Images.FONT.getWidth(str)) / 2,208, Images.FONT, 0xFFFFFF);
			
			if (type.showsQuantity()) {
				if (sellMode) {
					// Sell mode counts the shop's inventory; buy mode shows how many the player
					// already has.
					str = "QUANTITY: "+inventory.getCountOfTypeNotEquipped((ItemType) type);
					context.drawString(str, (450-Images.FONT.getWidth(str)) / 2,223, Images.FONT, 0xFFFFFF);
				} else {
					str = "CURRENT: "+model.getPlayer().getInvent().getCountOfTypeNotEquipped((ItemType) type);
					context.drawString(str, (450-Images.FONT.getWidth(str)) / 2,223, Images.FONT, 0xFFFFFF);
				}
			}
			
			if (!type.showsLevel()) {
				context.fillRect(218,160,100,30,0x666666);		
				context.fillRect(222,164,92,22,0x999999);	
				context.drawString("INFO", 244,180, Images.FONT, 0xFFFFFF);
			}

		}
		
		Images.ITEMS.draw(context,350,50,178);
		String gold = ""+model.getPlayer().getStats().getGold();
		context.drawString(gold, 345-Images.FONT.getWidth(gold),65, Images.FONT, 0xFFFFFF);

		super.renderContent(context);
	}

	/**
	 * Get the current count requested by the player
	 * 
	 * @return The currently selected count
	 */
	public int getSelectedCount() {
		return countRequested;
	}
	
	/**
	 * Get the current item selected
	 * 
	 * @return A representation of the item being bought
	 */
	public StockItem getSelected() {
		// Returns null when the list is empty or the index is out of range.
		return (item < stock.size()) && (item >= 0) ? (StockItem) stock.get(item) : null;
	}
	
	/**
	 * Move the cursor left
	 */
	private void cursorLeft() {
		Sounds.playSound(Sounds.BUTTON);
		item--;
		if (item < 0) {
			// Moving left past the first item wraps to the last.
			item = stock.size() - 1;
		}
	}
	
	/**
	 * Move the cursor right
	 */
	private void cursorRight() {
		Sounds.playSound(Sounds.BUTTON);
		item++;
		if (item > stock.size() - 1) {
			item = 0;
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Dialog#mousePressed(org.newdawn.touchquest.game.TouchQuest, org.newdawn.touchquest.data.Model, int, int)
	 */
	public boolean mousePressed(TouchQuest quest, Model model, int x, int y) {
		if ((y > 145) && (y < 185)) {
			if ((x > 100) && (x < 150)) {
				cursorLeft();
			}
			if ((x > 330) && (x < 380)) {
				cursorRight();
			}
		}
		
		// The info zone lies between the arrows and covers the icon and INFO button; showInfo only
		// acts for items that show a quantity.
		if ((x > 150) && (x < 330) && (y > 145) && (y < 200)) {
			showInfo();
		}
		
		return super.mousePressed(quest, model, x, y);
	}

	/**
	 * Show the info about the selected item
	 */
	private void showInfo() {
		if (stock.size() != 0) {
			if (((StockItem) stock.get(item)).showsQuantity()) {
				game.showDialog(null);
				game.setTab(new ItemInfoTab(game, new Item((ItemType) stock.get(item)), this, null));
			}
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Dialog#controlPressed(org.newdawn.touchquest.game.TouchQuest, org.newdawn.touchquest.data.Model, int)
	 */
	public boolean controlPressed(TouchQuest quest, org.newdawn.touchquest.data.Model model, int control) {
		boolean done = true;
		
		if (!super.controlPressed(quest, model, control)) {
			if (control == GameConstants.CURSOR_UP) {
				cursorLeft();
			} else if (control == GameConstants.CURSOR_DOWN) {
				cursorRight();
			} else {
				done = false;
			}
		}
		
		return done;
	}

	/**
	 * @see org.newdawn.touchquest.game.DialogListener#optionSelected(org.newdawn.touchquest.game.Dialog, java.lang.String, int)
	 */
	public void optionSelected(Dialog dialog, String selected, int index) {
		if (dialog == countDialog) {
			if (index == 0) {
				countRequested = countDialog.getCount();
				proxyListener.optionSelected(this, "", 0);
			} else {
				proxyListener.optionSelected(this, "", 1);
			}
		} else if (dialog == this) {
			countRequested = 1;
			StockItem type = getSelected();
			if ((index == 0) && (type != null)) {
				// work out the most the player can afford
				boolean needCountBox = false;
				// The most the player can afford, capped at 1000; a cost of 0 throws an
				// ArithmeticException.
				int max = model.getPlayer().getStats().getGold() / type.getCost();
				if (max > 1000) {
					max = 1000;
				}
				
				if (sellMode) {
					if ((type != null) && (type.showsQuantity())) {
						ItemType itemType = (ItemType) type;
						int count = inventory.getCountOfTypeNotEquipped(itemType);
						// When selling, the limit becomes the number of unequipped copies held, or
						// a single stack's size, and is no longer bounded by gold.
						if (count > 1) {
							needCountBox = true;
							max = count;
						} else {
							if (itemType.shouldStack()) {
								Item item = inventory.getItemOfType(itemType, true);
								if ((item != null) && (item.getStackCount() > 1)) {
									needCountBox = true;
									max = item.getStackCount();
								}
							}
						}
					}
				} else {
					if ((type != null) && (type.showsQuantity())) {
						ItemType itemType = (ItemType) type;
						// When buying, only stackable types ask for a count; anything else is
						// bought one at a time.
						if (itemType.shouldStack()) {
							needCountBox = true;
						}
					}
				}
				
				if (needCountBox) {
					String s = sellMode ? "How many?" : "How many?";
					// The count dialog reports back through optionSelected, where index 0 confirms
					// the count and any other index cancels.
					countDialog = new CountDialog(game, type.getName(), s, type.getIcon(), this, max, sellMode);
					
					game.showDialog(countDialog);
				} else {
					proxyListener.optionSelected(dialog, selected, index);
				}
			} else {
				proxyListener.optionSelected(dialog, selected, index);
			}
		}
	}

}
