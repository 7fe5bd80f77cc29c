package org.newdawn.touchquest.data.map.towns;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;
import org.newdawn.touchquest.data.Model;

/**
 * The set of overlands provided in the game
 */
public class OverlandMaps {
	/** The existing overlands */
	private HashMap<String, OverlandMap> MAPS = new HashMap<String, OverlandMap>();
	/** The list of all overland maps */
	private ArrayList<OverlandMap> ALL_MAPS = new ArrayList<OverlandMap>();
	/** The means of loading static maps */
	private static ContentAccess loadStatics = null;
	
	/**
	 * Parse an XML representation of a map
	 * 
	 * @param context The context to use whilst parsing
	 * @param model The model we're being parsed into
	 * @param map The XML tree to parse
	 * @return The parsed map
	 */
	public static OverlandMapDefinition parse(GameContext context, Model model, XMLElement map) {
		// Width, height, tileset and dungeonCount have no default, while mx, my, rebuild and
		// hidden do.
		int width = map.getIntAttribute("width");
		int height = map.getIntAttribute("height");
		int mx = map.getIntAttribute("mx", 0);
		int my = map.getIntAttribute("my", 0);
		
		OverlandMapDefinition def = new OverlandMapDefinition(context,model,width,height,
				map.getBoolAttribute("rebuild", false),
				mx,my);
		def.configure(map.getAttribute("id"), 
					  map.getIntAttribute("tileset"),
					  map.getAttribute("townMapID"),
					  map.getAttribute("name"),
					  map.getBoolAttribute("closeEdge"),
					  map.getAttribute("dungeonBase"),
					  map.getIntAttribute("dungeonCount"),		
					  map.getAttribute("description"),
					  map.getBoolAttribute("hidden",false));

		// Inline maps have their children parsed here; referenced maps leave children to parseInto
		// at enter time.
		parseChildren(map, context, def);
		
		return def;
	}
	
	/**
	 * Parse an XML representation of a map
	 * 
	 * @param context The context to use whilst parsing
	 * @param model The model we're being parsed into
	 * @param map The XML tree to parse
	 * @param name The name of ref block to build from
	 * @return The parsed map
	 */
	public static OverlandMapDefinition parse(GameContext context, Model model, XMLElement map, String name) {
		int width = map.getIntAttribute("width");
		int height = map.getIntAttribute("height");
		int mx = map.getIntAttribute("mx", 0);
		int my = map.getIntAttribute("my", 0);

		OverlandMapDefinition def = new OverlandMapDefinition(context,model,width,height,
				map.getBoolAttribute("rebuild", false),
				mx,my);
		def.configure(map.getAttribute("id"), 
					  map.getIntAttribute("tileset"),
					  map.getAttribute("townMapID"),
					  map.getAttribute("name"),
					  map.getBoolAttribute("closeEdge"),
					  map.getAttribute("dungeonBase"),
					  map.getIntAttribute("dungeonCount"),		
					  map.getAttribute("description"),
					  map.getBoolAttribute("hidden",false));
		// Only the reference name is stored; the children are read later by enter() through
		// parseInto.
		def.setRef(name);
		
		return def;
	}
	
	/**
	 * Parse additional information into an overland map
	 * 
	 * @param context The context to use for load
	 * @param def The definition to build into
	 * @param name The name of map
	 * @throws IOException Indicates the file coudl not be loaded
	 */
	public static void parseInto(GameContext context, OverlandMapDefinition def, String name) throws IOException {
		// Reads the named resource afresh and adds its children to the existing inputs and spawns
		// without clearing them.
		XMLElement map = XMLUtil.parse(context, context.getResourceContents(name));
		
		parseChildren(map, context, def);
	}

