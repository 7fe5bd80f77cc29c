package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.Task;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.game.pad.PadAccess;
import org.newdawn.touchquest.game.pad.Zone;

/**
 * The inventory viewing tab
 *
 */
public class InventoryTab implements Tab {
	/** The colour used to display charge in the inventory display */
	private static final int CHARGE_COLOR = 0x00AA00;
	/** The colour used to display health in the inventory display */
	private static final int HEALTH_COLOR = 0xAA0000;
	/** The number of items per line */
	private static final int LINE_LENGTH = 25;
	
	/** The screen X position of the drag */
	private int dragX;
	/** The screen Y position of the drag */
	private int dragY;
	/** The message to be displayed on the top of the screen */
	private String message;
	/** The inventory category currently being viewed */
	private int selectedInventType;
	/** The position of the quickslot being assigned */
	private int targetSlot;
	/** True if the UI is currently waiting for assignment of a quickslot */
	private boolean waitingForSlot;
	/** The offset in X pixels of the inventory slot grid */
	private int xoffset;
	/** The offset in Y pixels of the inventory slot grid */
	private int yoffset;
	
	/** The selected item */
	private int selected = -1;
	/** True if the items are activated by tapping */
	private boolean tapToUse = false;
	/** The width in slots of the displayed inventory grid */
	private int width = 8;
	/** The height in slots of the displayed inventory grid */
	private int height = 6;
	/** The index of the item currently being dragged */
	private int draggedIndex = -1;
	/** True if dragging is supported in this inventory type */
	private boolean dragSupported = true;
	/** The index that will be the top left hand item in a grid that display shows of a substash */
	private int inventoryOffset = 0;
	/** The pad handler */
	private PadAccess tabPad = new PadAccess(this);
	/** The icon if this display is being used as a tab */
	private int icon;
	/** The title if this display is being used as a tab */
	private String title;
	/** The game this dispays in */
	private TouchQuest game;
	/** True if we're viewing a bag */
	private boolean isBag;
	/** The inventory being displayed */
	private Inventory invent;
	/** The object that's used to handle the use of items from the inventory */
	private ItemInvoker invoker;
	/** True if this inventory tab is displaying a substash */
	private boolean stashPage;
	/** True if the stash contents are being shown rather than the bag */
	private boolean showingStash;
	
	/**
	 * Create an inventory display tab for viewing inventory as a tab
	 */
	public InventoryTab() {
		tapToUse = false;
	}
	
	/**
	 * Create an inventory display tab for viewing inventory as a tab
	 * 
	 * @param game The game this is being displayed in
	 * @param icon The icon to display in the tab bar
	 * @param title The name of the tab
	 * @param invt The inventory to be displayed
	 * @param model The model for this game
	 * @param width The number of slots wide
	 * @param height The number of slots high
	 */
	public InventoryTab(final TouchQuest game, int icon, String title, Inventory invt, final Model model, int width, int height) {
		this.tapToUse = true;
		this.width = width;
		this.height = height;
		this.icon = icon;
		this.title = title;
		this.game = game;
		this.isBag = title.equals("Bag");
		this.invent = invt;
		this.invoker = new ItemInvoker() {
			/**
			 * @see org.newdawn.touchquest.game.InventoryTab.ItemInvoker#useItem(org.newdawn.touchquest.data.common.Item)
			 */
			public boolean useItem(Item item) {
				return model.takeItem(item);
			}
		};
		this.dragSupported = false;
	}
	
