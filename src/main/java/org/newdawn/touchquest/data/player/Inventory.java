package org.newdawn.touchquest.data.player;

import org.newdawn.touchquest.data.ItemSets;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.Modifier;

/**
 * A inventory of items
 * 
 * 
 */
public class Inventory {
	/** The items assigned to the quickslots */
	private Item[] quickSlots = new Item[9];
	/** The item type associated with the quickslot */
	private ItemType[] quickSlotType = new ItemType[9];
	/** The items in this inventory */
	private Item[] items;
	/** True if we allow stacking of items */
	private boolean stacking;
	/** The listener to be notified of changes in this inventory */
	private InventoryListener listener;
	/** The current aura active on ths inventory owner */
	private Modifier aura;
	/** The cumulative move speed modifier of all the equiped items */
	private int speedMod;
	
	/**
	 * Create new inventory of a fixed size
	 * 
	 * @param size The number of items to be allowed in this inventory
	 * @param stacking True if we can stack item types into the same slot
	 */
	public Inventory(int size, boolean stacking) {
		// The slot count is fixed for the life of the inventory; nothing here grows the array.
		items = new Item[size];
		this.stacking = stacking;
	}
	
	/**
	 * Set the current aura active on the item owner
	 * 
	 * @param aura The current aura active on the item owner
	 */
	public void setAura(Modifier aura) {
		this.aura = aura;
	}
	
	/**
	 * Get the current aura active on the item owner
	 * 
	 * @return The current aura active on the item owner
	 */
	public Modifier getAura() {
		return aura;
	}
	
	/**
	 * Set the listener to be notified of inventory changes
	 * 
	 * @param listener The listener to be notified of inventory changes
	 */
	public void setListener(InventoryListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Add an item to this inventory. The game will fill the 
	 * slots in order
	 * 
	 * @param item The item to add
	 * @return True if we have room for the item, false otherwise
	 */
	public boolean addItem(Item item) {
		return addItemPast(item, 0);
	}
	
	/**
	 * Add an item to this inventory. The game will fill the 
	 * slots in order, starting at the given offset
	 * 
	 * @param item The item to add
	 * @param offset The offset into the inventory to start looking
	 * @return True if we have room for the item, false otherwise
	 */
	public boolean addItemPast(Item item, int offset) {
		boolean added = true;
		
		if (stacking) {
			// A matching stack absorbs the whole incoming count and always succeeds, even when
			// every slot is full.
			if (item.getType().shouldStack()) {
				// first search for an existing stack of the same type
				for (int pos=0;pos<items.length;pos++) {
					// The search wraps around from the offset, so with 5 slots and offset 3 the
					// order is 3, 4, 0, 1, 2.
					int idx = (pos+offset) % items.length;
					Item existing = items[idx];
					if (existing != null) {
						if (existing.getType() == item.getType()) {
							for (int i=0;i<item.getStackCount();i++) {
								existing.add();
							}
							return added;
						}
					}
				}
			}
		}
		
		// otherwise put it into the next free slot
		for (int i=0;i<items.length;i++) {
			int idx = (i+offset) % items.length;
			if (items[idx] == null) {
				addItem(item, idx);
				break;
			}
			
			// Added becomes false only when the last probed slot is also occupied, which means
			// every slot was full.
			if (i == items.length-1) {
				added = false;
			}
		}
		
		return added;
	}
	
	/**
	 * Get the number of items in this inventory
	 * 
	 * @return The number of items in this inventory
	 */
	public int getCount() {
		int count = 0;
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Remote an item of a given type
	 * 
	 * @param type The type of item to remove
	 * @return True if removed
	 */
	public boolean removeItemType(ItemType type) {
		return removeItemType(type, false);
	}
	
	/**
	 * Remote an item of a given type
	 * 
	 * @param type The type of item to remove
	 * @param leaveLast True if one copy of an equipped item should be left
	 * @return True if removed
	 */
	public boolean removeItemType(ItemType type, boolean leaveLast) {
		boolean removed = true;
		
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (leaveLast) {
					// With leaveLast an equipped single item is skipped so the worn copy stays
					// behind.
					if ((items[i].isEquipped()) && (items[i].getStackCount() == 1)) {
						continue;
					}
				}
				if (items[i].getType() == type) {
					removeItem(i);
					return removed;
				}
			}
		}
		
		removed = false;
		
		return removed;
	}
	
