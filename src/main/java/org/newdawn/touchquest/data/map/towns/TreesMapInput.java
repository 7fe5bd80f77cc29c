package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.map.Map;

/**
 * A map input that generates trees base don a definition
 * 
 * 
 */
public class TreesMapInput implements MapInput {
	/** The x location of the trees in the map definition */
	private int x;
	/** The y location of the trees in the map definition */
	private int y;
	/** The width of the tree area in the map definition */
	private int width;
	/** The height of the tree area in the map definition */
	private int height;
	/** The tile index to use when drawing these trees */
	private int tile;
	
	/**
	 * Create a new tree map input
	 * 
	 * @param element The XML defn of the input
	 */
	public TreesMapInput(XMLElement element) {
		x = element.getIntAttribute("x");
		y = element.getIntAttribute("y");
		// Width and height are required here, unlike the optional area size on spawns.
		width = element.getIntAttribute("width");
		height = element.getIntAttribute("height");
		// The tile attribute is resolved through SetTileMapInput, with 62 used when no tile is
		// given.
		tile = SetTileMapInput.getTile(element.getAttribute("tile"), Map.TREE);
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#generate(org.newdawn.touchquest.data.map.towns.OverlandMapDefinition, org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void generate(OverlandMapDefinition definition, Model model,
			GameContext game) {
		// The whole rectangle of trees is created in one call using the resolved tile.
		definition.createTrees(x, y, width, height, tile);
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#invokeNPC(java.lang.String, org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model)
	 */
	public boolean invokeNPC(String script, ModelContext context, Model model) {
		// Trees have no script, so NPC invocations are never handled here.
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
		// Tree areas expose no per-tile metadata, so every position reports an empty string.
		return "";
	}
}
