package org.newdawn.touchquest.data.map.towns;

import java.util.Random;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.script.Script;

/**
 * A map square
 */
public abstract class OverlandMap extends Map {
	/** A fence around the map */
	public static final int FENCE = 7;
	/** A wall down the side */
	public static final int SIDE_WALL = 8;
	/** A floor tile with a little decoration */
	public static final int TILED_FLOOR = 9;
	/** Random number generator to use */
	protected Random rand;
	/** X location ofthe map in seen data */
	private int mx;
	/** Y location ofthe map in seen data */
	private int my;
	/** Set to true if the dungeons are checked */
	private boolean checkedDungeons = false;
	/** Set true if there are dungeons in this overland */
	private boolean hasDungeons = false;
	
	/**
	 * Create a new base for overland maps
	 * 
	 * @param model The model the map belongs to
	 * @param width The width of the map to create
	 * @param height The height of the map to create
	 * @param mx The x map coordinate
	 * @param my The y map coordinate
	 */
	public OverlandMap(Model model, int width, int height, int mx, int my) {
		// The seen-data coordinates are stored before registration so the model can read them as
		// soon as it is given this map.
		super(model,width,height);
		
		this.evilAlive = false;
		this.mx = mx;
		this.my = my;
		
		// A null model is allowed; such a map is simply not registered.
		if (model != null) {
			model.registerOverland(this);
		}
	}

	/**
	 * Get the map coordinate in seen data
	 * 
	 * @return The map coordinate in seen data
	 */
	public int getMX() {
		return mx;
	}
	
	/**
	 * Get the map coordinate in seen data
	 * 
	 * @return The map coordinate in seen data
	 */
	public int getMY() {
		return my;
	}
	