	/**
	 * Parse the map chirldren
	 * 
	 * @param map The map element to parse children of
	 * @param context The context to use whilst parsing
	 * @param def The map definition to populate
	 */
	public static void parseChildren(XMLElement map, GameContext context,
			OverlandMapDefinition def) {
		ArrayList<XMLElement> children = map.getChildren();
		for (int n=0;n<children.size();n++) {
			XMLElement child = children.get(n);
			
			// Element names are matched exactly, case included. Spawn elements go to the spawn
			// list and every other element becomes an input.
			if (child.getName().equals("center")) {
				def.addInput(new CenterMapInput(child));
			} else if (child.getName().equals("sign")) {
				def.addInput(new SignMapInput(child));
			} else if (child.getName().equals("actor")) {
				def.addInput(new ActorMapInput(child));
			} else if (child.getName().equals("npc")) {
				def.addInput(new NpcMapInput(child));
			} else if (child.getName().equals("house")) {
				def.addInput(new HouseMapInput(child));
			} else if (child.getName().equals("chair")) {
				def.addInput(new ChairMapInput(child));
			} else if (child.getName().equals("table")) {
				def.addInput(new TableMapInput(child));
			} else if (child.getName().equals("bookcase")) {
				def.addInput(new BookcaseMapInput(child));
			} else if (child.getName().equals("start")) {
				def.addInput(new StartMapInput(child));
			} else if (child.getName().equals("setTile")) {
				def.addInput(new SetTileMapInput(child));
			} else if (child.getName().equals("graves")) {
				def.addInput(new GravesMapInput(child));
			} else if (child.getName().equals("trees")) {
				def.addInput(new TreesMapInput(child));
			} else if (child.getName().equals("exit")) {
				def.addInput(new ExitMapInput(child));
			} else if (child.getName().equals("static")) {
				// Static inputs get the loader set at the time of parsing, so setLoadStaticFiles
				// must be called before init.
				def.addInput(new StaticMapInput(child, context, loadStatics));
			} else if (child.getName().equals("details")) {
				def.addInput(new DetailsMapInput());
			} else if (child.getName().equals("stash")) {
				def.addInput(new StashMapInput(child));
			} else if (child.getName().equals("spawn")) {
				def.addSpawn(new Spawn(child));
			} else {
				// Unknown elements are logged and skipped, not treated as errors.
				System.out.println("Unknown map input: "+child.getName());
			}
		}
	}
	
	/**
	 * Initialise the overland definitions
	 * 
	 * @param context The context to use during intialise
	 * @param model The model to attach this to
	 * @throws IOException Indicates the overland resources could not be loaded
	 */
	public void init(GameContext context, Model model) throws IOException {
		XMLElement root = XMLUtil.parse(context, context.getResourceContents("overland.xml"));
		
		ArrayList<XMLElement> mapRefs = root.getChildrenNamed("mapRef");
		for (int i=0;i<mapRefs.size();i++) {
			String name = mapRefs.get(i).getAttribute("name");
			XMLElement map = XMLUtil.parse(context, context.getResourceContents(name));
			OverlandMapDefinition def = OverlandMaps.parse(context, model, map, name);
			
			// Referenced maps are generated here with no inputs, since their children have not
			// been parsed yet.
			def.generate(0, false, false);
			def.leave();
			// A repeated ID replaces the earlier entry in MAPS, but both maps stay in ALL_MAPS.
			MAPS.put(def.getID(), def);
			
			ALL_MAPS.add(def);
		}
		
		ArrayList<XMLElement> maps = root.getChildrenNamed("map");
		for (int i=0;i<maps.size();i++) {
			XMLElement map = maps.get(i);
			OverlandMapDefinition def = OverlandMaps.parse(context, model, map);
			def.generate(0, false, false);
			MAPS.put(def.getID(), def);
			
			ALL_MAPS.add(def);
		}
	}
	
	/**
	 * Get the map represented by a specific index
	 * 
	 * @param index The index of the map to retrieve
	 * @return The focused map
	 */
	public OverlandMap getMap(int index) {
		// An index past the end gives null, but a negative index throws.
		return index >= ALL_MAPS.size() ? null : ALL_MAPS.get(index);
	}
	
	/**
	 * Get a map by its ID
	 * 
	 * @param id The ID of the overland map to retrieve
	 * @return The retrieved overland map
	 */
	public OverlandMap getMap(String id) {
		return MAPS.get(id);
	}

	/**
	 * Set the means of loading static files we're using here
	 * 
	 * @param access The means of loading static files we're using here
	 */
	public void setLoadStaticFiles(ContentAccess access) {
		loadStatics = access;
	}
}
