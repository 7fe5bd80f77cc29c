/*
 * Builds a house through the map definition's house call, using a position, a size, an offset pair
 * dx, dy and an optional sign text read from XML. Nothing else in the interface is acted on.
 */
package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

public class HouseMapInput implements MapInput {
	private int x;
	private int y;
	private int dx;
	private int dy;
	private int width;
	private int height;
	private String sign;
	
	public HouseMapInput(XMLElement xml) {
		x = xml.getIntAttribute("x");
		y = xml.getIntAttribute("y");
		dx = xml.getIntAttribute("dx");
		dy = xml.getIntAttribute("dy");
		width = xml.getIntAttribute("width");
		height = xml.getIntAttribute("height");
		sign = xml.getAttribute("sign");
		// An empty sign attribute is turned into null, so house receives null both when the
		// attribute is absent and when it is blank.
		if (sign != null) {
			if (sign.length() == 0) {
				sign = null;
			}
		}
	}
	
	@Override
	public void playerMovedTo(int x, int y, OverlandMapDefinition map, Model model) {
	}

	@Override
	public void generate(OverlandMapDefinition overlandtMapDefinition, Model model,
			GameContext context) {
		// house takes width and height before dx and dy, which is not the order the constructor
		// reads them.
		overlandtMapDefinition.house(x,y,width,height,dx,dy,sign);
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
