package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.map.towns.SetTileMapInput;

/**
 * A command that alters a tile type in the current map
 * 
 */
public class SetTileCommand implements Command {
	/** The X coordinate of the tile to set */
	private int x;
	/** The Y coordinate of the tile to set */
	private int y;
	/** The tile value to set */
	private int tile;
	
	/**
	 * Create a new set tile command based on the XML definition
	 * 
	 * @param element The XML definition
	 */
	public SetTileCommand(XMLElement element) {
		x = element.getIntAttribute("x");
		y = element.getIntAttribute("y");
		
		// The second argument is the fallback tile passed to SetTileMapInput.getTile, used when
		// the name gives no tile.
		tile = SetTileMapInput.getTile(element.getAttribute("tile"),Map.FLOOR);
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		// All the work happens here, so the command finishes at once and run has nothing left to
		// do.
		model.getMap().setTile(x, y, tile);
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#isComplete()
	 */
	public boolean isComplete() {
		// The tile change is applied in init, so the command never waits a frame.
		return true;
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#run(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void run(ModelContext context, Model model, ObjectActor invoker) {
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#toXML()
	 */
	public String toXML() {
		// Writes the tile back as a name so the XML round-trips; "FLOOR" is the fallback given to
		// getString.
		return "<setTile x=\""+x+"\" y=\""+y+"\" tile=\""+SetTileMapInput.getString(tile, "FLOOR")+"\"/>";
	}
}
