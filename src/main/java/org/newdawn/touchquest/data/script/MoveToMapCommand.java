package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A command to describe the game moving from an overland/battle map
 * onto another
 * 
 *
 */
public class MoveToMapCommand implements Command {
	/** The ID of the map to be moved to */
	private String mapID;
	/** The x coordinate to place the player */
	private int x;
	/** The y coordinate to place the player */
	private int y;
	
	/**
	 * Create a new command based on the XML elements
	 * 
	 * @param root The element describing the command
	 */
	public MoveToMapCommand(XMLElement root) {
		this.mapID = root.getAttribute("map");
		this.x = root.getIntAttribute("x");
		this.y = root.getIntAttribute("y");
	}
	
	/**
	 * Create the move to map command
	 * 
	 * @param mapID The unique identifier of the map being moved to
	 * @param x The x location to place the player
	 * @param y The y location to place the player
	 */
	public MoveToMapCommand(String mapID, int x, int y) {
		this.mapID = mapID;
		this.x = x;
		this.y = y;
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		// The map ID is looked up when the command runs, not when it is built.
		model.moveToOverland(model.getOverlandMapByID(mapID), x, y);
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
		// The attribute names must match the ones read by the XML constructor.
		return "<moveToMap map=\""+mapID+"\" x=\""+x+"\" y=\""+y+"\"/>";
	}
}
