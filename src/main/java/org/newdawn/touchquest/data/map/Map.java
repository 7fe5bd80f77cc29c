/*
 * Builds and runs one dungeon level. The tiles, the creature layer, the object layer and the
 * discovered flags are flat arrays indexed `(y*width)+x`. `generate` either applies a pre-made map
 * or carves random rooms with `place`, then chooses the exit, stairs, lock, key, chests,
 * decorations and extra actors, then opens some doors and scatters floor details. During play,
 * `setActor` and `open` change tiles and flood-fill discovery. The movement, sight and
 * line-of-movement tests, used directly and through the `PathFinderMap` methods, read the same
 * tiles and layers. `actMonsters` and `checkForDeadActors` step through the shared `actors` list,
 * which `removeActor` reorders.
 */
package org.newdawn.touchquest.data.map;

import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchapi.path.AStarPathFinder;
import org.newdawn.touchapi.path.Path;
import org.newdawn.touchapi.path.PathFinder;
import org.newdawn.touchapi.path.PathFinderMap;
import org.newdawn.touchapi.path.PathMover;
import org.newdawn.touchapi.xml.VerboseRuntimeException;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.ModelContextColours;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.script.Scripts;

/**
 * Implements `PathFinderMap` so the `AStarPathFinder` built in the constructor can call `blocked`
 * and `getMoverAt` on this map.
 */
public class Map implements PathFinderMap {
	/**
	 * Freshly allocated int arrays hold 0, so every tile starts as `EMPTY`, and `getTile` also
	 * reports `EMPTY` off the grid. `blocksView` treats such tiles as opaque and `clear` treats
	 * them as impassable.
	 */
	public static final int EMPTY = 0;
	public static final int FLOOR = 1;
	public static final int WALL = 5;
	public static final int STAIRS_DOWN = 6;
	public static final int STAIRS_UP = 7;
	public static final int CLOSED_LOCKED_DOOR = 8;
	public static final int OPEN_LOCKED_DOOR = 9;
	public static final int WATER = 10;
	public static final int LAVA = 11;
	public static final int BRIDGE = 12;
	public static final int CRACKED_WALL = 13;
	public static final int PIER_END = 14;
	public static final int PIER = 15;
	
	public static final int FLOWERS = 20;
	public static final int FLOWERS_2 = 21;
	
	public static final int TOWER_UP = 22;
	public static final int FAKE_STAIRS_UP = 23;
	public static final int FAKE_STAIRS_DOWN = 24;
	
	public static final int PLANK_WALL = 25;
	public static final int PLANK_FLOOR = 26;
	public static final int PLANK_GRATE = 27;
	public static final int PLANK_STAIRS = 28;
	public static final int PLANK_TOP = 29;
	
	public static final int PLOWED = 30;
	
	/**
	 * `DETAIL_1` to `DETAIL_10` are consecutive (52..61), so `scatterDetails` can test a range. It
	 * places only the first eight.
	 */
	public static final int DETAIL_1 = 52;
	public static final int DETAIL_2 = 53;
	public static final int DETAIL_3 = 54;
	public static final int DETAIL_4 = 55;
	public static final int DETAIL_5 = 56;
	public static final int DETAIL_6 = 57;
	public static final int DETAIL_7 = 58;
	public static final int DETAIL_8 = 59;
	public static final int DETAIL_9 = 60;
	public static final int DETAIL_10 = 61;
	public static final int TREE = 62;
	public static final int ROUGH = 63;
	public static final int ROUGH_STONE = 64;
	
	public static final int DEAD_TREE = 65;
	public static final int CACTUS = 66;
	public static final int WELL = 67;
	public static final int SNOW_TREE = 68;
	public static final int HOLE = 69;
	public static final int JUNGLE_TREE = 70;
	
	/**
	 * Setting a tile to `RUBBLE` through `setTile` also removes any object actor standing on it.
	 */
	public static final int RUBBLE = 51;
	public static final int CLOSED_DOOR = 3;
	public static final int OPEN_DOOR = 4;
	public static final int NEEDS_FLOOR = 50;
	
	/**
	 * Room interior width is `nextInt(WIDTH_RANGE) + MIN_WIDTH`, so 3..7 tiles before the one-tile
	 * wall border.
	 */
	public static final int MIN_WIDTH = 3;
	public static final int WIDTH_RANGE = 5;

	public static final int MIN_HEIGHT = 3;
	public static final int HEIGHT_RANGE = 5;
	
	/**
	 * A chest (not a barrel) turns into a gold chest with odds of 1 in this value.
	 */
	private static final int GOLD_CHEST_RATE = 1500;
	
	protected Actor player;
	
	/**
	 * Order matters: `actMonsters` walks this list by index, and `removeActor` fills a gap by
	 * moving the last actor into it.
	 */
	protected ArrayList<Actor> actors = new ArrayList(); 
	/**
	 * Index into `actors` where the next `actMonsters` call resumes. It is reset to 0 only after a
	 * full pass.
	 */
	protected int nextToAct = 0;
	
	/**
	 * Searched in insertion order by `getRoomAt`, so the first room whose `contains` matches wins.
	 */
	private ArrayList<Room> rooms = new ArrayList();
	
	protected int width;
	protected int height;
	private int chestCount;
	
	/**
	 * Terrain for each cell, indexed `(y*width)+x`.
	 */
	private int[] tileMap;
	/**
	 * Creature layer. `getActorAt` checks this before `containerActorMap`, so a creature hides an
	 * object on the same cell.
	 */
	private Actor[] actorMap;
	/**
	 * Object layer (chests, bags, torches). Writes go through `setActor`, which combines a new
	 * object with the one already there.
	 */
	private Actor[] containerActorMap;
	
	/**
	 * When false, `generate` creates no locked door and no key. `invertStairs` clears it.
	 */
	private boolean generateKey = true;
	
	/**
	 * Fog flags. `discover` sets them, and `setActiveMonsterTarget`, `getActorsInRange` and aggro
	 * door-opening read them.
	 */
	protected boolean[] discovered;
	
	protected int startX;
	protected int startY;
	protected int endX;
	protected int endY;
	
	/**
	 * Latch, so the clear event, message and gate removal in `checkForDeadActors` happen at most
	 * once.
	 */
	protected boolean evilAlive = true;
	
	protected Model model;
	
	private int tileset;
	private MapStats stats;
	private PathFinder pathFinder;
	/**
	 * Swaps which stair type goes at start and end, and which of them `addPlayer` uses.
	 */
	private boolean inverted;
	
	/**
	 * Allocates all per-cell arrays for the given size. `stats` stays null on this path, which
	 * `createActor` and `getID` allow for.
	 */
	protected Map(Model model, int width, int height) {
		this.width = width;
		this.model = model;
		this.height = height;
		
		tileMap = new int[width*height];
		actorMap = new Actor[width*height];
		containerActorMap = new Actor[width*height];
		discovered = new boolean[width*height];
		
		pathFinder = new AStarPathFinder(this);
	}
	
	/**
	 * Reallocates the grids and empties `actors` and `rooms`. Markers, start/end points and
	 * `chestCount` are left as they are.
	 */
	protected void clearMap() {
		actors.clear();
		rooms.clear();
		
		tileMap = new int[width*height];
		actorMap = new Actor[width*height];
		containerActorMap = new Actor[width*height];
		discovered = new boolean[width*height];
		
		pathFinder.clear();
	}
	
	/**
	 * Copies chest count, tileset, key flag and optional chest configuration from `stats`, which
	 * `generate` later reads again for room counts, monster definitions and other settings.
	 */
	public Map(Model model, MapStats stats) {
		this(model, stats.getWidth(), stats.getHeight());
		this.stats = stats;
		
		chestCount = stats.getChests();
		tileset = stats.getTileset();
		generateKey = stats.hasKey();
		
		if (stats.getChestConfig() != null) {
			setChestConfig(stats.getChestConfig());
		}
	}
	
	private ArrayList<int[]> markers = new ArrayList();
	
	public void addMarker(int x, int y) {
		markers.add(new int[] {x,y});
	}
	
