package org.newdawn.touchquest.data;

import org.newdawn.touchquest.data.script.Script;

/**
 * An event handler for a map
 * 
 *
 */
public class EventHandler {
	/** The type of the event */
	private String eventType;
	/** The parameter of the event */
	private String paramValue;
	/** The handler for event */
	private Script script;
	/** True if this handler has been disabled */
	private boolean disabled;
	
	/**
	 * Create a new event handler
	 * 
	 * @param eventType The type of this event
	 * @param paramValue The parameter for the event
	 * @param script The script that should be run when the event fires
	 */
	public EventHandler(String eventType, String paramValue, Script script) {
		this.eventType = eventType;
		this.paramValue = paramValue;
		this.script = script;
	}
	
	/**
	 * Diable this event
	 */
	public void disable() {
		disabled = true;
	}
	
	/**
	 * Check if this event if disabled
	 * 
	 * @return True if this event if disabled
	 */
	public boolean disabled() {
		return disabled;
	}
	
	/**
	 * Get the type of the event
	 * 
	 * @return The type of the event
	 */
	public String getType() {
		return eventType;
	}
	
	/**
	 * Get the parameter value for the event
	 * 
	 * @return The parameter value for the event
	 */
	public String getParam() {
		return paramValue;
	}
	
	/**
	 * Get the handler that will run when the event fires
	 * 
	 * @return The script that should be run when the event is fired
	 */
	public Script getScript() {
		return script;
	}

	/**
	 * Fire the event
	 * 
	 * @param context The context in which the event fired
	 * @param model The model holding the map
	 * @param eventName The name of the event
	 * @param eventParam The parameter for the event
	 * @return True if the event was actually matched
	 */
	public boolean fireEvent(ModelContext context, Model model, String eventName, String eventParam) {
		// The handler does not check its own disabled flag; callers must check disabled() before
		// firing.
		if (eventType.equals(eventName)) {
			// Both type and parameter must match exactly, and a null stored parameter throws here.
			if (paramValue.equals(eventParam)) {
				// The script runs with null as its third argument.
				script.run(context, model, null);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Enable this event
	 */
	public void enable() {
		disabled = false;
	}
}
