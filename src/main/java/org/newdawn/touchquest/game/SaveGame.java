package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.Modifier;
import org.newdawn.touchquest.data.common.PetType;
import org.newdawn.touchquest.data.common.PetTypes;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.player.Session;
import org.newdawn.touchquest.data.player.Statistics;

/**
 * The functions associated with saving a game. The game is written as a comma
 * separated string, with the extra data (enchantments, spells, skills, pets and
 * quick slots) stored as properties in the actor's session.
 *  
 */
public class SaveGame {
	/** The key used in the save session for enchantments */
	private static final String ENCHANMENT_SESSION_ITEM = "ch";
	/** The key used in the save session for the active pet */
	private static final String PET_SESSION_ITEM = "pt";
	/** The key used in the save session for the quickslots */
	private static final String QUICKSLOT_SESSION_ITEM = "qs";
	/** The key used in the save session for the skillset */
	private static final String SKILLSET_SESSION_ITEM = "ss";
	/** The key used in the save session for the spellbook */
	private static final String SPELLBOOK_SESSION_ITEM = "sb";
	/** The key used in the save session for stabled pets */
	private static final String STABLE_SESSION_ITEM = "st";
	/** The bit set in the map flags if we need to go up stairs */
	private static final int STAIRS_UP_BIT = 1 << 10;
	/** The bit set in the map flags if we need to stop on hit */
	private static final int STOP_ON_HIT_BIT = 1 << 11;
	
	/** True if the game holds no saved data */
	private boolean empty = true;
	/** The actor for the game */
	private Actor actor;
	/** The level (or tier) of the game */
	private int level;
	/** The version of this saved game */
	private long version = 10;
	/** The town map for the game */
	private String townMapID;
	/** True if we need to enter the level by the up stairs */
	private boolean stairsUp;
	/** The x position on the overland */
	private int overlandX = -1;
	/** The y position on the overland */
	private int overlandY = -1;
	/** True if we should stop on hit */
	private boolean stopOnHit = false;
	
	/**
	 * Create an empty savegame
	 */
	public SaveGame() {
	}
	
	/**
	 * Create a savegame from the runtime details
	 * 
	 * @param version The version number to save
	 * @param actor The actor information to save
	 * @param level The level (or tier) to save
	 * @param townID The map to be saved as the town ID
	 * @param x The x position on the overland
	 * @param y The y position on the overland
	 * @param stairsUp True if we need to enter by up stairs
	 */
	public SaveGame(long version, Actor actor, int level, String townID, int x, int y, boolean stairsUp) {
		this.actor = actor;
		this.level = level;
		this.version = version;
		this.townMapID = townID;
		this.overlandX = x;
		this.overlandY = y;
		this.stairsUp = stairsUp;
		
		this.empty = false;
	}
	
	/**
	 * Check if we need to enter the level using the up stairs
	 * 
	 * @return True if we need to enter the level using the up stairs
	 */
	public boolean getStairsUp() {
		return stairsUp;
	}
	
	/**
	 * Get the overland x position
	 * 
	 * @return The overland x position
	 */
	public int getOverlandX() {
		return overlandX;
	}

	/**
	 * Get the overland y position
	 * 
	 * @return The overland y position
	 */
	public int getOverlandY() {
		return overlandY;
	}
	
	/**
	 * Get the level to be decoded
	 * 
	 * @return The level (or player level) of the player
	 */
	public int getLevel() {
		return actor.getStats().getLevel();
	}
	
	/**
	 * Get the actor info
	 * 
	 * @return The actor held in the decoded info
	 */
	public Actor getActor() {
		return actor;
	}
	
	/**
	 * Get the level to be decoded
	 * 
	 * @return The level the player was on
	 */
	public int getTier() {
		return level;
	}
	
	/**
	 * Check if this decoded game is empty (i.e. failed to decode)
	 * 
	 * @return True if the game is empty
	 */
	public boolean isEmpty() {
		return empty;
	}
	
	/**
	 * Get the map ID to be decoded for the overland
	 * 
	 * @return The overland map ID
	 */
	public String getOverlandMapID() {
		return townMapID;
	}
	
