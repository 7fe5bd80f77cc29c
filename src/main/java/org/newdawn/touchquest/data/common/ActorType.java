package org.newdawn.touchquest.data.common;

import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.util.Util;

/**
 * The definition of a type of actor on the board game (i.e. a monster, single or non-destructable terrain feature)
 *
 */
public class ActorType {
	/** The kingdom this monster belongs to */
	private String kingdom;
	/** The evil status of this monster */
	private boolean evil;
	/** The description of this type */
	private String description;
	/** The tile index in the game's tile sheet of the tile associated with this type */
	private int tileIndex;
	/** The portrait we use when representing this type */
	private int portrait;
	/** The default width of this type (in number of tiles) */
	private int width;
	/** The default height of this type (in number of tiles) */
	private int height;
	/** The stats of this type */
	private Statistics stats;
	/** The name of this type */
	private String name;
	/** The list of items that this monster type can drop, repeated by weight */
	private ArrayList<ItemChance> itemChances = new ArrayList<ItemChance>();
	/** The exp this monster type is worth */
	private int exp;
	/** Whether this monster can move */
	private boolean moveable;
	/** Whether entities with this type block movement like walls */
	private boolean blocks;
	/** Whether this monster is flying */
	private boolean flying;
	
	/** the minimum number of items this type should drop */
	private int minItem;
	/** The maximum number of items this type should drop */
	private int maxItem;
	/** The update interval (1 to move every turn, 2 to move every other turn) */
	private int updateInterval;
	/** The power of poison the actor can cause */
	private int poisonPower;
	/** The percentage chance of poisioning */
	private int poisonChance;
	
	/** The ID of this monster type */
	private int id;
	/** The actor event options ( i.e. whad does this actor do at interesting events ) */
	private ActorEventOptions eventOptions = new ActorEventOptions(false,false,false,false,"",false,false,false);
	/** The heal setting of this actor */
	private int healAt;
	/** The hp % left on the monster after which we wimp out */
	private int wimpOut;
	/** The magical resistence of this monster */
	private int magicResistence;
	/** The predefined item instances added to this type */
	private ArrayList predefined = new ArrayList();
	/** True if this player has a charge bar */
	private boolean hasCharge;
	/** True if this player has a zen bar */
	private boolean hasZen;
	/** True if this player has a rage bar */
	private boolean hasRage;
	
	/**
	 * Create a new normal kind of actor type
	 * 
	 * @param id The ID of this actor type
	 * @param name The name of this type
	 * @param tileIndex The tile index in the game's tile sheet of the tile associated with this type
	 * @param width The default width of this type (in number of tiles)
	 * @param height The default height of this type (in number of tiles)
	 * @param stats The stats of this type
	 * @param minItem the minimum number of items this type should drop
	 * @param maxItem The maximum number of items this type should drop
	 * @param itemChances the chances associated with various items
	 * @param blocks the block status
	 * @param exp the exp this type is worth
	 * @param description The description of this type
	 * @param kingdom The kingdom this monster belongs to
	 * @param updateInterval The interval at which this monster updates (moves or acts)
	 * @param healAt the heal setting of this actor
	 * @param wimpOut the amount of health left when this actor wimps out
	 * @param evil true if this actor is evil
	 * @param flying true if this monster is flying
	 * @param magicResistence The magical resistence of this monster
	 * @param poisonPower The power of the poison this monster spits out
	 * @param poisonChance The percentage chance of this monster poisoning you
	 */
	public ActorType(int id, String name, int tileIndex, int width, int height, 
					 Statistics stats, int minItem, int maxItem,
					 ItemChance[] itemChances, boolean blocks, int exp, 
					 String description, String kingdom, int updateInterval,
					 int healAt, int wimpOut, boolean evil, boolean flying,
					 int magicResistence, int poisonPower, int poisonChance) {
		this.kingdom = (kingdom == null) ? "" : kingdom;
		this.flying = flying;
		this.magicResistence = magicResistence;
		this.evil = evil;
		this.wimpOut = wimpOut;
		this.healAt = healAt;
		this.id = id;
		this.name = name;
		this.exp = exp;
		this.tileIndex = tileIndex;
		this.width = width;
		this.height = height;
		this.stats = stats;
		this.minItem = minItem;
		this.maxItem = maxItem;
		this.blocks = blocks;
		this.updateInterval = updateInterval;
		this.poisonPower = poisonPower;
		this.poisonChance = poisonChance;
		
		this.description = (description == null) ? "" : description;
		
		// Each chance is added getChance() times so a uniform pick over the list is weighted by
		// chance; a chance of zero or less adds no entry at all.
		if (itemChances != null) {
			for (int i=0;i<itemChances.length;i++) {
				ItemChance chance = itemChances[i];
				for (int p=0;p<chance.getChance();p++) {
					this.itemChances.add(chance);
				}
			}
		}
		
		// The bar flags follow only from the type name, case-insensitively, not from the stats.
		hasCharge = name.equalsIgnoreCase("wizard");
		hasZen = name.equalsIgnoreCase("archer");
		hasRage = name.equalsIgnoreCase("warrior");
	}
	
