package org.newdawn.touchquest.data.map.towns;

import java.io.IOException;
import java.util.ArrayList;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Levels;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;

/**
 * A map defined within a resource file
 */
public class OverlandMapDefinition extends OverlandMap {
	/** The id of the map */
	private String id;
	/** The map tileset */
	private int mapTileset;
	/** The name of the map */
	private String name;
	/** true if the map should be cloed in */
	private boolean closeEdge;
	/** The description of the map */
	private String description;
	/** The resource reference to parse the map contents from */
	private String refName;
	
	/** The town map to associate with */
	private String townMapID;
	/** The inputs for this file */
	private ArrayList<MapInput> inputs = new ArrayList<MapInput>();
	/** The spawns for this map */
	private ArrayList<Spawn> spawns = new ArrayList<Spawn>();
	/** The basic dungeon for this overland */
	private String dungeonBase;
	/** The number of levels from the base */
	private int dungeonCount;
	/** True if this map is hidden */
	private boolean hidden;
	/** The game context to make the details available to */
	private GameContext gameContext;
	/** True if the map should be rebuilt on enter */
	private boolean rebuild;
	/** The width of the map when created */
	private int mapWidth;
	/** The height of the map when ceated */
	private int mapHeight;
	/** The data model to use */
	private Model dataModel;
	
	/**
	 * Create a new base for overland maps
	 * 
	 * @param context The context to make available to the inputs
	 * @param model The model we're working against
	 * @param width The width of the map to create
	 * @param height The height of the map to create
	 * @param rebuild True if the map should be rebuild on enter
	 * @param mx The x location on the global map
	 * @param my The y location on the global map
	 */
	public OverlandMapDefinition(GameContext context, Model model, 
									int width, int height, boolean rebuild,
									int mx, int my) {
		// The parent constructor registers the map with the model before the fields below are set.
		super(model,width,height,mx,my);
		
		this.gameContext = context;
		this.rebuild = rebuild;
		// Width and height are kept here because generate() loops over them directly.
		mapWidth = width;
		mapHeight = height;
		dataModel = model;
	}
	
	/**
	 * Set the block element to parse for this map
	 * 
	 * @param refName The reference to the XML file for this map
	 */
	public void setRef(String refName) {
		this.refName = refName;
	}
	
	/**
	 * Check if this map is hidden
	 * 
	 * @return True if this map is hidden
	 */
	public boolean hidden() {
		return hidden;
	}
	
	/**
	 * Configure this map
	 * 
	 * @param id The id of the map
	 * @param tileset The map tileset
	 * @param townMapID The id of the town map
	 * @param name The name of the map
	 * @param closeEdge True if the edge should be closed in
	 * @param dungeonBase The based level for the dungeon
	 * @param dungeonCount The number of levels from the base
	 * @param description The description of the overland
	 * @param hidden True if the overland should start hidden
	 */
	public void configure(String id, int tileset, String townMapID,
							String name, boolean closeEdge, String dungeonBase,
							int dungeonCount, String description, boolean hidden) {
		this.id = id;
		this.mapTileset = tileset;
		this.townMapID = townMapID;
		this.name = name;
		this.closeEdge = closeEdge;
		this.dungeonBase = dungeonBase;
		this.dungeonCount = dungeonCount;
		this.description = description;
		this.hidden = hidden;
	}
	
	/**
	 * Get the description of this map
	 * 
	 * @return The description of this map
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#getTileset()
	 */
	public int getTileset() {
		return mapTileset;
	}
	
	/**
	 * Add an input to the XML definition of this map
	 * 
	 * @param input The input to add to this map
	 */
	public void addInput(MapInput input) {
		inputs.add(input);
	}
	
	/**
	 * Add a spawn to this map
	 * 
	 * @param spawn The spawn to apply to the map
	 */
	public void addSpawn(Spawn spawn) {
		spawns.add(spawn);
	}
	
	/**
	 * Get the inputs provided during XML definition
	 * 
	 * @return The input provided during XML definition
	 */
	public ArrayList<MapInput> getInputs() {
		return inputs;
	}
	
