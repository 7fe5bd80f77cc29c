/*
 * Scatters flower decorations over floor tiles when a map is generated. It takes no configuration
 * and ignores movement, NPC actions and meta.
 */
package org.newdawn.touchquest.data.map.towns;

import java.util.Random;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.map.Map;

public class DetailsMapInput implements MapInput {
	
	@Override
	public void playerMovedTo(int x, int y, OverlandMapDefinition map, Model model) {
	}

	@Override
	public void generate(OverlandMapDefinition overlandtMapDefinition, Model model,
			GameContext context) {
		// A fresh unseeded Random on each call gives a different layout every generation. Each
		// floor tile has about a 2% chance of change, when the first draw is above 0.98. Of those,
		// about 70% become FLOWERS and 30% FLOWERS_2, roughly 1.4% and 0.6% of floor tiles
		// overall.
		Random rand = new Random();
		// occasionally replace tile 1 with one of the detail tiles
		for (int x=0;x<overlandtMapDefinition.getWidth();x++) {
			for (int y=0;y<overlandtMapDefinition.getHeight();y++) {
				if (overlandtMapDefinition.getTile(x, y) == Map.FLOOR) {
					if (rand.nextDouble() > 0.98) {
						if (rand.nextDouble() > 0.3f) {
							overlandtMapDefinition.setTile(x, y, Map.FLOWERS);
						} else {
							overlandtMapDefinition.setTile(x, y, Map.FLOWERS_2);
						}
					}
				}
			}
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
