package org.newdawn.touchquest.data;

import java.util.ArrayList;

import org.newdawn.touchquest.data.script.Script;

/**
 * A collection of properties that define a quest. Quests consist mainly of events
 * which are fired by the game.
 * 
 */
public class Quest {
	/** The quests properties (used in scripts) */
	private ArrayList<QuestProperty> props = new ArrayList<QuestProperty>();
	/** The dynamic event handlers of this quest */
	private ArrayList<EventHandler> events = new ArrayList<EventHandler>();
	/** The ID of thie quest */
	private String id;
	/** The title of this quest */
	private String title;
	/** The level this quest should be attempted at */
	private int level;
	/** A brief (one line) description shown in a journal */
	private String summary;
	/** The area where this quest can begin */
	private String location;
	/** The area where this quest is completed */
	private String targetLocation;
	/** The script triggered when a quest is cancelled */
	private Script cancelScript;
	/** The script triggered when this quest is started */
	private Script startScript;
	/** Temporary variable used when processing script events */
	private int eventIndex;
	
	/**
	 * Create a quest to add to the quest set
	 * 
	 * @param id The ID of the quest
	 * @param title The title the user sees in quest book
	 * @param level The level of the quest
	 * @param summary The one line user summary
	 * @param location The location on the map where the quest starts
	 * @param targetLocation The location on the map where the quest ends
	 */
	public Quest(String id, String title, int level, String summary, String location, String targetLocation) {
		this.id = id;
		this.title = title;
		this.level = level;
		this.summary = summary;
		this.location = location;
		this.targetLocation = targetLocation;
	}
	
	
	/**
	 * Add an event handler to this quest
	 * 
	 * @param event The event handler to add
	 */
	public void addEvent(EventHandler event) {
		events.add(event);
	}
	
	/**
	 * Add a property to this quest
	 * 
	 * @param prop The property to add
	 */
	public void addProperty(QuestProperty prop) {
		props.add(prop);
	}

	/**
	 * Set the scripted functionality for when this quest is canceled
	 * 
	 * @param script The script to add
	 */
	public void setCancel(Script script) {
		cancelScript = script;
	}
	
	/**
	 * Set the scripted functionality for when this quest is started
	 * 
	 * @param script The script to add
	 */
	public void setStart(Script script) {
		startScript = script;
	}

	/**
	 * Get the script triggered when the quest begins
	 * 
	 * @return The script to run (or null if not defined)
	 */
	public Script getStartScript() {
		return startScript;
	}
	
	/**
	 * Get the id of this quest
	 * 
	 * @return The id of this quest
	 */
	public String getID() {
		return id;
	}
	
	/**
	 * Get the title of this quest
	 * 
	 * @return The title of this quest
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * Get the level this quest should be attempted at
	 * 
	 * @return The level this quest should be attempted at
	 */
	public int getLevel() {
		return level;
	}
	
	/**
	 * Get the one line summary of this quest
	 * 
	 * @return The one line summary of this quest
	 */
	public String getSummary() {
		return summary;
	}
	
	/**
	 * Get the location of the overland map where this quest starts
	 * 
	 * @return The location of the overland map where this quest starts
	 */
	public String getLocation() {
		return location;
	}
	
	/**
	 * Get the location of the overland map where this quest finished
	 * 
	 * @return The location of the overland map where this quest finished
	 */
	public String getTargetLocation() {
		return targetLocation;
	}
	
    /**
     * Fire an event notification to the enabled event handlers of this quest
     * 
     * @param context The context to apply the event against
     * @param model The model to apply the fired event to
     * @param event The event that was fired
     * @param param The parameter passed with the event
     * @return True if the event was used
     */
    public boolean fireEvent(ModelContext context, Model model, String event, String param) {
	    // Every enabled handler sees the event; there is no early exit once one consumes it, so
	    // several handlers may react to the same event.
	    boolean consumed = false;
	    
	    // The loop counter is the field eventIndex rather than a local, so a handler that
	    // re-enters this method on the same quest restarts the counter and the outer loop resumes
	    // from wherever the inner one stopped.
	    for (eventIndex=0;eventIndex<events.size();eventIndex++) {
	    	// The handler list is re-read by size each pass, so a handler added during firing will
	    	// also be visited in this same pass.
	    	EventHandler handler = events.get(eventIndex);
	    	
	    	// Disabled handlers are skipped but kept in the list, so enableAll can bring them back
	    	// and indexes passed to clearEvent stay stable.
	    	if (!handler.disabled()) {
	    		// The non-short-circuit OR keeps calling later handlers even after consumed has
	    		// become true.
	    		consumed |= handler.fireEvent(context, model, event, param);
	    	}
	    }
	    
	    return consumed;
    }
    
    /**
     * Re-enable all events for this quest
     */
    public void enableAll() {
    	// Handlers are never removed, only toggled, so this restores the quest's full set exactly
    	// as it was parsed.
    	for (int i=0;i<events.size();i++) {
    		EventHandler event = events.get(i);
    		event.enable();
    	}
    }
    
    /**
     * Clear a given event ensuring it no longer fires (though
     * this might be reset later)
     * 
     * @param index The index of the event to cancel
     */
    public void clearEvent(int index) {
    	// The index is the handler's position in the order events were added, which is the order
    	// of the event elements in the quest XML; an out-of-range index throws from ArrayList.get.
    	EventHandler event = events.get(index);
    	event.disable();
    }
    
    /**
     * Get the number of properties in this quest
     * 
     * @return The number of props in this quest
     */
    public int getPropertyCount() {
    	return props.size();
    }
    
    /**
     * Get a property associated with this quest
     * 
     * @param index The index of the property to retrieve
     * @return The property requested
     */
    public QuestProperty getProperty(int index) {
    	return props.get(index);
    }
    
    /**
     * Get the script run when a canceled happens
     * 
     * @return The script associated with a cancel event
     */
    public Script getCancel() {
    	return cancelScript;
    }
}
