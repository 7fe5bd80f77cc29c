package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.player.Session;

/**
 * A command to set a session data property
 * 
 *
 */
public class SetCommand implements Command {
	private int index;
	private int value;
	/**
	 * This id is null when the command is built from index and value alone.
	 */
	private String id;
	
	public SetCommand(int index, int value) {
		this.index = index;
		this.value = value;
	}
	
	public SetCommand(XMLElement root) {
		this.index = root.getIntAttribute("index");
		this.value = root.getIntAttribute("value");
		this.id = root.getAttribute("id");
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		Session session = model.getPlayer().getSession();
		
		if ((id == null) || (id.length() == 0)) {
			// An empty or missing id is filled in the first time the command runs and then kept,
			// so later runs reuse that quest's ID.
			id = model.getCurrentQuest().getID();
		}
		session.setProperty(id, index, value);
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
		// A null id is written out empty, so the loaded command falls back to the current quest.
		return "<set id=\""+((id == null) ? "" : id)+"\" index=\""+index+"\" value=\""+value+"\"/>";
	}
}
