package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.player.Inventory;

/**
 * A map input that generates stash base don a definition
 * 
 * 
 */
public class StashMapInput implements MapInput {
	/** The x location of the stash in the map definition */
	private int x;
	/** The y location of the stash in the map definition */
	private int y;
	
	/**
	 * Create a new stash map input
	 * 
	 * @param element The XML defn of the input
	 */
	public StashMapInput(XMLElement element) {
		x = element.getIntAttribute("x");
		y = element.getIntAttribute("y");
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#generate(org.newdawn.touchquest.data.map.towns.OverlandMapDefinition, org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void generate(OverlandMapDefinition definition, Model model,
			GameContext game) {
		// The chest type is looked up by name on each generation, so a type named Chest must be
		// registered before this runs.
		ActorType type = ActorTypes.getByName("Chest");
		// The stash holds a single slot with stacking on, so items of a stackable type pile into
		// that one slot rather than needing more room.
		ObjectActor chest = new ObjectActor(model, type, new Inventory(1, true), type);
		// The chest is registered with the definition first and then positioned, rather than going
		// through add with coordinates like the other inputs.
		definition.addActor(chest);
		chest.setLocation(x, y);
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#invokeNPC(java.lang.String, org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model)
	 */
	public boolean invokeNPC(String script, ModelContext context, Model model) {
		// The stash has no script, so NPC invocations are never handled here.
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
		// No metadata is attached to the stash, so every position reports an empty string.
		return "";
	}
}