	/**
	 * Encode some inventory into a string ready for dumping into
	 * the save game.
	 * 
	 * @param baseIndex The base index of items within this inventory against the whole save game
	 * @param actor The actor the inventory belongs to
	 * @param invent The inventory to encode
	 * @param result The existing data being stored in the string to be save
	 * @return The value in string format to be dumped into the save game
	 */
	private String encodeInventory(int baseIndex, Actor actor, Inventory invent, String result) {
		Session session = actor.getSession();
		
		for (int i=0;i<invent.getSize();i++) {
			Item item = invent.getItem(i);
			
			if ((item != null) && (item.getType().shouldSave())) {
				// Type IDs are offset by one so that 0 can stand for an empty slot;
				// decodeInventory subtracts the one again.
				result += (item.getType().getID()+1)+",";
				
				// Bit 0 is the equipped flag and bits 1 to 9 mark quick slots 0 to 8, e.g. an
				// equipped item in quick slot 2 gives 1 + 8 = 9. decodeInventory reads the same
				// layout back.
				int bits = item.isEquipped() ? 1 : 0;
				if (invent.getQuickSlot(0) == item) {
					bits += 2;
				}
				if (invent.getQuickSlot(1) == item) {
					bits += 4;
				}
				if (invent.getQuickSlot(2) == item) {
					bits += 8;
				}
				if (invent.getQuickSlot(3) == item) {
					bits += 16;
				}
				if (invent.getQuickSlot(4) == item) {
					bits += 32;
				}
				if (invent.getQuickSlot(5) == item) {
					bits += 64;
				}
				if (invent.getQuickSlot(6) == item) {
					bits += 128;
				}
				if (invent.getQuickSlot(7) == item) {
					bits += 256;
				}
				if (invent.getQuickSlot(8) == item) {
					bits += 512;
				}
				
				result += bits+",";
				result += item.getStackCount()+",";
				
				if (item.hasEnchantments()) {
					ArrayList<Modifier> mods = item.getEnchantments();
					
					// Enchantments are appended to one flat list: item index, modifier count, then
					// three values (type, attribute, amount) per modifier. Starting from the
					// current count lets the stash pass append after the inventory pass.
					int count = session.getPropertyCount(ENCHANMENT_SESSION_ITEM);
					// baseIndex + i gives one index across both inventories: stash items sit at
					// invent.getSize() + slot, which decode splits again by comparing against the
					// inventory size.
					session.setProperty(ENCHANMENT_SESSION_ITEM, count, baseIndex+i);
					count++;
					session.setProperty(ENCHANMENT_SESSION_ITEM, count, mods.size());
					count++;
					
					for (int m=0;m<mods.size();m++) {
						Modifier mod = mods.get(m);
						session.setProperty(ENCHANMENT_SESSION_ITEM, count, mod.getType());
						count++;
						session.setProperty(ENCHANMENT_SESSION_ITEM, count, mod.getAttribute());
						count++;
						session.setProperty(ENCHANMENT_SESSION_ITEM, count, mod.getAmount());
						count++;
					}
				}
			} else {
				// Empty and unsaved slots still take one token, so each slot keeps its position on
				// decode.
				result += "0,";
			}
		}
		
		return result;
	}
	
	/**
	 * Write the saved game to a String
	 * 
	 * @return The String written
	 */
	public String encode() {
		Statistics stats = actor.getStats();
		Inventory invent = actor.getInvent();
		
		int base = stats.getHP()+stats.getCharge()+stats.getZen()+stats.getRage()+stats.getLevel()+invent.getSize()+stats.getGold();
		int i = base / 2;
		
		String result = "";
		// The version is raised on every encode, so encoding the same object twice writes
		// different versions.
		version++;
		result += version+",";
		result += actor.getType().getID()+",";
		result += level+",";
		result += stats.getHP()+",";
		
		int flags = 0;
		if (stairsUp) {
			flags |= STAIRS_UP_BIT;
		}
		if (stopOnHit) {
			flags |= STOP_ON_HIT_BIT;
		}
		result += flags+",";
		result += actor.getStats().getUpgradeType()+",";
		// Three reserved fields, always 0; decode reads and drops them, so they must stay in place
		// to keep later positions aligned.
		result += "0,";
		result += "0,";
		result += "0,";
		
		result += stats.getXP()+",";
		result += stats.getLevel()+",";
		result += stats.getAttackDice()+",";
		result += stats.getDefenceDice()+",";
		// The total slot count is written so that decode can take everything past its fixed 48
		// inventory slots as the stash size.
		result += (invent.getSize() + actor.getStash().getSize())+",";
		
		// Enchantments are rebuilt on every encode; without this delete, entries from an earlier
		// save would stay in the list and repeat.
		actor.getSession().delete(ENCHANMENT_SESSION_ITEM);
		result = encodeInventory(0, actor, invent, result);
		// The stash base index equals the inventory size, so its enchantment indices sort after
		// every inventory slot.
		result = encodeInventory(invent.getSize(), actor, actor.getStash(), result);
		
		result += stats.getGold()+",";
		// With no model the defaults match the fallbacks used on decode: "aria" and -1, -1.
		if (actor.getModel() == null) {
			result += "aria,";
			result += "-1,-1,";
		} else {
			result += actor.getModel().getOverlandMap().getID()+",";
			result += actor.getModel().getOverlandX()+",";
			result += actor.getModel().getOverlandY()+",";
		}
		
		// These helpers must run before the session is encoded, since their results are only
		// written through it.
		sessionEncodeSpellBook(actor.getSpellBook(), actor.getSession());
		sessionEncodeSkillSet(actor.getSkillSet(), actor.getSession());
		sessionEncodeQuickSlots(actor, actor.getSession());
		sessionEncodePets(actor, actor.getSession());
		sessionEncodeStable(actor, actor.getSession());
		
		// The session is appended last; decode hands it every token from the current position
		// onward.
		result += actor.getSession().encode();
		
		return result;
	}
	
