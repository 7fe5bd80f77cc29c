package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A command to update the players stats
 * 
 */
public class UpdateStatCommand implements Command {
	/** The attribute to update */
	private String attribute;
	/** The value to add to the attribute */
	private int value;
	
	/**
	 * Create a new stat upgrade command
	 * 
	 * @param attribute The attribute to update
	 * @param value The value to add to the attribute (can be negative)
	 */
	public UpdateStatCommand(String attribute, int value) {
		this.attribute = attribute;
		this.value = value;
	}

	/**
	 * Create a new stat upgrade command based on a XML definition
	 * 
	 * @param element The XML definition
	 */
	public UpdateStatCommand(XMLElement element) {
		attribute = element.getAttribute("attribute");
		value = element.getIntAttribute("value");
	}
	
	/**
	 * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		// "hp" and "charge" have an effect; any other attribute name is parsed and written back
		// but does nothing here.
		if ("hp".equals(attribute)) {
			model.getPlayer().getStats().adjustHP(value);
		} else if ("charge".equals(attribute)) {
			model.getPlayer().getStats().adjustCharge(value);
		}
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
		
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#toXML()
	 */
	public String toXML() {
		return "<updateState attribute=\""+attribute+"\" value=\""+value+"\" />";
	}
}
