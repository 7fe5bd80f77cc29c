package org.newdawn.touchquest.data.common;

import java.util.ArrayList;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.game.StockItem;

/**
 * A description of a type of item players and monsters can acquire
 */
public class ItemType implements StockItem {
	/** The actions run when this item is used */
	private ArrayList<Action> actions = new ArrayList<Action>();
	/** The modifiers applied by this type of item */
	private ArrayList<Modifier> mods = new ArrayList<Modifier>();
	/** The ID of a skill this item acts like */
	private int skillIndex = -1;
	/** The ID of a spell this item acts like */
	private int spellIndex = -1;
	/** True if this item should be saved */
	private boolean saves;
	/** True if this item can be equipped */
	private boolean equip;
	/** True if this item can be used */
	private boolean use;
	/** True if this item can be destroyed */
	private boolean destroy;
	/** The icon to use to render this item */
	private int icon;
	/** The name of this item */
	private String name;
	/** The description of this item */
	private String desc;
	/** The name of the shop type that sells this item */
	private String sellType;
	/** The name of the class this item is ideal for */
	private String idealClass;
	/** The name of the slot this item should be equipped in */
	private String slot;
	/** The unique ID of this type */
	private int id;
	/** The speed modifier to apply when this item is equipped for a player or monster */
	private int speedMod;
	/** The level at which this item can be used */
	private int level;
	/** True if this is a ranged attack */
	private boolean ranged;
	/** The amount of magic charge used by this item */
	private int charge;
	/** The base amount to modify attack ratings */
	private int attackMod;
	/** The base amount to modify defence ratings */
	private int defenceMod;
	/** The id of an projectile to render when using this item */
	private int projectile;
	/** The base cost of this type of item */
	private int cost;
	/** True if this type of item stacks */
	private boolean stacks;
	/** The chance in 100 of health or gold loss */
	private int failChance;
	/** True if this type of item acts as ammunition */
	private boolean ammo;
	/** The amount added to magic attributes */
	private int resist;
	/** The base damage for main attacks using this weapon */
	private int baseDamage;
	
	/**
	 * Create a new item type using methods hard wired in the game
	 * 
	 * @param skillIndex The index of the method in the hard coded skills
	 * @param spellIndex The index of the method in the hard coded spells
	 */
	public ItemType(int skillIndex, int spellIndex) {
		// This is the only constructor that sets skill and spell indexes. The other constructors
		// leave both at -1.
		this.skillIndex = skillIndex;
		this.spellIndex = spellIndex;
		
		// Defaults for a hard wired type: it is saved but cannot be used, equipped or destroyed,
		// and has icon 255.
		saves = true;
		equip = false;
		use = false;
		destroy = false;
		icon = 255;
		name = "Unknown";
		desc = "An unknown item";
		
		// These null checks make sure the string getters never return null. Later code such as
		// isIdealClass calls length() on idealClass.
		if (desc == null) {
			desc = "";
		}
		if (sellType == null) {
			sellType = "";
		}
		if (idealClass == null) {
			idealClass = "";
		}
		if (slot == null) {
			slot = "";
		}
	}
	
	/**
	 * Create a new item
	 * 
	 * @param name The name of the item
	 * @param id The unique id of this item
	 * @param icon The icon to use for this item
	 * @param desc The description of the item
	 */
	public ItemType(String name, int id, int icon, String desc) {
		this.name = name;
		this.id = id;
		this.icon = icon;
		this.desc = desc;
		// Simple types are usable and saved but not equippable, so Item.enchant always refuses
		// them.
		this.use = true;
		this.saves = true;
		
		if (desc == null) {
			this.desc = "";
		}
		if (sellType == null) {
			sellType = "";
		}
		if (idealClass == null) {
			idealClass = "";
		}
		if (slot == null) {
			slot = "";
		}
	}