	/**
	 * Create a new normal kind of actor type (that represents terrain)
	 * 
	 * @param id The ID of this actor type
	 * @param name The name of this type
	 * @param tileIndex The tile index in the game's tile sheet of the tile associated with this type
	 * @param width The default width of this type (in number of tiles)
	 * @param height The default height of this type (in number of tiles)
	 * @param portrait The index of the portrait tile to use for this type
	 * @param blocks True if this object blocks movement
	 * @param movable True if this object can be moved around
	 */
	public ActorType(int id, String name, int tileIndex, int width, int height, 
					 int portrait, boolean blocks, boolean movable) {
		// Terrain types pass null stats, so describe() and any stats lookup on one fail unless
		// setStats is called later, as the portrait branch of the loader does.
		this(id, name, tileIndex, width, height, null, 0, 0, null, blocks, 0, 
			 null, "", 1,0,0,true, false, 0, 0, 0);

		this.moveable = movable;
		this.portrait = portrait;
	}
	
	/**
	 * Check if this actor can be pushed
	 * 
	 * @return True if this actor can be pushed
	 */
	public boolean isMoveable() {
		return moveable;
	}
	
	/**
	 * Set the event options for this actor
	 * 
	 * @param options The set of options this actor uses
	 */
	public void setActorEventOptions(ActorEventOptions options) {
		eventOptions = options;
	}
	
	/**
	 * Get the event options for this actor
	 * 
	 * @return The set of options this actor uses 
	 */
	public ActorEventOptions getActorEventOptions() {
		return eventOptions;
	}
	
	/**
	 * Check if this monster is flying
	 * 
	 * @return True if this monster is flying
	 */
	public boolean isFlying() {
		return flying;
	}
	
	/**
	 * Get the magical resistence for this monster
	 * 
	 * @return The magical resistence for this monster
	 */
	public int getMagicResistence() {
		return magicResistence;
	}
	
	/**
	 * Check if this actor is evil
	 * 
	 * @return TRue if this actor is evil
	 */
	public boolean isEvil() {
		return evil;
	}
	
	/**
	 * Get the heal setting of this monster
	 * 
	 * @return The heal setting of this monster
	 */
	public int getHealAt() {
		return healAt;
	}
	
	/**
	 * Get the ID of this actor type
	 * 
	 * @return The ID of this actor type
	 */
	public int getID() {
		return id;
	}
	
	/**
	 * Get the update interval
	 * 
	 * @return The update interval (the frequency at which this actor acts or moves)
	 */
	public int getUpdateInterval() {
		return updateInterval;
	}
	
	/**
	 * Get the kingdom this actor is logically in
	 * 
	 * @return The kingdom this actor is logically in
	 */
	public String getKingdom() {
		return kingdom;
	}
	
	/**
	 * Set the description of this type
	 * 
	 * @param description The description to set
	 */
	public void setDescription(String description) {
		this.description = (description == null) ? "" : description;
	}
	
	/**
	 * Get the amount of experience this type is worth
	 * 
	 * @return The amount of experience this type is worth
	 */
	public int getExp() {
		return exp;
	}
	
	/**
	 * Get the statistics predefined for actors of this type
	 * 
	 * @return The statistics for actors of this type
	 */
	public Statistics getStats() {
		return stats;
	}
	
