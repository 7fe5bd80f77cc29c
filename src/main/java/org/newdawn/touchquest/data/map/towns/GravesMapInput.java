/*
 * Holds a rectangle (x, y, width, height) read from XML and hands it to the map definition's
 * createGraves when the map is generated. Movement, NPC actions and meta lookups do nothing. All
 * four values come from getIntAttribute with no default, so whatever it returns for a missing
 * attribute is passed through unchanged.
 */
package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

public class GravesMapInput implements MapInput {
	private int x;
	private int y;
	private int width;
	private int height;
	
	public GravesMapInput(XMLElement xml) {
		x = xml.getIntAttribute("x");
		y = xml.getIntAttribute("y");
		width = xml.getIntAttribute("width");
		height = xml.getIntAttribute("height");
	}
	
	@Override
	public void playerMovedTo(int x, int y, OverlandMapDefinition map, Model model) {
	}

	@Override
	public void generate(OverlandMapDefinition overlandtMapDefinition, Model model,
			GameContext context) {
		overlandtMapDefinition.createGraves(x,y,width,height);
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