	/**
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#generate(long, boolean, boolean)
	 */
	public void generate(long seed, boolean up, boolean generateExit) {
		super.generate(seed, up, generateExit);
		
		for (int x=0;x<mapWidth;x++) {
			for (int y=0;y<mapHeight;y++) {
				setTile(x, y, FLOOR);
				
				// Roughly 5% of cells get decoration; of those, about 70% become tile 20 and the
				// rest tile 21.
				if (rand.nextDouble() > 0.95) {
					if (rand.nextDouble() > 0.3f) {
						setTile(x, y, FLOWERS);
					} else {
						setTile(x, y, FLOWERS_2);
					}
				}
				// With closeEdge set, the outer ring is fenced after the decoration step, so the
				// fence replaces any decoration on the border.
				if (closeEdge && ((x == 0) || (y == 0) || (x == mapWidth-1) || (y == mapHeight-1))) {
					setTile(x,y,FENCE);
				}
			}
		}
		
		// Inputs run in the order they were parsed, so later inputs overwrite tiles set by earlier
		// ones.
		for (int i=0;i<inputs.size();i++) {
			inputs.get(i).generate(this, dataModel, gameContext);
		}
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#regenerateMonsters()
	 */
	public void regenerateMonsters() {
		// Old actors are cleared before spawning so that regenerating does not pile up monsters.
		clearActive();
		
		for (int i=0;i<spawns.size();i++) {
			spawns.get(i).spawn(this, dataModel);
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#getID()
	 */
	public String getID() {
		return id;
	}

	/**
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#getTownMapID()
	 */
	public String getTownMapID() {
		return townMapID;
	}
	
	/**
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#setTownMapID(java.lang.String)
	 */
	public void setTownMapID(String id) {
		townMapID = id;
	}
	
	/**
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#getName()
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#playerMovedTo(int, int)
	 */
	public void playerMovedTo(int x, int y) {
		for (int i=0;i<inputs.size();i++) {
			inputs.get(i).playerMovedTo(x, y, this, dataModel);
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#invokeNPC(java.lang.String, org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model)
	 */
	public boolean invokeNPC(String name, ModelContext context, Model model) {
		for (int i=0;i<inputs.size();i++) {
			// The first input that handles the named NPC ends the search.
			if (inputs.get(i).invokeNPC(name, context, model)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Get the name of the dungeon at the given location
	 * 
	 * @param x The x location to query
	 * @param y The y location to query
	 * @return The name of the dungeon at the given location
	 */
	public String getDungeonName(int x, int y) {
		for (int i=0;i<inputs.size();i++) {
			String meta = inputs.get(i).getMeta(x, y);
			// The first non-empty meta wins; if there is none, the map's base dungeon is used.
			if ((meta != null) && (meta.length()  > 0)) {
				return meta;
			}
		}
		
		return dungeonBase;
	}
	
	/**
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#getDungeonBase(int, int)
	 */
	public int getDungeonBase(int x, int y) {
		return Levels.getLevelIndexByID(getDungeonName(x,y));
	}
	
	/**
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#getDungeonCount(int, int)
	 */
	public int getDungeonCount(int x, int y) {
		// A meta-named dungeon always gets 3 levels; only the base dungeon uses the configured
		// count.
		return getDungeonName(x,y).equals(dungeonBase) ? dungeonCount : 3;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "[OverlandMapDefinition : "+name+" ]";
	}
	
	/**
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#enter()
	 */
	public void enter() {
		// Maps loaded from a reference are parsed again on every enter: spawns and inputs are
		// cleared first so that inputs are not added twice, then the map is cleared and
		// regenerated.
		if (refName != null) {
			try {
				spawns.clear();
				inputs.clear();
				OverlandMaps.parseInto(gameContext, this, refName);
				clearMap();
				generate(0,false,false);
			} catch (IOException e) {
				// A failed resource load surfaces as an unchecked exception, since enter()
				// declares no IOException.
				throw new RuntimeException(e);
			}
		}
		
		// When a map is both referenced and set to rebuild, it is generated twice on enter.
		if (rebuild) {
			clearMap();
			generate(0,false,false);
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.data.map.towns.OverlandMap#leave()
	 */
	public void leave() {
		if (refName != null) {
		}
	}
}
