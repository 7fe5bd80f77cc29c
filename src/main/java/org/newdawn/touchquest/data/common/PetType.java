package org.newdawn.touchquest.data.common;

import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.game.StockItem;

/**
 * The description of how a pet will evolve in this game
 *
 */
public class PetType implements StockItem {
	/** The type of this pet */
	private String typeName = "Chicken";
	/** The search distance of the pet */
	private int searchDistance = 10;
	/** The wander distance of the pet */
	private int wanderDistance = 10;
	/** The maximum level of this pet */
	private int maxLevel = 10;
	/** The names options this pet may get */
	private ArrayList<String> names = new ArrayList<String>();
	/** The abilities this pet has */
	private ArrayList<Ability> able = new ArrayList<Ability>();
	/** The evolutions this pet has */
	private ArrayList<Evolve> evolve = new ArrayList<Evolve>();
	/** The ID of this pet type */
	private int id;
	/** The cost to buy this pet */
	private int cost;
	/** The level required before you can buy this pet */
	private int ownerLevel;
	/** The base recover rate */
	private float recover;
	/** The gain in health per level */
	private float hpGain;
	/** The gain in charge per level */
	private float chargeGain;
	/** The gain in attack per level */
	private float attackGain;
	/** The gain in defense per level */
	private float defenseGain;
	/** The base health for this pet */
	private int baseHealth;
	/** The base charge for this pet */
	private int baseCharge;
	/** The base attack for this pet */
	private int baseAttack;
	/** The base defense for this pet */
	private int baseDefense;
	
	/**
	 * Create a new description of a pet type
	 * 
	 * @param element The XML element describing this pet
	 */
	public PetType(XMLElement element) {
		// Every attribute is read as required; missing attributes fall back to whatever XMLElement
		// returns.
		id = element.getIntAttribute("id");
		searchDistance = element.getIntAttribute("searchDistance");
		wanderDistance = element.getIntAttribute("wanderDistance");
		typeName = element.getAttribute("type");
		maxLevel = element.getIntAttribute("maxLevel");
		cost = element.getIntAttribute("cost");
		ownerLevel = element.getIntAttribute("ownerLevel");
		recover = element.getFloatAttribute("recover");
		hpGain = element.getFloatAttribute("hpGain");
		chargeGain = element.getFloatAttribute("chargeGain");
		attackGain = element.getFloatAttribute("attackGain");
		defenseGain = element.getFloatAttribute("defenseGain");
		
		baseHealth = element.getIntAttribute("hp");
		baseCharge = element.getIntAttribute("charge");
		baseAttack = element.getIntAttribute("attack");
		baseDefense = element.getIntAttribute("defense");
		
		ArrayList<XMLElement> possibles = element.getChildrenNamed("possible");
		for (int i=0;i<possibles.size();i++) {
			addName(possibles.get(i).getAttribute("name"));
		}
		ArrayList<XMLElement> evolves = element.getChildrenNamed("evolve");
		for (int i=0;i<evolves.size();i++) {
			String name = evolves.get(i).getAttribute("name");
			int level = evolves.get(i).getIntAttribute("level");
			
			evolve.add(new Evolve(level, name));
		}
		ArrayList<XMLElement> ables = element.getChildrenNamed("ability");
		for (int i=0;i<ables.size();i++) {
			String name = ables.get(i).getAttribute("name");
			String desc = ables.get(i).getAttribute("desc");
			int level = ables.get(i).getIntAttribute("level");
			
			able.add(new Ability(name, level, desc));
		}
	}
	
	/**
	 * Add a name to the list of possible names this pet may have
	 * 
	 * @param name The name to be added
	 */
	public void addName(String name) {
		names.add(name);
	}
	
	/**
	 * Get the level required owner to purchase this pet
	 * 
	 * @return The level required for a owner to purchase this pet
	 */
	public int getOwnerLevel() {
		return ownerLevel;
	}
	
	/**
	 * Get the cost to purchase this pet
	 * 
	 * @return The cost to purchase this pet
	 */
	public int getCost() {
		return cost;
	}
	
	/**
	 * Get the search distance for this pet
	 * 
	 * @return The search distance for this pet
	 */
	public int getSearchDistance() {
		return searchDistance;
	}
	
	/**
	 * Get the base recover rate
	 * 
	 * @return The base recover rate
	 */
	public float getRecover() {
		return recover;
	}
	
	/**
	 * Get the type of this pet
	 * 
	 * @return The type of this pet
	 */
	public String getType() {
		return typeName;
	}
	
