/*
 * Holds one actor's numbers: current and maximum HP, charge, zen and rage, XP with the bounds of
 * the current level, gold, a key flag, and attack and defence dice. The constructors compute the
 * XP bounds through calcNextLevel. levelUp raises the level, recomputes those bounds, grows the
 * maxima through levelUpStats and refills HP and charge. rebuildStats resets the maxima to an
 * ActorType's base values, then replays that growth for every level up to the current one.
 */
package org.newdawn.touchquest.data.player;

import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.util.Util;

public class Statistics {
	public static final int UPGRADE_NONE  = 0;
	/**
	 * Upgrade codes are negative; setUpgradeType stores any negative value as given and turns zero
	 * or positive input into UPGRADE_NONE.
	 */
	public static final int UPGRADE_ZEN  = -1;
	public static final int UPGRADE_RAGE  = -2;
	public static final int UPGRADE_CHARGE  = -3;
	/**
	 * At this level levelUpStats replaces the chosen upgrade's pool with a fixed starting maximum.
	 */
	public static final int UPGRADE_LEVEL = 50;
	
	/**
	 * XP where the current level began and XP needed for the next level; both are set by
	 * calcNextLevel.
	 */
	private long lastLevel = 0;
	private long nextLevel = 1000;
	private long xp = 0;
	private int level = 1;
	private int upgradeType;

	private int hp;
	private int maxHP;

	private int charge;
	private int maxCharge;

	private int zen;
	private int maxZen;
	
	private int rage;
	private int maxRage;
	
	private int gold;
	private boolean hasKey;


	private int attackDice;
	private int defenceDice;
	
	public Statistics(int hp, int charge, int level, int attackDice, int defenceDice, int maxHP, int maxCharge, long xp, int maxZen, int maxRage) {
		this.hp = hp;
		this.xp = xp;
		this.maxHP = maxHP;
		this.charge = charge;
		this.maxCharge = maxCharge;
		this.level = level;
		this.attackDice = attackDice; 
		this.defenceDice = defenceDice;
		this.maxRage = maxRage;
		this.maxZen = maxZen;
		calcNextLevel();
	}

	public Statistics(int hp, int charge, int level, int attackDice, int defenceDice, int maxZen, int maxRage) {
		// Uses hp and charge as their own maxima and starts XP at 0.
		this(hp,charge,level,attackDice,defenceDice,hp,charge,0,maxZen,maxRage);
	}
	
	private void calcNextLevel() {
		int oldLevel = level - 1;
		// Level 3 gives oldLevel 2, so lastLevel = 1*1500+1000+500 = 3000, the same as level 2's
		// nextLevel; nextLevel = 4*1500+1000+750 = 7750.
		lastLevel = ((oldLevel - 1) * (oldLevel - 1) * 1500) + 1000 + (oldLevel * 250);
		// At level 1 the formula would give 2500, so the start is forced to 0.
		if (level == 1) {
			lastLevel = 0;
		}
		nextLevel = ((level - 1) * (level - 1) * 1500) + 1000 + (level * 250);
	}
	
	public Statistics copy() {
		// Goes through the short constructor, so HP and charge come back full and XP is 0; zen,
		// rage, gold, key and upgrade type are not carried over.
		return new Statistics(maxHP,maxCharge,level,attackDice,defenceDice,maxZen,maxRage);
	}
	
	public int getAttackDice() {
		return attackDice;
	}

	public int getDefenceDice() {
		return defenceDice;
	}
	
	public long getNextLevel() {
		return nextLevel;
	}
	
	public long getXP() {
		return xp;
	}
	
	public float xp() {
		// Divides total XP by the next threshold; relativeXP measures progress within the current
		// level instead.
		return xp / (float) nextLevel;
	}
	
	public int getLevel() {
		return level;
	}
	
	public int getMaxHP() {
		return maxHP;
	}
	
	public int getHP() {
		return hp;
	}

	public float health() {
		return hp / (float) maxHP;
	}
	
	public int getMaxCharge() {
		return maxCharge;
	}
	
	public int getCharge() {
		return charge;
	}

	public float charge() {
		return charge / (float) maxCharge;
	}
	
	public void adjustHP(int dmg) {
		// Only the upper bound is clamped.
		hp += dmg;
		if (hp > maxHP) {
			hp = maxHP;
		}
	}
	
	/**
	 * Returns the amount actually added. From level 20 on, when Util.hasFullAccess() is false, 100 becomes 5 +
	 * 1 = 6, and even 0 becomes 1.
	 */
	public int adjustExp(int exp) {
		if (!Util.hasFullAccess()) {
			if (level >= 20) {
				exp = (int) (exp * 0.05f) + 1;
			}
		}
		xp += exp;
		return exp;
	}
	
	public void rebuildStats(ActorType player) {
		maxHP = player.getStats().getMaxHP();
		maxCharge = player.getStats().getMaxCharge();
		maxZen = player.getStats().getMaxZen();
		maxRage = player.getStats().getMaxRage();
		
		// Replays levels 2..level in order; the early steps multiply and the later ones add, so
		// the order changes the result.
		for (int i=2;i<level+1;i++) {
			levelUpStats(i);
		}
	}
	
