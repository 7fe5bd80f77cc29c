/*
 * Places one configurable object actor on an overland map, built from an XML element's attributes
 * and optionally carrying a Location read from its first child element. The constructor reads and
 * defaults all values; generate checks the optional if and ifnot session conditions, then builds
 * an ActorType and ObjectActor from the stored fields and adds the actor at (x, y). Movement, NPC
 * actions and meta lookups are no-ops.
 */
package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Location;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.player.Session;

public class ActorMapInput implements MapInput {
	private String text;
	private int x;
	private int y;
	private int width;
	private int height;
	private int tile;
	private int portrait;
	private String name;
	private boolean blocked;
	private boolean moveable;
	private String ifAttribute;
	private String ifNotAttribute;
	
	private Object userData;
	
	public ActorMapInput(XMLElement xml) {
		text = xml.getAttribute("text");
		x = xml.getIntAttribute("x");
		y = xml.getIntAttribute("y");
		width = xml.getIntAttribute("width");
		height = xml.getIntAttribute("height");
		tile = xml.getIntAttribute("tile");
		portrait = xml.getIntAttribute("portrait");
		name = xml.getAttribute("name");
		blocked = xml.getBoolAttribute("blocked");
		moveable = xml.getBoolAttribute("moveable");
		ifAttribute = xml.getAttribute("if");
		ifNotAttribute = xml.getAttribute("ifnot");
		
		// Missing text, if and ifnot attributes become empty strings, so the description is never
		// null and an empty condition is skipped by the length checks in generate.
		if (text == null) {
			text = "";
		}
		if (ifAttribute == null) {
			ifAttribute = "";
		}
		if (ifNotAttribute == null) {
			ifNotAttribute = "";
		}
		// Build the object data from any children XML
		if (xml.getChildren().size() > 0) {
			// Only the first child is converted; toObject returns null for anything but a location
			// element, which leaves userData null and sends generate down the plain add path.
			userData = toObject(xml.getChildren().get(0));
		}
	}
	
	/**
	 * Translate a given XML snippet into an object that can be stored in the world
	 * 
	 * @param xmlElement The XML element defining the user data object
	 * @return The object representing the game data
	 */
	private Object toObject(XMLElement xmlElement) {
		// The local x and y shadow the actor's fields and hold the location's own coordinates.
		Object result = null;
		
		// right now we only support locations
		if (xmlElement.getName().equals("location")) {
			String id = xmlElement.getAttribute("id");
			int x = xmlElement.getIntAttribute("x");
			int y = xmlElement.getIntAttribute("y");
			
			String set = xmlElement.getAttribute("set");
			
			result = new Location(id,x,y,set);
		}
		
		return result;
	}
	
	@Override
	public void playerMovedTo(int x, int y, OverlandMapDefinition map, Model model) {
	}

	@Override
	public void generate(OverlandMapDefinition overlandtMapDefinition, Model model, GameContext context) {
		if ((model != null) && (model.getPlayer() != null)) {
			Session session = model.getPlayer().getSession();
			
			if ((ifAttribute != null) && (ifAttribute.length() > 0)) {
				// The condition needs at least three dash-separated parts with an integer third
				// part, or split indexing or parseInt throws; the first part is ignored. For a
				// value such as q-door-0 the property door is looked up with 0, and the actor is
				// created only if the result is exactly 1.
				String[] parts = ifAttribute.split("-");
				if (session.getProperty(parts[1], Integer.parseInt(parts[2])) != 1) {
					return;
				}
			}
			// This is the mirror test: generation stops when the property equals 1. Both tests are
			// skipped when the model or its player is null, so the actor is then added regardless
			// of conditions.
			if ((ifNotAttribute != null) && (ifNotAttribute.length() > 0)) {
				String[] parts = ifNotAttribute.split("-");
				if (session.getProperty(parts[1], Integer.parseInt(parts[2])) == 1) {
					return;
				}
			}
		}
		
		ActorType type = new ActorType(-1, name, tile, width, height, portrait, blocked, moveable);
		type.setDescription(text);
		
		ObjectActor actor = new ObjectActor(model, type);

		if (userData != null) {
			// attach the user data before adding the actor to the map
			actor.setUserData(userData);
			overlandtMapDefinition.addActor(actor);
			
			actor.setLocation(x, y);
		} else {
			overlandtMapDefinition.add(actor, x, y);
		}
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