	/**
	 * Encode the spell book using stored spell IDs and which are 
	 * equipped.
	 * 
	 * @param session The session to push the data into
	 * @param invent The inventory containing spells
	 */
	private void sessionEncodeSpellBook(Inventory invent, Session session) {
		session.delete(SPELLBOOK_SESSION_ITEM);
		
		int top16 = 0;
		int bottom16 = 0;
		int equipTop16 = 0;
		int equipBottom16 = 0;
		
		for (int i=0;i<invent.getSize();i++) {
			Item item = invent.getItem(i);
			
			if (item != null) {
				int index = ItemTypes.getSpellIndex(item);
				if (index > -1) {
					// Spell indices 0 to 15 go in bottom16 and 16 to 31 in top16. For example,
					// index 18 sets bit 2 of top16. Indices of 32 or more have no slot in this
					// layout.
					if (index > 15) {
						index -= 16;
						top16 |= 1 << index;
						
						if (item.isEquipped()) {
							equipTop16 |= 1 << index;
						}
					} else {
						bottom16 |= 1 << index;
						if (item.isEquipped()) {
							equipBottom16 |= 1 << index;
						}
					}
				}
			}
		}
		
		session.setProperty(SPELLBOOK_SESSION_ITEM, 0, bottom16);
		session.setProperty(SPELLBOOK_SESSION_ITEM, 1, top16);
		session.setProperty(SPELLBOOK_SESSION_ITEM, 2, equipBottom16);
		session.setProperty(SPELLBOOK_SESSION_ITEM, 3, equipTop16);
	}
	
	/**
	 * Encode the skillset using stored skill IDs
	 * 
	 * @param session The session to push the data into
	 * @param invent The inventory containing skills
	 */
	private void sessionEncodeSkillSet(Inventory invent, Session session) {
		session.delete(SKILLSET_SESSION_ITEM);
		
		int top16 = 0;
		int bottom16 = 0;
		
		for (int i=0;i<invent.getSize();i++) {
			Item item = invent.getItem(i);
			
			if (item != null) {
				int index = ItemTypes.getSkillIndex(item);
				if (index > -1) {
					// This uses the same split as the spell book: index 20 sets bit 4 of top16.
					if (index > 15) {
						index -= 16;
						top16 |= 1 << index;
					} else {
						bottom16 |= 1 << index;
					}
				}
			}
		}
		
		session.setProperty(SKILLSET_SESSION_ITEM, 0, bottom16);
		session.setProperty(SKILLSET_SESSION_ITEM, 1, top16);
	}
	
