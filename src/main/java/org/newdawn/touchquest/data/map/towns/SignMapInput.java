package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

/**
 * A map input that generates a sign base don a definition
 * 
 * 
 */
public class SignMapInput implements MapInput {
	/** The x location of the sign in the map definition */
	private int x;
	/** The y location of the sign in the map definition */
	private int y;
	/** The message displayed on the sign */
	private String message;
	
	/**
	 * Create a new sign map input
	 * 
	 * @param element The XML defn of the input
	 */
	public SignMapInput(XMLElement element) {
		x = element.getIntAttribute("x");
		y = element.getIntAttribute("y");
		// The message is kept as read from the XML and is only used when the sign is created in
		// generate.
		message = element.getAttribute("message");
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#generate(org.newdawn.touchquest.data.map.towns.OverlandMapDefinition, org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void generate(OverlandMapDefinition definition, Model model,
			GameContext game) {
		// The sign is created by the definition itself and then placed at the stored location, so
		// the same input generates a new sign each time it runs.
		definition.add(definition.createSign(message), x, y);
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#invokeNPC(java.lang.String, org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model)
	 */
	public boolean invokeNPC(String script, ModelContext context, Model model) {
		// Signs carry no script, so this input never handles an NPC invocation and always reports
		// it as not handled.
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
		// Signs expose no per-tile metadata, so every location reports an empty string.
		return "";
	}
}
