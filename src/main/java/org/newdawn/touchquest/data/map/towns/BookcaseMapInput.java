/*
 * Adds a bookcase actor from the map definition's own factory at the XML-given (x, y), with its
 * type's moveable flag set from the XML before placement. The factory result is cast to
 * ObjectActor, so createBookcase must return one or generate throws ClassCastException. The other
 * interface methods do nothing.
 */
package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

public class BookcaseMapInput implements MapInput {
	private int x;
	private int y;
	private boolean moveable;
	
	public BookcaseMapInput(XMLElement xml) {
		x = xml.getIntAttribute("x");
		y = xml.getIntAttribute("y");
		moveable = xml.getBoolAttribute("moveable");
	}
	
	@Override
	public void playerMovedTo(int x, int y, OverlandMapDefinition map, Model model) {
	}

	@Override
	public void generate(OverlandMapDefinition overlandtMapDefinition, Model model, GameContext context) {
		ObjectActor actor = (ObjectActor) overlandtMapDefinition.createBookcase();
		actor.getType().setMoveable(moveable);
		overlandtMapDefinition.add(actor, x, y);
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
