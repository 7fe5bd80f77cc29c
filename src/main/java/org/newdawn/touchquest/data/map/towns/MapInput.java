/*
 * Contract for XML-driven map elements: generate adds content to a map definition, playerMovedTo
 * reacts to movement, invokeNPC handles named actions, and getMeta returns per-tile text.
 */
package org.newdawn.touchquest.data.map.towns;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

public interface MapInput {
	public void playerMovedTo(int x, int y, OverlandMapDefinition map, Model model);
	public void generate(OverlandMapDefinition overlandtMapDefinition, Model model, GameContext context);
	public boolean invokeNPC(String action, ModelContext context, Model model);
	public String getMeta(int x, int y);
}
