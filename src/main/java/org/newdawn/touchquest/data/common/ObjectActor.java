package org.newdawn.touchquest.data.common;

import java.util.Random;

import org.newdawn.touchquest.data.DynamicLocations;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.player.InventoryListener;
import org.newdawn.touchquest.data.script.Script;

/**
 * A representation of an NPC that doesn't move around the level.
 * 
 */
public class ObjectActor extends Actor implements InventoryListener {
	/** True if this listener is a Obstruction type, i.e. does it block passage */
	private boolean blocks = true;
	/** The range of the listener */
	private int activateRange = 1;
	/** The script to be executed when the listener is triggered */
	private Script script;
	/** The tile to be used in place of our own */
	private int tile = -1;
	/** Indicates that this thing is wandering and should be enabled */
	private boolean startWandering = false;
	
	/**
	 * Opaque value kept for callers; this class never reads it itself.
	 */
	private Object userData;
	/**
	 * A trapped container runs a trap check on its next activation instead of opening.
	 */
	private boolean trapped;
	
	/** True if there is a hidden find in this thing */
	private boolean hasFind = false;
	/**
	 * Type this object becomes once opened or emptied; null means it has no later form and dies
	 * when emptied.
	 */
	private ActorType nextType;
	/**
	 * Set by die() or by the inventory emptying; act() checks it before running timed events.
	 */
	private boolean dead = false;
	/**
	 * One-shot event, cleared after it runs in steppedOn.
	 */
	private Event stepEvent;
	

	/**
	 * Create a listener
	 * 
	 * @param type The type of listener to construct
	 */
	public ObjectActor(Model model, ActorType type, Inventory invent, ActorType nextType) {
		// Objects are built with the non-wandering flag; setWandering turns movement on later.
		super(model, type, false);
		
		inventory = invent;
		this.nextType = nextType;
		
		// Blocking follows the type and is refreshed whenever the type changes to nextType.
		blocks = type.blocksMovement();
		
		if (invent != null) {
			// Items placed in a container are unequipped so they count as loose contents.
			for (int i=0;i<invent.getSize();i++) {
				Item item = invent.getItem(i);
				if (item != null) {
					item.setEquipped(false);
				}
			}
			// Registers for removal notices so itemRemoved can kill the object when it is emptied.
			invent.setListener(this);
		} else {
			// Objects without an inventory get a 1 in 30 chance of a hidden find.
			hasFind = new Random().nextInt(30) == 0;
		}
	}
	
	public ObjectActor(Model model, ActorType type) {
		this(model, type, null, null);
	}
	public ObjectActor(Model model, ActorType type, Inventory invent) {
		this(model, type, invent, null);
	}
	
	

	/**
	 * @see org.newdawn.touchquest.data.common.Actor#setWandering(boolean)
	 */
	public void setWandering(boolean wandering) {
		super.setWandering(wandering);
		
		startWandering = wandering;
	}
	
	/**
	 * Set if this object is trapped
	 * 
	 * @param trapped Set if this object is trapped
	 */
	public void setTrapped(boolean trapped) {
		this.trapped = trapped;
	}
	
	/**
	 * Set user data if you have some use for it!
	 * 
	 * @param data The data to be associated with this actor
	 */
	public void setUserData(Object data) {
		this.userData = data;
	}
	
	/**
	 * Get the user data associated with this actor
	 * 
	 * @return The user data / null if there isn't any
	 */
	public Object getUserData() {
		return userData;
	}
	
	/**
	 * Set the script to be associated with this object
	 * 
	 * @param script The script to be associated with this object
	 */
	public void setScript(Script script) {
		this.script = script;
	}

	/**
	 * @see org.newdawn.touchquest.data.common.Actor#getActivateRange()
	 */
	public int getActivateRange() {
		return activateRange;
	}
	
	/**
	 * Get the script associated with this object
	 * 
	 * @return The script of this object / null if there isn't one
	 */
	public Script getScript() {
		return script;
	}
	
	/**
	 * Set the range at which this listener activates
	 * 
	 * @param range The range at which this listener activates
	 */
	public void setActivateRange(int range) {
		activateRange = range;
	}
	
	/**
	 * @see org.newdawn.touchquest.data.common.Actor#canAttackImpl(int, int, int, int, Actor)
	 */
	protected boolean canAttackImpl(int sx, int sy, int xt, int yt, Actor target) {
		int dx = xt - sx;
		int dy = yt - sy;
		
		// Manhattan distance, so with range 1 only the four orthogonal neighbours can activate it,
		// not diagonals.
		return (Math.abs(dx) + Math.abs(dy) <= activateRange);
	}
	
