package org.newdawn.touchquest.data.common;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContextColours;

/**
 * A monster that will be tracked for statistical purposes
 * 
 */
public class TrackedMonsterKill implements Tracked {
	/** The monster tracked */
	private String monster;
	/** The count to fire the event */
	private int aim;
	/** The ID of the event in the game */
	private int id;
	/** The name of the event */
	private String name;
	
	/**
	 * Create a new tracked event
	 * 
	 * @param id The ID of the event that will be tracked
	 * @param monster The type of the monster that will be tracked
	 * @param aim The number of times we need to perform the event
	 * @param name The name of the rare achieved
	 */
	public TrackedMonsterKill(int id, String monster, int aim, String name) {
		this.aim = aim;
		this.monster = monster;
		this.id = id;
		this.name = name;
	}

	/**
	 * @see org.newdawn.touchquest.data.common.Tracked#event(org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.Actor, java.lang.String)
	 */
	public void event(Model model, Actor player, String event) {
	}

	/**
	 * @see org.newdawn.touchquest.data.common.Tracked#killed(org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.Actor, org.newdawn.touchquest.data.common.ActorType)
	 */
	public void killed(Model model, Actor player, ActorType type) {
		if (this.monster.equals(type.getName())) {
			// Same counter scheme as TrackedEvent; monsters are matched on exact type name.
			int current = player.getSession().getProperty("rare", id);
			if (current < 0) {
				current = 0;
			}
			
			current++;

			player.getSession().setProperty("rare", id, current);
			// Shown only when the count equals aim exactly, so it appears once.
			if (current == aim) {
				model.showMessage(name+" Achieved!", ModelContextColours.YELLOW, false);
			}
		}
	}

	/**
	 * @see org.newdawn.touchquest.data.common.Tracked#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * @see org.newdawn.touchquest.data.common.Tracked#isAchieved(org.newdawn.touchquest.data.common.Actor)
	 */
	public boolean isAchieved(Actor player) {
		return player.getSession().getProperty("rare", id) >= aim;
	}
}
