/*
 * Marks an exit tile on the map at generation. When the player steps exactly onto that tile, it
 * moves them to another overland map, looked up by the target id, arriving at targetX, targetY. An
 * unknown target id only prints a message to standard output, and no move is made.
 */
package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

public class ExitMapInput implements MapInput {
	private int x;
	private int y;
	private String target;
	private int targetX;
	private int targetY;
	
	public ExitMapInput(XMLElement xml) {
		x = xml.getIntAttribute("x");
		y = xml.getIntAttribute("y");
		target = xml.getAttribute("target");
		targetX = xml.getIntAttribute("targetX");
		targetY = xml.getIntAttribute("targetY");
	}
	
	@Override
	public void playerMovedTo(int x, int y, OverlandMapDefinition map, Model model) {
		if ((x == this.x) && (y == this.y)) {
			OverlandMap targetMap = model.getOverlandMapByID(target);
			if (targetMap == null) {
				System.out.println("Unable to locate map: "+target);
			} else {
				model.moveToOverland(targetMap, targetX, targetY);
			}
		}
	}

	@Override
	public void generate(OverlandMapDefinition overlandtMapDefinition, Model model,
			GameContext context) {
		overlandtMapDefinition.addMarker(x, y);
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