	/**
	 * Create an inventory display tab for viewing inventory as a tab
	 * 
	 * @param game The game this is being displayed in
	 * @param invt The inventory to be displayed
	 * @param model The model for this game
	 * @param showStash True if we're showing a substash initially
	 */
	public InventoryTab(final TouchQuest game, Inventory invt, final Model model, final boolean showStash) {
		this.tapToUse = true;
		this.game = game;
		this.stashPage = true;
		this.showingStash = showStash;
		this.invent = invt;
		
		this.invoker = new ItemInvoker() {
			/**
			 * @see org.newdawn.touchquest.game.InventoryTab.ItemInvoker#useItem(org.newdawn.touchquest.data.common.Item)
			 */
			public boolean useItem(Item item) {
				if (item == null) {
					return false;
				}
				// A stack of more than one asks for a count first; the moves happen later in the
				// dialog callback, so this returns false and the caller must not remove anything
				// now.
				if (item.getStackCount() > 1) {
					final Item stackItem = item;
					CountDialog dialog = new CountDialog(game,"How many?", "How many to move?", item.getType().getIcon(), new DialogListener() {
						public void optionSelected(Dialog dialog, String option, int index) {
							int count = ((CountDialog) dialog).getCount();
							
							// Each unit is moved as its own single item and removed from the
							// source by type only when the destination accepted it, so a full
							// destination stops losses rather than the loop.
							for (int i=0;i<count;i++) {
								Item item = new Item(stackItem.getType(),1);
								
								if (showStash) {
									if (model.takeItem(item)) {
										model.getPlayer().getStash().removeItemType(stackItem.getType());
									}
								} else {
									if (model.stashItem(item, game.getStashOffset())) {
										model.getPlayer().getInvent().removeItemType(stackItem.getType());
									}
								}
							}
							
							// The dialog is closed only if it is still the one showing, so a
							// dialog opened meanwhile is not dismissed.
							if (game.getDialog() == dialog) {
								game.showDialog(null);
							}
						}
					},item.getStackCount(), true);
					model.showDialog(dialog);
					return false;
				}
				// Stacking types are moved one unit at a time as a fresh single item, so the
				// caller's removeItem takes one unit off the stack; non-stacking items are passed
				// through whole.
				return showStash ? model.takeItem(item.getType().shouldStack() ? new Item(item.getType(), 1) : item) : model.stashItem(item.getType().shouldStack() ? new Item(item.getType(), 1) : item, game.getStashOffset());
			}
		};
	}
	
	/**
	 * Return true if we're viewing a bag
	 * 
	 * @return True if we're viewing a bag
	 */
	private boolean isBag() {
		return isBag;
	}
	