	/**
	 * Write off and generate the stable of pets to be saved
	 * 
	 * @param session The session to push the data to
	 * @param player The player to write off the stable. Player contains the pets
	 */
	private void sessionEncodeStable(Actor player, Session session) {
		session.delete(STABLE_SESSION_ITEM);
		
		ArrayList<Actor> pets = player.getStable();
		if (pets != null) {
			session.setProperty(STABLE_SESSION_ITEM, 0, pets.size());
			for (int i=0;i<pets.size();i++) {
				Actor pet = pets.get(i);
				PetType type = pet.getPetType();
				
				// Each stabled pet takes four entries after the count at 0: type, level, XP and
				// name index. So pet i uses entries 4i+1 to 4i+4.
				session.setProperty(STABLE_SESSION_ITEM, i*4+1, type.getID());
				session.setProperty(STABLE_SESSION_ITEM, i*4+2, pet.getStats().getLevel());
				// XP is narrowed to int to fit a session property; XP above Integer.MAX_VALUE
				// wraps around.
				session.setProperty(STABLE_SESSION_ITEM, i*4+3, (int) pet.getStats().getXP());
				session.setProperty(STABLE_SESSION_ITEM, i*4+4, type.getNameIndex(pet.getPetName()));
			}
		} else {
			session.setProperty(STABLE_SESSION_ITEM, 0, 0);
		}
	}
	
	/**
	 * Write off the active pet
	 * 
	 * @param session The session to push the data to
	 * @param player The player to write off the pet. Player contains the pets
	 */
	private void sessionEncodePets(Actor player, Session session) {
		session.delete(PET_SESSION_ITEM);
		
		Actor pet = player.getPet();
		
		if (pet != null) {
			PetType type = player.getPet().getPetType();
			session.setProperty(PET_SESSION_ITEM, 0, type.getID());
			session.setProperty(PET_SESSION_ITEM, 1, pet.getStats().getLevel());
			session.setProperty(PET_SESSION_ITEM, 2, (int) pet.getStats().getXP());
			session.setProperty(PET_SESSION_ITEM, 3, type.getNameIndex(pet.getPetName()));
		}
	}
	
	/**
	 * Write off the quick slots stored against the user - i.e. spells and skills
	 * 
	 * @param session The session to push the data to
	 * @param player The player to whom the quickslots belong
	 */
	private void sessionEncodeQuickSlots(Actor player, Session session) {
		session.delete(QUICKSLOT_SESSION_ITEM);
		
		int count = 0;
		for (int i=0;i<9;i++) {
			Item item = player.getInvent().getQuickSlot(i);
			if (item != null) {
				if (player.getSpellBook().hasItem(item)) {
					int index = ItemTypes.getSpellIndex(item);
					// Entry 0 holds the pair count, written last once it is known, and pair k sits
					// at 2k+1 (slot) and 2k+2 (index).
					session.setProperty(QUICKSLOT_SESSION_ITEM, count*2+1, i);
					session.setProperty(QUICKSLOT_SESSION_ITEM, count*2+2, index);
					count++;
				} else if (player.getSkillSet().hasItem(item)) {
					// Skills are shifted by 64 so one value can tell them from spells; decode
					// treats values above 63 as skills. This relies on spell indices staying below
					// 64.
					int index = ItemTypes.getSkillIndex(item) + 64;
					session.setProperty(QUICKSLOT_SESSION_ITEM, count*2+1, i);
					session.setProperty(QUICKSLOT_SESSION_ITEM, count*2+2, index);
					count++;
				}
			}
		}
		session.setProperty(QUICKSLOT_SESSION_ITEM, 0, count);
	}
	