	public void levelUpStats(int level) {
		if (level < 10) {
			// Truncates to int, e.g. 100 becomes 110, then 121.
			maxHP = (int) (maxHP * 1.1f);
			maxCharge = (int) (maxCharge * 1.1f);
			maxZen = (int) (maxZen * 1.1f);
			maxRage = (int) (maxRage * 1.1f);
		} else {
			// At level 12, lvl is 4: maxHP gains 4, and an upgraded pool gains (12-40)/5, which
			// Java truncates to -5. The upgraded pool gets 0 at level 42 and 1 at level 45.
			int lvl = level / 3;

			maxHP = maxHP + lvl;
			if (maxCharge != 0) {
				if (upgradeType == UPGRADE_CHARGE) {
					maxCharge = maxCharge + ((lvl * 3) - 40) / 5;
				} else {
					maxCharge = maxCharge + lvl;
				}
			}
			if (maxZen != 0) {
				if (upgradeType == UPGRADE_ZEN) {
					maxZen = maxZen + ((lvl * 3) - 40) / 5;
				} else {
					maxZen = maxZen + lvl;
				}
			}
			if (maxRage != 0) {
				if (upgradeType == UPGRADE_RAGE) {
					maxRage = maxRage + ((lvl * 3) - 40) / 5;
				} else {
					maxRage = maxRage + lvl;
				}
			}
		}
		
		// Runs after the growth above, so the fixed value overwrites that level's result;
		// UPGRADE_NONE matches no case.
		if (level == UPGRADE_LEVEL) {
			switch (upgradeType) {
			case UPGRADE_ZEN:
				maxZen = 10;
				break;
			case UPGRADE_RAGE:
				maxRage = 5;
				break;
			case UPGRADE_CHARGE:
				maxCharge = 7;
				break;
			}
		}
	}
	
	public boolean hasZen() {
		// These checks read the maxima, not the current pools.
		return maxZen > 0;
	}

	public boolean hasRage() {
		return maxRage > 0;
	}

	public boolean hasCharge() {
		return maxCharge > 0;
	}
	
	public void levelUp() {
		level++;
		calcNextLevel();
		
		levelUpStats(level);
		
		// Zen and rage are not refilled.
		hp = maxHP;
		charge = maxCharge;
	}

	public void adjustCharge(int delta) {
		charge += delta;
		if (charge < 0) {
			charge = 0;
		}
		if (charge > maxCharge) {
			charge = maxCharge;
		}
	}
	
	public int getMaxZen() {
		return maxZen;
	}

	public int getMaxRage() {
		return maxRage;
	}
	
	public float relativeXP() {
		// Level 3 with xp 5000 gives (5000-3000)/(7750-3000), about 0.42.
		long total = nextLevel - lastLevel;
		float current = (xp - lastLevel);
		return current / total;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}
	
	public int getGold() {
		return gold;
	}

	public void adjustGold(int delta) {
		this.gold += delta;
		// Gold has a floor of 0 and no cap.
		if (gold < 0) {
			gold = 0;
		}
	}

	public float rage() {
		return rage / (float) maxRage;
	}

	public void adjustRage(int delta) {
		rage += delta;
		if (rage > maxRage) {
			rage = maxRage;
		}
		if (rage < 0) {
			rage = 0;
		}
	}

	public float zen() {
		return zen / (float) maxZen;
	}

	public void adjustZen(int delta) {
		zen += delta;
		if (zen > maxZen) {
			zen = maxZen;
		}
		if (zen < 0) {
			zen = 0;
		}
	}

	public int getZen() {
		return zen;
	}
	
	public int getRage() {
		return rage;
	}
	
	/**
	 * Matching is exact and case-sensitive; unknown names, including current zen and rage, return
	 * 0.
	 */
	public long getAttribute(String attribute) {
		if (attribute.equals("gold")) {
			return gold;
		}
		if (attribute.equals("charge")) {
			return charge;
		}
		if (attribute.equals("attack")) {
			return attackDice;
		}
		if (attribute.equals("defence")) {
			return defenceDice;
		}
		if (attribute.equals("hp")) {
			return hp;
		}
		if (attribute.equals("maxCharge")) {
			return maxCharge;
		}
		if (attribute.equals("maxHP")) {
			return maxHP;
		}
		if (attribute.equals("level")) {
			return level;
		}
		if (attribute.equals("maxRage")) {
			return maxRage;
		}
		if (attribute.equals("maxZen")) {
			return maxZen;
		}
		if (attribute.equals("xp")) {
			return xp;
		}
		
		return 0;
	}

	public void adjustAttack(int i) {
		attackDice += i;
	}
	

	public void adjustDefence(int i) {
		defenceDice += i;
	}

	public void setRage(int i) {
		rage = i;
	}

	public void setZen(int i) {
		zen = i;
	}
	
	public void setUpgradeType(int i) {
		if (i < 0) {
			upgradeType = i;
		} else {
			upgradeType = UPGRADE_NONE;
		}
	}
	public int getUpgradeType() {
		return upgradeType;
	}
	
	public String getSecondaryClass() {
		switch (upgradeType) {
		case UPGRADE_CHARGE:
			return "wizard";
		case UPGRADE_RAGE:
			return "warrior";
		case UPGRADE_ZEN:
			return "archer";
		}
		
		// Also covers negative codes that match none of the named constants.
		return "none";
	}

	public void resetXP() {
		// Drops the progress made inside the current level and refills HP.
		xp = lastLevel;
		hp = maxHP;
	}

	public boolean isLowHP() {
		// With maxHP 100, an hp of 4 or less counts as low.
		return health() < 0.05f;
	}
	
	public void setLevel(int level) {
		// Only the XP bounds change; the maxima stay as they are until rebuildStats is called.
		this.level = level;
		calcNextLevel();
	}

	public void setMaxCharge(int i) {
		maxCharge = i;
	}

	public void setCharge(int i) {
		charge = i;
	}

	@Override
	public String toString() {
		return "Level "+level+"  HP: "+maxHP+"  R: "+maxRage+"  Z: "+maxZen+"  C: "+maxCharge;
	}

	public void setHP(int i) {
		hp = i;
	}

	public boolean hasKey() {
		return hasKey;
	}

	public void setHasKey(boolean key) {
		hasKey = key;
	}
}
