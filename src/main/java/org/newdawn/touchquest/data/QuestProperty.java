package org.newdawn.touchquest.data;

import org.newdawn.touchquest.data.player.Session;

/**
 * A property associated with a quest - used in scripting
 * 
 */
public class QuestProperty {
	/** The name the property demands */
	private String name;
	/** The index of the property for the quest */
	private int index;
	/** The type of property this is - affects how the player sees it */
	private String type;
	
	/**
	 * Create a new quest property
	 * 
	 * @param name The name of the property
	 * @param type The type of the property
	 * @param index The index of the property within its quest
	 */
	public QuestProperty(String name, String type, int index) {
		// The index is kept separately from the property's position in its quest's list; it is the
		// key used to look up the stored value in the session.
		this.name = name;
		this.index = index;
		this.type = type;
	}

	/**
	 * Get the type of this property
	 * 
	 * @return The type of this property
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * Get the name of the property
	 * 
	 * @return The name of the property
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the index assigned to this property
	 * 
	 * @return The index assigned to this property
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * Get the description of this property based on the current session state
	 * 
	 * @param questID The ID of the quest thats describing itself
	 * @param session The sessions providing state for this property
	 * @return The description of the state of this property
	 */
	public String getDescription(String questID, Session session) {
		// The stored value is read through the quest ID and this property's index, so two
		// properties on the same quest that share an index would show the same value.
		int value = session.getProperty(questID, index);
		
		// Only the exact type "yesno" is shown as a flag; any other type, including a null one, is
		// shown as a count, for example 3 with name "Keys" gives "3 Keys". A null type throws
		// here.
		if (type.equals("yesno")) {
			// Any non-zero value reads as Yes, so 1 and 5 both display "Name : Yes".
			return name+" : "+(value == 0 ? "No" : "Yes");
		} else {
			return value+" "+name;
		}
	}
}
