package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.Quest;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * Remove an event from the map
 *
 *
 */
public class ClearEventCommand implements Command {
	/** The index of the event to be cleared and prevented from occuring again */
	private int index;
	
	/**
	 * Create the clear command
	 * 
	 * @param index The index of the event to be cleared and prevented from occuring again
	 */
	public ClearEventCommand(int index) {
		this.index = index;
	}
	
	/**
	 * Create the clear command
	 * 
	 * @param root The root element describing the command
	 */
	public ClearEventCommand(XMLElement root) {
		this.index = root.getIntAttribute("index");
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		Quest quest = model.getCurrentQuest();
		
		// With no current quest the command does nothing, so a clear event in a script run outside
		// a quest is silently ignored.
		if (quest != null) {
			// The clearing happens in init, so the event is cleared once, when the script reaches
			// this command.
			quest.clearEvent(index);
		}
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#isComplete()
	 */
	public boolean isComplete() {
		// The work is finished in init, so the script moves straight on to the next command.
		return true;
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#run(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void run(ModelContext context, Model model, ObjectActor invoker) {
		// nothing to do here
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#toXML()
	 */
	public String toXML() {
		// This must stay the same element and attribute name the parser reads, or a saved script
		// loses this command on reload.
		return "<clearEvent index=\""+index+"\"/>";
	}
}