	/**
	 * Get the inventory we're currently viewing
	 * 
	 * @param model The model we're working from
	 * @return The inventory we're current viewing
	 */
	private Inventory getInventory(Model model) {
		// An inventory given at construction always wins; otherwise the category picks the list: 1
		// is the spell book, 2 the skill set, and any other value the backpack.
		return invent != null ? invent : selectedInventType == 1 ? model.getPlayer().getSpellBook() : selectedInventType == 2 ? model.getPlayer().getSkillSet() : model.getPlayer().getInvent();
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#getIcon()
	 */
	public int getIcon() {
		return 2;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#setup(org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void setup(final Model model, GameContext context) {
		this.invoker = new ItemInvoker() {
			/**
			 * @see org.newdawn.touchquest.game.InventoryTab.ItemInvoker#useItem(org.newdawn.touchquest.data.common.Item)
			 */
			public boolean useItem(Item item) {
				return model.useItem(item);
			}
		};
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#logic(org.newdawn.touchquest.data.Model)
	 */
	public void logic(Model model) {
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#draw(org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext, org.newdawn.touchquest.game.pad.PadAccess)
	 */
	public void draw(Model model, GameContext context, PadAccess padAccess) {
		if (padAccess.active()) {
			tabPad.deactivate();
		}
		tabPad.clear();
		
		// Opening this tab cancels any pending target selection so that a later tap here is not
		// read as a target.
		if (model.getTargetSelectionListener() != null) {
			model.setTargetSelectionListener(null);
			model.showMessage("Target selection cancelled", 0x999999, false);
		}
		
		Inventory invent = getInventory(model);
		if (!tapToUse) {
			renderGUI(model, context);
		}
		
		// The grid is centred in a 440 by 268 area with 44 pixel slots; for the default 8 by 6
		// grid this gives xoffset (440-352)/2 = 44 and yoffset (268-264)/2 = 2.
		xoffset = (440 - (width*44)) / 2;
		yoffset = (268 - (height*44)) / 2;
		
		Zone[][] zones = new Zone[width][height];
		for (int y=0;y<height;y++) {
			for (int x=0;x<width;x++) {
				// Rows at index 6 or above are never laid out, matching the yp >= 6 checks in the
				// touch handlers, so a grid taller than six rows leaves those zones null.
				if (y == 6) {
					continue;
				}
				
				// Slot index is row-major from the top left plus inventoryOffset; with width 8 and
				// offset 48, cell (2,1) maps to 8+2+48 = 58.
				int index = (width*y)+x + inventoryOffset;
				Item item = invent.getItem(index);
				// The slot being dragged is drawn empty here and its icon is drawn under the
				// finger further down.
				if (draggedIndex == index) {
					item = null;
				}
				
				zones[x][y] = tabPad.addZone(xoffset + (x * 44), yoffset + (y * 44), 44, 44);
				drawItemSlot(context, model, item, xoffset + (x * 44), yoffset + (y * 44));
			}
		}
		
		if (selected >= 0) {
			if (!waitingForSlot) {
				// Selection is stored as an absolute inventory index, so the page offset is
				// removed before turning it back into a column and row.
				int sx = (selected-inventoryOffset) % width;
				int sy = (selected-inventoryOffset) / width;
				
				Images.ICONS.draw(context, xoffset + (sx * 44), yoffset + (sy * 44), 8);
			}
		}
		
		if (!tapToUse) {
			if (selected >= 0) {
				Item item = invent.getItem(selected);
				if (item != null) {
					// TODO: This is a specific test for spells
					if ((ItemTypes.getSpellIndex(item) >= 0) && (selectedInventType == 0)) {
						context.fillRect(26, 282, 108, 30, 0x666666);
						context.fillRect(30, 286, 100, 22, 0x999999);
						context.drawString("Learn", 50, 302, Images.FONT, 0xFFFFFF);
						tabPad.addZone(26, 282, 108, 30);
					} else {
						if (item.getType().canUse()) {
							context.fillRect(26, 282, 108, 30, 0x666666);
							context.fillRect(30, 286, 100, 22, 0x999999);
							context.drawString("Use", 64, 302, Images.FONT, 0xFFFFFF);
							tabPad.addZone(26, 282, 108, 30);
						}						
						if (item.getType().canEquip() && (item.getType().getLevel() <= model.getPlayer().getStats().getLevel())) {
							context.fillRect(26, 282, 108, 30, 0x666666);
							context.fillRect(30, 286, 100, 22, 0x999999);
							if (item.isEquipped()) {
								context.drawString("Unequip", 46, 302, Images.FONT, 0xFFFFFF);
							} else {
								context.drawString("Equip", 54, 302, Images.FONT, 0xFFFFFF);
							}
							tabPad.addZone(26, 282, 108, 30);
						}
					}
					
					context.fillRect(166, 282, 108, 30, 0x666666);
					context.fillRect(170, 286, 100, 22, 0x999999);
					context.drawString("Info", 194, 302, Images.FONT, 0xFFFFFF);
					tabPad.addZone(166, 282, 108, 30);
					
					if ((selectedInventType == 0) && item.getType().canDestroy()) {
						context.fillRect(301, 282, 108, 30, 0x666666);
						context.fillRect(305, 286, 100, 22, 0x999999);
						context.drawString("Destroy", 315, 302, Images.FONT, 0xFFFFFF);
						tabPad.addZone(301, 282, 108, 30);
					}
				} else {
					renderQuickSlots(model, context);
				}
			} else {
				renderQuickSlots(model, context);
			}
		} else {
			if (!stashPage) {
				int offset = 0;
				// With cursor mode 10 the two buttons swap sides; mouseUp reads the same value to
				// decide which half means take or destroy.
				if (game.isCursorsOn() == TouchQuest.CURSORS_LEFT) {
					offset = 200;
				}

				context.fillRect(226-offset, 282, 188, 30, 0x666666);
				context.fillRect(230-offset, 286, 180, 22, 0x999999);
				context.drawString("Take All", 272-offset, 302, Images.FONT, 0xFFFFFF);

				if ((selected >= 0) && (invent.getItem(selected) != null)) {
					context.fillRect(offset+26, 282, 188, 30, 0x666666);
					context.fillRect(offset+30, 286, 180, 22, 0x999999);
					context.drawString("Take Item", offset+66, 302, Images.FONT, 0xFFFFFF);
					tabPad.addZone(offset+26, 282, 188, 30);
				} else {
					if (isBag()) {
						context.fillRect(offset+26, 282, 188, 30, 0x666666);
						context.fillRect(offset+30, 286, 180, 22, 0x999999);
						context.drawString("Destroy Bag", offset+56, 302, Images.FONT, 0xFFFFFF);
						tabPad.addZone(offset+26, 282, 188, 30);
					}
				}
				// This zone is added after the item button so pad zone order follows the left to
				// right layout only when offset is 0.
				tabPad.addZone(226-offset, 282, 188, 30);
				
				Images.CHARS.draw(context, 204, 4, icon);
			} else {
				if (showingStash) {
					context.fillRect(26, 282, 128, 30, 0x666666);
					context.fillRect(30, 286, 120, 22, 0x999999);
					
					context.fillRect(156, 282, 128, 30, 0x666666);
					context.fillRect(160, 286, 120, 22, 0x999999);
					
					context.fillRect(286, 282, 128, 30, 0x666666);
					context.fillRect(290, 286, 120, 22, 0x999999);
				
					tabPad.addZone(26, 282, 128, 30);
					tabPad.addZone(156, 282, 128, 30);
					tabPad.addZone(286, 282, 128, 30);
					
					context.drawString("Info", 196, 302, Images.FONT, 0xFFFFFF);
					context.drawString("Take Item", 296, 302, Images.FONT, 0xFFFFFF);
					context.drawString("Show Bag", 40, 302, Images.FONT, 0xFFFFFF);
					
					Images.CHARS.draw(context, 8, 8, 'S');				
					Images.ICONS.draw(context, -4, 40, 16);
				} else {
					context.fillRect(226, 282, 188, 30, 0x666666);
					context.fillRect(230, 286, 180, 22, 0x999999);
					tabPad.addZone(226, 282, 188, 30);
					
					context.drawString("Stash Item", 262, 302, Images.FONT, 0xFFFFFF);

					context.fillRect(26, 282, 188, 30, 0x666666);
					context.fillRect(30, 286, 180, 22, 0x999999);
					tabPad.addZone(26, 282, 188, 30);
					
					context.drawString("Show Stash", 66, 302, Images.FONT, 0xFFFFFF);
					Images.CHARS.draw(context, 8, 8, 'R');
				}
			}
		}
		
		if (selected >= 0) {
			Item item = invent.getItem(selected);
			if (item != null) {
				context.fillRect(40, 258, 360, 20, 0xAA000000);
				context.drawString(item.getType().getName(), 40, 276, Images.FONT, 0xFFFFFF);

				Images.ITEMS.draw(context, 335, 260, 176);
				Images.ITEMS.draw(context, 370, 260, 177);
				
				context.drawString(""+item.getAttackMod(null), 355, 276, Images.FONT, 0xFFFFFF);
				context.drawString(""+item.getDefenceMod(null), 396, 276, Images.FONT, 0xFFFFFF);
			}
		}
		
		if (draggedIndex >= 0) {
			Item item = getInventory(model).getItem(draggedIndex);
			if (item != null) {
				Images.ITEMS.draw(context, dragX-16, dragY-16, item.getType().getIcon());
			}
		}
		if (waitingForSlot) {
			context.fillRect(40, 258, 360, 20, 0xAA000000);
			context.drawString("Select item for selected slot", 70, 276, Images.FONT, 0xFFFFFF);
		}
		
		if (message != null) {
			context.fillRect(40, 0, 360, 20, 0xAA000000);
			int x = (440 - Images.FONT.getWidth(message)) / 2;
			int y = 16;
			
			context.drawString(message, x, y, Images.FONT, 0xFFFFFF);
		}
		
		// Vertical pad links are only wired when the grid was built; the top row links up and the
		// bottom row links down to the first zone added after the grid, index width*height past
		// the three category zones of the own inventory, which is the first button zone.
		if (zones[0][0] != null) {
			for (int y=0;y<height;y++) {
				for (int x=0;x<width;x++) {
					if (y > 0) {
						zones[x][y].setUp(zones[x][y-1]);
					} else {
						zones[x][y].setUp(tabPad.getZone((width * height) + (tapToUse ? 0 : 3)));
					}
					if (y < height - 1) {
						zones[x][y].setDown(zones[x][y+1]);
					} else {
						zones[x][y].setDown(tabPad.getZone((width * height) + (tapToUse ? 0 : 3)));
					}
				}
			}
		}
		
		tabPad.draw(context);
	}

	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseUp(org.newdawn.touchapi.GameContext, org.newdawn.touchquest.data.Model, int, int)
	 */
	public void mouseUp(GameContext context, Model model, int x, int y) {
		if (draggedIndex >= 0) {
			// The release point is converted to a grid cell with the same 44 pixel slot size and
			// offsets used when drawing.
			int xp = (x - xoffset) / 44;
			int yp = (y - yoffset) / 44;
			
			if ((xp < 0) || (yp < 0) || (xp >= width) || (yp >= height) || (yp >= 6)) {
				// A drop outside the grid in the bottom strip, between 272 and 320, assigns a
				// quick slot instead; slots are 50 pixels apart from x = 12, so x = 112 gives slot
				// 2.
				if ((!showingStash) && (y > 272) && (y < 320)) {
					int quick = (x - 12) / 50;
					if ((quick >= 0) && (quick < 9)) {
						model.getPlayer().getInvent().setQuickSlot(quick, getInventory(model).getItem(draggedIndex));
					}
				}
			} else {
				// Moving items by drag is only allowed in the backpack; the selection is cleared
				// because indices change after a move.
				if (selectedInventType == 0) {
					int targetIndex = (width*yp)+xp + inventoryOffset;
					getInventory(model).moveItem(draggedIndex, targetIndex);
					selected = -1;
				}
			}
			
			// The drag always ends on release, whether or not the drop landed anywhere useful.
			draggedIndex = -1;
		} else {
			if ((x < 0) || (y < 0) || (y > 320) || (x > 480)) {
				return; // not inside the window
			}
			
			if (!stashPage) {
				if ((x < 48) && (y > 60)) {
					// The three category buttons on the left are 54 pixels apart from y = 60,
					// matching the icons drawn in renderGUI.
					int index = (y - 60) / 54;
					if ((index >= 0) && (index <= 2)) {
						selectedInventType = index;
						switch (index) {
						case 0: displayMessage("Backpack"); break;
						case 1: displayMessage("Spellbook"); break;
						case 2: displayMessage("Class Skills"); break;
						}
						return;
					}
				}
			} else {
				if (showingStash) {
					if ((x < 48) && (y > 40) && (y < 80)) {
						// The stash page toggles between two pages of 48 items, so the offset
						// alternates between 0 and 48.
						inventoryOffset = (inventoryOffset + 48) % 96;
					}
				}
			}
			
			Inventory invent = getInventory(model);
			if (!stashPage) {
				// While waiting for a slot, the next tap either assigns the tapped item or
				// cancels; both cases leave waiting mode.
				if (waitingForSlot) {
					int xp = (x - xoffset) / 44;
					int yp = (y - yoffset) / 44;
					
					if ((xp < 0) || (yp < 0) || (xp >= width) || (yp >= height) || (yp >= 6)) {
					} else {
						int index = (width * yp)+xp + inventoryOffset;
						if ((targetSlot >= 0) && (targetSlot < 9)) {
							model.getPlayer().getInvent().setQuickSlot(targetSlot, invent.getItem(index));
						}
					}
					
					waitingForSlot = false;
					return;
				}
			
				if (!tapToUse) {
					if ((selected < 0) && (y > 270)) {
						// A tap in the quick slot strip with nothing selected chooses the slot to
						// assign; the index is clamped to 8 so it stays within the nine slots.
						targetSlot = (x - 12) / 50;
						if (targetSlot > 8) {
							targetSlot = 8;
						}
						waitingForSlot = true;
						return;
					}
				}
			}
			
			if (y > 286) {
				if (stashPage) {
					if (!showingStash) {
						if (x < 220) {
							game.switchStash(!showingStash, inventoryOffset);
						} else if (selected >= 0) {
							Item item = invent.getItem(selected);
							if (invoker.useItem(item)) {
								invent.removeItem(selected);
							}
						}
					} else {
						if (x < 156) {
							game.switchStash(!showingStash, inventoryOffset);
						} else if (x < 286) {
							if (selected >= 0) {
								Item item = invent.getItem(selected);
								if (item != null) {
									// show the selected item
									game.setTab(new ItemInfoTab(game, item, null, this));
								}
							}
						} else {
							if (selected >= 0) {
								Item item = invent.getItem(selected);
								if (invoker.useItem(item)) {
									invent.removeItem(selected);
								}
							}
						}
					}
				} else {
					if (!tapToUse) {
						if (selected >= 0) {
							Item item = invent.getItem(selected);
							if (item != null) {
								if (x < 140) {
									// TODO: This is a specific test for spells
									if ((ItemTypes.getSpellIndex(item) >= 0) && (selectedInventType == 0)) {
										model.learnSpell(item);
									} else if (invoker.useItem(item)) {
										invent.removeItem(selected);
									}
								} else if (x < 280) {
									game.setTab(new ItemInfoTab(game, item, null, this));
								} else {
									if ((selectedInventType == 0) && item.getType().canDestroy()) {
										final Inventory inv = invent;
										final Model targetModel = model;
										ConfirmDialog dialog = new ConfirmDialog("Are you sure you want to destroy the item?", new Task() {
											public void run() {
												// The selected index is read when the confirm runs,
												// not when the dialog opens, so it must not change
												// in between.
												destroyItem(targetModel, inv, selected);
											}
										});
										game.showDialog(dialog);
									}
								}
							}
						}
					} else {
						boolean firstButtonDestroy = true;
						if (game.isCursorsOn() == TouchQuest.CURSORS_LEFT) {
							firstButtonDestroy = false;
						}
						boolean firstButton = x < 220;
						
						// Which half of the bar means take or destroy depends on the cursor mode;
						// an item is taken if one is selected, otherwise only a bag is destroyed.
						if ((firstButton && firstButtonDestroy) || ((!firstButton) && (!firstButtonDestroy))) {
							if (selected >= 0) {
								Item item = invent.getItem(selected);
								if (item != null) {
									if (invoker.useItem(item)) {
										invent.removeItem(selected);
										// Once the container is empty there is nothing left to
										// show, so the previous tab returns.
										if (invent.getCount() == 0) {
											game.revertToLastTab();
										}
										
										selected = -1;						
									}
								}
							} else {
								if (isBag()) {
									destroyAll(invent);
								}
							}
						} else {
							takeAll(invent);
						}
					}
				}
			} else {
				if (x < 44) {
					selected = -1;
				} else {
					int xp = (x - xoffset) / 44;
					int yp = (y - yoffset) / 44;
					
					if ((xp < 0) || (yp < 0) || (xp >= width) || (yp >= height) || (yp >= 6)) {
						selected = -1;
					} else {
						int index = (width * yp)+xp + inventoryOffset;
						
						message = null;
						// A first tap selects a slot and a second tap on the same slot uses it.
						if( selected != index) {
							Item item = invent.getItem(index);
				
							// A pending item selection request takes the tap instead of normal
							// selection and is always cleared afterwards; an empty slot cancels
							// it.
							if (model.getItemSelectionListener() != null) {
								if (item != null) {
									model.getItemSelectionListener().itemSelected(item);
								} else {
									model.showMessage("Item selection cancelled", 0x999999, false);
								}
								model.setItemSelectionListener(null);
							} else {
								selected = index;
								if (!stashPage) {
									if (item != null) {
										if (item.getType().getLevel() > model.getPlayer().getStats().getLevel()) {
											displayMessage("Item requires more skill levels");
										} else if (!item.getType().isIdealClass(model.getPlayer()) && (!item.getType().isSecondaryClass(model.getPlayer()))) {
											displayMessage("This item is not made for you");
										}
									} else {
										// Outside the stash, empty slots cannot stay selected.
										selected = -1;
									}
								}
							}
						} else {
							Item item = invent.getItem(index);
							if (item != null) {
								if (invoker.useItem(item)) {
									invent.removeItem(index);
									selected = -1;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Destroy the contents of the given inventory
	 * 
	 * @param invent The inventory to destroy
	 */
	private void destroyAll(Inventory invent) {
		// Items are removed by reference while scanning by index; each slot is visited once using
		// the size at each step.
		for (int i=0;i<invent.getSize();i++) {
			Item item = invent.getItem(i);
			if (item != null) {
				invent.removeItem(item);
			}
		}
		game.revertToLastTab();
	}
	
	/**
	 * Take all the items from the given inventory
	 * 
	 * @param invent The inventory from which to take items
	 */
	private void takeAll(Inventory invent) {
		boolean full = false;
		for (int i=0;i<invent.getSize();i++) {
			Item item = invent.getItem(i);
			if (item != null) {
				// Items the destination refuses stay behind and only cause the full message; the
				// tab still closes afterwards.
				if (invoker.useItem(item)) {
					invent.removeItem(item);
				} else {
					full = true;
				}
			}
		}			
		
		if (full) {
			displayMessage("Inventory is full!");
		}
		game.revertToLastTab();
	}
	
	/**
	 * Display a message to the player
	 * 
	 * @param message The message to display
	 */
	public void displayMessage(String message) {
		// The toast timer is restarted along with the text so each new message gets its full
		// display time.
		game.setToastTimer();
		this.message = message;
	}
	
	/**
	 * Render the quick slots to the display
	 * 
	 * @param model The model holding the quick slot data
	 * @param context The game context supplied for rendering
	 */
	private void renderQuickSlots(Model model, GameContext context) {
		Inventory invent = model.getPlayer().getInvent();
		for (int i=0;i<9;i++) {
			tabPad.addZone((i*50)+12, 272, 44, 44);
			drawItemSlot(context, model, invent.getQuickSlot(i), (i*50)+12, 272);
			
			if ((targetSlot == i) && (waitingForSlot)) {
				Images.ICONS.draw(context, (i*50)+12, 272, 8);
			}
		}
	}
	
	/**
	 * Render the GUI interface
	 * 
	 * @param model The model holding the data required for the UI
	 * @param context The context supplied for rendering
	 */
	private void renderGUI(Model model, GameContext context) {
		Statistics stats = model.getStats();
		
		Images.ICONS.draw(context, -3, 1, 17);
		if (stats.hasKey()) {
			Images.ITEMS.draw(context, 6, 8, 84);
		}
		Images.ICONS.draw(context, 4, 60, 20);
		tabPad.addZone(-8, 60, 52, 56);
		Images.ICONS.draw(context, 0, 114, 18);
		tabPad.addZone(-8, 114, 52, 56);
		Images.ICONS.draw(context, 4, 168, 19);
		tabPad.addZone(-8, 168, 52, 56);
		
		Images.ICONS.draw(context, -8, (selectedInventType * 54) + 60, 8);
		
		// The bar fill is 96 pixels at full health and grows upward from y = 101; half health
		// fills 48 pixels from y = 53.
		context.fillRect(406, 101 - (int) (stats.health() * 96), 16, (int)(stats.health() * 96), HEALTH_COLOR);
		Images.STAT_BAR.draw(context, 402, 4, 0);
		
		if (model.getPlayer().getStats().hasCharge()) {
			// The charge bar reuses the health bar coordinates moved 108 pixels down, and the
			// translation is undone straight after.
			context.translate(0, 108);
			context.fillRect(406, 101 - (int) (stats.charge() * 96), 16, (int)(stats.charge() * 96), CHARGE_COLOR);
			Images.STAT_BAR.draw(context, 402, 4, 1);
			context.translate(0, -108);
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#setGame(org.newdawn.touchquest.game.TouchQuest)
	 */
	public void setGame(TouchQuest game) {
		this.game = game;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseDragged(org.newdawn.touchapi.GameContext, int, int, int, int)
	 */
	public void mouseDragged(GameContext context, int x1, int y1, int x2, int y2) {
		if (dragSupported) {
			if (draggedIndex < 0) {
				// Drags starting in the left 44 pixel column are ignored, as that column holds the
				// category buttons.
				if (x1 > 44) {
					int xp = (x1 - xoffset) / 44;
					int yp = (y1 - yoffset) / 44;
					
					if ((xp < 0) || (yp < 0) || (xp >= width) || (yp >= height) || (yp >= 6)) {
					} else {
						draggedIndex = (width*yp)+xp + inventoryOffset;
						selected = -1;
						
						dragX = x2;
						dragY = y2;
					}
				}
			} else {
				dragX = x2;
				dragY = y2;
			}
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#mouseDown(org.newdawn.touchapi.GameContext, org.newdawn.touchquest.data.Model, int, int)
	 */
	public void mouseDown(GameContext context, Model model, int x, int y) {
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#supportsBigScreen()
	 */
	public boolean supportsBigScreen() {
		return false;
	}

	/**
	 * Draw a slot into the GUI showing current details about the slot
	 * 
	 * @param context The context supplied for rendering
	 * @param model The model providing the item in this slot
	 * @param item The item in this slot or null if the slot is empty
	 * @param x The x position of the slot 
	 * @param y The y position of the slot
	 */
	public static void drawItemSlot(GameContext context, Model model, Item item, int x, int y) {
		if (item != null) {
			int tile = 9;
			if (item.isEquipped()) {
				tile = 10;
			} else {
				if (!item.getType().isIdealClass(model.getPlayer()) && (!item.getType().isSecondaryClass(model.getPlayer()))) {
					tile = 11;
				}
				
				boolean levelLimited = true;
				// Level 0 items are never level limited.
				if (item.getType().getLevel() == 0) { 
					levelLimited = false;
				}
				Actor actor = model.getPlayer();
				if (item.getType().isIdealClass(actor)) {
					if (actor.getStats().getLevel() >= item.getType().getLevel()) {
						levelLimited = false;
					}
				}
				// secondary class users need 50 extra levels
				if (item.getType().isSecondaryClass(actor)) {
					// Items for a secondary class need the player to be 50 levels above the item
					// level, so a level 20 item needs player level 70.
					if (actor.getStats().getLevel() - 50 >= item.getType().getLevel()) {
						levelLimited = false;
					}
				}
				
				if (levelLimited) {
					tile = 11;
				}
				
				// The highlighted item's tile replaces the class and level warning tile, but
				// equipped items keep their own tile.
				if (model.getHighlighted() == item) {
					tile = 22;
				}
			}
			
			Images.ICONS.draw(context, x, y, tile);
			Images.ITEMS.draw(context, x+8, y+8, item.getType().getIcon());
			
			if (item.getStackCount() != 1) {
				String stackStr = ""+item.getStackCount();
				// The stack count is right aligned inside the slot; a count of 1 is not drawn.
				int xp = 33 - Images.FONT.getWidth(stackStr);
				
				context.drawString(stackStr, x + 8 + xp, y + 8 + 32, Images.FONT, 0xFFFFFF);
			}
		} else {
			Images.ICONS.draw(context, x, y, 9);
		}
	}

	/**
	 * An interface that allows us to abstract how the item in the slot gets used
	 * 
	 */
	private interface ItemInvoker {
		/**
		 * Use the given item
		 * 
		 * @param item The item 
		 * @return True if the item was used, false otherwise
		 */
		public boolean useItem(Item item);
		
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#back()
	 */
	public boolean back() {
		return true;
	}
	
	/**
	 * Check whether this display handles the back action itself
	 * 
	 * @return True if back is handled by this display
	 */
	public boolean acceptsBack() {
		return tapToUse;
	}
	
	/**
	 * Set the offset in a large inventory where this display should begin from
	 * 
	 * @param offset The index of the item that should be the top left item
	 */
	public void setInventoryOffset(int offset) {
		inventoryOffset = offset;
	}

	/**
	 * Handle the back action, returning from the stash or to the last tab
	 * 
	 * @param model The model for this game
	 */
	public void back(Model model) {
		// Back from the stash view returns to the bag view, and only from the bag view does it
		// leave the tab.
		if (showingStash) {
			showingStash = false;
			game.switchStash(false, 0);
		} else {
			game.revertToLastTab();
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#show(org.newdawn.touchquest.data.Model)
	 */
	public void show(Model model) {
		// The player's backpack is packed only when this tab shows the player's own inventory, so
		// the grid has no gaps on entry.
		if ((invent == null) && (model.getPlayer() != null)) {
			model.getPlayer().getInvent().pack();
		}
		waitingForSlot = false;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Tab#controlPressed(org.newdawn.touchapi.GameContext, org.newdawn.touchquest.data.Model, int)
	 */
	public boolean controlPressed(GameContext context, Model model, int control) {
		boolean supported = true;
		
		// The pad gets the control first; only controls it ignores fall through to these
		// shortcuts.
		if (!tabPad.controlPressed(context, model, control)) {
			if (GameConstants.isCursor(control)) {
				tabPad.activate(false);
			}

			if (stashPage) {
				supported = false;
			} else {
				if (tapToUse) {
					// In a container view, SELECT, SPACE and TOGGLE take everything and DELETE destroys
					// everything in a bag, as Destroy Bag does; these are reported as handled.
					if ((control == GameConstants.SELECT) || (control == GameConstants.TOGGLE) || (control == GameConstants.SPACE)) {
						Inventory invent = getInventory(model);
						takeAll(invent);
						return supported;
					}
					if ((control == GameConstants.DELETE) && isBag()) {
						Inventory invent = getInventory(model);
						destroyAll(invent);
						return supported;
					}
				}
				
				supported = false;
			}
		}
		
		return supported;
	}

	/**
	 * Destroy the item at the given index, asking how many to remove for stacks
	 * 
	 * @param model The model for this game
	 * @param inv The inventory holding the item
	 * @param selected The index of the item to destroy
	 */
	private void destroyItem(Model model, final Inventory inv, final int selected) {
		Item target = inv.getItem(selected);
		// A single item is removed at once; stacks ask how many units to delete through a dialog.
		if (target.getStackCount() < 2) {
			inv.removeItem(selected);
		} else {
			CountDialog dialog = new CountDialog(game,"How many?", "How many to delete?", target.getType().getIcon(), new DialogListener() {
				public void optionSelected(Dialog dialog, String option, int index) {
					int count = ((CountDialog) dialog).getCount();
					
					for (int i=0;i<count;i++) {
						// The same index is removed count times, which removes one unit of the
						// stack each time.
						inv.removeItem(selected);
					}
					
					if (game.getDialog() == dialog) {
						game.showDialog(null);
					}
				}
			},target.getStackCount(), true);
			model.showDialog(dialog);
		}
	}
}
