/*
 * Applies one named change (hp, rage, zen, charge, atk or def) to an actor's statistics, and valid
 * reports whether that change is worth using. Attribute names are matched exactly, so an unknown
 * name changes nothing and still counts as valid.
 */
package org.newdawn.touchquest.data.common;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContextColours;
import org.newdawn.touchquest.data.player.Statistics;

public class Action {
	/**
	 * Attack and defence dice may only grow while below the type's base plus this; a type with
	 * base attack 4 stops gaining at 7.
	 */
	public static final int ALLOWED_GAIN = 3;
	
	private String attribute;
	private int delta;
	
	public Action(String attribute, int delta) {
		this.attribute = attribute;
		this.delta = delta;
	}
	
	public void apply(Model model, Actor user) {
		Statistics stats = user.getStats();
		
		if (attribute.equals("hp")) {
			stats.adjustHP(delta);
		}
		if (attribute.equals("rage")) {
			stats.adjustRage(delta);
		}
		if (attribute.equals("zen")) {
			stats.adjustZen(delta);
		}
		if (attribute.equals("charge")) {
			stats.adjustCharge(delta);
		}
		
		if (attribute.equals("atk")) {
			if (stats.getAttackDice() >= (ALLOWED_GAIN+user.getType().getStats().getAttackDice())) {
				model.showMessage("The potion had no effect!",ModelContextColours.YELLOW,false);
			} else {
				stats.adjustAttack(delta);
			}
		}
		if (attribute.equals("def")) {
			if (stats.getDefenceDice() >= (ALLOWED_GAIN+user.getType().getStats().getDefenceDice())) {
				model.showMessage("The potion had no effect!",ModelContextColours.YELLOW,false);
			} else {
				stats.adjustDefence(delta);
			}
		}
	}
	
	/**
	 * Returns false only when a bar-style attribute is already full; atk and def always pass here,
	 * since their cap is checked in apply.
	 */
	public boolean valid(Model model, Actor user) {
		Statistics stats = user.getStats();
		
		if ((attribute.equals("hp")) && (stats.getHP() >= stats.getMaxHP())) {
			return false;
		}
		if ((attribute.equals("rage")) && (stats.getRage() >= stats.getMaxRage())) {
			return false;
		}
		if ((attribute.equals("zen")) && (stats.getZen() >= stats.getMaxZen())) {
			return false;
		}
		if ((attribute.equals("charge")) && (stats.getCharge() >= stats.getMaxCharge())) {
			return false;
		}
		
		return true;
	}
}
