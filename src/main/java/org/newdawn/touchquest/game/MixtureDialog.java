/*
 * Shows a vendor's craftable mixtures one at a time and, on "Make", turns the player's ingredients
 * and gold into the produced item. The dialog is its own listener, so its two buttons arrive in
 * optionSelected by index. Touch arrows and up/down controls move the shared item index, which
 * renderContent and optionSelected both read. Each attempt shows a result dialog whose listener
 * re-opens this one.
 */
package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.Mixture;
import org.newdawn.touchquest.data.player.Inventory;

/**
 * A dialog letting the player have a vendor craft mixtures
 * 
 */
public class MixtureDialog extends Dialog implements DialogListener {
	/** The current item being looked at */
	private int item;
	/** The list of mixtures the vendor can make */
	private ArrayList<Mixture> mixtures = new ArrayList<Mixture>();
	/** The game object we're viewing these items in */
	private TouchQuest game;
	/** The vendor we're talking to */
	private Actor vendor;
	/** The model being viewed */
	private Model model;
	
	/**
	 * Create a new mixture dialog
	 * 
	 * @param game The game being displayed in
	 * @param vendor The vendor being talked to
	 * @param mixtures The mixtures the vendor can make
	 * @param model The model to be displayed 
	 */
	public MixtureDialog(TouchQuest game, Actor vendor, ArrayList<Mixture> mixtures, Model model) {
		// Button order matters: index 0 is "Make" and index 1 is "Done", matching the checks in
		// optionSelected.
		super(vendor.getTypeName(),"",new String[] {"Make","Done"},vendor.getType().getPortrait(),null);
		this.vendor = vendor;
		this.game = game;
		this.model = model;
		this.mixtures = mixtures;
		
		// Without this, button presses would never reach optionSelected.
		setListener(this);
		persist();
	}
	
	/**
	 * @see Dialog#renderContent(GameContext)
	 */
	public void renderContent(GameContext container) {
		// Arrow boxes are drawn only when there is more than one mixture, but mousePressed tests
		// the arrow areas whatever the list size.
		if (mixtures.size() > 1) {
			container.fillRect(92, 175,40,40,0x666666);
			container.fillRect(332,175,40,40,0x666666);
			
			container.fillRect(96, 179,32,32,0x999999);
			container.fillRect(336, 179,32,32,0x999999);
			container.drawString("<", 109, 200, Images.FONT, 0xFFFFFF);
			container.drawString("<", 110, 200, Images.FONT, 0xFFFFFF);
			
			container.drawString(">", 349, 200, Images.FONT, 0xFFFFFF);
			container.drawString(">", 350, 200, Images.FONT, 0xFFFFFF);
		}

		if (mixtures.size() == 0) {
			String str = "NO CRAFTS";
			container.drawString(str, (450-Images.FONT.getWidth(str)) / 2, 198, Images.FONT, 0xFFFFFF);
		} else {
			// item is kept within the list by the cursor methods, so with a non-empty list this
			// lookup stays in range.
			Mixture mixture = mixtures.get(item);
			ItemType type = mixture.getProduced();
			Images.CHARS.drawScaled(container, 140, 116, 64, 64, 163);
			Images.ITEMS.drawScaled(container, 148, 124, 48, 48, type.getIcon());
			container.drawString(type.getName(), 210, 113, Images.FONT, 0xFFFFFF);
		
			// Ingredient lines stack 15 pixels apart from y=134, so the third ingredient (i=2) is
			// drawn at y=164.
			for (int i=0;i<mixture.getIngrediantCount();i++) {
				int n = mixture.getIngrediantQuantity(i);
				ItemType in = mixture.getIngrediant(i);
				
				String str = " "+n+" "+in.getName();
				container.drawString(str, 205, (i*15) + 134, Images.FONT, 0xDDDDDD);
			}
			String str = "COST: "+mixture.getCost()+" GP";
			container.drawString(str, (450-Images.FONT.getWidth(str)) / 2, 208, Images.FONT, 0xFFFFFF);
		}
		
		Images.ITEMS.draw(container, 350, 50, 178);
		// The gold total is right-aligned so that it ends at x=345, just left of the coin icon at
		// x=350.
		String str = ""+model.getPlayer().getStats().getGold();
		container.drawString(str, 345 - Images.FONT.getWidth(str), 65, Images.FONT, 0xFFFFFF);
		
		super.renderContent(container);
	}
	