	/**
	 * Get the name of the level assigned to the dungeon
	 * at the given coordinates
	 * 
	 * @param x The x location to query
	 * @param y The y location to query
	 * @return The name of the level
	 */
	public String getDungeonName(int x, int y) {
		// Base overlands have no named dungeons; subclasses override this.
		return "";
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.Map#getTileset()
	 */
	public int getTileset() {
		return 112;
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.Map#generate(long, boolean, boolean)
	 */
	public void generate(long seed, boolean up, boolean generateExit) {
		// The seed argument is ignored, so every overland is generated from the same fixed
		// sequence and comes out identical on each generate call.
		rand = new Random(0);
	}
	
	/**
	 * Check whether any dungeon entrance tile exists on this overland.
	 * The result is computed once and cached.
	 * 
	 * @return True if the overland contains dungeons
	 */
	public boolean hasDungeons() {
		// The scan runs only once, so tiles set to the entrance tile after the first call are not
		// seen.
		if (!checkedDungeons) {
			checkedDungeons = true;
			for (int x=0;x<getWidth();x++) {
				for (int y=0;y<getHeight();y++) {
					// Tile 6 is the value center() places at its centre point.
					if (getTile(x,y) == STAIRS_DOWN) {
						hasDungeons = true;
					}
				}
			}
		}
		
		return hasDungeons;
	}
		
	/**
	 * Centre round the given location with a sign/dungeon/message
	 * 
	 * @param cx The x centre
	 * @param cy The y centre
	 */
	protected void center(int cx, int cy) {
		center(cx,cy,"Beware! / / Evil dwells beneath. Step carefully adventurer!");
	}

	/**
	 * Centre round the given location with a sign/dungeon/message
	 * 
	 * @param cx The x centre
	 * @param cy The y centre
	 * @param msg The message for the sign
	 */
	protected void center(int cx, int cy, String msg) {
		// Clears a 3x3 block of tiled floor around the centre; with cx=10, cy=10 this covers 9..11
		// on both axes.
		for (int x=-1;x<2;x++) {
			for (int y=-1;y<2;y++) {
				setTile(cx+x,cy+y,TILED_FLOOR);
			}
		}
		
		setTile(cx,cy,STAIRS_DOWN);
		// The player starts one tile to the right of the entrance rather than on it.
		startX = cx + 1;
		startY = cy;
		
		Actor sign = createSign(msg);
		addActor(sign);
		// The sign sits two tiles below the centre, just outside the 3x3 block, on a plain floor
		// tile.
		sign.setLocation(cx,cy+2);
		setTile(cx,cy+2,FLOOR);
	}
	
	/**
	 * Create a house in the overland map
	 * 
	 * @param xp The x position of the house
	 * @param yp The y position of the house
	 * @param width The width of this house
	 * @param height the height of this house
	 * @param xo The horizontal door offset
	 * @param yo The vertical door offset
	 * @param message The message to add to the sign
	 */
	protected void house(int xp, int yp, int width, int height, int xo, int yo, String message) {
		// Fills the whole footprint with tiled floor and hides the interior cells, leaving the
		// border ring out of the discovered reset.
		for (int x=0;x<width;x++) {
			for (int y=0;y<height;y++) {
				setTile(x+xp,y+yp,TILED_FLOOR);
				if (x > 0 && y > 0 && x < width-1 && y < height-1) {
					// The row stride is the map's width, not the house's.
					discovered[x+xp+((y+yp)*(this.width))] = false;
				}
			}
		}
		// Both side columns become walls across the full height, so the corners begin as side
		// walls.
		for (int y=0;y<height;y++) {
			setTile(xp,yp+y,SIDE_WALL);
			setTile(xp+width-1,yp+y,SIDE_WALL);
		}
		for (int x=0;x<width;x++) {
			if ((x != 0) && (x != width-1)) {
				// The top row looks one row down: if that tile is already a wall, this row joins
				// it as a side wall; otherwise it becomes a plain wall.
				int t = getTile(xp+x,yp+1);
				setTile(xp+x,yp,(t == WALL) || (t == SIDE_WALL) ? SIDE_WALL : WALL);
			}
			// The bottom row looks at the tile just below the house, so a wall there turns this
			// row into a side wall.
			int t = getTile(xp+x,yp+height);
			setTile(xp+x,yp+height-1,(t == WALL) || (t == SIDE_WALL) ? SIDE_WALL : WALL);
		}
		// A sign is always built, but it is added to the map only when a message was given.
		Actor sign = createSign(message);
		if (message != null) {
			addActor(sign);
		}
		
		// Each offset of 1 or -1 cuts a door (tile 3) midway along one side; width 5 gives the
		// door at xp+2. More than one offset can be set, and the sign then ends up at the last
		// one.
		if (xo == 1) {
			setTile(xp+width-1,height/2+yp,CLOSED_DOOR);
			if (message != null) {
				// The sign is placed outside the door, one step off the wall and one tile up or
				// across from the door line.
				sign.setLocation(xp+width,height/2+yp-1);
			}
		}
		if (yo == 1) {
			setTile(width/2+xp,yp+height-1,CLOSED_DOOR);
			if (message != null) {
				sign.setLocation(width/2+xp-1,yp+height);
			}
		}
		
		if (xo == -1) {
			setTile(xp,height/2+yp,CLOSED_DOOR);
			if (message != null) {
				sign.setLocation(xp-1,height/2+yp+1);
			}
		}
		if (yo == -1) {
			setTile(width/2+xp,yp,CLOSED_DOOR);
			if (message != null) {
				sign.setLocation(width/2+xp+1,yp-1);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.Map#validMonsterCount()
	 */
	public int validMonsterCount() {
		return 0;
	}

	/**
	 * Set a newly added monster into an active state
	 * 
	 * @param actor The actor to be made active
	 */
	public void setActive(Actor actor) {
		// Active monsters are always aimed at the current player.
		actor.setTarget(model.getPlayer());
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.Map#clear(org.newdawn.touchquest.data.common.Actor, int, int)
	 */
	public boolean clear(Actor mover, int x, int y) {
		// Tiles 0, walls, side walls and fences block movement; every other tile is passable.
		return (getTile(x,y) != EMPTY) &&
				(getTile(x,y) != WALL) &&
				(getTile(x,y) != SIDE_WALL) &&
				(getTile(x,y) != FENCE);
	}
	
	/**
	 * Add an actor at the given location
	 * 
	 * @param actor The actor to add
	 * @param x The x position to add the actor at
	 * @param y The y position to add the actor at
	 */
	protected void add(Actor actor, int x, int y) {
		addActor(actor);
		actor.setLocation(x,y);
	}
	
	/**
	 * Create a chair object
	 * 
	 * @return The actor created
	 */
	protected Actor createChair() {
		ActorType type = new ActorType(-1,"Chair",123,1,1,123,true,false);
		return new ObjectActor(model,type);
	}

	/**
	 * Create a table object
	 * 
	 * @return The actor created
	 */
	protected Actor createTable() {
		ActorType type = new ActorType(-1,"Table",122,1,1,122,true,false);
		return new ObjectActor(model,type);
	}

	/**
	 * Create a bookcase
	 * 
	 * @return The actor created
	 */
	protected Actor createBookcase() {
		ActorType type = new ActorType(-1,"Bookcase",124,1,1,124,true,false);
		return new ObjectActor(model,type);
	}

	/**
	 * Create a block of graves
	 * 
	 * @param x The top left x position
	 * @param y The top left y position
	 * @param width The width of the area to fill with graves
	 * @param height The height of the area to fill with graves
	 */
	protected void createGraves(int x, int y, int width, int height) {
		// Graves are laid every 2 columns and every 3 rows, starting at the top-left, so a 4x6
		// area gets 2x2 = 4 graves.
		for (int xp=x;xp<x+width;xp += 2) {
			for (int yp=y;yp<y+height;yp += 3) {
				Actor grave = createGrave("A fallen warrior");
				add(grave,xp,yp);
			}
		}
	}
	
	/**
	 * Create a grave stone
	 * 
	 * @param message The message to add to the stone
	 * @return The actor created
	 */
	protected Actor createGrave(String message) {
		ActorType type = new ActorType(-1,"Grave",121,1,1,121,true,false);
		type.setDescription(message);
		
		return new ObjectActor(model,type);
	}
	
	/**
	 * Create a groups of trees
	 * 
	 * @param x The top left x position
	 * @param y The top left y position
	 * @param width The width of the area to fill with trees
	 * @param height The height of the area to fill with trees
	 */
	protected void createTrees(int x, int y, int width, int height) {
		createTrees(x, y, width, height, TREE);
	}
	
	/**
	 * Create a groups of trees
	 * 
	 * @param x The top left x position
	 * @param y The top left y position
	 * @param width The width of the area to fill with trees
	 * @param height The height of the area to fill with trees
	 * @param type THe tree type
	 */
	protected void createTrees(int x, int y, int width, int height, int type) {
		for (int xp=x;xp<x+width;xp++) {
			for (int yp=y;yp<y+height;yp++) {
				// A tree is planted only where the cell and all eight neighbours are plain floor,
				// so trees never touch walls or each other when first placed.
				boolean foundSpace = true;
				for (int xo=-1;xo<2;xo++) {
					for (int yo=-1;yo<2;yo++) {
						if (getTile(xp+xo,yp+yo) != FLOOR) {
							foundSpace = false;
						}
					}
				}
				// nextInt(10) > 4 succeeds for 5..9, giving each free cell a 50% chance.
				if (foundSpace && (rand.nextInt(10) > 4)) {
					setTile(xp,yp,type);
				}
			}
		}
	}

	/**
	 * Create a sign post
	 * 
	 * @param message The message to be displayed on the sign
	 * @return The actor created
	 */
	protected Actor createSign(String message) {
		String s = message;
		// A null message becomes an empty description, so the sign type always has a description.
		if (message == null) {
			s = "";
		}
		ActorType type = new ActorType(-1,"Sign",120,1,1,120,true,false);
		type.setDescription(s);
		
		return new ObjectActor(model,type);
	}
	
	/**
	 * Create a actor that wanders around have been created from a given
	 * actor type
	 * 
	 * @param type The type of monster to create
	 * @param distance The distance it will wander off
	 * @return The monster rcreated
	 */
	public Actor createWanderingMonster(ActorType type,int distance) {
		Actor monster = new Actor(model, type, false);
		monster.setSearchDistance(distance);
		monster.setWandering(true);
		// This uses a fresh unseeded Random, not the map's seeded field, so monster loot differs
		// from run to run.
		Random rand = new Random();
		int itemCount = type.getItemCount(rand);
		
		// Stacking is switched off before items are added so that every item stays separate and
		// can be equipped on its own.
		monster.getInvent().setStacking(false);
		for (int i=0;i<itemCount;i++) {
			Item item = type.getItem(model, model.getPlayer(), rand);
			if (item != null) {
				monster.getInvent().addItem(item);
				
				if (item.getType().canEquip()) {
					item.setEquipped(true);
				}
			}
		}
		return monster;
	}
	
	/**
	 * Create an NPC with given a basic message
	 * 
	 * @param name The name of the NPC
	 * @param message The message from the NPC
	 * @param icon The icon for this object
	 * @param portrait The portrait for this object when taking to it
	 * @return The actor created
	 */
	protected Actor createNPC(String name, String message, int icon, int portrait) {
		ActorType type = new ActorType(-1,name,icon,1,1,portrait,true,false);
		type.setDescription(message);
		
		ObjectActor actor = new ObjectActor(model,type);
		// NPCs respond from within 3 tiles.
		actor.setActivateRange(3);
		// Message-only NPCs carry no inventory.
		actor.setInventory(null);
		
		return actor;
	}
	/**
	 * Create an NPC with given a basic message
	 * 
	 * @param name The name of the NPC
	 * @param script The script of interaction
	 * @param icon The icon for this object
	 * @param portrait The portrait for this object when taking to it
	 * @return The actor created
	 */
	protected Actor createNPC(String name, Script script, int icon, int portrait) {
		ActorType type = new ActorType(-1,name,icon,1,1,portrait,true,false);
		
		ObjectActor actor = new ObjectActor(model,type);
		actor.setScript(script);
		actor.setActivateRange(3);
		
		return actor;
	}

	/**
	 * Get the starter dungeon at the given coordinates
	 * 
	 * @param x The x location to query
	 * @param y The y location to query
	 * @return The dungeon number at the given location
	 */
	public int getDungeonBase(int x, int y) {
		return 0;
	}
	
	/**
	 * Get the dungeon count
	 * 
	 * @param x The x location to query
	 * @param y The y location to query
	 * @return The number of dungeon levels downwards
	 */
	public int getDungeonCount(int x, int y) {
		return 0;
	}

	/**
	 * Notification that the player moved to a given location
	 * 
	 * @param x The x location moved to
	 * @param y The y location moved to
	 */
	public void playerMovedTo(int x, int y) {
	}
	
	/**
	 * Clear any active actors - called after creating overland
	 */
	public void clearActive() {
		// Removes every actor other than the player, pets and attackable object actors; the index
		// steps back after a removal so the next actor is not skipped.
		for (int i=0;i<actors.size();i++) {
			Actor actor = actors.get(i);
			if ((actor != model.getPlayer()) && (!actor.isPet())) {
				if (!(actor instanceof ObjectActor) || !actor.isAttackable()) {
					removeActor(actors.get(i));
					i--;
				}
			}
		}
	}
	
	/**
	 * Scatter monsters of a given type
	 * 
	 * @param xp The x ptsition to scatter from
	 * @param yp The y position to scatter from
	 * @param width The width of the area to scatter over
	 * @param height The height of the area to scatter over
	 * @param type The type of monster to scatter
	 * @param chance Controls the number of monsters
	 */
	public void scatterMonsters(int xp, int yp, int width, int height, 
								ActorType type, int chance) {
		// The chance value is the area per monster: a 20x10 area with chance 50 gives 4 monsters.
		// A chance of 0 throws ArithmeticException.
		int total = (width*height) / chance;
		
		Actor testActor = new Actor(model, type, false);
		
		for (int i=0;i<total;i++) {
			// Each monster gets up to 10 tries at a random spot; if all of them fail, that monster
			// is skipped.
			for (int n=0;n<10;n++) {
				int x = xp + rand.nextInt(width);
				int y = yp + rand.nextInt(height);
				
				boolean clear = true;
				// Every cell of the footprint must be free floor.
				for (int xs=0;xs<type.getDefaultWidth();xs++) {
					for (int ys=0;ys<type.getDefaultHeight();ys++) {
						if (getTile(x+xs,y+ys) != FLOOR) {
							clear = false;
						}
						if (getActorAt(x+xs,y+ys) != null) {
							clear = false;
						}
						// A spot is rejected when all four of its neighbours are blocked, so a
						// monster cannot be boxed in.
						if (blocked(testActor,null,x-1,y,true) &&
							blocked(testActor,null,x+1,y,true) &&
							blocked(testActor,null,x,y-1,true) &&
							blocked(testActor,null,x,y+1,true)) {
							clear = false;
						}
					}
				}
				
				if (clear) {
					// Scattered monsters wander within a distance of 4.
					Actor actor = createWanderingMonster(type, 4);
					add(actor, x, y);
					setActive(actor);
					break;
				}
			}
		}
	}
	
	/**
	 * Remove bags off the map
	 */
	public void removeBags() {
		// Scans each cell and removes any actor whose type is named "Bag".
		for (int x=0;x<width;x++) {
			for (int y=0;y<height;y++) {
				Actor actor  = getActorAt(x,y);
				if (actor != null) {
					if (actor.getType().getName().equals("Bag")) {
						actor.removeFromMap(true);
					}
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.data.map.Map#getID()
	 */
	public abstract String getID();
	
	/**
	 * Get the name of this overland
	 * 
	 * @return The name of this overland
	 */
	public abstract String getName();
	
	/**
	 * Get the ID of the town map associated with this overland
	 * 
	 * @return The town map ID
	 */
	public abstract String getTownMapID();
	
	/**
	 * Regenerate the monsters on this overland
	 */
	public abstract void regenerateMonsters();
	
	/**
	 * Set the townmap ID
	 * 
	 * @param id The town map ID
	 */
	public abstract void setTownMapID(String id);
}
