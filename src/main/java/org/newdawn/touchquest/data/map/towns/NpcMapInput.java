/*
 * Describes one non-player character from XML. On generation it creates the character through the
 * map definition, with dialogue chosen by its type, and places it at (x, y). invokeNPC later opens
 * a shop, trainer, maps, pets or craft screen when the action matches this NPC's name. Those
 * screens, apart from the shop, receive the actor stored by generate, so generate must run first.
 */
package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.Shops;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.script.Script;
import org.newdawn.touchquest.data.script.ScriptParser;
import org.newdawn.touchquest.data.script.Scripts;

public class NpcMapInput implements MapInput {
	/**
	 * Set only by generate. It stays null until then and is replaced on each later generate call.
	 */
	private Actor npc;
	private String name;
	private int range;
	private String type;
	private String town;
	private String shop;
	private String message;
	private Script script;
	private int tile;
	private int portrait;
	private int x;
	private int y;
	private String file;
	private boolean wandering;
	
	public NpcMapInput(XMLElement element) {
		name = element.getAttribute("name");
		// The activation range defaults to 3 and wandering to false when their attributes are
		// absent. The script is parsed from the element itself here and may be replaced in
		// generate.
		range = element.getIntAttribute("range",3);
		type = element.getAttribute("type");
		town = element.getAttribute("town");
		shop = element.getAttribute("shop");
		message = element.getAttribute("message");
		script = ScriptParser.parse(element);
		tile = element.getIntAttribute("tile");
		portrait = element.getIntAttribute("portrait");
		x = element.getIntAttribute("x");
		y = element.getIntAttribute("y");
		file = element.getAttribute("file");
		wandering = element.getBoolAttribute("wandering", false);
	}
	
	/**
	 * Get the name of this NPC
	 * 
	 * @return The name of this NPC
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the type of this NPC
	 * 
	 * @return The type of this NPC
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * Get the tile id for this NPC
	 * 
	 * @return The tile id for this NPC
	 */
	public int getTile() {
		return tile;
	}
	
	/**
	 * Get the message associated with this NPC
	 * 
	 * @return The message associated with this NPC
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Get the name of the shop used by this NPC
	 * 
	 * @return The name of the shop used by this NPC
	 */
	public String getShop() {
		return shop;
	}
	
	@Override
	public void playerMovedTo(int x, int y, OverlandMapDefinition map, Model model) {
	}

	@Override
	public void generate(OverlandMapDefinition overlandtMapDefinition, Model model, GameContext context) {
		// The type picks the dialogue. An elder gets a script built from name, town and portrait,
		// and message uses the message attribute. A shop gets an empty string, tips the shared
		// tips script, and scriptfile a script loaded through the game context. Any other type,
		// including trainer, maps, pets and craft, uses the inline script.
		if ("elder".equals(type)) {
			npc = overlandtMapDefinition.createNPC(name,Scripts.getElderScript(name, town, portrait), tile, portrait);
		} else if ("message".equals(type)) {
			npc = overlandtMapDefinition.createNPC(name,message, tile, portrait);
		} else if ("shop".equals(type)) {
			npc = overlandtMapDefinition.createNPC(name,"", tile, portrait);
		} else if ("tips".equals(type)) {
			npc = overlandtMapDefinition.createNPC(name,Scripts.TIPS, tile, portrait);
		} else if ("scriptfile".equals(type)) {
			// The file is reloaded on every generate, and the result overwrites the script field
			// parsed in the constructor.
			script = ScriptParser.parse(context, file);
			npc = overlandtMapDefinition.createNPC(name,script, tile, portrait);
		} else {
			npc = overlandtMapDefinition.createNPC(name,script, tile, portrait);
		}
		
		((ObjectActor) npc).setActivateRange(range);
		npc.setWandering(wandering);
		overlandtMapDefinition.add(npc, x, y);
	}

	@Override
	public boolean invokeNPC(String action, ModelContext context, Model model) {
		boolean result = false;
		
		// Each branch needs both the type and an action exactly equal to the NPC's name; a
		// mismatch on either falls through and returns false. The shop branch looks its shop up by
		// the shop attribute.
		if ("shop".equals(type) && action.equals(name)) {
			context.showShop(Shops.getShop(shop));
			result = true;
		} else if ("trainer".equals(type) && action.equals(name)) {
			context.showTrainer(npc, action);
			result = true;
		} else if ("maps".equals(type) && action.equals(name)) {
			context.showMaps(npc, action);
			result = true;
		} else if ("pets".equals(type) && action.equals(name)) {
			context.showPets(npc, action);
			result = true;
		} else if ("craft".equals(type) && action.equals(name)) {
			context.showCraft(npc, action);
			result = true;
		}
		
		return result;
	}

	@Override
	public String getMeta(int x, int y) {
		return "";
	}
}
