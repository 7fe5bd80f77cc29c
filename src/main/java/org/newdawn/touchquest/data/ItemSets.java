package org.newdawn.touchquest.data;

import org.newdawn.touchquest.data.common.Modifier;
import org.newdawn.touchquest.data.player.Inventory;

/**
 * Utility routines for working with item sets
 * 
 *
 */
public class ItemSets {
	/** The number of the Crusader armour set */
	public final static int CRUSADER = 1;
	/** The number of the Elven armour set */
	public final static int ELVEN = 2;
	/** The number of the Magic armour set */
	public final static int MAGIC = 3;
	/** The number of the Merlin armour set */
	public final static int MERLIN = 4;
	/** The number of the Viking armour set */
	public final static int VIKING = 5;
	/** The number of the Bandit armour set */
	public final static int BANDIT = 6;
	/** The number of the ninja armour set */
	public final static int NINJA = 7;
	/** The number of the Jester armour set */
	public final static int JESTER = 8;
	/** The number of the Witch doctor armour set */
	public final static int WITCH_DOCTOR = 9;
	/** The number of the Death armour set */
	public final static int DEATH = 10;
	/** The number of the Spectral armour set */
	public final static int SPECTRAL = 11;
	/** The number of the Pirate armour set */
	public final static int PIRATE = 12;
	/** The number of the Zombie armour set */
	public final static int ZOMBIE = 13;
	/** The number of the Shaman armour set */
	public final static int SHAMAN = 14;
	
	/** The modifier applied when the crusader set is completed */
	private static Modifier CRUSADER_SET = new Modifier("","exp", 6, false);
	/** The modifier applied when the elven set is completed */
	private static Modifier ELVEN_SET = new Modifier("tick","zen", 2, false);
	/** The modifier applied when the magic set is completed */
	private static Modifier MAGIC_SET = new Modifier("tick","charge", 4, false);
	/** The modifier applied when the merlin set is completed */
	private static Modifier MERLIN_SET = new Modifier("tick","charge", 2, false);
	/** The modifier applied when the viking set is completed */
	private static Modifier VIKING_SET = new Modifier("","gold", 10, false);
	/** The modifier applied when the bandit set is completed */
	private static Modifier BANDIT_SET = new Modifier("","exp", 3, false);
	/** The modifier applied when the death set is completed */
	private static Modifier DEATH_SET = new Modifier("poison", null, 3, false);
	/** The modifier applied when the jester set is completed */
	private static Modifier JESTER_SET = new Modifier("tick","zen", 8, false);
	/** The modifier applied when the ninja set is completed */
	private static Modifier NINJA_SET = new Modifier("","exp", 8, false);
	/** The modifier applied when the witch doctor set is completed */
	private static Modifier WITCH_DOCTOR_SET = new Modifier("magic",null, 5, false);
	/** The modifier applied when the spectral set is completed */
	private static Modifier SPECTRAL_SET = new Modifier("magic",null, 10, false);
	/** The modifier applied when the pirate set is completed */
	private static Modifier PIRATE_SET = new Modifier("tick","rage", 12, false);
	/** The modifier applied when the zombie set is completed */
	private static Modifier ZOMBIE_SET = new Modifier("","exp", 12, false);
	/** The modifier applied when the shaman set is completed */
	private static Modifier SHAMAN_SET = new Modifier("tick","zen", 12, false);
	
	/**
	 * Check if an item set is fully completed (enough pieces)
	 * 
	 * @param itemSet The set to check
	 * @param invent The inventory to check
	 * @return True if the set is complete enough pieces
	 */
	public static boolean hasFullSet(int itemSet, Inventory invent) {
		// Counts carried items whose "set" value equals itemSet.
		int count = invent.getTypeCount("set",itemSet);
		
		switch (itemSet) {
		// The count must equal the set size exactly, so carrying one extra piece of a set makes it
		// not complete.
		case CRUSADER: return (count == 5);
		case ELVEN: return (count == 5);
		case MAGIC: return (count == 5);
		case MERLIN: return (count == 3);
		case VIKING: return (count == 3);
		case BANDIT: return (count == 3);
		case NINJA: return (count == 4);
		case JESTER: return (count == 6);
		case WITCH_DOCTOR: return (count == 5);
		case DEATH: return (count == 5);
		case SPECTRAL: return (count == 6);
		case PIRATE: return (count == 4);
		case ZOMBIE: return (count == 3);
		case SHAMAN: return (count == 4);
		// Unknown set numbers, including 0, are never complete.
		default:
			return false;
		}
	}
	
	/**
	 * Get the modifier represent for a given armour set
	 * 
	 * @param itemSet The set to check
	 * @return The Modifier representing the set of queried
	 */
	public static Modifier getModifier(int itemSet) {
		// Each set has a single shared Modifier instance, so a change made to the returned object
		// affects every holder of that set.
		switch (itemSet) {
		case CRUSADER: return CRUSADER_SET;
		case ELVEN: return ELVEN_SET;
		case MAGIC: return MAGIC_SET;
		case MERLIN: return MERLIN_SET;
		case VIKING: return VIKING_SET;
		case BANDIT: return BANDIT_SET;
		case NINJA: return NINJA_SET;
		case JESTER: return JESTER_SET;
		case WITCH_DOCTOR: return WITCH_DOCTOR_SET;
		case DEATH: return DEATH_SET;
		case SPECTRAL: return SPECTRAL_SET;
		case PIRATE: return PIRATE_SET;
		case ZOMBIE: return ZOMBIE_SET;
		case SHAMAN: return SHAMAN_SET;
		}
		
		// Reached for any number outside 1 to 14.
		return null;
	}

	/**
	 * Get the tile that represents a given set
	 * 
	 * @param itemSet The set we're interest in
	 * @return The tile number that represents this set
	 */
	public static int getTileForSet(int itemSet) {
		switch (itemSet) {
		case CRUSADER: return 117;
		case ELVEN: return 119;
		case MAGIC: return 118;
		case MERLIN: return 232;
		case VIKING: return 231;
		case BANDIT: return 230;
		case WITCH_DOCTOR: return 302;
		case NINJA: return 303;
		case JESTER: return 301;
		case DEATH: return 132;
		case SPECTRAL: return 380;
		case PIRATE: return 406;
		case ZOMBIE: return 405;
		case SHAMAN: return 410;
		}
		
		// -1 marks a set number with no tile; callers must check for it before drawing.
		return -1;
	}
	
	
}
