package org.newdawn.touchquest.data.common;

/**
 * The various options that specify the special events this actor supports
 *
 */
public class ActorEventOptions {
	/** Whether this actor drains health on attack */
	private boolean drain;
	/** Whether this actor acts as a ghost unless the player holds a key */
	private boolean ghost;
	/** Whether this actor spawns poison blood */
	private boolean poisonBlood;
	/** Whether this actor explodes on death */
	private boolean explode;
	/** Whether this actor can warpjump */
	private boolean teleport;
	/** Whether this actor is static */
	private boolean isStatic;
	/** True if this actor explodes when hit */
	private boolean explodeOnHit;
	
	/** The type of actor this actor spawns when destoyed */
	private String spawn;
	
	/**
	 * Create the options 
	 * 
	 * @param drain True if this actor drains health
	 * @param ghost True if this actor acts as a ghost
	 * @param poisonBlood True if this actor spawns poison blood
	 * @param explode True if this monster explodes on death
	 * @param spawn the type of the monster spawed when this actor dies
	 * @param teleport Whether this actor can warpjump
	 * @param isStatic Whether this actor is static
	 * @param explodeOnHit true if this actor explodes when it gets hit
	 */
	public ActorEventOptions(boolean drain, boolean ghost, boolean poisonBlood, 
							 boolean explode, String spawn, boolean teleport, boolean isStatic, boolean explodeOnHit) {
		// The spawn name is stored unresolved and looked up by name each time getSpawn is called.
		this.drain = drain;
		this.ghost = ghost;
		this.poisonBlood = poisonBlood;
		this.explode = explode;
		this.spawn = spawn;
		this.teleport = teleport;
		this.isStatic = isStatic;
		this.explodeOnHit = explodeOnHit;
	}
	
	/**
	 * Check if this actor explodes when you hit it
	 * 
	 * @return True if this actor explodes when you hit it
	 */
	public boolean explodeOnHit() {
		return explodeOnHit;
	}
	
	/**
	 * Check if this actor is static
	 * 
	 * @return True if this actor is static
	 */
	public boolean isStatic() {
		return isStatic;
	}
	
	/**
	 * Returns whether this actor can warpjump
	 * 
	 * @return whether this actor can warpjump
	 */
	public boolean canTeleport() {
		return teleport;
	}
	/**
	 * Fixed text; the option values are not included.
	 */
	public String toString() {
		return "options";
	}
	
	/**
	 * Check if this actor drains hp when attacking
	 * 
	 * @return True if this actor drains hp when attacking
	 */
	public boolean drainOnAttack() {
		return drain;
	}
	
	/**
	 * Check if this actor is considered to be a ghost in the current game state
	 * 
	 * @param player The player to check for a key
	 * @return True if this actor is ghost-like and the player holds no key
	 */
	public boolean isGhostLike(Actor player) {
		// A null player or inventory falls through to the plain ghost flag, so with no player to
		// check the actor stays ghost-like if configured so.
		if (player != null && player.getInvent() != null) {
			if (player.getInvent().hasItemType(ItemTypes.getByName("Key"))) {
				return false;
			}
		}
		return ghost;
	}
	
	/**
	 * Check if this actor spawns poison blood
	 * 
	 * @return True if this actor spawns poison blood
	 */
	public boolean spawnPoisonBlood() {
		return poisonBlood;
	}
	
	/**
	 * Check if this monster explodes on death
	 * 
	 * @return True if this monster explodes on death
	 */
	public boolean explodeOnDeath() {
		return explode;
	}
	
	/**
	 * Get the name of the type of monster this one spawns when it dies
	 * 
	 * @return The name of the type of monster this one spawns when it dies
	 */
	public String getSpawnOnDeath() {
		return spawn;
	}
	
	/**
	 * Get the type of monster this one spawns when it dies
	 * 
	 * @return The type of monster this one spawns when it dies, or null if none
	 */
	public ActorType getSpawn() {
		// Both null and the empty string mean no spawn, matching the default options built with ""
		// by ActorType.
		if (spawn == null) {
			return null;
		}
		if (spawn.equals("")) {
			return null;
		}
		
		return ActorTypes.getByName(spawn);
	}
}