	/**
	 * Check if an item type exists in this inventory
	 * 
	 * @param type The type of item to check for
	 * @return True if at least one exists in this inventory
	 */
	public boolean hasItemType(ItemType type) {
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].getType() == type) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Add an item to this inventory
	 * 
	 * @param item The item to add
	 * @param index The index in this inventory at which to place the item
	 */
	public void addItem(Item item, int index) {
		items[index] = item;
		// Any item placed in a slot is marked unequipped, and emptied quickslots are then refilled
		// from the current contents.
		item.setEquipped(false);
		evalateSlots();
	}
	
	/**
	 * Get the item at a given index in the inventory
	 * 
	 * @param index The index of the item to retrieve
	 * @return The item at that index
	 */
	public Item getItem(int index) {
		return index >= items.length ? null : items[index];
	}
	
	/**
	 * Get the size of this inventory
	 * 
	 * @return The size of this inventory
	 */
	public int getSize() {
		return items.length;
	}
	
	/**
	 * Remove an item from this inventory
	 * 
	 * @param item The item to remove
	 */
	public void removeItem(Item item) {
		if (item == null) {
			return;
		}
		
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i] == item) {
					removeItem(i);
					return;
				}
			}
		}
	}
	
	/**
	 * Move an item
	 * 
	 * @param from The index of the item to move
	 * @param to The destination index for the item
	 */
	public void moveItem(int from, int to) {
		// This swaps the two slots, so moving onto an occupied slot trades places instead of
		// overwriting.
		Item toItem = items[to];
		items[to] = items[from];
		items[from] = toItem;
	}
	
	/**
	 * Remove an item from this inventory, potentially leaving part of a stack
	 * 
	 * @param index The index of the item to remove
	 */
	public void removeItem(int index) {
		if (items[index] != null) {
			Item item = items[index];
			if (stacking) {
				if (item.getType().shouldStack()) {
					// A stack larger than one only loses one count and stays in its slot; the
					// listener is told only when the slot empties.
					if (item.getStackCount() > 1) {
						item.remove();
						return;
					}
				}
			}
			
			removeAllItem(index);
		}
	}
	
	/**
	 * Remove an item from this inventory entirely
	 * 
	 * @param index The index of the item to remove
	 */
	private void removeAllItem(int index) {
		Item item = items[index];
		
		// The slot is cleared before the listener runs, so the count it receives already excludes
		// this item.
		items[index] = null;
		for (int i=0;i<quickSlots.length;i++) {
			if (quickSlots[i] == item) {
				quickSlots[i] = null;
			}
		}
		if (listener != null) {
			listener.itemRemoved(getCount());
		}
	}
	
	/**
	 * Retrieve an item that has been equipped into a slot
	 * 
	 * @param slot The slot in which the item has been equipped
	 * @return The item thats been equipped into that slot
	 */
	public Item getItemInSlot(String slot) {
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].isEquipped()) {
					if (items[i].getType().getSlot().equals(slot)) {
						return items[i];
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Get the magic resistance modifier based on the items
	 * currently equipped
	 * 
	 * @param attackee The entity defending
	 * @return The magic resistance modifier based on the items equipped
	 */
	public int getResistMod(Actor attackee) {
		int total = 0;
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].isEquipped()) {
					int amount = items[i].getType().getMagicResistence();

					if (items[i].getType().isIdealClass(attackee)) {
						total += amount;
					} else if (items[i].getType().isSecondaryClass(attackee)) {
						total += amount;
					}
				}
			}
		}
		
		return total;
	}
	
	/**
	 * Get the defence modifier  based on the items
	 * currently equipped
	 * 
	 * @param attacker The entity attacking this one or null if none
	 * @param attackee The entity defending
	 * @return The defence modifier based on the items equipped
	 */
	public int getDefenceMod(Actor attacker, Actor attackee) {
		int total = 0;
		
		// a normal defence mod, just the total of any
		// equipped items
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].isEquipped()) {
					int amount = items[i].getDefenceMod(attacker);

					if (!items[i].getType().isIdealClass(attackee)) {
						if (!items[i].getType().isSecondaryClass(attackee)) {
							// An item that suits neither the ideal nor the secondary class keeps a
							// quarter of its value, truncated to an int, so 7 becomes 1.
							amount *= 0.25f;
						}
					}

					total += amount;
				}
			}
		}

		// With no attacker the kingdom is an empty string, which is what the aura and set
		// modifiers are matched against.
		String attackerType = "";
		if (attacker != null) {
			attackerType = attacker.getType().getKingdom();
		}
		
		Modifier aura = getAura();
		if (aura != null) {
			if (aura.applys(attackerType, "def")) {
				total += aura.getAmount();
			}
		}
		
		Modifier setMod = getSetModifier();
		if (setMod != null) {
			if (setMod.applys(attackerType, "def")) {
				total += setMod.getAmount();
			}
		}
		
		return total;
	}
	
	/**
	 * Get the attack modifier  based on the items
	 * currently equipped
	 * 
	 * @param weapon The weapon used for the attack or null if none
	 * @param target The entity being attacked or null if none
	 * @param actor The entity attacking
	 * @param applyAll True if weapon, hands and spell items should count even when not the weapon used
	 * @return The attack modifier based on the items equipped
	 */
	public int getAttackMod(Item weapon, Actor target, Actor actor, boolean applyAll) {
		int total = 0;
		
		// a normal attack mod, just the total of any
		// equipped items
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].isEquipped()) {
					// ammo only counts for a ranged weapon attack on an entity
					// that isn't at close range
					if (items[i].getType().isAmmo()) {
						// Ammo counts only when there is a target out of close range and the
						// weapon used is ranged.
						if ((actor.isCloseRange(target)) || (weapon == null) || (!weapon.getType().getSlot().equals("ranged"))) {
							continue;
						}
					}
					// Unless applyAll is set, ranged, hands and spell items only count when they
					// are the weapon being used.
					if ((!applyAll) && ((items[i].getType().getSlot().equals("ranged")) || 
							(items[i].getType().getSlot().equals("hands")) || 
							(items[i].getType().getSlot().equals("spell"))) && 
							((weapon == null) || (items[i] != weapon))) {
						continue;
					}
					int amount = items[i].getAttackMod(target);
					
					if (!items[i].getType().isIdealClass(actor)) {
						if (!items[i].getType().isSecondaryClass(actor)) {
							amount *= 0.25f;
						}
					}
					if ((!items[i].getType().isIdealClass(actor)) && 
						(items[i].getType().isSecondaryClass(actor))) {
						ItemType itemType = items[i].getType();
						// Secondary class items a full 50 levels or less below the actor are cut
						// to a quarter, so level 60 gear for a level 100 actor is reduced.
						if (itemType.getLevel() > actor.getStats().getLevel() - 50) {
							amount *= 0.25f;
						}
					}
					
					total += amount;
				}
			}
		}

		String attackeeType = "";
		if (target != null) {
			attackeeType = target.getType().getKingdom();
		}
		
		Modifier aura = getAura();
		if (aura != null) {
			if (aura.applys(attackeeType, "atk")) {
				total += aura.getAmount();
			}
		}
		
		Modifier setMod = getSetModifier();
		if (setMod != null) {
			if (setMod.applys(attackeeType, "atk")) {
				total += setMod.getAmount();
			}
		}
		
		return total;
	}
	
	/**
	 * Set whether or not this inventory should allow stacking 
	 * of similar items in the same slot
	 * 
	 * @param stacking True if stacking similar items into a slot is allowed
	 */
	public void setStacking(boolean stacking) {
		this.stacking = stacking;
	}
	
	/**
	 * Get the number of items of a given type
	 * 
	 * @param type The type of item to get the count of
	 * @return The number of items of that type
	 */
	public int getCountOfType(ItemType type) {
		int count = 0;
		
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].getType() == type) {
					count += items[i].getStackCount();
				}
			}
		}
		
		return count;
	}

	/**
	 * Get the number of items of a given type that are not equipped
	 * 
	 * @param type The type of item to get the count of
	 * @return The number of unequipped items of that type
	 */
	public int getCountOfTypeNotEquipped(ItemType type) {
		int count = 0;
		
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				// An equipped single item is skipped entirely, and an equipped stack counts one
				// less, so the worn copy is never included.
				if ((items[i].isEquipped()) && (items[i].getStackCount() == 1)) {
					continue;
				}
				if (items[i].getType() == type) {
					count += items[i].getStackCount();
					if (items[i].isEquipped()) {
						count--;
					}
				}
			}
		}
		
		return count;
	}
	
	/**
	 * Remove all empty space from the inventory and pack items
	 * together
	 */
	public void pack() {
		// Repeating the shift once per slot lets an item travel from the far end to the front,
		// leaving items in order with the gaps at the end.
		for (int j=0;j<items.length;j++) {
			for (int i=1;i<items.length;i++) {
				if (items[i] != null) {
					if (items[i-1] == null) {
						items[i-1] = items[i];
						items[i] = null;
					}
				}
			}
		}
	}

	/**
	 * Calculate the cumulative speed modifier of the equipped
	 * items and cache it
	 */
	public void calcMods() {
		speedMod = 0;
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].isEquipped()) {
					speedMod += items[i].getType().getSpeedMod();
				}
			}
		}
	}
	
	/**
	 * Get the move speed modifier based on the 
	 * items equipped
	 * 
	 * @return The move speed modifier based on the 
	 * items equipped
	 */
	public int getSpeedMod() {
		return speedMod;
	}

	/**
	 * Count the number of the given type currently applied
	 * 
	 * @param type The modifier type to match
	 * @param level The level to check amount
	 * @return The number of the given type currently applied and greater than the level
	 */	
	public int getTypeCount(String type, int level) {
		int count = 0;
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].isEquipped()) {
					if (items[i].hasMod(type, level)) {
						count++;
					}
				}
			}
		}
		
		return count;
	}
	
	/**
	 * Get the total modifier of the given type and property from the
	 * equipped items, aura and item set
	 * 
	 * @param actor The character being modified
	 * @param type The modifier type to match
	 * @param property The property being modified
	 * @return The total modifier applied
	 */	
	public int getMods(Actor actor, String type, String property) {
		int total = 0;
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i].isEquipped()) {
					boolean allowed = false;
					if (items[i].getType().isIdealClass(actor)) {
						allowed = true;
					}
					if (items[i].getType().isSecondaryClass(actor)) {
						// Secondary class items count only when more than 50 levels below the
						// actor; at level 100 an item must be below level 50.
						if (items[i].getType().getLevel() < actor.getStats().getLevel() - 50) {
							allowed = true;
						}
					}
					if (!allowed) {
						continue;
					}
					
					total += items[i].getMods(type, property);
				}
			}
		}
		
		Modifier aura = getAura();
		if (aura != null) {
			if (aura.applys(type, property)) {
				total += aura.getAmount();
			}
		}
		
		Modifier setMod = getSetModifier();
		if (setMod != null) {
			if (setMod.applys(type, property)) {
				total += setMod.getAmount();
			}
		}
		
		return total;
	}

	/**
	 * Set an item in a given quickslot / hotkey
	 * 
	 * @param index The index of the quickslot 0 - 8
	 * @param item The item to apply
	 */
	public void setQuickSlot(int index, Item item) {
		quickSlots[index] = item;
		
		if (item != null) {
			quickSlotType[index] = item.getType();
		} else {
			quickSlotType[index] = null;
		}
	}
	
	/**
	 * Get the item in a given quickslot
	 * 
	 * @param index The index of the quickslot to retrieve 0-8
	 * @return The item currently in the given quickslot
	 */
	public Item getQuickSlot(int index) {
		return quickSlots[index];
	}
	
	/**
	 * Refill any empty quickslots with an item of the type
	 * previously assigned to them
	 */
	public void evalateSlots() {
		for (int i=0;i<quickSlots.length;i++) {
			if (quickSlots[i] == null) {
				if (quickSlotType[i] != null) {
					// A quickslot left empty is refilled by the first item of its remembered type,
					// equipped or not, and stays empty if none is found.
					quickSlots[i] = getItemOfType(quickSlotType[i], false);
				}
			}
		}
	}
	
	/**
	 * Get the first item found in the inventory of the given type
	 * 
	 * @param type The type of item to search for
	 * @param leaveLast True if equipped items should be skipped
	 * @return The item found or null of none are 
	 */
	public Item getItemOfType(ItemType type, boolean leaveLast) {
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (leaveLast && items[i].isEquipped()) {
					continue;
				}
				
				if (items[i].getType() == type) {
					return items[i];
				}
			}
		}
		
		return null;
	}

	/**
	 * Check we've got a free slot
	 * 
	 * @return True if theres space left in this inventory
	 */
	public boolean hasFreeSlot() {
		for (int i=0;i<items.length;i++) {
			if (items[i] == null) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Remove any unequipped items 
	 */
	public void removeUnequipped() {
		for (int i=0;i<items.length;i++) {
			if (items[i] != null) {
				if (items[i] != null) {
					if (!items[i].isEquipped()) {
						removeAllItem(i);
					}
				}
			}
		}
	}
	
	/**
	 * Get the set modifier for this character if any
	 * 
	 * @return The set modifier for this character or null if none
	 */
	public Modifier getSetModifier() {
		// Sets 0 to 19 are checked in order and only the first complete set contributes a
		// modifier.
		for (int i=0;i<20;i++) {
			if (hasSet(i)) {
				return ItemSets.getModifier(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Check whether we have a full set
	 * 
	 * @param set The set to check for
	 * @return True if we have a full set
	 */
	public boolean hasSet(int set) {
		return ItemSets.hasFullSet(set, this);
	}

	/**
	 * Check if the item is currently in this inventory
	 * 
	 * @param item The item to check for
	 * @return True if the item is in this inventory somewhere
	 */
	public boolean hasItem(Item item) {
		for (int i=0;i<items.length;i++) {
			if (items[i] == item) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Remove all the items from the inventory
	 */
	public void removeAll() {
		for (int i=0;i<items.length;i++) {
			// Each slot is emptied whole, stacks included.
			if (items[i] != null) {
				removeAllItem(i);
			}
		}
	}
}
