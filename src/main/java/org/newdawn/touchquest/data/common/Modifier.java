/*
 * Represents an item bonus or penalty as a target-type string, an attribute string, an amount and
 * an enchanted flag. The int constructor turns numeric codes into those strings through the
 * private TYPES and ATTRS tables, and getType and getAttribute turn them back, so a code is a
 * table position, not the order of the public constants. applys decides whether the modifier
 * counts toward a type and attribute query, and describe turns it into display text.
 */
package org.newdawn.touchquest.data.common;

public class Modifier {
    public static final String TYPE_NONE = "";
    public static final String TYPE_ANIMAL = "animal";
    public static final String TYPE_CRAWLER = "crawler";
    public static final String TYPE_HUMAN = "human";    
    public static final String TYPE_MAGIC = "magic";    
    public static final String TYPE_MAGICAL = "magical";    
    public static final String TYPE_ORC = "orc";    
    public static final String TYPE_POISON = "poison";    
    public static final String TYPE_RESIST = "resist";    
    public static final String TYPE_SET = "set";    
    public static final String TYPE_TICK = "tick";
    public static final String TYPE_UNDEAD = "undead";
    public static final String TYPE_VERMIN = "vermin";
    public static final String TYPE_ELF = "elf";
    public static final String TYPE_MECHA = "mecha";
    public static final String TYPE_DEMON = "demon";
    
    public static final String ATTR_NONE = "";
    public static final String ATTR_ATTACK = "atk";
    public static final String ATTR_CHARGE = "charge";
    public static final String ATTR_DEFENCE = "def";
    public static final String ATTR_EXP = "exp";
    public static final String ATTR_GOLD = "gold";
    public static final String ATTR_HP = "hp";
    public static final String ATTR_RAGE = "rage";
    public static final String ATTR_ZEN = "zen";
    
    /**
     * A code is the array position, e.g. 8 is "magic" and toTypeCode("magic") returns 8;
     * reordering entries changes the meaning of every stored code.
     */
    private static String[] TYPES = {"", "tick", "set", "undead", "crawler", "vermin", "orc", "human", "magic", 
        											 "poison", "resist", "animal", "elf", "magical", "mecha", "demon"};
    private static String[] ATTRS = {"", "atk", "def", "charge", "rage", "zen", "hp", "gold", "exp"};

	private String type;
	private String attribute;
	private int amount;
	private boolean enchanted;
	
	/**
	 * A code outside either table stores null for that string.
	 */
	public Modifier(int type, int attribute, int amount, boolean enchanted) {
		this.type = toType(type);
		this.attribute = toAttribute(attribute);
		this.amount = amount;
		this.enchanted = enchanted;
	}
	
	public Modifier(String type, String attribute, int amount, boolean enchanted) {
		this.type = type;
		this.attribute = attribute;
		this.amount = amount;
		this.enchanted = enchanted;
	}
	
	private String toType(int code) {
		return ((code >= 0) && (code < TYPES.length)) ? TYPES[code] : null;
	}

	private String toAttribute(int code) {
		return ((code >= 0) && (code < ATTRS.length)) ? ATTRS[code] : null;
	}
	
	/**
	 * Returns -1 for a value missing from the table, including null.
	 */
	public static int toAttributeCode(String value) {
		for (int i=0;i<ATTRS.length;i++) {
			if (ATTRS[i].equals(value)) {
				return i;
			}
		}
		
		return -1;
	}
	
	public static int toTypeCode(String value) {
		for (int i=0;i<TYPES.length;i++) {
			if (TYPES[i].equals(value)) {
				return i;
			}
		}
		
		return -1;
	}

	public int getType() {
		return toTypeCode(type);
	}

	public int getAttribute() {
		return toAttributeCode(attribute);
	}	
	
	public int getAmount() {
		return amount;
	}
	
	/**
	 * Set modifiers never apply, and magic or resist ones only answer queries of the same type. An
	 * empty attribute query matches on type alone, an empty type query on attribute alone, and a
	 * query with both must match both, e.g. orc/atk applies to ("orc", "atk") but not ("orc",
	 * "def").
	 */
	public boolean applys(String type, String attribute) {
		if (this.type.equals(TYPE_SET)) {
			return false;
		}
		
		if (this.type.equals(TYPE_MAGIC)) {
			if (!type.equals(TYPE_MAGIC)) {
				return false;
			}
		}
		if (this.type.equals(TYPE_RESIST)) {
			if (!type.equals(TYPE_RESIST)) {
				return false;
			}
		}
		
		if ((attribute == null) || (attribute.length() == 0)) {
			if (this.type == null) {
				return true;
			}
			return this.type.equals(type);
		}
		if ((type == null) || (type.length() == 0)) {
			if (this.attribute == null) {
				return true;
			}
			return this.attribute.equals(attribute);
		} else {
			return (this.type.equals(type)) && (this.attribute.equals(attribute));
		}
	}
	
	public String describe() {
		return describeImpl();
	}
	
	/**
	 * Checks run in this order: set, experience and gold percentages, per-turn ticks, then type
	 * and attribute. E.g. amount 3, attribute atk, type orc gives "+3 atk against orc"; a tick on
	 * hp of -2 gives "-2 hp per attack".
	 */
	private String describeImpl() {
		if (type.equals(TYPE_SET)) {
			return "Item Set";
		}
		if (ATTR_EXP.equals(attribute)) {
			return this.amount+"% experience gain";
		}
		if (ATTR_GOLD.equals(attribute)) {
			return this.amount+"% gold found";
		}
		
		if (type.equals(TYPE_TICK)) {
			if (ATTR_HP.equals(attribute)) {
				return (((amount >= 0) ? "+"+amount : ""+amount)+" "+this.attribute + " per attack");
			} else {
				return (((amount >= 0) ? "+"+amount : ""+amount)+" "+this.attribute + " per turn");
			}
		} else {
			if ((type != null) && (type.length() != 0)) {
				if ((attribute == null) || (attribute.length() == 0)) {
					return ((amount >= 0) ? "+"+amount : ""+amount)+" "+this.type;
				} else {
					return ((amount >= 0) ? "+"+amount : ""+amount)+" "+this.attribute + " against "+this.type;
				}
			} else {
				return (((amount >= 0) ? "+"+amount : ""+amount)+" "+this.attribute);
			}
		}
	}
	
	/**
	 * Compares type and exact amount only; the attribute is ignored.
	 */
	public boolean matches(String type, int value) {
		return (this.type.equals(type)) && (value == amount);
	}
	
	public boolean isEnchantment() {
		return enchanted;
	}
}
