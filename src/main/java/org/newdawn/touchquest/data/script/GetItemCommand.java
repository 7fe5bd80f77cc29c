package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.player.Inventory;

/**
 * A command to describe an item to be gained
 * 
 *
 */
public class GetItemCommand implements Command {
	/** The type of item to be gained */
	private String type;
	/** The number of items to be gained */
	private int count;
	
	/**
	 * Create the get item command
	 * 
	 * @param type The type of item to be created
	 * @param count The number of items to be gained
	 */
	public GetItemCommand(String type, int count) {
		this.type = type;
		this.count = count;
	}
	
	/**
	 * Create a get item command like the one described in the XML
	 * 
	 * @param root The XML element describing the command
	 */
	public GetItemCommand(XMLElement root) {
		// The item type is kept as a name and only looked up when the command runs.
		this.type = root.getAttribute("name");
		// The count defaults to 1 when the attribute is absent.
		this.count = root.getIntAttribute("count",1);
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		// An unknown name is reported and skipped, so the script carries on without granting
		// anything.
		ItemType itemType = ItemTypes.getByName(type);
		if (itemType == null) {
			System.out.println("Unknown item: "+type);
			return;
		}
		Item item = new Item(itemType, count);
		
		// if there isn't space for the item, chuck it in the map
		// in a bag
		if (!model.takeItem(item)) {
			// The bag gets a fresh ten-slot inventory that holds only the item that did not fit.
			Inventory inventory = new Inventory(10, false);
			inventory.addItem(item);
			ObjectActor bag = new ObjectActor(model, ActorTypes.getByName("Bag"), inventory);
			
			// The bag is added to the current map and then placed on the player's tile so the
			// player can pick it up.
			model.getMap().addActor(bag);
			int bx = model.getPlayer().getX();
			int by = model.getPlayer().getY();
			bag.setLocation(bx,by);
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
		// nothing to do here
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#toXML()
	 */
	public String toXML() {
		return "<getItem name=\""+type+"\" count=\""+count+"\" />";
	}
}