	/**
	 * Get the portrait tile index used for this type
	 * 
	 * @return The portrait used to represent this ActorType
	 */
	public int getPortrait() {
		return portrait;
	}
	
	/**
	 * Get the index of the tile associated with this type
	 * 
	 * @return The index of the tile associated with this type
	 */
	public int getTile() {
		return tileIndex;
	}
	
	/**
	 * Get the default width of this type in tiles
	 * 
	 * @return The default width of this type in tiles
	 */
	public int getDefaultWidth() {
		return width;
	}
	
	/**
	 * Get the default height of this type in tiles
	 * 
	 * @return The default height of this type in tiles
	 */
	public int getDefaultHeight() {
		return height;
	}
	
	/**
	 * Get the name that identifies this type
	 * 
	 * @return The name that identifies this type
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @see Object#toString()
	 */
	public String toString() {
		return name;
	}
	
	/**
	 * Get a description of this type
	 * 
	 * @return The a description of this type
	 */
	public String describe() {
		return "[A:"+stats.getAttackDice()+" D: "+stats.getDefenceDice()+"]";
	}
	
	/**
	 * Get a random item (maybe null) which the actor can drop
	 * 
	 * @param model The game model
	 * @param player The player for whom this item should be requested
	 * @param random The random number used to build this item instance
	 * @return The item the actor should drop
	 */
	public Item getItem(Model model,Actor player,Random random) {
		Item item = null;

		if (itemChances.size() == 0) {
			return null;
		}
		
		// start at a random entry and walk forward to the first one valid for the player
		int index = random.nextInt(itemChances.size());
		// If no entry is valid for the player this loop never ends; callers must ensure at least
		// one chance applies.
		while ((!itemChances.get(index).validFor(player))) {
			index++;
			if (index >= itemChances.size()) {
				index = 0;
			}
		}
		ItemChance chance = itemChances.get(index);
		if (chance == null) {
			return null;
		}
		ItemType got = chance.getType();
		if (got == null) {
			return null;
		}
		
		int count = chance.getStack(random);
		
		// Outside the Util.hasFullAccess() case, gold from players at level 20 or more is cut to 5 percent
		// plus one, e.g. a stack of 200 becomes 11.
		if ((got.getName().equals("Gold")) && (!Util.hasFullAccess())) {
			if (model.getPlayer().getStats().getLevel() >= 20) {
				count = (int) (1+(count*0.05f));
			}
		}
		
		item = new Item(got, count);
		
		return item;
	}
	
	/**
	 * Get a number of items to into the specified range
	 * 
	 * @param random The random number generator to use
	 * @return A number of items to into the specified range
	 */
	public int getItemCount(Random random) {
		// The range excludes maxItem, e.g. min 1 max 4 gives 1 to 3; a max below min makes nextInt
		// throw.
		int dif = maxItem - minItem;
		if (dif == 0) {
			return minItem;
		}
		
		return minItem + random.nextInt(dif);
	}
	
	/**
	 * Check whether or not the actor type blocks movement
	 * 
	 * @return True if the actor type blocks movement
	 */
	public boolean blocksMovement() {
		return blocks;
	}

	/**
	 * Set the stats this player starts with
	 * 
	 * @param stats The base players stats
	 */
	public void setStats(Statistics stats) {
		this.stats = stats;
	}
	
	/**
	 * Add an item to this type
	 * 
	 * @param type The type of item this actor may be given
	 * @param oneIn The drop chance
	 */
	public void addItemType(ItemType type, int oneIn) {
		if (type == null) {
			System.out.println("Item Type Specified as null : "+name);
			return;
		}
		predefined.add(new PredefinedItem(type, oneIn));
	}