	/**
	 * Decode an inventory giving the string tokens and the position in the array
	 * 
	 * @param invent The inventory to decode into
	 * @param values The tokens coming from the encoded save game
	 * @param pos The pos in the values array to start at
	 * @param total The total items to read in
	 * @return The new position in the array (beyond the tokens that were used up)
	 */
	private static int decodeInventory(Inventory invent, String[] values, int pos, int total) {
		for (int i=0;i<total;i++) {
			// Slots are written as type ID + 1, so a 0 token marks an empty or unsaved slot and
			// becomes -1 here; only non-negative indices carry the two following tokens (bits,
			// stack count).
			int index = Integer.parseInt(values[pos++])-1;
						
			if (index > -1) {
				ItemType itemType = ItemTypes.getByID(index);
				if (itemType == null) {
					// An unrecognised type ID is kept as a placeholder item, so the slot stays
					// filled and the tokens that follow stay in step.
					itemType = new ItemType("Unknown",index,255,"An unknown item",
										false, false,false,0,"",false,"",
										0,0,0,0,0,true,false,0,"",0,false,0,
										0);
				}
				
				Item item = new Item(itemType);
				
				// The item is added before its flags are read, so the quick slots below point at
				// an item already held by the inventory.
				invent.addItem(item, i);
				
				int equip = Integer.parseInt(values[pos++]);
				
				if ((equip & 1) != 0) {
					item.setEquipped(true);
				}
				if ((equip & 2) != 0) {
					invent.setQuickSlot(0, item);
				}
				if ((equip & 4) != 0) {
					invent.setQuickSlot(1, item);
				}
				if ((equip & 8) != 0) {
					invent.setQuickSlot(2, item);
				}
				if ((equip & 16) != 0) {
					invent.setQuickSlot(3, item);
				}
				if ((equip & 32) != 0) {
					invent.setQuickSlot(4, item);
				}
				if ((equip & 64) != 0) {
					invent.setQuickSlot(5, item);
				}
				if ((equip & 128) != 0) {
					invent.setQuickSlot(6, item);
				}
				if ((equip & 256) != 0) {
					invent.setQuickSlot(7, item);
				}
				if ((equip & 512) != 0) {
					invent.setQuickSlot(8, item);
				}
				
				// The stack count token is always used up, even when the item is then dropped, so
				// the following tokens stay aligned.
				int count = Integer.parseInt(values[pos++]);
				if (!item.getType().shouldSave()) {
					invent.removeItem(item);
				} else {
					item.setStackCount(count);
				}
			}
		}
		
		return pos;
	}
	
