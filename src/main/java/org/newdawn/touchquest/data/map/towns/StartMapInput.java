package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

/**
 * A map input that indicates a start location
 * 
 * 
 */
public class StartMapInput implements MapInput {
	/** The x location of the start in the map definition */
	private int x;
	/** The y location of the start in the map definition */
	private int y;
	
	/**
	 * Create a new start map input
	 * 
	 * @param element The XML defn of the input
	 */
	public StartMapInput(XMLElement element) {
		// Only the position is read; the start input carries no other attributes.
		x = element.getIntAttribute("x");
		y = element.getIntAttribute("y");
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#generate(org.newdawn.touchquest.data.map.towns.OverlandMapDefinition, org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void generate(OverlandMapDefinition definition, Model model,
			GameContext game) {
		// Generation only records the start point on the definition and adds no actor or tile.
		definition.setStart(x, y);
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#invokeNPC(java.lang.String, org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model)
	 */
	public boolean invokeNPC(String script, ModelContext context, Model model) {
		// A start location has no script, so NPC invocations are never handled here.
		return false;
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#playerMovedTo(int, int, org.newdawn.touchquest.data.map.towns.OverlandMapDefinition, org.newdawn.touchquest.data.Model)
	 */
	public void playerMovedTo(int x, int y, OverlandMapDefinition def, Model model) {
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#getMeta(int, int)
	 */
	public String getMeta(int x, int y) {
		// No metadata is attached to the start location, so an empty string is returned for every
		// position.
		return "";
	}
}
