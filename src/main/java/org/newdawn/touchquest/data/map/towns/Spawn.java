/*
 * Reads one monster spawn from XML and places it on an overland map definition, either as a single
 * active wandering monster at a point or as monsters scattered over a rectangle.
 */
package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorTypes;

/**
 * A spawn location for a group of monsters
 * 
 * 
 */
public class Spawn {
	private int x;
	private int y;
	private int width;
	private int height;
	private String type;
	private int chance;
	
	public Spawn(XMLElement element) {
		x = element.getIntAttribute("x");
		y = element.getIntAttribute("y");
		width = element.getIntAttribute("width", 0);
		height = element.getIntAttribute("height", 0);
		type = element.getAttribute("type");
		// A missing chance attribute leaves -1, which selects the single-monster branch in spawn.
		chance = element.getIntAttribute("chance", -1);
	}
	
	public void spawn(OverlandMapDefinition def, Model model) {
		// Width and height are used only by the scatter branch.
		if (chance == -1) {
			Actor monster = def.createWanderingMonster(ActorTypes.getByName(type), 4);
			def.add(monster, x, y);
			def.setActive(monster);
		} else {
			def.scatterMonsters(x, y, width, height, ActorTypes.getByName(type), chance);
		}
	}
}
