/*
 * Places a chair, made by the map definition's createChair factory, at the (x, y) read from the
 * XML element when the map is generated. It reacts to nothing else and reports empty meta.
 */
package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

public class ChairMapInput implements MapInput {
	private int x;
	private int y;
	
	public ChairMapInput(XMLElement xml) {
		x = xml.getIntAttribute("x");
		y = xml.getIntAttribute("y");
	}
	
	@Override
	public void playerMovedTo(int x, int y, OverlandMapDefinition map, Model model) {
	}

	@Override
	public void generate(OverlandMapDefinition overlandtMapDefinition, Model model,
			GameContext context) {
		overlandtMapDefinition.add(overlandtMapDefinition.createChair(),x,y);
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
