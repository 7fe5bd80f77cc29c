package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A command to take an item (or gold amouont) from the player
 * 
 */
public class TakeItemCommand implements Command {
	/** The type of thing we're taking */
	private String type;
	/** The number of items (or gold amount) to take */
	private int count;
	
	/**
	 * Create a new item taking command
	 * 
	 * @param type The type of thing we're taking
	 * @param count The number of items (or gold amount) to take
	 */
	public TakeItemCommand(String type, int count) {
		this.type = type;
		this.count = count;
	}
	
	/**
	 * Create a new instance based on the XML definition
	 * 
	 * @param element The XML definition
	 */
	public TakeItemCommand(XMLElement element) {
		type = element.getAttribute("name");
		// Count defaults to 1 when the attribute is absent.
		count = element.getIntAttribute("count", 1);
	}
	
	/**
	 * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		// "Gold" is a special name: the count is taken from the gold total rather than from the
		// inventory.
		if (type.equals("Gold")) {
			// Passing the negated count means a negative count in the XML would add gold.
			model.getPlayer().getStats().adjustGold(-count);
		} else {
			ItemType itemType = ItemTypes.getByName(type);
			// One item is removed per iteration, so a count of 0 or less removes nothing.
			for (int i=0;i<count;i++) {
				model.getPlayer().getInvent().removeItemType(itemType);
			}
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
		return "<takeItem name=\""+type+"\" count=\""+count+"\" />";
	}
}