	/**
	 * Create a new item
	 * 
	 * @param name The name of this item
	 * @param id The unique identifier for this item
	 * @param icon The icon content to render 
	 * @param desc The description of the item
	 * @param use True if this is a usable item
	 * @param destroy True if this is a destructable item
	 * @param equip True if this is an equipable item
	 * @param level The level at which this item is valid
	 * @param slot The name of the slot this item should be placed in
	 * @param ranged True if this item acts at a range
	 * @param idealClass The class that this item is ideal for
	 * @param charge The amount of magic charged used when using this item
	 * @param attackMod The amount to modify any attack by
	 * @param defenceMod The amount to modify your defence by
	 * @param projectile The index of the projectile to use when using this item
	 * @param cost The cost of purchasing this item
	 * @param saves True if this item should be saved by the player
	 * @param stacks True if this type of item stacks
	 * @param failChance The chance in 100 of health or gold loss
	 * @param sellType The name of the shop type that sells this item
	 * @param speedMod The speed modifier to apply when this item is equipped for a player or monster
	 * @param ammo True if this type of item acts as ammunition
	 * @param resist The amount represents magic resistence added to a players attributes
	 * @param baseDamage The base damage for main attacks using this weapon
	 */
	public ItemType(String name,
						int id,
						int icon,
						String desc,
						boolean use,
						boolean destroy,
						boolean equip,
						int level,
						String slot,
						boolean ranged,
						String idealClass,
						int charge,
						int attackMod,
						int defenceMod,
						int projectile,
						int cost,
						boolean saves,
						boolean stacks,
						int failChance,
						String sellType,
						int speedMod,
						boolean ammo,
						int resist,
						int baseDamage) {
		// Fields are assigned first, and any null strings are replaced with "" afterwards.
		// Reordering would let a null slip through.
		this.name = name;
		this.id = id;
		this.speedMod = speedMod;
		this.icon = icon;
		this.desc = desc;
		this.use = use;
		this.destroy = destroy;
		this.equip = equip;
		this.level = level;
		this.slot = slot;
		this.ranged = ranged;
		this.idealClass = idealClass;
		this.charge = charge;
		this.attackMod = attackMod;
		this.defenceMod = defenceMod;
		this.projectile = projectile;
		this.cost = cost;
		this.saves = saves;
		this.stacks = stacks;
		this.failChance = failChance;
		this.sellType = sellType;
		this.ammo = ammo;
		this.resist = resist;
		this.baseDamage = baseDamage;
		
		// The parameter is tested rather than the field. Both hold the same value at this point.
		if (desc == null) {
			this.desc = "";
		}
		if (sellType == null) {
			this.sellType = "";
		}
		if (idealClass == null) {
			this.idealClass = "";
		}
		if (slot == null) {
			this.slot = "";
		}
	}
	
	/**
	 * Get the index of the method to be used in the hard coded skills list
	 * 
	 * @return The index of the method to use the skill
	 */
	public int getSkillIndex() {
		return skillIndex;
	}
	
	/**
	 * Get the index of the method to be used in the hard coded spells list
	 * 
	 * @return The index of the method to use the spell
	 */
	public int getSpellIndex() {
		return spellIndex;
	}
	
	/**
	 * Set whether this is an item that can be destroyed
	 * 
	 * @param destroyable True if this is an item that can be destroyed
	 */
	public void setDestroyable(boolean destroyable) {
		this.destroy = destroyable;
	}
	
	/**
	 * Get the base damage to inflict when using this weapon
	 * 
	 * @return The base damage to inflict when using this weapon
	 */
	public int getBaseDamage() {
		return baseDamage;
	}

	/**
	 * Get the amount of magic resistence this item applies or zero if none
	 * 
	 * @return The amount of magic resistence this item applies
	 */
	public int getMagicResistence() {
		return resist;
	}
	
	/**
	 * Get the ID of this item
	 * 
	 * @return The id of this item
	 */
	public int getID() {
		return id;
	}
	
	/**
	 * Get the speed modification assigned to this item
	 * 
	 * @return The speed modification assigned to this item
	 */
	public int getSpeedMod() {
		return speedMod;
	}
	
	/**
	 * Check if this item stacks
	 * 
	 * @return True if this item stacks
	 */
	public boolean shouldStack() {
		return stacks;
	}
	
	/**
	 * Get the amount of charge required to use this item
	 * 
	 * @return The amount of charge required to use this item
	 */
	public int getChargeUsage() {
		return charge;
	}
	
	public String getIdealClass() {
		return idealClass;
	}
	
	/**
	 * Check if this is a ranged weaon
	 * 
	 * @return True if this is a ranged weapon
	 */
	public boolean isRanged() {
		return ranged;
	}
	
	/**
	 * Get the name of the slot this item should be equiped in
	 * 
	 * @return The name of the slot this item should be equiped in
	 */
	public String getSlot() {
		return slot;
	}
	
	/**
	 * Get the level at which this item is valid
	 * 
	 * @return The level at which this item is valid
	 */
	public int getLevel() {
		return level;
	}
	
	/**
	 * Check if this is an equipable item
	 * 
	 * @return True if this is an equipable item
	 */
	public boolean canEquip() {
		return equip;
	}
	
	/**
	 * Add a specific modifier to this item
	 * 
	 * @param modifier The modifier to add to this item
	 */
	public void addModifier(Modifier modifier) {
		// The list is shared with Items created later. Items that already exist keep the copy they
		// made at construction.
		mods.add(modifier);
	}
	
	/**
	 * Get the list of modifiers assigned to this type of item
	 * 
	 * @return The list of modifiers assigned to this type of item
	 */
	public ArrayList<Modifier> getMods() {
		return mods;
	}
	
	/**
	 * Add an action to happen when this item is used
	 * 
	 * @param action The action to perform when using this item
	 */
	public void addAction(Action action) {
		actions.add(action);
	}
	
	/**
	 * Apply this item's effects
	 * 
	 * @param model The model against which the item effects should be applied
	 * @param target The actor who is using this item
	 * @return True if the item can be used
	 */
	public boolean apply(Model model, Actor target) {
		// Every action is validated before any is applied. If one fails, nothing is applied and
		// false is returned.
		for (int i=0;i<actions.size();i++) {
			if (!actions.get(i).valid(model, target)) {
				return false;
			}
		}
		
		// This pass runs only after all checks passed. An empty action list applies nothing and
		// returns true.
		for (int i=0;i<actions.size();i++) {
			actions.get(i).apply(model, target);
		}
		
		return true;
	}
	
