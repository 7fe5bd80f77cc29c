/*
 * Adds one to a session counter of the current quest: init reads the property at index under the
 * current quest's ID and writes it back plus one. All the work is done in init and isComplete
 * always returns true, so the script advances straight away. toXML writes the index attribute that
 * the XML constructor reads back.
 */
package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.player.Session;

public class IncrementCommand implements Command {
	private int index;
	
	public IncrementCommand(int index) {
		this.index = index;
	}
	
	public IncrementCommand(XMLElement root) {
		this.index = root.getIntAttribute("index");
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		Session session = model.getPlayer().getSession();
		
		// A current quest must be set here, since its ID is used for both the read and the write;
		// a stored 2 at this index becomes 3.
		int value = session.getProperty(model.getCurrentQuest().getID(), index);
		session.setProperty(model.getCurrentQuest().getID(), index, value+1);
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#isComplete()
	 */
	public boolean isComplete() {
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
		return "<increment index=\""+index+"\" />";
	}

}
