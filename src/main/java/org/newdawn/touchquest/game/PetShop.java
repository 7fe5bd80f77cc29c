package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.PetType;
import org.newdawn.touchquest.data.common.PetTypes;

/**
 * An interaction with a shop keeper
 * 
 */
public class PetShop implements DialogListener {
	/** The ratio sell price to buy price */
	public static final float SELL_SCALE = 0.05f;
	
	/** The game we're playing */
	private TouchQuest game;
	/** The model of the game playing */
	private Model model;
	/** The vendor we're working with */
	private Actor vendor;

	/** The dialog allowing purchase */
	private ItemsDialog buyDialog;
	
	/** The dialog telling the player they can't afford the pet */
	private Dialog cantAfford;
	/** The dialog thank ing the player for their purchase */
	private Dialog thanks;
	/** The dialog telling the player we don't have space for their purchase */
	private Dialog noFreeSpace;
	/** The dialog telling the player they're not experience enough to purchase something */
	private Dialog noLevel;
	/** The dialog telling the player they don't have a pet to sell */
	private Dialog noPet;
	/** The dialog confirming the pet has been sold */
	private Dialog good;
	/** The dialog asking the player they want to sell */
	private Dialog sellDialog;
	
	/** The dialog telling the player how to look after their pet */
	private Dialog helpDialog;
	/** The main selection dialog */
	private Dialog mainDialog;
	
	/**
	 * Create a new pet shop interaction
	 * 
	 * @param game The game we're playing
	 * @param model The model to modify
	 * @param vendor The shop keeper we're dealing with
	 */
	public PetShop(TouchQuest game, Model model, Actor vendor) {
		// The dialogs are built in show(), not here, so optionSelected() must not run before
		// show().
		this.game = game;
		this.model = model;
		this.vendor = vendor;
	}	
	
	/**
	 * Show this shop
	 */
	public void show() {
		// All reply dialogs are recreated on each show(). optionSelected() matches them by
		// reference, so only these exact instances are recognised.
		cantAfford = new Dialog(vendor.getTypeName(),"You don't have the money to buy that one!",new String[] {"OK"}, vendor.getPortrait(), this);
		noFreeSpace = new Dialog(vendor.getTypeName(),"Oh, sorry, you can only care for one pet!",new String[] {"OK"}, vendor.getPortrait(), this);
		noLevel = new Dialog(vendor.getTypeName(),"You're not experience to handle that pet!",new String[] {"OK"}, vendor.getPortrait(), this);
		thanks = new Dialog(vendor.getTypeName(),"You look after the little fella now?",new String[] {"OK"}, vendor.getPortrait(), this);
		good = new Dialog(vendor.getTypeName(),"I'll give him a good home!",new String[] {"OK"}, vendor.getPortrait(), this);
		noPet = new Dialog(vendor.getTypeName(),"You don't have a pet to sell!",new String[] {"OK"}, vendor.getPortrait(), this);
		helpDialog = new Dialog(vendor.getTypeName(),"Train your pet carefully and it will level up. Long press or right click on your pet to change it's action",new String[] {"OK"}, vendor.getPortrait(), this);
		mainDialog = new Dialog(vendor.getTypeName(),"Welcome to my pet shop, how can I help?",new String[] {"Buy","Sell","Help"}, vendor.getPortrait(), this);
		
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
		// Each check below compares against a different dialog instance, so one callback acts on
		// at most one of them.
		if (dialog == mainDialog) {
			if (index == 0) {
				// A fresh buy dialog is built each time Buy is chosen, listing every pet type.
				buyDialog = new ItemsDialog(game, model, "Buy", "", new String[] {"Buy","Done"}, vendor.getPortrait(), this, Images.CHARS);
				
				ArrayList<PetType> items = PetTypes.getAll();
				for (int i=0;i<items.size();i++) {
					buyDialog.addItem(items.get(i));
				}

				buyDialog.persist();
				game.showDialog(buyDialog);
			} else if (index == 1) {
				if (model.getPlayer().getPet() != null) {
					PetType type = model.getPlayer().getPet().getPetType();
					// The offer is half the cost, using integer division: a cost of 25 offers 12.
					// The Sell branch below pays the same amount, so the two must stay in step.
					sellDialog = new Dialog(vendor.getTypeName(),"I can offer you " + (type.getCost()/2)+" for your pet?",new String[] {"Sell","No thanks!"}, vendor.getPortrait(), this);
					sellDialog.persist();
					game.showDialog(sellDialog);
				} else {
					game.showDialog(noPet);
				}
			} else if (index == 2) {
				game.showDialog(helpDialog);
			}
		}
		if (dialog == helpDialog) {
			game.showDialog(mainDialog);
		}
		
		// Refusal dialogs return to the buy list rather than closing the shop.
		if (dialog == cantAfford) {
			game.showDialog(buyDialog);
		}
		if (dialog == good) {
			game.showDialog(null);
		}
		if (dialog == thanks) {
			game.showDialog(null);
		}
		if (dialog == noLevel) {
			game.showDialog(buyDialog);
		}
		if (dialog == noFreeSpace) {
			game.showDialog(buyDialog);
		}
		if (dialog == buyDialog) {
			if (index == 0) {
				PetType type = (PetType) buyDialog.getSelected();
				if (type != null) {
					int count = buyDialog.getSelectedCount();
					// A zero count just shows the list again without buying anything.
					if (count == 0) {
						game.showDialog(buyDialog);
					} else if (type.getCost()*count > model.getPlayer().getStats().getGold()) {
						game.showDialog(cantAfford);
					} else if (model.getPlayer().getPet() != null) {
						game.showDialog(noFreeSpace);
					} else if (model.getPlayer().getStats().getLevel() < type.getOwnerLevel()) {
						game.showDialog(noLevel);
					} else {
						// One pet costs one type cost; the player is charged and then given the
						// pet.
						model.getPlayer().getStats().adjustGold(-type.getCost());
						model.getPlayer().addPet(type, 1, 0, -1);
						
						game.showDialog(thanks);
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
				Actor pet = model.getPlayer().getPet();
				// Checked again because the pet may have gone since the offer was made.
				if (pet != null) {
					PetType type = pet.getPetType();
					model.getPlayer().getStats().adjustGold(type.getCost()/2);
					model.getPlayer().setPet(null);
			
					game.showDialog(good);
				}
			}
			
			if (index == 1) {
				save();
				game.showDialog(null);
			}
		}
	}
}