	/**
	 * Add predefined items to a player (based off the items that they
	 * always can start with)
	 * 
	 * @param random THe random number generator to use
	 * @param invent The invent for items
	 * @param spellbook THe invent for spells
	 * @param skillset THe inventory for skills
	 */
	public void addPredefined(Random random, Inventory invent, 
						  	  Inventory spellbook, Inventory skillset) {
		for (int i=0;i<predefined.size();i++) {
			if (predefined.get(i) == null) {
				System.out.println("Unknown item predefined");
				continue;
			}
			
			PredefinedItem define = (PredefinedItem) predefined.get(i);
			if (define.drop(random)) {
				Item item = new Item(define.type);
				invent.addItem(item);
				
				// Equipping the new item first unequips any equipped item in the same slot, so at
				// most one item per slot stays equipped; items above the type's level are only
				// added.
				if ((item.getType().canEquip()) && (item.getType().getLevel() <= getStats().getLevel())) {
					for (int j=0;j<invent.getSize();j++) {
						Item other = invent.getItem(j);
										
						if ((other != null) && (other.isEquipped())) {
							if (other.getType().getSlot().equals(item.getType().getSlot())) {
								other.setEquipped(false);
							}
						}
					}
					item.setEquipped(true);
				}
			}
		}
	}	
	
	/**
	 * Get the description of this type 
	 * 
	 * @return The description of this type
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Check if this player uses a charge bar
	 * 
	 * @return True if this player uses a charge bar
	 */
	public boolean hasCharge() {
		return hasCharge;
	}
	
	/**
	 * Check if this player uses a zen bar
	 * 
	 * @return True if this player uses a zen bar
	 */
	public boolean hasZen() {
		return hasZen;
	}
	
	/**
	 * Check if this player uses a rage bar
	 * 
	 * @return True if this player uses a rage bar
	 */
	public boolean hasRage() {
		return hasRage;
	}
	
	/**
	 * Get the percentage health remaining this actor will wimp out
	 * at
	 * 
	 * @return The percentage of hp left to wimp out at
	 */
	public int getWimpOut() {
		return wimpOut;
	}
	
	/**
	 * Check if this actor can disarm
	 * 
	 * @return TRue if this player can disarm
	 */
	public boolean canDisarm() {
		// Disarming is tied to the zen bar, so only the archer type can disarm.
		return hasZen;
	}
	
	/**
	 * Remove the predefined items from the specified inventory to declutter
	 * 
	 * @param invent The inventory to remove items from
	 */
	public void removeJunk(Inventory invent) {
		for (int i=0;i<predefined.size();i++) {
			if (predefined.get(i) == null) {
				System.out.println("Unknown item predefined");
				continue;
			}
			
			PredefinedItem define = (PredefinedItem) predefined.get(i);
			// Only guaranteed, non-stacking starting items are removed, since those would be
			// granted again on every start.
			if ((define.onein == 1) && (!define.type.shouldStack())) {
				invent.removeItemType(define.type);
			}
		}
	}	
	
	/**
	 * Get the chance of this monster poisoning you
	 * 
	 * @return The percentage chance of this monster poisoning you
	 */
	public int getPoisonChance() {
		return poisonChance;
	}
	
	/**
	 * Get the poison power of this monster
	 * 
	 * @return Thet poison power of this monster
	 */
	public int getPoisonPower() {
		return poisonPower;
	}
	
	/**
	 * Set the movement status of this actor
	 * 
	 * @param moveable True if this actor can be moved right now
	 */
	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}
	
	/**
	 * An item that may be given to this actor
	 *
	 */
	private class PredefinedItem {
		/** THe type of item */
		private ItemType type;
		/** a one in n chance of dropping the item */
		private int onein;
		/** The count since last seen the item */
		private int count;
		
		/**
		 * Create a new predefined item
		 * 
		 * @param type The type of item that will be dropped
		 * @param onein The one in n chance of drop
		 */
		public PredefinedItem(ItemType type, int onein) {
			this.type = type;
			this.onein = onein;
		}
		
		/**
		 * Check if the item should be dropped
		 * 
		 * @param random The random number generator to use
		 * @return True if the item should be dropped
		 */
		public boolean drop(Random random) {
			// Counts calls since the last drop; once it exceeds onein times 1.10 the drop is
			// forced, e.g. onein 10 forces it on the 12th call, capping dry spells.
			count++;
			// onein must be at least 1 or nextInt throws; 1 always drops.
			boolean drop = (random.nextInt(onein) == 0);
			if (count > (onein * 1.10)) {
				drop = true;
			}
			
			if (drop) {
				count = 0;
			}
			
			return drop;
		}
	}
	
}