	/**
	 * Linear scan over every marker, so the cost grows with the number of markers added.
	 */
	public boolean isMarked(int x, int y) {
		for (int i=0;i<markers.size();i++) {
			int[] pt = markers.get(i);
			
			if ((pt[0] == x) && (pt[1] == y)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Scans column by column (x outer), so with matches at (2,5) and (3,0) it returns (2,5).
	 * Returns null when the tile type is absent.
	 */
	public int[] find(int tile) {
		for (int x=0;x<width;x++) {
			for (int y=0;y<height;y++) {
				if (getTile(x,y) == tile) {
					return new int[] {x,y};
				}
			}
		}
		
		return null;
	}
	
	public int getTileset() {
		return tileset;
	}
	
	/**
	 * Only creatures standing on discovered cells are retargeted. Objects and the player are
	 * skipped.
	 */
	public void setActiveMonsterTarget(Actor target) {
		for (int i=0;i<actors.size();i++) {
			Actor actor = actors.get(i);
			
			if (actor.isObject() || actor.isPlayer()) {
				continue;
			}
			
			if (discovered(actor.getX(), actor.getY())) {
				actor.setTarget(target);
			}
		}
	}
	
	public void setActiveMonsterTarget(int x, int y) {
		for (int i=0;i<actors.size();i++) {
			Actor actor = actors.get(i);
			
			if (actor.isObject() || actor.isPlayer()) {
				continue;
			}
			
			if (discovered(actor.getX(), actor.getY())) {
				actor.setTarget(x,y);
			}
		}
	}
	
	/**
	 * Writes outside the grid are ignored silently. This is relied on, for example when
	 * `lastDoorX` is still -1.
	 */
	public void setTile(int x, int y, int tile) {
		if (validLocation(x,y)) {
			tileMap[(y*width)+x] = tile;

			if (tile == RUBBLE) {
				Actor over = getObjectActorAt(x,y);
				if (over != null) {
					over.removeFromMap(true);
				}
			}
		}
	}
	
	public int getTile(int x, int y) {
		return validLocation(x, y) ? tileMap[(y*width)+x] : EMPTY;
	}
		
	/**
	 * A cell qualifies when nothing stands on it and none of its four orthogonal neighbours is a
	 * closed, locked or cracked door. Open doors do not count.
	 */
	private boolean validPlaceLocation(int x, int y) {
		return (getActorAt(x, y) == null) && 
				(!isDoor(x,y-1)) &&
				(!isDoor(x,y+1)) &&
				(!isDoor(x+1,y)) &&
				(!isDoor(x-1,y));
	}
	
	private boolean isDoor(int x, int y) {
		return (getTile(x,y) == CLOSED_DOOR) || (getTile(x,y) == CLOSED_LOCKED_DOOR) || (getTile(x, y) == CRACKED_WALL);
	}
	
	public boolean validLocation(int x, int y) {
		return (x >= 0) && (y >= 0) && (x < width) && (y < height);
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	/**
	 * Rolls r in 0..9: 4..9 (60%) gives a chest and 0..3 (40%) a barrel. Each has a matching
	 * opened type that the object switches to.
	 */
	private Actor createChest(Random random) {
		Inventory invent = new Inventory(16, false);
		
		// Null items from the configuration are skipped, so the chest can hold fewer than
		// `itemCount` items.
		if (chestConfig != null) {
			int itemCount = chestConfig.getItemCount(random);
			
			for (int i=0;i<itemCount;i++) {
				Item item = chestConfig.getItem(model, random);
				
				if (item != null) {
					invent.addItem(item);
				}
			}
		}
		
		int r = random.nextInt(10);
		ActorType type;
		if (r > 3) {
			type = ActorTypes.getByName("Chest");
		} else {
			type = ActorTypes.getByName("Barrel");
		}
		ActorType nextType;
		if (r > 3) {
			nextType = ActorTypes.getByName("Open Chest");
		} else {
			nextType = ActorTypes.getByName("Open Barrel");
		}
		
		// A gold chest replaces the inventory rolled above with a fresh one holding a single prize
		// item.
		if ((r > 3) && (random.nextInt(GOLD_CHEST_RATE) == 0)) {
			type = ActorTypes.getByName("Gold Chest");
			nextType = ActorTypes.getByName("Gold Open Chest");
			invent = new Inventory(16, false);
			invent.addItem(new Item(ItemTypes.getPrize(random, model.getPlayer())));
		}
		ObjectActor actor = new ObjectActor(model, type, invent, nextType);
		
		boolean trapped = false;
		// With no configuration or a trap chance of 0 the chest is never trapped. A chance of 4
		// traps it when `nextInt(4)` returns 0, i.e. 25% of the time.
		if ((chestConfig != null) && (chestConfig.getTrapChance() > 0)) {
			if (random.nextInt(chestConfig.getTrapChance()) == 0) {
				trapped = true;
			} else {
				trapped = false;
			}
		}
		actor.setTrapped(trapped);
		
		return actor;
	}
	
	private ChestConfig chestConfig;
	public void setChestConfig(ChestConfig config) {
		chestConfig = config;
	}
	
	/**
	 * Also disables key generation, so an inverted map gets no locked door or key.
	 */
	public void invertStairs() {
		inverted = true;
		generateKey = false;
	}

	/**
	 * Set only when `generate` places a gate on a locked map. `checkForDeadActors` removes it once
	 * no evil actor remains.
	 */
	private Actor gate;
	
	/**
	 * Steps that later ones depend on come first: rooms, then end point and stairs, then entry
	 * clearing, decoration and chests, then lock and key, then extra actors. `scatterDetails` runs
	 * last because it turns `FLOOR` cells into detail tiles that the earlier `FLOOR` checks would
	 * reject.
	 */
	public void generate(long seed, boolean up, boolean generateExit) {
		// A non-empty map reference skips random generation entirely. The loaded map writes its
		// own content into this instance.
		if (stats.getMapRef().length() > 0) {
			System.out.println("Pre-loading: "+stats.getID()+" from "+stats.getMapRef());
			LoadedMap loaded = model.loadMap(stats.getMapRef());
			loaded.apply(model, this);
			return;
		}
		
		System.out.println("Building: "+stats.getID());
		
		int roomCount = stats.getRoomCount();
		
		Random random = new Random(seed);
		boolean first = true;
		// `place` returns false for a rejected spot without using up a room, so this retries with
		// new random positions until `roomCount` rooms exist. Only the first accepted room is
		// placed without needing a neighbour.
		while (roomCount > 0) {
			if (place(random,first)) {
				roomCount--;
				first = false;
			}
		}
		
		// If no dead-end room is found, the exit falls back to the start point.
		endX = startX;
		endY = startY;

		float bestDistance = 0;
		// The exit is the centre of the dead-end room (exactly one connection) farthest from the
		// start. Example: start (10,10), dead ends centred at (13,14), distance 5, and (20,10),
		// distance 10, gives end (20,10).
		for (int i=0;i<rooms.size();i++) {
			Room room = rooms.get(i);
			
			if (room.connected().size() == 1) {
				int dx = room.getCenterX() - startX;
				int dy = room.getCenterY() - startY;
				
				float distance = (float) Math.sqrt((dx*dx)+(dy*dy));
				if (distance > bestDistance) {
					bestDistance = distance;
					endX = room.getCenterX();
					endY = room.getCenterY();
				}
			}
		}
		
		
			// drag a line from the end room down to 
			// the floor
		if (generateExit) {
			// If the end centre is already `FLOOR` this stops at once. If it is liquid, tiles are
			// overwritten southward until a `FLOOR` cell is reached.
			for (int yp=endY;;yp++) {
				if (getTile(endX, yp) == FLOOR) {
					break;
				}
				
				setTile(endX, yp, FLOOR);
			}
			
			setTile(endX,endY,inverted ? STAIRS_UP : STAIRS_DOWN);
			Actor actor = getActorAt(endX, endY);
			if (actor != null) {
				actor.removeFromMap(true); // just in case
			}
			
			// The gate is added only on a locked map entered downward. It sits on the exit stairs.
			if (stats.isLocked() && !up) {
				gate = new ObjectActor(model, ActorTypes.getByName("Gate"));
				addActor(gate);
				gate.setLocation(endX, endY);
			}
		}
		setTile(startX,startY,inverted ? STAIRS_DOWN : STAIRS_UP);
		
		// clear out start room of monsters
		Room entryRoom = getRoomAt(startX, startY);
		// Everything standing inside the entry room is killed (HP -1) and removed, objects
		// included, so the player does not arrive next to an actor.
		for (int x=0;x<entryRoom.getWidth();x++) {
			for (int y=0;y<entryRoom.getHeight();y++) {
				Actor onTarget = getActorAt(entryRoom.getX() + x, entryRoom.getY() + y);
				if (onTarget != null) {
					onTarget.getStats().setHP(-1);
					onTarget.removeFromMap(true);
				}
			}
		}
		
		for (int i=0;i<rooms.size();i++) {
			Room room = rooms.get(i);
			decorate(random, room);
		}
		
		// Equivalent to `chestCount > 0`. Each pass uses one attempt whether or not a chest was
		// placed, so a count of 3 gives at most 3 chests.
		while ((chestCount*2) > 0) {
			Room randomRoom = rooms.get(random.nextInt(rooms.size()));			
			int cx = randomRoom.getCenterX();
			int cy = randomRoom.getCenterY();

			if ((getActorAt(cx, cy) == null) && (getTile(cx, cy) == FLOOR)) {
				Actor actor = createChest(random);
				addActor(actor);
				actor.setLocation(cx, cy);
			} else if ((getActorAt(cx, cy) == null) && ((getTile(cx, cy) == LAVA) || (getTile(cx, cy) == WATER))) {
				Actor actor = createChest(random);
				addActor(actor);
				actor.setLocation(cx, cy);
				int original = getTile(cx, cy);
				
				while (getTile(cx, cy) == original) {
					setTile(cx, cy, BRIDGE);
					cy++;
				}
			}
			
			chestCount--;
		}
		
		// True when the map is entered in its normal direction. Only then is a lock, legend or key
		// set up.
		if (up == inverted) {
			Room lockedRoom = getRoomAt(endX, endY);
			Room last = null;
			
			int lastDoorX = -1;
			int lastDoorY = -1;

			// The exit room is marked locked and the door leading from it to a neighbouring room
			// is recorded. That door becomes a locked door at the end of this block. If the loop
			// condition fails at once, `lastDoorX` stays -1 and the write is ignored.
			if (generateExit && generateKey) {
				while ((lockedRoom.connected().size() < 3) && (lockedRoom.getWidth() > 3) && (lockedRoom.getHeight() > 3)) {
					lockedRoom.setLocked(true);
					ArrayList<Room> connectedRooms = lockedRoom.connectedRooms();
					
					boolean foundNextStep = false;
					for (int i=0;i<connectedRooms.size();i++) {
						Room possibleRoom = connectedRooms.get(i);
						
						if (possibleRoom != last) {
							last = lockedRoom;
							lastDoorX = lockedRoom.getDoor(possibleRoom).getX();
							lastDoorY = lockedRoom.getDoor(possibleRoom).getY();
							
							lockedRoom = possibleRoom;
							
							foundNextStep = false;
							break;
						}
					}
					
					if (!foundNextStep) {
						break;
					}
				}
				
				setTile(lastDoorX, lastDoorY, CLOSED_LOCKED_DOOR);
			}
			
			// With a legend type, a boss actor stocked from its type's item table is placed at the
			// locked room's top-left corner.
			ActorType legend = ActorTypes.getByName(stats.getLegend());
			if (legend != null) {
				Actor actor = new Actor(model, legend);
				int itemCount = legend.getItemCount(random);
				actor.getInvent().setStacking(false);
				for (int i=0;i<itemCount;i++) {
					Item item = legend.getItem(model, model.getPlayer(), random);
					if (item != null) {
						actor.getInvent().addItem(item);
					}
				}

				// Kills and removes whatever occupies the boss's footprint, measured from the
				// room's top-left corner.
				for (int x=0;x<actor.getWidth();x++) {
					for (int y=0;y<actor.getHeight();y++) {
						Actor onTarget = getActorAt(lockedRoom.getX() + x, lockedRoom.getY() + y);
						if (onTarget != null) {
							onTarget.getStats().setHP(-1);
							onTarget.removeFromMap(true);
						}
					}
				}

				addActor(actor);
				model.showMessage("You sense an evil presence here", ModelContextColours.RED, false);
				
				// Liquid is turned to floor so the boss can stand and move. Marking the room
				// joined keeps `removeOddDoors` from opening doors next to it.
				lockedRoom.convert(this, LAVA, FLOOR);
				lockedRoom.convert(this, WATER, FLOOR);
				lockedRoom.setJoined(true);
				actor.setLocation(lockedRoom.getX(), lockedRoom.getY());
				
				if (generateExit && generateKey) {
					actor.getInvent().addItem(new Item(ItemTypes.getByName("Key")));
				}
			} else {
				// Without a legend, the key goes to a random actor that is not static and is
				// either a creature or an object with an inventory. Actors inside locked rooms are
				// rejected.
				if (generateExit && generateKey) {
					boolean foundKeyHolder = false;
					ArrayList<Actor> possibleHolders = new ArrayList();
					for (int i=0;i<actors.size();i++) {
						Actor actor = actors.get(i);
						
						if ((!actor.getType().getActorEventOptions().isStatic()) && ((!actor.isObject()) || (actor.getInvent() != null))) {
							possibleHolders.add(actors.get(i));
						}
					}
					
					while (!foundKeyHolder) {
						int randomActor = random.nextInt(possibleHolders.size());
						// Candidates are drawn without replacement, so each is tried at most once.
						Actor actor = possibleHolders.remove(randomActor);
						
						if (!getRoomAt(actor.getX(), actor.getY()).isLocked()) {
							actor.getInvent().addItem(new Item(ItemTypes.getByName("Key")));
							foundKeyHolder = true;
							break;
						}
						
						// If every candidate sat in a locked room, the locked door is downgraded
						// to an ordinary closed door so the level stays passable.
						if (possibleHolders.size() == 0) {
							System.out.println("Unable to find a key holder");
							setTile(lastDoorX, lastDoorY, CLOSED_DOOR);
							break;
						}
					}
				}
			}
		}
		
		// Each definition creates one actor. The search starts at a random cell and scans row by
		// row, wrapping at the edges, until the whole footprint is unoccupied `FLOOR`. Example:
		// width 40, start (39,5) blocked, next try (0,6).
		ArrayList<MonsterDef> defs = stats.getMonsterDefs();
		for (int i=0;i<defs.size();i++) {
			MonsterDef def = defs.get(i);
			
			boolean placed = false;

			Actor actor = createActor(random, def.getType());
			int x = random.nextInt(width);
			int y = random.nextInt(height);
			while (!placed) {
				boolean blocked = false;
				for (int xs=0;xs<actor.getWidth();xs++) {
					for (int ys=0;ys<actor.getHeight();ys++) {
						if (getActorAt(x + xs, y + ys) != null) {
							blocked = true;
						}
						
						if (getTile(x + xs, y + ys) != FLOOR) {
							blocked = true;
						}
					}
				}
				
				if (!blocked) {
					addActor(actor);
					actor.setLocation(x, y);
					placed = true;
				} else {
					x++;
					
					if (x >= width) {
						x = 0;
						y++;
						
						if (y >= height) {
							y = 0;
						}
					}
				}
			}
		}

		// A priest appears with chance 1 in 5, with up to 10 tries. Each try picks a random cell
		// strictly inside a room's interior and needs that cell and the room centre to be free.
		if (random.nextInt(5) == 0) {
			boolean placed = false;
			int attempt = 0;
			while (!placed && (attempt < 10)) { // optional actor, should we fail
				attempt++;
				
				Room randomRoom = rooms.get(random.nextInt(rooms.size()));
				int x = randomRoom.getX() + 1 + random.nextInt(randomRoom.getWidth()-2); // make sure we place inside the rooms walls
				int y = randomRoom.getY() + 1 + random.nextInt(randomRoom.getHeight()-2); // make sure we place inside the rooms walls
				
				if ((getTile(x, y) == FLOOR) && (getActorAt(x, y) == null) && (getActorAt(randomRoom.getCenterX(), randomRoom.getCenterY()) == null)) {
					ActorType type = new ActorType(-1, "Priest", 176, 1, 1, 176, true, false);
					ObjectActor actor = new ObjectActor(model, type);
					actor.setScript(Scripts.HEALER);
					
					addActor(actor);
					actor.setLocation(x, y);
					placed = true;
				}
			}
		}

		// A merchant appears with chance 1 in 15, with up to 10 tries. Unlike the priest, the room
		// centre may be occupied.
		if (random.nextInt(15) == 0) {
			boolean placed = false;
			int attempt = 0;
			while (!placed && (attempt < 10)) { // optional actor, should we fail
				attempt++;
				
				Room randomRoom = rooms.get(random.nextInt(rooms.size()));
				int x = randomRoom.getX() + 1 + random.nextInt(randomRoom.getWidth()-2); // make sure we place inside the rooms walls
				int y = randomRoom.getY() + 1 + random.nextInt(randomRoom.getHeight()-2); // make sure we place inside the rooms walls
				
				if ((getTile(x, y) == FLOOR) && (getActorAt(x, y) == null)) {
					ActorType type = new ActorType(-1, "Merchant", 129, 1, 1, 145, true, false);
					ObjectActor actor = new ObjectActor(model, type);
					actor.setScript(Scripts.SHOP);
					
					addActor(actor);
					actor.setLocation(x, y);
					placed = true;
				}
			}
		}
		
		removeOddDoors(random);
		scatterDetails(random);
	}
	
	/**
	 * Gathers the creatures (not objects) standing in both rooms' rectangles and picks half of
	 * them at random. Only 1x1 picks are removed, so large picks use up a slot but stay. Example:
	 * 5 creatures give 2 picks.
	 */
	private void halfMonsters(Random random, Room room1, Room room2) {
		ArrayList<Actor> monsters = new ArrayList();
		
		for (int x=0;x<room1.getWidth();x++) {
			for (int y=0;y<room1.getHeight();y++) {
				Actor actor = getActorAt(room1.getX() + x, room1.getY() + y);
				if ((actor != null) && (!actor.isObject())) {
					monsters.add(actor);
				}
			}
		}
		
		for (int x=0;x<room2.getWidth();x++) {
			for (int y=0;y<room2.getHeight();y++) {
				Actor actor = getActorAt(room2.getX() + x, room2.getY() + y);
				if ((actor != null) && (!actor.isObject())) {
					monsters.add(actor);
				}
			}
		}
		
		int toRemove = monsters.size() / 2;
		for (int i=0;i<toRemove;i++) {
			Actor monster = monsters.remove(random.nextInt(monsters.size()));
			
			if ((monster.getWidth() == 1) && (monster.getHeight() == 1)) {
				monster.removeFromMap(true);
			}
		}
	}
	
	/**
	 * Gives up when any diagonal neighbour is `WALL`, so a wall is only opened where floor lies on
	 * both sides.
	 */
	private void removeDoor(Random random, int x, int y) {
		if ((getTile(x-1, y-1) == WALL) ||
			(getTile(x-1, y+1) == WALL) ||
			(getTile(x+1, y-1) == WALL) ||
			(getTile(x+1, y+1) == WALL)) {
			return;
		}
		
		// Horizontal wall case. The door cell and wall cells to its left are turned to floor while
		// both the cell above and the cell below are `FLOOR`, up to 11 cells. Actors on them are
		// removed. The second loop does the same to the right.
		if (getTile(x-1,y) == WALL) {
			int xp = 0;
			
			while ((getTile(x-xp,y-1) == FLOOR) && (getTile(x-xp,y+1)  == FLOOR)) {
				setTile(x-xp, y, FLOOR);

				Actor actor = getActorAt(x-xp, y);
				if (actor != null) {
					actor.removeFromMap(true);
				}
				
				xp++;
				
				if (xp > 10) {
					break;
				}
			}

			xp = 0;
			while ((getTile(x+xp,y-1) == FLOOR) && (getTile(x+xp,y+1) == FLOOR)) {
				setTile(x+xp, y, FLOOR);

				Actor actor = getActorAt(x+xp, y);
				if (actor != null) {
					actor.removeFromMap(true);
				}
				
				xp++;
				
				if (xp > 10) {
					break;
				}
			}
			
			halfMonsters(random, getRoomAt(x,y-1), getRoomAt(x,y+1));
		} else if (getTile(x,y-1) == WALL) {
			int yp = 0;
			
			while ((getTile(x-1,y-yp) == FLOOR) && (getTile(x+1,y-yp) == FLOOR)) {
				setTile(x, y-yp, FLOOR);

				Actor actor = getActorAt(x, y-yp);
				if (actor != null) {
					actor.removeFromMap(true);
				}
				
				yp++;
				
				if (yp > 10) {
					break;
				}
			}

			yp = 0;
			while ((getTile(x-1,y+yp) == FLOOR) && (getTile(x+1,y+yp) == FLOOR)) {
				setTile(x, y+yp, FLOOR);

				Actor actor = getActorAt(x, y+yp);
				if (actor != null) {
					actor.removeFromMap(true);
				}
				
				yp++;
				
				if (yp > 10) {
					break;
				}
			}

			halfMonsters(random, getRoomAt(x-1,y), getRoomAt(x+1,y));
		}
	}
	
	/**
	 * Only at attack level 10 and above. Collects plain closed doors (not cracked or locked) and
	 * tries half of them at random, so 7 doors give 3 tries.
	 */
	private void removeOddDoors(Random random) {
		if (stats.getAttackLevel() < 10) {
			return;
		}
		ArrayList<int[]> doors = new ArrayList();
		
		for (int x=0;x<width;x++) {
			for (int y=0;y<height;y++) {
				if (getTile(x, y) == CLOSED_DOOR) {
					doors.add(new int[] {x,y});
				}
			}
		}
		
		if (doors.size() == 0) {
			return;
		}
		int remove = doors.size()/2;
		for (int i=0;i<remove;i++) {
			if (doors.size() == 0) {
				break;
			}
			
			int door = random.nextInt(doors.size());
			int[] loc = doors.remove(door);
			int x = loc[0];
			int y = loc[1];
			
			// A door is opened only when none of the rooms at its four neighbours is already
			// joined. Marking them joined afterwards limits each room to one merge this way, and
			// keeps legend rooms untouched.
			if (!isJoinedRoom(x-1, y) && 
				!isJoinedRoom(x+1, y) &&
				!isJoinedRoom(x, y-1) &&
				!isJoinedRoom(x, y+1)) {
					removeDoor(random,x, y);
					joinRoom(x-1, y);
					joinRoom(x+1, y);
					joinRoom(x, y-1);
					joinRoom(x, y+1);
				}
		}
	}	

	private boolean isJoinedRoom(int x, int y) {
		Room room = getRoomAt(x, y);
		
		return (room == null) ? false : room.isJoined();
	}
	
	private void joinRoom(int x, int y) {
		Room room = getRoomAt(x, y);
		
		if (room != null) {
			room.setJoined(true);
		}
	}
	
	/**
	 * Puts a wall pillar at (x,y) unless a door is on or next to it, or a diagonal neighbour is
	 * already `WALL`.
	 */
	private void placeCorner(int x, int y) {
		if (!isDoor(x, y) &&
			!isDoor(x, y-1) &&
			!isDoor(x, y+1) &&
			!isDoor(x-1, y) &&
			!isDoor(x+1, y) &&
			(getTile(x-1, y-1) != WALL) && 
			(getTile(x+1, y-1) != WALL) &&
			(getTile(x+1, y+1) != WALL) && 
			(getTile(x-1, y+1) != WALL)) {
			setTile(x,y, WALL);
		}
	}
	
	/**
	 * Random dressing for one room. Towers come from their own roll. A 1-in-10 roll adds torches;
	 * otherwise a 1-in-3 roll picks `featureType` 0..11, then a 1-in-10 roll may add a duck. The
	 * feature branches use `return`, which skips that duck roll.
	 */
	private void decorate(Random random, Room room) {
		int x = room.getX();
		int y = room.getY();
		int roomWidth = room.getWidth();
		int roomHeight = room.getHeight();
		
		// Towers need attack level above 15 and a 1-in-20 roll. They go on a random interior
		// corner cell that passes `validPlaceLocation`.
		if ((stats.getAttackLevel() > 15) && (random.nextInt(20) == 0)) {
			ArrayList<int[]> possibleTowers = new ArrayList();
			if (validPlaceLocation(x, y)) {
				possibleTowers.add(new int[] {x, y});
			}
			if (validPlaceLocation(x+roomWidth-1, y)) {
				possibleTowers.add(new int[] {x+roomWidth-1, y});
			}
			if (validPlaceLocation(x, y+roomHeight-1)) {
				possibleTowers.add(new int[] {x, y+roomHeight-1});
			}
			if (validPlaceLocation(x+roomWidth-1, y+roomHeight-1)) {
				possibleTowers.add(new int[] {x+roomWidth-1, y+roomHeight-1});
			}
			
			if (possibleTowers.size() > 0) {
				int[] pos = possibleTowers.get(random.nextInt(possibleTowers.size()));
				
				Actor actor = new Actor(model, (random.nextInt(2) == 0) ? ActorTypes.getByName("Magic Tower") : ActorTypes.getByName("Arrow Tower"));
				addActor(actor);
				actor.setLocation(pos[0], pos[1]);
			}
		}
		
		if (random.nextInt(10) == 0) {
			// Torches go on the top wall above the second and second-to-last interior columns, and
			// only where that cell is `WALL`.
			if (roomWidth > 4) {
				if (getTile(x + 1, y - 1) == WALL) {
					Actor actor = new ObjectActor(model, ActorTypes.getByName("Torch"));
					addActor(actor);
					actor.setLocation(x + 1, y - 1);
				}
				if (getTile(x + roomWidth-2, y - 1) == WALL) {
					Actor actor = new ObjectActor(model, ActorTypes.getByName("Torch"));
					addActor(actor);
					actor.setLocation(x + roomWidth - 2, y - 1);
				}
			}
		} else {
			if (random.nextInt(3) == 0) {
				int featureType = random.nextInt(12);
				
				// Values 10 and 11 put pillars near the room's corners.
				if (featureType > 9) {
					placeCorner(x, y);
					placeCorner(x + roomWidth, y);
					placeCorner(x, y + roomHeight);
					placeCorner(x + roomWidth, y + roomHeight);
				}
				
				// Values 7 to 9 put one centrepiece on the centre. It needs free `FLOOR` there; a
				// failure returns and ends decoration for the room.
				if (((featureType == 9) || (featureType == 8) || (featureType == 7)) && (room.getWidth() > 2) && (room.getHeight() > 2)) {
					if ((getActorAt(room.getCenterX(), room.getCenterY()) != null) || (getTile(room.getCenterX(), room.getCenterY()) != FLOOR)) {
						return;
					}
					if (!canObscure(room.getCenterX(), room.getCenterY())) {
						return;
					}
					if (featureType == 8) {
						Actor actor = new ObjectActor(model, ActorTypes.getByName("Tomb"));
						addActor(actor);
						actor.setLocation(room.getCenterX(), room.getCenterY());
					}
					if (featureType == 7) {
						Actor actor = new ObjectActor(model, ActorTypes.getByName("Dungeon Well"));
						addActor(actor);
						actor.setLocation(room.getCenterX(), room.getCenterY());
					}
					if (featureType == 9) {
						Actor actor = new ObjectActor(model, ActorTypes.getByName("Hero Statue"));
						addActor(actor);
						actor.setLocation(room.getCenterX(), room.getCenterY());
					}
				}
				
				// Values 4 to 6 place a three-wide set along the first interior row. Any door in
				// the top wall or actor in that row cancels it, and width 5 or more keeps centre
				// minus one and centre plus one inside the room.
				if ((featureType == 4) || (featureType == 5) || (featureType == 6)) {
					for (int xp=x;xp<x+roomWidth;xp++) {
						int yp = y-1;
						
						if (isDoor(xp, yp) || (getActorAt(xp, yp+1) != null)) {
							return;
						}
					}

					if (roomWidth >= 5) {
						if (featureType == 4) {
							Actor actor = new ObjectActor(model, ActorTypes.getByName("Throne"));
							addActor(actor);
							actor.setLocation(room.getCenterX(), y);
							
							Actor actor1 = new ObjectActor(model, ActorTypes.getByName("Magic Pyramid"));
							addActor(actor1);
							actor1.setLocation(room.getCenterX()-1, y);

							Actor actor2 = new ObjectActor(model, ActorTypes.getByName("Magic Pyramid"));
							addActor(actor2);
							actor2.setLocation(room.getCenterX()+1, y);
						}
						if (featureType == 5) {
							Actor actor = new ObjectActor(model, ActorTypes.getByName("Shrine"));
							addActor(actor);
							actor.setLocation(room.getCenterX(), y);
							
							Actor actor1 = new ObjectActor(model, ActorTypes.getByName("Fire Pit"));
							addActor(actor1);
							actor1.setLocation(room.getCenterX()-1, y);

							Actor actor2 = new ObjectActor(model, ActorTypes.getByName("Fire Pit"));
							addActor(actor2);
							actor2.setLocation(room.getCenterX()+1, y);
						}
						if (featureType == 6) {
							Actor actor = new ObjectActor(model, ActorTypes.getByName("Stone Table"));
							addActor(actor);
							actor.setLocation(room.getCenterX(), y);
							
							Actor actor1 = new ObjectActor(model, ActorTypes.getByName("Fire Pit"));
							addActor(actor1);
							actor1.setLocation(room.getCenterX()-1, y);

							Actor actor2 = new ObjectActor(model, ActorTypes.getByName("Fire Pit"));
							addActor(actor2);
							actor2.setLocation(room.getCenterX()+1, y);
						}
					}
					return;
				} else if (featureType < 4) {
					for (int xp = x+1; xp < x + roomWidth; xp++) {
						int yp = y - 1;
							
						if (isDoor(xp+1, yp) || isDoor(xp-1, yp)) {
							return;
						}
						
						if ((getTile(xp, yp) == WALL) && 
							(getTile(xp, yp-1) == FLOOR) &&
							(getTile(xp, yp+1) == FLOOR)) {
							setTile(xp, yp, FLOOR);
							Actor actor = new ObjectActor(model, ActorTypes.getByName("Bars"));
							addActor(actor);
							actor.setLocation(xp, yp);
						}
					}
				}
			}
			
			if (random.nextInt(10) == 0) {
				int cx = room.getCenterX();
				int cy = room.getCenterY();
				
				if (getTile(cx, cy) == WATER) {
					Actor actor = new ObjectActor(model, ActorTypes.getByName("Rubber Ducky"));
					addActor(actor);
					actor.setLocation(cx, cy);
				}
			}
		}
	}
	
	/**
	 * Makes 50 to 89 attempts. Each picks a random cell, which must be `FLOOR` with no detail tile
	 * in its 3x3 neighbourhood, so details never touch.
	 */
	private void scatterDetails(Random random) {
		int total = (random.nextInt(40)) + 50;
		for (int i=0;i<total;i++) {
			int x = random.nextInt(width);
			int y = random.nextInt(height);
			
			if (getTile(x,y) != FLOOR) {
				continue;
			}
			
			boolean foundLocal = false;
			for (int xp=-1;xp<2;xp++) {
				for (int yp=-1;yp<2;yp++) {
					if ((getTile(x+xp, y+yp) >= DETAIL_1) && (getTile(x+xp, y+yp) <= DETAIL_10)) {
						foundLocal = true;
					}
				}
			}
			if (foundLocal) {
				continue;
			}
			
			int detail = random.nextInt(8);
			setTile(x, y, detail+DETAIL_1);
		}
	}
	
	/**
	 * Picks a size, with one extra cell each way for the two named end maps. `x` ranges over
	 * 1..width-roomWidth-3. Example: width 40, roomWidth 7 gives 1..30, so walls span at most
	 * 0..37.
	 */
	private boolean place(Random random, boolean first) {
		int roomWidth = random.nextInt(WIDTH_RANGE) + MIN_WIDTH;
		int roomHeight = random.nextInt(HEIGHT_RANGE) + MIN_HEIGHT;
		
		// hack for map sizes
		if (stats.getID().equals("End-5") || stats.getID().equals("End-10")) {
			roomWidth ++;
			roomHeight++;
		}
		
		int x = random.nextInt(width-roomWidth-3) + 1;
		int y = random.nextInt(height-roomHeight-3) + 1;
		
		// Every room after the first must fit against existing rooms. Its border may overlap
		// `WALL` only on the middle part of an edge, not corners or end cells. Every other cell of
		// the footprint must be `EMPTY`, and at least one shared wall cell is required.
		if (!first) {
			boolean foundAdjacent = false;
			
			for (int xp=-1;xp<roomWidth+1;xp++) {
				for (int yp=-1;yp<roomHeight+1;yp++) {
					if (getTile(x+xp,y+yp) == WALL) {
						if ((xp == -1) || (xp == roomWidth)) {
							if ((yp > 0) && (yp < roomHeight-1)) {
								foundAdjacent = true;
							}
						} else if ((yp == -1) || (yp == roomHeight)) {
							if ((xp > 0) && (xp < roomWidth-1)) {
								foundAdjacent = true;
							}
						} else {
							return false;
						}
					} else if (getTile(x+xp,y+yp) != EMPTY) {
						return false;
					}
				}
			}
			
			if (!foundAdjacent) {
				return false;
			}
		}
		
		// Only `EMPTY` cells are written, so shared walls from earlier rooms are kept.
		for (int xp=-1;xp<roomWidth+1;xp++) {
			for (int yp=-1;yp<roomHeight+1;yp++) {
				if (getTile(x+xp,y+yp) == EMPTY) {
					if ((xp == -1) || (yp == -1) || (xp == roomWidth) || (yp == roomHeight)) {
						setTile(x+xp, y+yp, WALL);
					} else {
						setTile(x+xp, y+yp, FLOOR);
					}
				}
			}
		}
		
		Room room = new Room(x,y,roomWidth,roomHeight);
		rooms.add(room);
		
		// A door candidate is a cell on this room's wall whose next cell outward is `FLOOR`, i.e.
		// another room right behind the shared wall. One random candidate per side becomes a door
		// or cracked wall and is recorded as a connection to the room behind it.
		ArrayList<int[]> left = new ArrayList();
		ArrayList<int[]> right = new ArrayList();
		ArrayList<int[]> up = new ArrayList();
		ArrayList<int[]> down = new ArrayList();
		
		for (int xp=0;xp<roomWidth;xp++) {
			if (getTile(x+xp,y-2) == FLOOR) {
				up.add(new int[] {x+xp,y-1});
			}
			if (getTile(x+xp,y+roomHeight+1) == FLOOR) {
				down.add(new int[] {x+xp,y+roomHeight});
			}
		}
		
		for (int yp=0;yp<roomHeight;yp++) {
			if (getTile(x-2,y+yp) == FLOOR) {
				left.add(new int[] {x-1,y+yp});
			}
			if (getTile(x+roomWidth+1,y+yp) == FLOOR) {
				right.add(new int[] {x+roomWidth,y+yp});
			}
		}
		
		int[] pos;
		if (left.size() != 0) {
			pos = left.get(random.nextInt(left.size()));
			setTile(pos[0],pos[1], getClosedDoorType(random));
			room.connect(getRoomAt(pos[0]-1,pos[1]), pos[0], pos[1]);
		}
		if (right.size() != 0) {
			pos = right.get(random.nextInt(right.size()));
			setTile(pos[0],pos[1], getClosedDoorType(random));
			room.connect(getRoomAt(pos[0]+1,pos[1]), pos[0], pos[1]);
		}
		if (up.size() != 0) {
			pos = up.get(random.nextInt(up.size()));
			setTile(pos[0],pos[1], getClosedDoorType(random));
			room.connect(getRoomAt(pos[0],pos[1]-1), pos[0], pos[1]);
		}
		if (down.size() != 0) {
			pos = down.get(random.nextInt(down.size()));
			setTile(pos[0],pos[1], getClosedDoorType(random));
			room.connect(getRoomAt(pos[0],pos[1]+1), pos[0], pos[1]);
		}
		
		// The first room's centre becomes the start point. That room gets no liquid and no
		// monsters.
		if (first) {
			startX = room.getCenterX();
			startY = room.getCenterY();
		}
		
		if (!first) {
			// A 1-in-5 roll picks lava or water, 50/50. It only fills rooms larger than 4 in both
			// directions, leaving a one-cell floor ring. Example: 6x5 gives a 4x3 pool.
			if (random.nextInt(5) < 1) {
				int type; 
				if (random.nextInt(2) < 1) {
					type = LAVA;
				} else {
					type = WATER;
				}
				
				if ((roomWidth > 4) && (roomHeight > 4)) {
					for (int xp=1;xp<roomWidth-1;xp++) {
						for (int yp=1;yp<roomHeight-1;yp++) {
							setTile(x+xp, y+yp, type);
						}
					}
				}
			}
			
			// Each unit of `count` is one spawn attempt at a random interior cell, used up whether
			// or not the actor fits. The footprint must be unoccupied `FLOOR`, so pool rooms end
			// up with fewer monsters.
			int count = stats.getMonsterCount(random);
			
			while (count > 0) {
				int mx = x + 1 + random.nextInt(roomWidth-2);
				int my = y + 1 + random.nextInt(roomHeight-2);
				
				boolean blocked = false;

				Actor actor = createMonster(random);
				if (actor != null) {
					for (int xs=0;xs<actor.getWidth();xs++) {
						for (int ys=0;ys<actor.getHeight();ys++) {
							if (getActorAt(mx + xs, my + ys) != null) {
								blocked = true;
							}
							
							if (getTile(mx + xs, my + ys) != FLOOR) {
								blocked = true;
							}
						}
					}
					
					if (!blocked) {
						addActor(actor);
						actor.setLocation(mx, my);
					}
					count--;
				} else {
					count--;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * A crack chance of 0 disables cracked walls. A chance of n makes each door cracked with
	 * probability 1/n.
	 */
	private int getClosedDoorType(Random random) {
		if ((stats.getCrackChance() != 0) && (random.nextInt(stats.getCrackChance()) == 0)) {
			return CRACKED_WALL;
		}
		
		return CLOSED_DOOR;
	}
	
	/**
	 * Returns the first room in list order whose `contains` accepts the point, or null when none
	 * does.
	 */
	public Room getRoomAt(int x, int y) {
		for (int i=0;i<rooms.size();i++) {
			Room room = rooms.get(i);
			
			if (room.contains(x, y)) {
				return room;
			}
		}
		
		return null;
	}
	
	private Actor createMonster(Random random) {
		ActorType type = stats.getActorType(random);
		return (type == null) ? null : createActor(random, type);
	}
	
	public void setStart(int x, int y) {
		startX = x;
		startY = y;
	}
	
	/**
	 * Equippable items are equipped as they are added. The aggro chance is halved with integer
	 * division, so an `getAggroChance` of 25 gives `nextInt(100) < 12`, i.e. 12%.
	 */
	public Actor createActor(Random random, ActorType type) {
		Actor monster = new Actor(model, type);
		int itemCount = type.getItemCount(random);
		monster.getInvent().setStacking(false);
		for (int i=0;i<itemCount;i++) {
			Item item = type.getItem(model, model.getPlayer(), random);
			if (item != null) {
				monster.getInvent().addItem(item);
				if (item.getType().canEquip()) {
					item.setEquipped(true);
				}
			}
		}
		
		if ((stats != null) && (random.nextInt(100) < stats.getAggroChance() / 2)) {
			monster.setAggro(true);
		}
		
		return monster;
	}
	
	public int getStartX() {
		return startX;
	}
	
	public int getStartY() {
		return startY;
	}
	
	public void addPlayer(Actor actor, boolean up) {
		addPlayer(actor, up, true);
	}
	
	/**
	 * When `up` differs from `inverted`, the player arrives at the end point, otherwise at the
	 * start. Example: an uninverted map entered upward places the player at the end stairs.
	 */
	public void addPlayer(Actor actor, boolean up, boolean setLocation) {
		player = actor;
		addActor(actor);
		
		if (setLocation) {
			if (up != inverted) {
				actor.setLocation(endX, endY, true);
			} else {
				actor.setLocation(startX, startY, true);
			}
		}
	}
	
	/**
	 * Only registers the actor and links it to this map. The grids are written separately through
	 * `setActor`.
	 */
	public void addActor(Actor actor) {
		actor.setMap(this);
		
		actors.add(actor);
	}
	
	/**
	 * Clears the slot only if it still holds this actor, so a stale removal cannot erase a newer
	 * occupant. Objects and creatures are cleared from their own layer.
	 */
	public void removeActor(int x, int y, Actor actor) {
		if (validLocation(x,y)) {
			if (actor.isObject()) {
				if (containerActorMap[(y*width)+x] == actor) {
					containerActorMap[(y*width)+x] = null;
				}
			} else {
				if (actorMap[(y*width)+x] == actor) {
					actorMap[(y*width)+x] = null;
				}
			}
		}
	}
	
	/**
	 * Swap-remove: the last actor moves into the freed index, which changes list order.
	 * `checkForDeadActors` steps back one index so the moved actor is checked too.
	 */
	public void removeActor(Actor actor) {
		if (actors.indexOf(actor) >= 0) {
			actors.set(actors.indexOf(actor), actors.get(actors.size()-1));
			actors.remove(actors.size()-1);
			actor.removeFromMap(false);
			actor.setMap(null);
		}
	}
	
	public int getActorCount() {
		return actors.size();
	}
	
	public Actor getActor(int index) {
		return actors.get(index);
	}
	
	public String getID() {
		String id = "unknown";
		
		if (stats != null) {
			id = stats.getID();
		}
		
		return id;
	}
	
	/**
	 * Off-grid positions are logged and ignored. Null throws, since clearing a cell goes through
	 * `removeActor`.
	 */
	public void setActor(int x, int y, Actor actor) {
		if (!validLocation(x, y)) {
			System.out.println("Attempt to place actor at invalid location: "+x+","+y+"  ("+getID()+")");
			return;
		}
		
		if (actor == null) {
			throw new VerboseRuntimeException("Use removeActor() to remove from map");
		}
		
		// The incoming object absorbs whatever object already occupied the cell before replacing
		// it in the layer.
		if (actor.isObject()) {
			((ObjectActor) actor).combine((ObjectActor) containerActorMap[(y*width)+x]);
			containerActorMap[(y*width)+x] = actor;
		} else {
			actorMap[(y*width)+x] = actor;
			
			// The player opens the cell it steps onto. Aggro creatures break cracked walls and
			// open closed doors, but spread discovery from there only if the cell was already
			// discovered.
			if (actor == player) {
				open(actor, x, y);
			}
			
			if (actor.isAggro()) {
				if (getTile(x, y) == CRACKED_WALL) {
					setTile(x,y,RUBBLE);
					
					if (discovered(x, y)) {
						open(actor, x, y);
					}
				}
				if (getTile(x, y) == CLOSED_DOOR) {
					setTile(x,y,OPEN_DOOR);
					
					if (discovered(x, y)) {
						open(actor, x, y);
					}
				}
			}
		}
	}
	
	/**
	 * Position (0,0) is skipped entirely. Each tile check is separate and the cracked-wall test
	 * runs first. Opening a locked door also clears the actor's key flag. Discovery then spreads
	 * from the cell.
	 */
	public void open(Actor actor, int x, int y) {
		if ((x != 0) || (y != 0)) {
			if (getTile(x, y) == CRACKED_WALL) {
				setTile(x, y, RUBBLE);
			}
			if (getTile(x, y) == CLOSED_DOOR) {
				setTile(x, y, OPEN_DOOR);
			}
			if (getTile(x, y) == CLOSED_LOCKED_DOOR) {
				setTile(x, y, OPEN_LOCKED_DOOR);
				actor.getStats().setHasKey(false);
			}
			
			discover(x, y);
		}
	}
	
	/**
	 * Returns the creature on the cell if there is one, otherwise the object, or null off the
	 * grid.
	 */
	public Actor getActorAt(int x, int y) {
		if (!validLocation(x,y)) {
			return null;
		}
		
		Actor result = actorMap[(y*width)+x];
		if (result == null) {
			result = containerActorMap[(y*width)+x];
		}
		
		return result;
	}
	
	public Actor getObjectActorAt(int x, int y) {
		if (!validLocation(x,y)) {
			return null;
		}
		
		return containerActorMap[(y*width)+x];
	}
	
	/**
	 * Pets may not move farther from their owner (Manhattan distance) than their wander distance,
	 * and avoid cells holding an actor of type name "Trap". Then every cell of the mover's
	 * footprint is tested.
	 */
	public boolean blocked(Actor mover, Actor target, int x, int y, boolean ignoreActors) {
		if (mover.isPet()) {
			if (mover.getOwner().manhattan(x, y) > mover.getPetType().getWanderDistance()) {
				return true;
			}
			
			Actor trap = getActorAt(x, y);
			if ((trap != null) && (trap.getTypeName().equals("Trap"))) {
				return true;
			}
		}
		
		for (int xs=0;xs<mover.getWidth();xs++) {
			for (int ys=0;ys<mover.getHeight();ys++) {
				if (blocksMovement(mover, target, x + xs, y + ys, ignoreActors)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Solid tiles block unless the mover is ghost-like. Liquid blocks non-flying movers unless
	 * their footprint is exactly 2x2.
	 */
	private boolean blocksMovement(Actor mover, Actor fin, int x, int y, boolean ignoreActors) {
		if (((getTile(x, y) == WALL) || (getTile(x, y) == ROUGH_STONE) || (getTile(x, y) == PLANK_WALL) ||
			 (getTile(x, y) == PLANK_TOP) || (getTile(x, y) == TREE) || (getTile(x, y) == WELL) ||
			 (getTile(x, y) == DEAD_TREE) || (getTile(x, y) == CACTUS) || (getTile(x, y) == JUNGLE_TREE) ||
			 (getTile(x, y) == SNOW_TREE)) && ((mover == null) || (!mover.getType().getActorEventOptions().isGhostLike(mover)))) {
			return true;
		}
		
		if (!mover.getType().isFlying()) {
			if ((getTile(x, y) == LAVA) || (getTile(x, y) == WATER)) {
				if ((mover.getWidth() != 2) || (mover.getHeight() != 2)) {
					return true;
				}
			}
		}
		
		if (!clear(mover, x, y)) {
			return true;
		}
		
		// Only the player and aggro actors pass closed doors and cracked walls, which `setActor`
		// then opens.
		if ((mover != player) && (!mover.isAggro()) && ((getTile(x, y) == CLOSED_DOOR) || (getTile(x, y) == CRACKED_WALL))) {
			return true;
		}
		
		// The final target never blocks. Other actors block when `ignoreActors` is false, they
		// report `blocksMovement`, and their owner is not the mover.
		Actor target = getActorAt(x, y);
		
		if (target != null) {
			if (target == fin) {
				return false;
			}

			if (!ignoreActors) {
				if ((target != null) && (fin != target) && (target != mover)) { // attempt to attack
					if (target.blocksMovement()) { 
						if (target.blocksMovement()) {
							if (target.getOwner() != mover) { // not blocked if target is our owner
								return true;
							}
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Opaque tiles for discovery. Locked and closed doors and cracked walls stop the flood fill,
	 * but are themselves still revealed.
	 */
	public boolean blocksView(int x, int y) {
		return (getTile(x, y) == EMPTY) ||
				(getTile(x, y) == WALL) ||
				(getTile(x, y) == CLOSED_DOOR) ||
				(getTile(x, y) == CRACKED_WALL) ||
				(getTile(x, y) == CLOSED_LOCKED_DOOR);
	}
	
	/**
	 * `equals` and `hashCode` compare coordinates so `list.contains` in `addDiscover` can spot
	 * duplicate queue entries.
	 */
	private class Location {
		private int x;
		private int y;
		
		public Location(int x, int y) {
			this.x = x;
			this.y = y;
		}
		
		public int hashCode() {
			return (x+1)*(y+1);
		}
		
		public boolean equals(Object other) {
			Location loc = (Location) other;
			
			return (loc.x == x) && (loc.y == y);
		}
	}
	
	/**
	 * Breadth-first flood from the four orthogonal neighbours. The origin itself is marked only if
	 * a see-through neighbour queues it back.
	 */
	public void discover(int x, int y) {
		ArrayList<Location> list = new ArrayList(); 
		list.add(new Location(x+1,y));
		list.add(new Location(x-1,y));
		list.add(new Location(x,y-1));
		list.add(new Location(x,y+1));
		
		while (list.size() > 0) {
			Location loc = list.remove(0);
			discoverImpl(loc.x, loc.y, list);
		}
	}
	
	private void discoverActor(Actor actor) {
		if ((actor != null) && (actor != player) && (actor.isEvil())) {
			actor.setTarget(player);
		}
	}
	
	/**
	 * Marks the cell and alerts any evil actor on it. It stops at view-blocking cells, so walls
	 * and doors are revealed but nothing behind them. Otherwise all eight neighbours are queued.
	 */
	private void discoverImpl(int x, int y, ArrayList<Location> list) {
		if (!validLocation(x, y)) {
			return;
		}
		
		discovered[(y*width)+x] = true;
		Actor actor = getActorAt(x, y);
		discoverActor(actor);
		
		if (blocksView(x,y)) {
			return;
		}
		
		addDiscover(x+1, y, list);
		addDiscover(x+1, y-1, list);
		addDiscover(x+1, y+1, list);
		addDiscover(x-1, y, list);
		addDiscover(x-1, y-1, list);
		addDiscover(x-1, y+1, list);
		addDiscover(x, y+1, list);
		addDiscover(x, y-1, list);
	}
	
	/**
	 * Marks cells as discovered when queued, so each is queued at most once. The `contains` check
	 * catches seed cells that were queued before being processed.
	 */
	private void addDiscover(int x, int y, ArrayList<Location> list) {
		if (!validLocation(x, y)) {
			return;
		}
		if (discovered[(y*width)+x]) {
			return;
		}
		
		discovered[(y*width)+x] = true;
		Location loc = new Location(x, y);
		if (!list.contains(loc)) {
			list.add(loc);
		}
	}
	
	public boolean discovered(int x, int y) {
		if (!validLocation(x,y)) {
			return false;
		}
		return discovered[(y*width)+x];
	}

	public boolean hasLOM(Actor mover, Actor target, int sx, int sy, int ex, int ey) {
		return hasLOM(mover, target, sx, sy, ex, ey, 0.5f, 0.5f);
	}
	
	/**
	 * Samples `2*max(|dx|,|dy|)` points from the start cell's centre. Example: x 0 to 3 gives 6
	 * steps of 0.5 at x 0.5..3.0, covering cells 0,1,1,2,2,3. Each sample tests the whole mover
	 * footprint. Zero distance means no samples and returns true.
	 */
	private boolean hasLOM(Actor mover, Actor target, int sx, int sy, int ex, int ey, float offsetx, float offsety) {
		// walk the line in small fixed steps
		int xd = Math.abs(ex-sx);
		int yd = Math.abs(ey-sy);
		
		int steps = Math.max(xd, yd)*2;
		float xp = sx+offsetx;
		float yp = sy+offsety;
		
		float dx = (ex-sx) / (float) steps;
		float dy = (ey-sy) / (float) steps;
		for (int i=0;i<steps;i++) {
			for (int x=0;x<mover.getWidth();x++) {
				for (int y=0;y<mover.getHeight();y++) {
					if (blocksMovement(mover, target, (int) xp+x, (int) yp+y, false)) {
						return false;
					}
				}
			}
			xp += dx;
			yp += dy;
		}
		
		return true;
	}
	
	public boolean hasLOS(Actor viewer, int sx, int sy, int ex, int ey) {
		// Tries five sub-cell starting offsets (centre and four near-centre points). Sight exists
		// if any one of them gets through.
		return hasLOS(viewer, sx, sy, ex, ey, 0.5f, 0.5f) ? true : 
				hasLOS(viewer, sx, sy, ex, ey, 0.4f, 0.4f) ? true : 
				hasLOS(viewer, sx, sy, ex, ey, 0.6f, 0.4f) ? true : 
				hasLOS(viewer, sx, sy, ex, ey, 0.4f, 0.6f) ? true :
				hasLOS(viewer, sx, sy, ex, ey, 0.6f, 0.6f); 
	}
	
	private boolean hasLOS(Actor viewer, int sx, int sy, int ex, int ey, float offsetx, float offsety) {
		// walk the line in small fixed steps
		int xd = Math.abs(ex-sx);
		int yd = Math.abs(ey-sy);
		
		// Eight samples per cell, and the last seven are not tested, so the destination cell never
		// blocks itself. Example: x 0 to 2 gives 16 steps of 0.125, and the 9 tested samples reach
		// only x 1.5, i.e. cells 0 and 1.
		int steps = Math.max(xd, yd)*8;
		float xp = sx+offsetx;
		float yp = sy+offsety;
		
		float dx = (ex-sx) / (float) steps;
		float dy = (ey-sy) / (float) steps;
		for (int i=0;i<steps-7;i++) {
			if (blocksSight(viewer, (int) xp, (int) yp)) {
				return false;
			}
			xp += dx;
			yp += dy;
		}
		
		return true;
	}
	
	private boolean blocksSight(Actor viewer, int x, int y) {
		if ((getTile(x,y) == CLOSED_DOOR) || (getTile(x,y) == CRACKED_WALL) ||
				(getTile(x, y) == TREE) ||
				(getTile(x, y) == SNOW_TREE) ||
				(getTile(x, y) == CACTUS) ||
				(getTile(x, y) == JUNGLE_TREE) ||
				(getTile(x, y) == DEAD_TREE)) {
			return true;
		}
		
		Actor actor = getActorAt(x, y);
		
		// An actor blocks sight only if it is not the viewer, blocks movement, carries nothing and
		// is not evil.
		if ((actor != null) && (viewer != actor) && (actor.blocksMovement()) && ((actor.getInvent() == null) || (actor.getInvent().getSize() == 0)) && (!actor.isEvil())) {
			return true;
		}
		
		return !clear(null, x,y);
	}
	
	/**
	 * A cell is passable when it is neither `EMPTY` nor `WALL`, or when the mover is ghost-like
	 * and the cell is not `EMPTY`. A locked door is passable only to the player while it holds the
	 * key.
	 */
	public boolean clear(Actor mover, int x, int y) {
		return (((getTile(x, y) != EMPTY) && (getTile(x, y) != WALL)) || 
				((mover != null) && mover.getType().getActorEventOptions().isGhostLike(mover) && (getTile(x,y) != EMPTY))) &&
				((getTile(x, y) != CLOSED_LOCKED_DOOR) || ((mover != null) && (mover == player) && (mover.getStats().hasKey())));
	}
	
	/**
	 * Removes dead actors and counts living evil non-player actors. Dead objects and static actors
	 * leave no drop. A dead pet sends its attackers after the player and is detached from its
	 * owner. Other dead actors drop a Bag with their remaining inventory.
	 */
	public void checkForDeadActors() {
		boolean foundEvil = false;
		
		int evilCount = 0;
		
		for (int i=0;i<actors.size();i++) {
			Actor actor = actors.get(i);
			
			if (actor.isDead()) {
				removeActor(actor);
				// Steps back because `removeActor` moved the last actor into this index, which
				// must be checked too.
				i--;
				
				if ((actor.isObject()) || (actor.getType().getActorEventOptions().isStatic())) {
					continue;
				}
				
				if (actor.isPet()) {
					for (int j=0;j<actors.size();j++) {
						Actor attacker = actors.get(j);
						
						if (attacker.getTarget() == actor) {
							attacker.setTarget(model.getPlayer());
						}
					}
					actor.getOwner().setPet(null);
				} else {
					if (actor.getInvent() != null) {
						if (model.ignoreJunkItems()) {
							actor.getType().removeJunk(actor.getInvent());
						}
						
						if ((actor.getInvent().getCount() != 0) && (!actor.getType().getActorEventOptions().isStatic())) {
							ObjectActor bag = new ObjectActor(model, ActorTypes.getByName("Bag"), actor.getInvent());
							
							// A key in the drop goes straight to the player with a dialog instead
							// of staying in the bag.
							Item key = bag.getInventory().getItemOfType(ItemTypes.getByName("Key"), false);
							if (key != null) {
								bag.getInventory().removeItem(key);
								model.takeItem(key);
								
								model.showMessageDialog(167, "Found!", "You Found the Key! / / Now find the way down!");
							}
							
							// A non-attackable object already on the cell is removed so the bag
							// can take its place.
							ObjectActor current = (ObjectActor) getObjectActorAt(actor.getX(), actor.getY());
							if ((current != null) && (!current.isAttackable())) {
								current.removeFromMap(true);
							}
							addActor(bag);
							int bx = actor.getX();
							int by = actor.getY();
							
							// The bag is moved north past any lava or water so it rests on a
							// reachable cell.
							while ((getTile(bx, by) == LAVA) || (getTile(bx, by) == WATER)) {
								by--;
							}
							bag.setLocation(bx, by);
						}
					}
				}
				
			} else if ((actor.isEvil()) && (!actor.isPlayer())) {
				foundEvil = true;
				evilCount++;
			}
		}
		
		if (evilAlive && !foundEvil) {
			evilAlive = false;
			
			model.fireEvent("clear", "");
			model.showMessage("Level Cleared of Evil!", ModelContextColours.YELLOW, false);
			
			if (gate != null) {
				removeActor(gate);
			}
		}
	}
	
	/**
	 * Counts living non-player actors that have a target and stand within 15 cells of the player
	 * on both axes.
	 */
	public int validMonsterCount() {
		int count = 0;
		
		for (int i=0;i<actors.size();i++) {
			Actor actor = actors.get(i);
			
			int dx = Math.abs(actor.getX() - player.getX());
			int dy = Math.abs(actor.getY() - player.getY());
			if ((dx > 15) || (dy > 15)) {
				continue;
			}
			
			if (actor == player) {
				continue;
			}
			
			if (actor.isDead()) {
				continue;
			}
			
			if (actor.getTarget() == null) {
				continue;
			}
			count++;
		}
		
		return count;
	}
	
	/**
	 * Returns attackable, discovered creatures (not pets or objects) within the given box around
	 * the player. They are sorted nearest first by Manhattan distance through insertion, and ties
	 * keep list order: a new distance-5 actor goes after an existing distance-5 one.
	 */
	public ArrayList<Actor> getActorsInRange(int rangeWidth, int rangeHeight) {
		ArrayList<Actor> results = new ArrayList();
		
		for (int i=0;i<actors.size();i++) {
			Actor actor = actors.get(i);
			
			if (!actor.isObject() && !actor.isPet() && player.canAttack(actor)) {
				int dx = Math.abs(actor.getX() - player.getX());
				int dy = Math.abs(actor.getY() - player.getY());
				
				if (discovered(actor.getX(), actor.getY()) && (dx <= rangeWidth) && (dy <= rangeHeight)) {
					if (actor != player) {
						int totalDistance = dx + dy;
						boolean added = false;
						for (int n=0;n<results.size();n++) {
							Actor actorN = results.get(n);
							int currentDistance = Math.abs(actorN.getX() - player.getX()) + Math.abs(actorN.getY() - player.getY());
							if (currentDistance > totalDistance) {
								results.add(n, actor);
								added = true;
								break;
							}
						}
						if (!added) {
							results.add(actor);
						}
					}
				}
			}
		}
		
		return results;
	}
	
	/**
	 * Resumable pass over `actors`. It returns the first actor whose `act()` reports true and
	 * leaves `nextToAct` after it, so the next call continues from there. After a full pass it
	 * resets the cursor and returns null.
	 */
	public Actor actMonsters(int range) {
		while (nextToAct < actors.size()) {
			Actor actor = actors.get(nextToAct);
			
			nextToAct++;
			
			if (actor == player) {
				continue;
			}
			if (actor.isPet()) {
				continue;
			}
			
			int actorRange = range;
			// Actors wider and taller than one cell act from three times the range. Those outside
			// it run `offscreenAct` instead.
			if ((actor.getWidth() > 1) && (actor.getHeight() > 1)) {
				actorRange *= 3;
			}
			
			int dx = Math.abs(actor.getX() - player.getX());
			int dy = Math.abs(actor.getY() - player.getY());
			if ((dx > actorRange) || (dy > actorRange)) {
				actor.offscreenAct();
				continue;
			}
			
			if (actor.isAggro()) {
				discoverActor(actor);
			}
			
			// Only actors with a target, or objects, get a turn. Aggro actors are given the player
			// as target just before this check if they are evil.
			if ((actor.getTarget() != null) || (actor.isObject())) {
				if (actor.act()) {
					return actor;
				}
			}
		}
		
		nextToAct = 0;
		return null;
	}
	
	/**
	 * Returns false for every name, so no name is handled by this map.
	 */
	public boolean invokeNPC(String name, ModelContext context, Model model) {
		return false;
	}

	public void setEnd(int x, int y) {
		endX = x;
		endY = y;
	}

	public void adjustStats(int levelIndex) {
		for (int i=0;i<actors.size();i++) {
			actors.get(i).upgrade(levelIndex);
		}
	}

	/**
	 * Plain list removal that keeps order. Unlike `removeActor`, it leaves the grids and the
	 * actor's map link unchanged.
	 */
	public void removeActorFromList(Actor actor) {
		actors.remove(actor);
	}

	/**
	 * Stairs and liquid must stay visible and reachable, so centrepieces are not placed on them.
	 */
	public boolean canObscure(int x, int y) {
		return (getTile(x,y) != STAIRS_UP) &&
			   (getTile(x, y) != STAIRS_DOWN) &&
			   (getTile(x, y) != WATER) &&
			   (getTile(x, y) != LAVA);
	}

	public void enter() {
	}

	public void leave() {
	}

	/**
	 * Uses an unseeded `Random`, so results do not follow the map seed. It makes up to 100 tries
	 * for an unblocked `FLOOR` cell inside an unlocked room and returns false if none is found.
	 */
	public boolean randomTeleport(Actor actor) {
		Random random = new Random();
		for (int i=0;i<100;i++) {
			int tx = random.nextInt(getWidth());
			int ty = random.nextInt(getHeight());
			
			if (getTile(tx, ty) == FLOOR) {
				if (!blocked(actor, null, tx, ty, false)) {
					Room room = getRoomAt(tx, ty);
					
					if ((room != null) && (!room.isLocked())) {
						actor.setLocation(tx, ty);
						
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public void setPathFinder(PathFinder finder) {
		pathFinder = finder;
	}
	
	/**
	 * Delegates to the current path finder, which `setPathFinder` can replace and `clearMap`
	 * resets.
	 */
	public Path findPath(Actor mover, int tx, int ty, int max, boolean ignoreFinalOccupation, boolean runAway) {
		return pathFinder.findPath(mover, tx, ty, max, ignoreFinalOccupation, runAway);
	}

	/**
	 * Adapter for `PathFinderMap`. Movers and targets are cast to `Actor`, so only `Actor`
	 * instances can be passed here.
	 */
	public boolean blocked(PathMover mover, PathMover target, int x, int y, boolean ignoreActors) {
		return blocked((Actor) mover , (Actor) target, x, y, ignoreActors);
	}

	public PathMover getMoverAt(int tx, int ty) {
		return getActorAt(tx, ty);
	}
}