	/**
	 * Get the name to give the pet
	 * 
	 * @return The name to give the pet
	 */
	public String getRandomName() {
		// Throws if no "possible" names were defined, since nextInt needs a positive bound.
		return names.get(new Random().nextInt(names.size()));
	}
	
	/**
	 * Get the wander distance for this pet
	 * 
	 * @return The wander distance for this pet
	 */
	public int getWanderDistance() {
		return wanderDistance;
	}
	
	/**
	 * Get the maximum level of this pet
	 * 
	 * @return The maximum level of this pet
	 */
	public int getMaxLevel() {
		return maxLevel;
	}
	
	/**
	 * Get the ID of this pet type
	 * 
	 * @return The ID of this pet type
	 */
	public int getID() {
		return id;
	}
	
	/**
	 * Apply the settings from this description to a given pet
	 * 
	 * @param pet The pet to apply the changes to
	 * @param level The pets level
	 * @param xp The pets experience point
	 */
	public void apply(Actor pet, int level, long xp) {
		pet.setStatistics(getStats(level, xp));
		
		Inventory invent = pet.getInvent();
		// The inventory is rebuilt from scratch so abilities always match the current level.
		invent.removeAll();
		
		// Evolve entries are applied in list order; the last one whose level has been reached sets
		// the type, so list them by rising level.
		for (int i=0;i<evolve.size();i++) {
			Evolve ev = evolve.get(i);
			if (level >= ev.level) {
				pet.setType(ActorTypes.getByName(ev.name));
			}
		}
		
		for (int i=0;i<able.size();i++) {
			Ability ab = able.get(i);
			if (ab.level <= level) {
				if (ab.name.equals("fire")) {
					Item item = new Item(ItemTypes.getByName("Fireball"));
					item.setEquipped(true);
					
					addOrReplace(invent,item);
				}
				if (ab.name.equals("poison")) {
					// The three poison abilities share the "hands" slot; addOrReplace keeps only
					// the last one reached in list order.
					ItemType type = new ItemType("poison1", 100000, 0, "", false, false, true, 0, "hands", false, "", 0, 0, 0, 0, 0, false, false, 0, "", 0, false, 0, 0);
					type.addModifier(new Modifier("poison", null, 3, false));
							
					Item item = new Item(type);
					item.setEquipped(true);
					
					addOrReplace(invent,item);
				}
				if (ab.name.equals("poison2")) {
					ItemType type = new ItemType("poison2", 100000, 0, "", false, false, true, 0, "hands", false, "", 0, 0, 0, 0, 0, false, false, 0, "", 0, false, 0, 0);
					type.addModifier(new Modifier("poison", null, 6, false));
							
					Item item = new Item(type);
					item.setEquipped(true);
					
					addOrReplace(invent,item);
				}
				if (ab.name.equals("poison3")) {
					// This reuses the name "poison2"; only the modifier strength of 9 tells it
					// apart.
					ItemType type = new ItemType("poison2", 100000, 0, "", false, false, true, 0, "hands", false, "", 0, 0, 0, 0, 0, false, false, 0, "", 0, false, 0, 0);
					type.addModifier(new Modifier("poison", null, 9, false));
							
					Item item = new Item(type);
					item.setEquipped(true);
					
					addOrReplace(invent,item);
				}
				if (ab.name.equals("frost")) {
					Item item = new Item(ItemTypes.getByName("Frost Bolt"));
					item.setEquipped(true);
					
					addOrReplace(invent,item);
				}
				if (ab.name.equals("explosion")) {
					Item item = new Item(ItemTypes.getByName("Explosion"));
					item.setEquipped(true);
					
					addOrReplace(invent,item);
				}
			}
		}
	}
	
	/**
	 * Add an item to an inventory, replacing anything at the 
	 * same slot
	 * 
	 * @param invent The inventory to add the item to
	 * @param item The item to be added
	 */
	private void addOrReplace(Inventory invent, Item item) {
		// Only one item per slot, so a later ability in the same slot replaces an earlier one.
		Item old = invent.getItemInSlot(item.getType().getSlot());
		if (old != null) {
			invent.removeItem(old);
		}
		
		invent.addItem(item);
		item.setEquipped(true);
	}
	
