package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A command to change the script attached to the invoking actor
 * 
 *
 */
public class SetScriptCommand implements Command {
	/** The new script to be executed */
	public Script script;
	
	/**
	 * Set the new scriupt to be run
	 * 
	 * @param script The new script to be run
	 */
	public SetScriptCommand(Script script) {
		this.script = script;
	}
	
	/**
	 * Create the set script command
	 * 
	 * @param root The XML element describing the command
	 */
	public SetScriptCommand(XMLElement root) {
		script = ScriptParser.parse(root);
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		// This replaces the invoker's script, but the script that is already running carries on to
		// its end.
		invoker.setScript(script);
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
		String result = "<setScript>";
		result += script.toXML(false);
		
		// The nested script has no wrapper because the setScript element takes its place.
		return result+"</setScript>";
	}
}
