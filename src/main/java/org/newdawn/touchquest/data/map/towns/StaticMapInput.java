package org.newdawn.touchquest.data.map.towns;

import java.io.IOException;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.map.LoadedMap;

/**
 * A map input that loads in a static map 
 * 
 * 
 */
public class StaticMapInput implements MapInput {
	private ContentAccess loadStatics;
	private String ref;
	private LoadedMap loaded;
	
	/**
	 * Create a new static map input
	 * 
	 * @param element The XML defn of the input
	 * @param context The context within which the input exists
	 * @param loadStatics The access used to preload the map content, or null to load it on generation
	 */
	public StaticMapInput(XMLElement element, GameContext context, ContentAccess loadStatics) {
		this.loadStatics = loadStatics;
		ref = element.getAttribute("ref");
		
		// With an access supplied the map is parsed once here; a read failure leaves loaded null
		// so generate falls back to loading by reference.
		if (loadStatics != null) {
			try {
				String contents = loadStatics.getContent(ref);
				loaded = new LoadedMap(contents);
			} catch (IOException e) {
				e.printStackTrace();
				loaded = null;
			}
		}
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#playerMovedTo(int, int, org.newdawn.touchquest.data.map.towns.OverlandMapDefinition, org.newdawn.touchquest.data.Model)
	 */
	public void playerMovedTo(int x, int y, OverlandMapDefinition def,
			Model model) {
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#generate(org.newdawn.touchquest.data.map.towns.OverlandMapDefinition, org.newdawn.touchquest.data.Model, org.newdawn.touchapi.GameContext)
	 */
	public void generate(OverlandMapDefinition definition, Model model,
			GameContext context) {
		// Without a preloaded map the content is loaded from the game context on every generation;
		// otherwise the preloaded copy is applied each time.
		if (loaded == null) {
			LoadedMap map = new LoadedMap(context, ref);
			map.apply(model, definition);
		} else if (loaded != null) {
			loaded.apply(model, definition);
		}
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#invokeNPC(java.lang.String, org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model)
	 */
	public boolean invokeNPC(String script, ModelContext context, Model model) {
		// Static maps carry no script of their own here, so NPC invocations are not handled.
		return false;
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.MapInput#getMeta(int, int)
	 */
	public String getMeta(int x, int y) {
		// No metadata is supplied for static map tiles, so every position reports an empty string.
		return "";
	}

}