	/**
	 * Get a friendly description of this item
	 * 
	 * @return The description for this item
	 */
	public String getDescription() {
		return desc;
	}
	
	/**
	 * Check if this item can be used
	 * 
	 * @return True if this item can be used
	 */
	public boolean canUse() {
		return use;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}

	public boolean canDestroy() {
		return destroy;
	}

	public boolean isSecondaryClass(Actor actor) {
		// An empty ideal class counts as a match for any actor.
		return idealClass.length() == 0 ? true : actor.isSecondaryClass(idealClass);
	}

	public boolean isIdealClass(Actor actor) {
		// An empty ideal class counts as a match for any actor. Otherwise the actor's list is
		// checked.
		return idealClass.length() == 0 ? true : actor.isInList(idealClass);
	}

	public int getAttackMod(Actor target) {
		int total = attackMod;
		
		// Only the type's own modifiers are matched here, chosen by the target's kingdom. A null
		// target gives just the base value.
		if (target != null) {
			total += getMods(target.getType().getKingdom(),"atk");
		}
		
		return total;
	}

	public int getDefenceMod(Actor attacker) {
		int total = defenceMod;
		
		// The attacker's kingdom selects the "def" modifiers. A null attacker gives just the base
		// value.
		if (attacker != null) {
			total += getMods(attacker.getType().getKingdom(),"def");
		}
		
		return total;
	}

	/**
	 * Get the image id used when this weapon is fired
	 * 
	 * @return The image id used when this weapon is fired
	 */
	public int getProjectile() {
		return projectile;
	}
	
	public int getCost() {
		return cost;
	}
	
	/**
	 * Check if this item should be saved
	 * 
	 * @return True if this item should be saved
	 */
	public boolean shouldSave() {
		return saves;
	}
	
	public boolean hasActions() {
		return actions.size() > 0;
	}
	
	/**
	 * Get the chance in 100 that health or gold will be lost when failing to use this item
	 * 
	 * @return The chance in 100 that health or gold will be lost when failing to use this item
	 */
	public int getFailChance() {
		return failChance;
	}
	
	/**
	 * Get the name of the shop type that sells this item
	 * 
	 * @return The name of the shop type that sells this item
	 */
	public String getSellType() {
		return sellType;
	}
	
	/**
	 * Check if this type of item has a modifier
	 * 
	 * @param type The modifier type to look for
	 * @param value The modifier value to look for
	 * @return True if this type of item has a modifier
	 */
	boolean hasMod(String type, int value) {
		// Only the type's modifiers are searched, never an Item's enchantments. This method is
		// package-private.
		for (int i=0;i<mods.size();i++) {
			Modifier mod = mods.get(i);
			
			if (mod.matches(type, value)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Get the modification on a specific attribute given an action type
	 * and modifier name
	 * 
	 * @param type The action type 
	 * @param attr The attribute being modified
	 * @return The amount that the modifier applies
	 */
	private int getMods(String type, String attr) {
		int total = 0;
		
		for (int i=0;i<mods.size();i++) {
			Modifier mod = mods.get(i);
			
			// Sums the amounts of all matching modifiers. If none match, the result is 0.
			if (mod.applys(type, attr)) {
				total += mod.getAmount();
			}
		}
		
		return total;
	}
	
	/**
	 * Check if this item can function as ammo
	 * 
	 * @return True if this item can function as ammo
	 */
	public boolean isAmmo() {
		return ammo;
	}
	
	/**
	 * Check if this item can be used right now
	 * 
	 * @param actor The actor trying to use this item
	 * @return True if this potion can be used
	 */
	public boolean isValidNow(Actor actor) {
		// The elixir is refused once the current attack dice reach the base dice plus 3. For
		// example, base 4 refuses it at 7 or more. Matching is by exact name.
		if (name.equals("Attack Elixir") && actor.getStats().getAttackDice() >= actor.getType().getStats().getAttackDice()+Action.ALLOWED_GAIN) {
			return false;
		}

		// The same rule applies to defence dice for the defence elixir.
		if (name.equals("Defence Elixir") && actor.getStats().getDefenceDice() >= actor.getType().getStats().getDefenceDice()+Action.ALLOWED_GAIN) {
			return false;
		}
		
		// Any other item, or an elixir below its cap, can be used.
		return true;
	}
	
	/**
	 * Get a friendly version of this items attributes
	 * 
	 * @return Details of this items attributes
	 */
	public String describe() {
		// The output looks like "[L: 3 A:2 D: 1]".
		return "[L: "+level+" A:"+attackMod+" D: "+defenceMod+"]";
	}
	
	/**
	 * @see Object#toString
	 */
	public String toString() {
		return "[ItemType "+name+"]";
	}

	/**
	 * Types always show a quantity, while Item instances never do.
	 */
	public boolean showsQuantity() {
		return true;
	}

	public boolean showsLevel() {
		return false;
	}

	public int getRequiredLevel() {
		// Same value as getLevel().
		return level;
	}
	
	public Actor getTarget() {
		return null;
	}
}