	/**
	 * Decode the passed string into a saved game
	 * 
	 * @param data The string from which to decode the saved game
	 * @return The decoded saved game
	 */
	public static SaveGame decode(String data) {
		SaveGame game;
		
		// An empty string yields an empty SaveGame, for which isEmpty() returns true.
		if (data.length() == 0) {
			game = new SaveGame();
		} else {
			String[] values = data.split(",");
			
			int pos = 0;
			String readVersion = values[pos++];
			int character = Integer.parseInt(values[pos++]);
			// Character IDs above 2 are treated as unreadable data and give an empty game;
			// negative IDs are not rejected here.
			if (character > 2) {
				game = new SaveGame();
			} else {
				ActorType actorType = ActorTypes.getByID(character);
				
				int saveLevel = Integer.parseInt(values[pos++]);
				int hp = Integer.parseInt(values[pos++]);
				int flags = Integer.parseInt(values[pos++]);
				boolean stairsUp = (flags & STAIRS_UP_BIT) != 0;
				boolean stopOnHit = (flags & STOP_ON_HIT_BIT) != 0;
				int upgradeType = Integer.parseInt(values[pos++]);
				// three unused values, always written as 0
				Integer.parseInt(values[pos++]);
				Integer.parseInt(values[pos++]);
				Integer.parseInt(values[pos++]);
				
				int maxHP = actorType.getStats().getMaxHP();
				int maxCharge = actorType.getStats().getMaxCharge();
				int maxZen = actorType.getStats().getMaxZen();
				int maxRage = actorType.getStats().getMaxRage();
						
				int charge = maxCharge;
				// A stored HP of zero or less is restored to full.
				if (hp <= 0) {
					hp = maxHP;
				}
				
				long xp = Long.parseLong(values[pos++]);
				int level = Integer.parseInt(values[pos++]);
				int attackDice = Integer.parseInt(values[pos++]);
				int defenceDice = Integer.parseInt(values[pos++]);
				
				// Dice are capped at the actor type's base value plus 3, e.g. a base of 2 limits
				// stored dice to 5.
				if (attackDice > actorType.getStats().getAttackDice()+3) {
					attackDice = actorType.getStats().getAttackDice()+3;
				}
				if (defenceDice > actorType.getStats().getDefenceDice()+3) {
					defenceDice = actorType.getStats().getDefenceDice()+3;
				}
				Statistics stats = new Statistics(hp,charge,level,attackDice,defenceDice,maxHP,maxCharge,xp,maxZen,maxRage);
				stats.setUpgradeType(upgradeType);
				// Stats are rebuilt by replaying each level-up from 2 up to the saved level; a
				// level of 1 or less applies none.
				for (int i=2;i<level+1;i++) {
					stats.levelUpStats(i);
				}
				
				int inventSize = Integer.parseInt(values[pos++]);
				// The inventory always holds 48 slots and the rest of the stored total is the
				// stash. For example, 144 gives a stash of 96. The stash inventory is given at
				// least 96 slots.
				int stashSize = inventSize - 48;
				
				Inventory invent = new Inventory(48, true);
				Inventory stash = new Inventory(Math.max(96,stashSize), true);
				
				pos = decodeInventory(invent,values,pos,48);
				pos = decodeInventory(stash,values,pos,stashSize);
				
				// gold may be missing from the saved data
				if (pos < values.length) {
					int gold = Integer.parseInt(values[pos++]);
					stats.setGold(gold);
				}
				
				int base = stats.getHP()+stats.getCharge()+stats.getZen()+stats.getRage()+stats.getLevel()+invent.getSize()+stats.getGold();
				int i = base / 2;

				Actor actor = new Actor(actorType, invent, stats);
				actor.setStash(stash);
				
				Inventory spellbook = new Inventory(48, false);
				Inventory skillset = new Inventory(48, false);
				
				actor.setSpellBook(spellbook);
				actor.setSkillSet(skillset);
				
				// The constructor fills in defaults; the stored version and overland details then
				// replace them when present.
				game = new SaveGame(10,actor,saveLevel,"aria",-1,-1,stairsUp);
				game.setStopOnHit(stopOnHit);
				
				// A version that is not all digits keeps the default of 10.
				if (isNumber(readVersion)) {
					game.version = Long.parseLong(readVersion);
				}

				// did we collect the town ID and pos on overland
				if (pos < values.length) {
					game.townMapID = values[pos++];
				}
				if (pos < values.length) {
					game.overlandX = Integer.parseInt(values[pos++]);
				} 
				if (pos < values.length) {
					game.overlandY = Integer.parseInt(values[pos++]);
				}
				
				if (pos < values.length) {
					// The session reads every remaining token, so it must be the final field in
					// the string.
					actor.getSession().decode(values, pos);
					
					Session session = actor.getSession();
					
					int index = 0;
					int total = session.getPropertyCount(ENCHANMENT_SESSION_ITEM);
					while (index < total) {
						int itemIndex = session.getProperty(ENCHANMENT_SESSION_ITEM, index++);
						int modCount = session.getProperty(ENCHANMENT_SESSION_ITEM, index++);
						Item item;
						
						// This splits the combined index from encodeInventory: indices at or past
						// the inventory size point into the stash.
						if (itemIndex < invent.getSize()) {
							item = invent.getItem(itemIndex);
						} else {
							item = actor.getStash().getItem(itemIndex - invent.getSize());
						}
						
						for (int m=0;m<modCount;m++) {
							// The three reads follow the encoded order of type, attribute and
							// amount. All are read even when the item is missing, so the index
							// stays aligned.
							Modifier mod = new Modifier(session.getProperty(ENCHANMENT_SESSION_ITEM, index++), 
										    			session.getProperty(ENCHANMENT_SESSION_ITEM, index++), 
										    			session.getProperty(ENCHANMENT_SESSION_ITEM, index++),
										    			true);
							if (item != null) {
								item.enchant(mod);
							}
						}
					}
					
					session.delete(ENCHANMENT_SESSION_ITEM);
					int bottom16 = session.getProperty(SPELLBOOK_SESSION_ITEM, 0);
					int top16 = session.getProperty(SPELLBOOK_SESSION_ITEM, 1);
					int equipBottom16 = session.getProperty(SPELLBOOK_SESSION_ITEM, 2);
					int equipTop16 = session.getProperty(SPELLBOOK_SESSION_ITEM, 3);
			
					// Negative values are reset to 0, so a missing property is taken to mean no
					// spells.
					if (bottom16 < 0) bottom16 = 0;
					if (top16 < 0) top16 = 0;
					if (equipBottom16 < 0) equipBottom16 = 0;
					if (equipTop16 < 0) equipTop16 = 0;

					Inventory spells = actor.getSpellBook();
					for (int k=0;k<16;k++) {
						ItemType type = ItemTypes.getSpell(k);
						
						if (((1 << k) & bottom16) != 0) {
							if (type != null) {
								Item item = new Item(type);
								spells.addItem(item);
								if (((1 << k) & equipBottom16) != 0) {
									item.setEquipped(true);
								}
							}
						}
					}
					for (int k=0;k<16;k++) {
						ItemType type = ItemTypes.getSpell(k + 16);
						
						if (((1 << k) & top16) != 0) {
							if (type != null) {
								Item item = new Item(type);
								spells.addItem(item);
								if (((1 << k) & equipTop16) != 0) {
									item.setEquipped(true);
								}
							}
						}
					}
					session.delete(SPELLBOOK_SESSION_ITEM);

					bottom16 = session.getProperty(SKILLSET_SESSION_ITEM, 0);
					top16 = session.getProperty(SKILLSET_SESSION_ITEM, 1);
			
					if (bottom16 < 0) bottom16 = 0;
					if (top16 < 0) top16 = 0;

					Inventory skills = actor.getSkillSet();
					for (int k=0;k<16;k++) {
						if (((1 << k) & bottom16) != 0) {
							ItemType type = ItemTypes.getSkill(k);
							if (type != null) {
								skills.addItem(new Item(type));
							}
						}
					}
					for (int k=0;k<16;k++) {
						if (((1 << k) & top16) != 0) {
							ItemType type = ItemTypes.getSkill(k + 16);
							if (type != null) {
								skills.addItem(new Item(type));
							}
						}
					}
					session.delete(SKILLSET_SESSION_ITEM);
					
					int petType = session.getProperty(PET_SESSION_ITEM, 0);
					// Pet type values of 0 or less mean there is no active pet.
					if (petType > 0) {
						int petLevel = session.getProperty(PET_SESSION_ITEM, 1);
						int petExp = session.getProperty(PET_SESSION_ITEM, 2);
						int petName = session.getProperty(PET_SESSION_ITEM, 3);
						PetType type = PetTypes.getTypeById(petType);
						if (type != null) {
							actor.addPet(type, petLevel, petExp, petName);
						}
					}
					session.delete(PET_SESSION_ITEM);
					
					int petCount = session.getProperty(STABLE_SESSION_ITEM, 0);
					for (int k=0;k<petCount;k++) {
						int stableType = session.getProperty(STABLE_SESSION_ITEM, k*4+1);
						if (stableType > 0) {
							int petLevel = session.getProperty(STABLE_SESSION_ITEM, k*4+2);
							int petExp = session.getProperty(STABLE_SESSION_ITEM, k*4+3);
							int petName = session.getProperty(STABLE_SESSION_ITEM, k*4+4);
							
							PetType type = PetTypes.getTypeById(stableType);
							if (type != null) {
								// Stabled pets are created against the current model, which can be
								// null in a game built by decode.
								Actor pet = Actor.createPet(actor.getModel(), type, petLevel, petExp, petName, actor);
								actor.getStable().add(pet);
							}
						}
					}
					session.delete(STABLE_SESSION_ITEM);
					
					int count = session.getProperty(QUICKSLOT_SESSION_ITEM, 0);
					for (int k=0;k<count;k++) {
						int slot = session.getProperty(QUICKSLOT_SESSION_ITEM, k*2+1);
						int typeIndex = session.getProperty(QUICKSLOT_SESSION_ITEM, k*2+2);
						
						// values above 63 are skills, the rest are spells
						if (typeIndex > 63) {
							typeIndex -= 64;
							actor.getInvent().setQuickSlot(slot, actor.getSkillSet().getItemOfType(ItemTypes.getSkill(typeIndex), false));
						} else {
							actor.getInvent().setQuickSlot(slot, actor.getSpellBook().getItemOfType(ItemTypes.getSpell(typeIndex), false));
						}
					}
					session.delete(QUICKSLOT_SESSION_ITEM);
				}
			}
		}
			
		return game;
	}
	
	/**
	 * Get the version of this save game
	 * 
	 * @return The version
	 */
	public long getVersion() {
		return version;
	}
	
	/**
	 * Check if a string is a number or not
	 * 
	 * @param text The text to check
	 * @return True if the string is a number
	 */
	public static boolean isNumber(String text) {
		if ((text == null) || (text.length() == 0)) {
			return false;
		}
		
		// Only ASCII digits pass, so signs, spaces and decimal points are rejected; the value's
		// size is not checked.
		for (int i=0;i<text.length();i++) {
			char c = text.charAt(i);
			
			if ((c < '0') || (c > '9')) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Check if we should stop on the next hit
	 * 
	 * @return True if we should stop on the next hit
	 */
	public boolean getStopOnHit() {
		return stopOnHit;
	}
	
	/**
	 * Set if we should stop on hit
	 * 
	 * @param stopOnHit True if we should stop on hit
	 */
	public void setStopOnHit(boolean stopOnHit) {
		this.stopOnHit = stopOnHit;
	}
}
