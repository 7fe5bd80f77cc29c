package org.newdawn.touchquest.data.common;

import java.util.ArrayList;

import org.newdawn.touchquest.game.StockItem;

/**
 * An instance of an item held by a player or monster or simply sitting on the ground
 */
public class Item implements StockItem {
	/** The next available ID */
	private static int nextId = 1;
	
	/** True if this item is being used */
	private boolean equipped;
	/** The dynamic type of this item */
	private ItemType type;
	/** The quantity of items */
	private int stack = 1;
	/** The enchantments applied to this item instance */
	private ArrayList<Modifier> enchantments = new ArrayList<Modifier>();
	/** Holds a list of all modifiers applied to this item, from the type and from enchantments */
	private ArrayList<Modifier> all = new ArrayList<Modifier>();
	/** The unique ID of this item */
	private int identifier = nextId++;
	
	/**
	 * Create an instance of a specific item
	 * 
	 * @param type The dynamic type of this item
	 */
	public Item(ItemType type) {
		// The type's modifiers are copied into this item's own list once, here. Modifiers added to
		// the type later will not appear in getMods() for this item.
		this.type = type;
		
		// This must run after type is assigned, because initMods() reads type.getMods().
		initMods();
	}

	/**
	 * Create an instance of a specific item
	 * 
	 * @param type The dynamic type of this item
	 * @param count The quantity of this item
	 */
	public Item(ItemType type, int count) {
		this.type = type;
		// The count is stored as given, with no range check.
		this.stack = count;
		
		initMods();
	}
	
	/**
	 * Initialise the list of modifiers based on those defined by the type
	 */
	private void initMods() {
		ArrayList<Modifier> fromType = type.getMods();
		for (int i=0;i<fromType.size();i++) {
			all.add(fromType.get(i));
		}
	}
	
	/**
	 * Attempt to enchant this item
	 * 
	 * @param mod The modifier to be applied to this item
	 * @return True if the item was enchanted completely
	 */
	public boolean enchant(Modifier mod) {
		boolean result = false;
		
		// An enchantment is accepted only when 0 or 1 are already present, so an item holds at
		// most two.
		if (enchantments.size() <= 1) {
			// Only non-stacking, saved, equippable types can be enchanted. Anything else returns
			// false and leaves both lists unchanged.
			if (!type.shouldStack() && type.shouldSave() && type.canEquip()) {
				enchantments.add(mod);
				// The enchantment also goes into the combined list, so getMods and hasMod see it
				// next to the type's modifiers.
				all.add(mod);
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Get the enchantments applied to this item
	 * 
	 * @return The enchantments applied to this item
	 */
	public ArrayList<Modifier> getEnchantments() {
		return enchantments;
	}
	
	/**
	 * Get the amount this item modifies the defence rating
	 * 
	 * @param actor The actor whose kingdom selects the modifiers, may be null
	 * @return The modification in this item's ability to defend
	 */
	public int getDefenceMod(Actor actor) {
		// Starts from the type's value. With a null actor, only that value is returned.
		int total = type.getDefenceMod(actor);

		if (actor != null) {
			// Adds every modifier in the combined list whose kingdom and "def" attribute match,
			// including the type's copied modifiers.
			total += getMods(actor.getType().getKingdom(),"def");
		}
		
		return total;
	}

	/**
	 * Get the amount this item modifies the attack rating
	 * 
	 * @param actor The actor whose kingdom selects the modifiers, may be null
	 * @return The modification in this item's ability to attack
	 */
	public int getAttackMod(Actor actor) {
		int total = type.getAttackMod(actor);

		if (actor != null) {
			// Same as getDefenceMod, but matches the "atk" attribute.
			total += getMods(actor.getType().getKingdom(),"atk");
		}
		
		return total;
	}
	
	/**
	 * Get the modifiers applied to this item
	 * 
	 * @return The modifiers applied to this item
	 */
	public ArrayList<Modifier> getMods() {
		return all;
	}
	
	/**
	 * Get the modification on a specific attribute given an action type
	 * and modifier name
	 * 
	 * @param type The action type 
	 * @param attr The attribute being modified
	 * @return The amount that the modifier applies
	 */
	public int getMods(String type, String attr) {
		int total = 0;
		
		for (int i=0;i<all.size();i++) {
			Modifier mod = all.get(i);
			
			// Sums every matching modifier. With no match, or an empty list, the total is 0.
			if (mod.applys(type, attr)) {
				total += mod.getAmount();
			}
		}
		
		return total;
	}
	
	/**
	 * Check if a specific kind of modifier is applied
	 * 
	 * @param type The type of modifier to check
	 * @param value The modifier value to check for
	 * @return True if the modifier is applied
	 */
	public boolean hasMod(String type, int value) {
		for (int i=0;i<all.size();i++) {
			Modifier mod = all.get(i);
			
			// Stops at the first match, whether it comes from the type or from an enchantment.
			if (mod.matches(type, value)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Get the dynamic type of this item
	 * 
	 * @return The type of this item
	 */
	public ItemType getType() {
		return type;
	}
	
	/**
	 * get a string for this item
	 * 
	 * @return A string representations for this specific item 
	 */
	public String toString() {
		// The format is "[id name count]", for example "[7 Sword 1]".
		return "["+identifier+" "+type.getName()+" "+getStackCount()+"]";
	}
	
	/**
	 * Check if this item is being used
	 * 
	 * @return True if this item is being used
	 */
	public boolean isEquipped() {
		return equipped;
	}
	
	/**
	 * Indicate whether this item is being used or not
	 * 
	 * @param equipped True if this item is being used
	 */
	public void setEquipped(boolean equipped) {
		this.equipped = equipped;
	}

	/**
	 * Increment the quantity of this item
	 */
	public void add() {
		stack++;
	}
	
	/**
	 * Decrement the quantity of this item
	 */
	public void remove() {
		// The count is not clamped, so it can reach zero or go below.
		stack--;
	}
	
	/**
	 * Set the quantity of items in this stack
	 * 
	 * @param count The number of items in this stack
	 */
	public void setStackCount(int count) {
		stack = count;
	}
	
	/**
	 * Get the quantity of items
	 * 
	 * @return The quantity of items
	 */
	public int getStackCount() {
		return stack;
	}
	
	/**
	 * Check if there are any enchantments on this item
	 * 
	 * @return True if there are any enchantments
	 */
	public boolean hasEnchantments() {
		return enchantments.size() > 0;
	}

	public String getIdealClass() {
		return "";
	}

	public boolean isIdealClass(Actor player) {
		return false;
	}

	public boolean isSecondaryClass(Actor player) {
		return false;
	}
	
	public int getIcon() {
		return type.getIcon();
	}
	
	public String getName() {
		return type.getName();
	}

	/**
	 * Every item instance reports the same fixed cost, whatever its type.
	 */
	public int getCost() {
		return 5000;
	}

	/**
	 * Instances never show a quantity, while ItemType reports true.
	 */
	public boolean showsQuantity() {
		return false;
	}
	
	public boolean showsLevel() {
		return false;
	}
	
	public int getRequiredLevel() {
		return 0;
	}
	
	public Actor getTarget() {
		return null;
	}
}