	/**
	 * @see org.newdawn.touchquest.data.common.Actor#isDead()
	 */
	public boolean isDead() {
		return dead;
	}
	
	public boolean isContainer() {
		return inventory != null;
	}

	/**
	 * @see org.newdawn.touchquest.data.common.Actor#isAttackable()
	 */
	public boolean isAttackable() {
		// These two types can never be activated, which keeps them from blocking activation of
		// what lies under them.
		return !getTypeName().equals("Poison Blood") && !getTypeName().equals("Blood Splat");
	}
	
	/**
	 * @see org.newdawn.touchquest.data.common.Actor#damage(Actor, Item, int, boolean, boolean)
	 */
	public boolean damage(Actor attacker, Item weapon, int dmg, boolean special, boolean poison) {
		// A handled "activate" event consumes the interaction before any other behaviour.
		if (model.fireEvent("activate", type.getName())) {
			return false;
		}
		
		if (model.isOverland()) {
			String txt = DynamicLocations.getMessage(model.getOverlandMap().getID(), getX(), getY());

			if (txt != null) {
				model.showMessageDialog(type.getPortrait(), type.getName(), txt);
				
				return false;
			}
		}
		// Moveable objects are pushed one step directly away from the attacker, who takes the
		// vacated tile; the push only happens if the far tile is empty and unblocked.
		if (type.isMoveable()) {
			int dx = getX() - attacker.getX();
			int dy = getY() - attacker.getY();
			
			int tx = getX() + dx;
			int ty = getY() + dy;
			if (map.getActorAt(tx, ty) == null) {
				if (!map.blocked(this, null, tx, ty, false)) {
					// The attacker is moved first, then this object; both land on tiles that were
					// free beforehand.
					attacker.setLocation(getX(), getY());
					setLocation(tx, ty);
					model.actorFinishedMoving(attacker, attacker.getX(), attacker.getY());
					
					return false;
				}
			}
		}

		if (model.invokeNPC(this)) {
			return false;
		}
		
		if (inventory != null) {
			// A trap uses up the whole interaction: the flag clears, and the contents open only if
			// the check passes; the player must activate again to loot.
			if (trapped) {
				trapped = false;
				
				if (model.checkTrap()) {
					open();
				}
				return false;
			}
			
			model.openContainer(type.getTile(), type.getName(), inventory);
			if (nextType != null) {
				// Once looted, the container changes form (for example a closed chest becomes an
				// open one) and its blocking updates.
				type = nextType;
				blocks = type.blocksMovement();
			}
		} else {
			// there's a script attached so execute it
			if (script != null) {
				model.invoke(this, script);
				return false;
			}
			
			// A described object shows its name cut to 12 characters and returns true, so the find
			// and invoke steps below never run for it.
			if ((type.getDescription() != null) && (type.getDescription().length() > 0)) {
				String name = type.getName();
				if (name.length() > 12) {
					name = name.substring(0, 12);
				}
				
				model.showMessageDialog(type.getPortrait(), name, type.getDescription());
				return true;
			}
			
			if (model.invoke(this)) {
				return true;
			}
			
			if (hasFind) {
				Item item = new Item(ItemTypes.getRandomFind("container"));
				
				if (model.getPlayer().getInvent().addItem(item)) {
					// The find is used up only when the player's inventory accepts the item; if it
					// is full the find stays for a later try.
					hasFind = false;
					model.showMessageDialog(type.getPortrait(), type.getName(), "You found "+TextUtils.getDeclarative(item.getType().getName())+" "+item.getType().getName()+" hidden in the "+type.getName());
				}
			} else {
				// Kept as a fallback branch; a non-empty description is already handled above.
				if ((type.getDescription() != null) && (type.getDescription().length() > 0)) {
					model.showMessageDialog(type.getPortrait(), type.getName(), type.getDescription());
				} else {
					model.showMessageDialog(type.getPortrait(), type.getName(), "Its just "+TextUtils.getDeclarative(type.getName())+" "+type.getName());
				}
			}
		}
		
		return false;
	}