	/**
	 * Get the stats for this pet
	 * 
	 * @param level The level of the pet
	 * @param xp The experience of the pet
	 * @return The statistics required by this pet
	 */
	private Statistics getStats(int level, long xp) {
		// Stats grow linearly and are truncated toward zero, e.g. base 20 + level 5 * 1.5 gives
		// 27.
		int health = (int) (baseHealth + (level * hpGain));
		int charge = (int) (baseCharge + (level * chargeGain));
		int attack = (int) (baseAttack + (level * attackGain));
		int defence = (int) (baseDefense + (level * defenseGain));
		
		// The pet starts at full health and charge, the same values as its maximums.
		return new Statistics(health, charge, level, attack, defence, health, charge, xp, 0, 0);
	}
	
	/**
	 * Get the name at a particular index
	 * 
	 * @param index The index of the name to retrieve
	 * @return The name at the given index
	 */
	public String getName(int index) {
		return names.get(index);
	}
	
	/**
	 * Get the index of a specific name
	 * 
	 * @param name The name to search for
	 * @return The index of the name
	 */
	public int getNameIndex(String name) {
		for (int i=0;i<names.size();i++) {
			if (names.get(i).equals(name)) {
				return i;
			}
		}
		
		// -1 when the name is not in the list.
		return -1;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.StockItem#getIdealClass()
	 */
	public String getIdealClass() {
		return "";
	}

	/**
	 * @see org.newdawn.touchquest.game.StockItem#isIdealClass(org.newdawn.touchquest.data.common.Actor)
	 */
	public boolean isIdealClass(Actor player) {
		return true;
	}

	/**
	 * @see org.newdawn.touchquest.game.StockItem#isSecondaryClass(org.newdawn.touchquest.data.common.Actor)
	 */
	public boolean isSecondaryClass(Actor player) {
		return true;
	}

	/**
	 * @see org.newdawn.touchquest.game.StockItem#getIcon()
	 */
	public int getIcon() {
		return ActorTypes.getByName(typeName).getTile();
	}

	/**
	 * @see org.newdawn.touchquest.game.StockItem#getName()
	 */
	public String getName() {
		return typeName;
	}

	/**
	 * @see org.newdawn.touchquest.game.StockItem#getAttackMod(org.newdawn.touchquest.data.common.Actor)
	 */
	public int getAttackMod(Actor user) {
		return 0;
	}

	/**
	 * @see org.newdawn.touchquest.game.StockItem#getDefenceMod(org.newdawn.touchquest.data.common.Actor)
	 */
	public int getDefenceMod(Actor user) {
		return 0;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.StockItem#showsQuantity()
	 */
	public boolean showsQuantity() {
		return false;
	}

	/**
	 * @see org.newdawn.touchquest.game.StockItem#showsLevel()
	 */
	public boolean showsLevel() {
		return true;
	}
	
	/**
	 * Get the string describing the ability at a given level
	 * 
	 * @param level The level to find the ability at
	 * @return The description of the ability
	 */
	public String getAbility(int level) {
		// Only an exact level match returns a description; levels in between give null.
		for (int i=0;i<able.size();i++) {
			if (able.get(i).level == level) {
				return able.get(i).desc;
			}
		}
		
		return null;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.StockItem#getRequiredLevel
	 */
	public int getRequiredLevel() {
		return ownerLevel;
	}

	/**
	 * @see org.newdawn.touchquest.game.StockItem#getTarget()
	 */
	public Actor getTarget() {
		return null;
	}

	/**
	 * Get the evolution string for this pet at a given level
	 * 
	 * @param level The level of the evolve description to get
	 * @return The evolve string at the given level
	 */
	public String getEvolve(int level) {
		for (int i=0;i<evolve.size();i++) {
			if (evolve.get(i).level == level) {
				return evolve.get(i).name;
			}
		}
		
		return null;
	}

	/**
	 * An simple record of an ability in the XML
	 * 
	 */
	private class Ability {
		/** The name of the ability */
		private String name;
		/** The level of the ability */
		private int level;
		/** A description of the ability */
		private String desc;
		
		/**
		 * Create a new ability description
		 * 
		 * @param name The name of the ability
		 * @param level The level to gain the ability
		 * @param desc The description of the ability
		 */
		public Ability(String name, int level, String desc) {
			this.name = name;
			this.level = level;
			this.desc = desc;
		}
	}

	/**
	 * An evolution entry based on the XML
	 * 
	 */
	private class Evolve {
		/** The level to evolve at */
		private int level;
		/** The type of monster to evolve into */
		private String name;
		
		/**
		 * Create a new evolve description
		 * 
		 * @param level The name of the level to evolve at
		 * @param name The type of monster to evolve into
		 */
		public Evolve(int level, String name) {
			this.level = level;
			this.name = name;
		}
	}
}
