/*
 * Sets the invoking actor's tile to the number read from the tile attribute. The change happens in
 * init, isComplete always returns true, and toXML writes the same attribute back.
 */
package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

public class SetIconCommand implements Command {
	private int tile;
	
	public SetIconCommand(XMLElement root) {
		this.tile = root.getIntAttribute("tile");
	}

	public void init(ModelContext context, Model model, ObjectActor invoker) {
		// Acts on the invoker, not on the player.
		invoker.setTile(tile);
	}

	public boolean isComplete() {
		return true;
	}

	public void run(ModelContext context, Model model, ObjectActor invoker) {
	}

	public String toXML() {
		return "<setIcon tile=\""+tile+"\"/>";
	}

}
