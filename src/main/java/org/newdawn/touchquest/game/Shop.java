package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.player.Inventory;

/**
 * An interaction with a shop keeper selling and buying items
 * 
 */
public class Shop implements DialogListener {
	/** The game we're playing */
	private TouchQuest game;
	/** The model of the game playing */
	private Model model;
	/** The definition of the shop we're in */
	private ShopDefinition def;

	/** The dialog allowing purchase */
	private ItemsDialog buyDialog;
	/** The dialog allowing sale */
	private ItemsDialog sellDialog;
	
	/** The dialog telling the player they can't afford the item */
	private Dialog cantAfford;
	/** The dialog telling the player we don't have space for their purchase */
	private Dialog noFreeSpace;
	/** The dialog thanking the player for their purchase */
	private Dialog bought;
	/** The dialog thanking the player for their sale */
	private Dialog sold;
	/** The main selection dialog */
	private Dialog mainDialog;
	
	/**
	 * Create a new shop interaction
	 * 
	 * @param game The game we're playing
	 * @param model The model to modify
	 * @param def The definition of the shop we're in
	 */
	public Shop(TouchQuest game, Model model, ShopDefinition def) {
		this.game = game;
		this.model = model;
		this.def = def;
	}
	
	/**
	 * Show this shop
	 */
	public void show() {
		// The dialogs are rebuilt on each show. optionSelected matches them by identity, so these
		// exact objects must be the ones shown.
		cantAfford = new Dialog(def.getName(),def.getNoMoneyMessage(),new String[] {"OK"}, def.getPortrait(), this);
		noFreeSpace = new Dialog(def.getName(),"You've got no room to carry that!",new String[] {"OK"}, def.getPortrait(), this);
		bought = new Dialog(def.getName(),def.getBuyMessage(),new String[] {"OK"}, def.getPortrait(), this);
		sold = new Dialog(def.getName(),def.getSellMessage(),new String[] {"OK"}, def.getPortrait(), this);
		mainDialog = new Dialog(def.getName(),def.getWelcome(),new String[] {"Buy","Sell"}, def.getPortrait(), this);
		
		game.showDialog(mainDialog);
	}

	/**
	 * Save the progress we've made
	 */
	private void save() {
		model.save("Game Saved", 0xFFFFFF, true, false);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.DialogListener#optionSelected(org.newdawn.touchquest.game.Dialog, java.lang.String, int)
	 */
	public void optionSelected(Dialog dialog, String name, int index) {
		if (dialog == mainDialog) {
			if (index == 0) {
				buyDialog = new ItemsDialog(game, model, def.getTitle(), "", new String[] {"Buy","Done"}, def.getPortrait(), this, Images.ITEMS);
				
				// The stock is taken from the player's session, so it can differ between visits.
				ArrayList<ItemType> items = def.getStock(model.getPlayer().getSession());
				for (int i=0;i<items.size();i++) {
					buyDialog.addItem(items.get(i));
				}
				
				buyDialog.persist();
				game.showDialog(buyDialog);
			} else if (index == 1) {
				sellDialog = new ItemsDialog(game, model, def.getTitle(), "", new String[] {"Sell","Done"}, def.getPortrait(), this, Images.ITEMS);
				sellDialog.setInventory(model.getPlayer().getInvent(), def.getType());
				
				sellDialog.persist();
				game.showDialog(sellDialog);
			}
		}
		
		// Replies return to the list they came from rather than closing the shop.
		if ((dialog == cantAfford) || (dialog == noFreeSpace) || (dialog == bought)) {
			game.showDialog(buyDialog);
		}
		if (dialog == sold) {
			game.showDialog(sellDialog);
		}
		
		if (dialog == buyDialog) {
			if (index == 0) {
				ItemType type = (ItemType) buyDialog.getSelected();
				if (type != null) {
					int count = buyDialog.getSelectedCount();
					// A count of zero shows the list again and charges nothing.
					if (count == 0) {
						game.showDialog(buyDialog);
					} else if (type.getCost()*count > model.getPlayer().getStats().getGold()) {
						game.showDialog(cantAfford);
					} else if (!model.getPlayer().getInvent().addItem(new Item(type, count))) {
						game.showDialog(noFreeSpace);
					} else {
						// The player is charged only once the items are in the inventory.
						model.getPlayer().getStats().adjustGold(-type.getCost()*count);
						
						game.showDialog(bought);
					}
				}
			}
			
			// Done saves progress before closing the shop.
			if (index == 1) {
				save();
				game.showDialog(null);
			}
		}
		
		if (dialog == sellDialog) {
			if (index == 0) {
				ItemType type = (ItemType) sellDialog.getSelected();
				if (type != null) {
					int count = sellDialog.getSelectedCount();
					Inventory invent = model.getPlayer().getInvent();
					if (count == 0) {
						game.showDialog(sellDialog);
					} else {
						// An equipped single item is left in place, as the sell list leaves it out.
						for (int i=0;i<count;i++) {
							// Items are removed one at a time, one call for each unit sold.
							invent.removeItemType(type, true);
						}
						// The price comes from the sell dialog, not from the item type's cost.
						model.getPlayer().getStats().adjustGold(sellDialog.getSellPrice(type)*count);
						
						// Once no unequipped copies are left, the type leaves the list and can't
						// be chosen again.
						if (invent.getCountOfTypeNotEquipped(type) == 0) {
							sellDialog.removeItem(type);
						}
						game.showDialog(sold);
					}
				}
			}
			
			// Done on the sell list also saves before closing the shop.
			if (index == 1) {
				save();
				game.showDialog(null);
			}
		}
	}
}
