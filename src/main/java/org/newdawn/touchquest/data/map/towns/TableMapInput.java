package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A map input that generates tables base don a definition
 * 
 * 
 */
public class TableMapInput implements MapInput {
	/** The x location of the table in the map definition */
	private int x;
	/** The y location of the table in the map definition */
	private int y;
	/** True if the table can be moved */
	private boolean moveable;
	
	/**
	 * Create a new table map input
	 * 
	 * @param element The XML defn of the input
	 */
	public TableMapInput(XMLElement element) {
		x = element.getIntAttribute("x");
		y = element.getIntAttribute("y");
		// Moveable is required as a boolean attribute and decides whether the generated table can
		// be pushed.
		moveable = element.getBoolAttribute("moveable");
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#generate(org.newdawn.touchquest.data.map.towns.OverlandMapDefinition, org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void generate(OverlandMapDefinition definition, Model model,
			GameContext game) {
		// The table is cast to ObjectActor so its type can be configured before it is placed.
		ObjectActor object = (ObjectActor) definition.createTable();
		// The flag is set on the type returned by the table, not on the table instance itself.
		object.getType().setMoveable(moveable);
		
		// The table is added only after its moveable flag is set, so it is placed already
		// configured.
		definition.add(object, x, y);
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#invokeNPC(java.lang.String, org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model)
	 */
	public boolean invokeNPC(String script, ModelContext context, Model model) {
		// Tables have no script, so NPC invocations are never handled here.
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
		// Tables expose no per-tile metadata, so every position reports an empty string.
		return "";
	}
}