	/**
	 * Act - check if we have any listeners that need to be fired
	 *
	 * @return True if we performed an action
	 */
	public boolean act() {
		// Wandering is switched on again each turn so the base movement logic runs.
		if (startWandering) {
			wandering = true;
			super.act();
		}
		
		tick(false, false);
		
		// An emptied container with no later form dies; containers with a nextType stay once
		// emptied.
		if ((inventory != null) && (nextType == null) && (inventory.getCount() == 0)) {
			die();
		} else {
			if (!isDead()) {
				// eventTurnCount counts down to one firing of nextEvent, then is set to -1 so it
				// fires only once.
				if (eventTurnCount > 0) {
					eventTurnCount--;
					if (eventTurnCount == 0) {
						eventTurnCount = -1;
						if (nextEvent != null) {
							nextEvent.run(model, this);
						}
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Mark this object as dead
	 */
	public void die() {
		dead = true;
	}
	
	/**
	 * @see org.newdawn.touchquest.data.common.Actor#isObject()
	 */
	public boolean isObject() {
		return true;
	}
	
	/**
	 * @see org.newdawn.touchquest.data.common.Actor#blocksMovement()
	 */
	public boolean blocksMovement() {
		return blocks;
	}
	
	/**
	 * Merge the contents of another object's inventory into this one and
	 * remove the other object from the map
	 * 
	 * @param other The object to combine with this one
	 */
	public void combine(ObjectActor other) {
		if (other == null) {
			return;
		}
		
		Inventory inv = other.inventory;
		if (this.inventory != null) {
			if (inv != null) {
				// A container without room for both contents is given one as large as both, so
				// none of the other's items is lost.
				if (inventory.getCount()+inv.getCount() > inventory.getSize()) {
					Inventory own = inventory;
					inventory = new Inventory(own.getSize()+inv.getSize(), false);
					inventory.setListener(this);
					for (int i=0;i<own.getSize();i++) {
						if (own.getItem(i) != null) {
							inventory.addItem(own.getItem(i));
						}
					}
				}
				for (int i=0;i<inv.getSize();i++) {
					Item item = inv.getItem(i);
					if (item != null) {
						inventory.addItem(item);
					}
				}
			}
		} else {
			if (inv != null) {
				// Gives this object a container as large as the other's so every item can be moved
				// in.
				this.inventory = new Inventory(inv.getSize(), false);
				for (int i=0;i<inv.getSize();i++) {
					Item item = inv.getItem(i);
					if (item != null) {
						inventory.addItem(item);
					}
				}
			}
		
		}
		
		// The other's inventory is swapped for an empty one before removal so its items are not
		// held by two owners.
		other.inventory = new Inventory(1, false);
		other.removeFromMap(true);
	}
	
	/**
	 * @see org.newdawn.touchquest.data.player.InventoryListener#itemRemoved(int)
	 */
	public void itemRemoved(int count) {
		// Called with the remaining count; hitting zero kills the object unless it has a later
		// form.
		if (count == 0) {
			if (nextType == null) {
				dead = true;
			}
		}
	}

	/**
	 * Notification that this object has been stepped on
	 * 
	 * @param source The actor stepping on this object
	 */
	public void steppedOn(Actor source) {
		if (stepEvent != null) {
			stepEvent.run(model, this);
			stepEvent = null;
		}
	}
	
	/**
	 * Set the event to run when this object is next stepped on
	 * 
	 * @param event The event to run
	 */
	public void addStepEvent(Event event) {
		stepEvent = event;
	}
	
	/**
	 * Open a door
	 */
	public void open() {
		// Opening disarms any trap, even when there is no type to change to.
		trapped = false;
		if (nextType != null) {
			type = nextType;
			blocks = type.blocksMovement();
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.data.common.Actor#getTypeTile()
	 */
	public int getTypeTile() {
		// A tile of 0 or more overrides the type's tile; -1 means use the type's tile.
		return tile < 0 ? super.getTypeTile() : tile;
	}
	
	/**
	 * @see org.newdawn.touchquest.data.common.Actor#isEvil()
	 */
	public boolean isEvil() {
		return false;
	}
	
	/**
	 * Set the tile to renderer this object with
	 * 
	 * @param tile The tile to renderer this object with
	 */
	public void setTile(int tile) {
		this.tile = tile;
	}
	
	private boolean playerAt(int x, int y) {
		Actor actor = map.getActorAt(x, y);
		
		return (actor != null) && (actor.isPlayer());
	}

	/**
	 * @see org.newdawn.touchquest.data.common.Actor#validLocation(int, int)
	 */
	protected boolean validLocation(int x, int y) {
		// Refuses any tile orthogonally next to the player.
		if ((playerAt(x-1, y)) || (playerAt(x, y-1)) || (playerAt(x+1, y)) || (playerAt(x, y+1))) {
			return false;
		}
		
		return true;
	}

	/**
	 * Set the inventory for this object
	 * 
	 * @param inv The inventory to be associated with this object
	 */
	public void setInventory(Inventory inv) {
		inventory = inv;
	}
	
	/**
	 * Get the inventory of this object
	 * 
	 * @return The inventory of this object
	 */
	public Inventory getInventory() {
		return inventory;
	}
}