	/**
	 * Move the item cursor left
	 */
	private void cursorLeft() {
		Sounds.playSound(Sounds.BUTTON);

		item--;
		if (item < 0) {
			// Wraps to the last mixture; with an empty list it stays at 0.
			item = Math.max(0, mixtures.size()-1);
		}
	}
	
	/**
	 * Move the item cursor right
	 */
	private void cursorRight() {
		Sounds.playSound(Sounds.BUTTON);

		item++;
		// With 3 mixtures, item goes 2 to 3 and wraps to 0; with an empty list, item 1 exceeds -1
		// and is reset to 0.
		if (item > mixtures.size()-1) {
			item = 0;
		}
	}
	
	/**
	 * @see Dialog#mousePressed(TouchQuest, Model, int, int)
	 */
	public boolean mousePressed(TouchQuest game, Model model, int x, int y) {
		// The press is handed on to the base dialog even when it hits an arrow area, so its
		// buttons are still checked.
		if ((y > 175) && (y < 215)) {
			if ((x > 100) && (x < 150)) {
				cursorLeft();
			}
			if ((x > 330) && (x < 380)) {
				cursorRight();
			}
		}
		
		return super.mousePressed(game, model, x, y);
	}
	
	/**
	 * @see Dialog#controlPressed(TouchQuest, Model, int)
	 */
	public boolean controlPressed(TouchQuest game, Model model, int control) {
		// The base dialog gets the control first; only unhandled up/down controls move the cursor,
		// and anything else is reported as unhandled.
		boolean done = true;
		
		if (!super.controlPressed(game, model, control)) {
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
	 * @see DialogListener#optionSelected(Dialog, String, int)
	 */
	public void optionSelected(Dialog dialog, String option, int index) {
		if (index == 0) {
			// With an empty list item stays 0, so "Make" just closes the dialog.
			if (item >= mixtures.size()) {
				game.showDialog(null);
			} else {
				Mixture mixture = mixtures.get(item);
				Actor player = model.getPlayer();
				
				Dialog msg;
				// Gold is checked before ingredients, so a player short of both sees only the cash
				// message.
				if (player.getStats().getGold() < (mixture.getCost())) {
					msg = new Dialog(vendor.getTypeName(),"You don't have enough cash!","OK",vendor.getType().getPortrait());
				} else {
					boolean hasItems = true;
					// Every ingredient is checked, with no early exit; any one shortfall blocks
					// the craft.
					for (int i=0;i<mixture.getIngrediantCount();i++) {
						int have = player.getInvent().getCountOfType(mixture.getIngrediant(i));
						if (have < mixture.getIngrediantQuantity(i)) {
							hasItems = false;
						}
					}
					
					if (hasItems) {
						Inventory invent = player.getInvent();
						// The free slot is checked before anything is removed, so a full inventory
						// loses no ingredients or gold.
						if (!invent.hasFreeSlot()) {
							msg = new Dialog(vendor.getTypeName(),"You've got no room for me to give you a "+mixture.getProduced().getName(),"OK",vendor.getType().getPortrait());
						} else {
							for (int i=0;i<mixture.getIngrediantCount();i++) {
								ItemType type = mixture.getIngrediant(i);
								int required = mixture.getIngrediantQuantity(i);
								// One removeItemType call per unit, so a quantity of 3 removes
								// three items of that type.
								for (int n=0;n<required;n++) {
									invent.removeItemType(type, true);
								}
							}
							invent.addItem(new Item(mixture.getProduced()));
							player.getStats().adjustGold(-mixture.getCost());
							
							msg = new Dialog(vendor.getTypeName(),"Ok, give me a second, there we go one "+mixture.getProduced().getName(),"OK",vendor.getType().getPortrait());
						}
					} else {
						msg = new Dialog(vendor.getTypeName(),"You don't have the right items to make that!","OK",vendor.getType().getPortrait());
					}
				}
				
				// Whatever the result, closing the message re-shows this dialog with the same
				// mixture selected.
				msg.setListener(new DialogListener() {
					public void optionSelected(Dialog dialog, String option, int index) {
						game.showDialog(MixtureDialog.this);
					}
				});
				
				game.showDialog(msg);
			}
		} else {
			// Index 1 is "Done" and closes the dialog.
			game.showDialog(null);
		}
	}

}
