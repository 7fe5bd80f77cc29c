package org.newdawn.touchquest.data.common;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContextColours;

/**
 * An event that will be tracked for statistical purposes
 * 
 */
public class TrackedEvent implements Tracked {
	/** The event tracked */
	private String event;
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
	 * @param event The type of the event that will be tracked
	 * @param aim The number of times we need to perform the event
	 * @param name The name of the ultimate objective in the game
	 */
	public TrackedEvent(int id, String event, int aim, String name) {
		this.aim = aim;
		this.event = event;
		this.id = id;
		this.name = name;
	}

	/**
	 * @see org.newdawn.touchquest.data.common.Tracked#event(org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.Actor, java.lang.String)
	 */
	public void event(Model model, Actor player, String event) {
		if (this.event.equals(event)) {
			// Progress is kept per player in the session under "rare" with this id; a negative
			// value means none yet.
			int current = player.getSession().getProperty("rare", id);
			if (current < 0) {
				current = 0;
			}
			
			current++;

			player.getSession().setProperty("rare", id, current);
			// Uses == so the message shows only once, on the exact count; later events keep
			// counting without showing it again.
			if (current == aim) {
				model.showMessage(name+" Achieved!", ModelContextColours.YELLOW, false);
			}
		}
	}

	/**
	 * @see org.newdawn.touchquest.data.common.Tracked#killed(org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.Actor, org.newdawn.touchquest.data.common.ActorType)
	 */
	public void killed(Model model, Actor player, ActorType type) {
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
