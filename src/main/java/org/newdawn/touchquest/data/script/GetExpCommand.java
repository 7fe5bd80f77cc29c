/*
 * Grants experience from a script: init passes the stored value to the player's stats through
 * adjustExp in one step. Because isComplete always returns true, Script moves to the next command
 * right after init, and toXML writes the same value attribute so ScriptParser can rebuild an equal
 * command.
 */
package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

public class GetExpCommand implements Command {
	/**
	 * Taken as given from the constructor or the required value attribute, with no range check
	 * here.
	 */
	private int value;
	
	public GetExpCommand(int value) {
		this.value = value;
	}
	
	public GetExpCommand(XMLElement root) {
		this.value = root.getIntAttribute("value");
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		model.getPlayer().getStats().adjustExp(value);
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
		return "<getExp value=\""+value+"\"/>";
	}

}
