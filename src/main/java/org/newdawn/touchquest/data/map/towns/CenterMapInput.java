/*
 * Passes a fixed (x, y) and a message to the map definition's center call during generation. The
 * message comes from the XML and falls back to a built-in warning when the attribute is missing or
 * empty. Movement, NPC actions and meta lookups are no-ops.
 */
package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

public class CenterMapInput implements MapInput {
	private int x;
	private int y;
	private String message;
	
	public CenterMapInput(XMLElement xml) {
		x = xml.getIntAttribute("x");
		y = xml.getIntAttribute("y");
		message = xml.getAttribute("message");
		
		if ((message == null) || (message.length() == 0)) {
			message = "Beware! / / Evil dwells beneath. Step carefully adventurer!";
		}
	}
	
	@Override
	public void playerMovedTo(int x, int y, OverlandMapDefinition map, Model model) {
	}

	@Override
	public void generate(OverlandMapDefinition overlandtMapDefinition, Model model,
			GameContext context) {
		overlandtMapDefinition.center(x, y, message);
	}

	@Override
	public boolean invokeNPC(String action, ModelContext context, Model model) {
		return false;
	}

	@Override
	public String getMeta(int x, int y) {
		return "";
	}

}
