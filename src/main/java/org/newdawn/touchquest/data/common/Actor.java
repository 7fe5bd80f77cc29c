/*
 * Represents a game entity such as a player, a monster or a pet, and, through subclasses, objects:
 * it holds stats, inventories, grid position, a footprint of width by height cells, and movement
 * and combat state. Each turn act() first passes the gate in offscreenAct(). It then walks a
 * stored path, attacks a target in reach through canAttack() and attack(), or picks a path-found,
 * greedy or random wander step. All harm goes through damage(), which updates rage, zen, poison
 * and experience, runs weapon effects and handles death. setLocation(), rotate() and
 * removeFromMap() keep the map's cell registrations matching the footprint, and tick() advances
 * timed state such as auras, delayed events and stealth drain.
 */
package org.newdawn.touchquest.data.common;

import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchapi.Image;
import org.newdawn.touchapi.path.Path;
import org.newdawn.touchapi.path.PathMover;
import org.newdawn.touchquest.data.ItemSets;
import org.newdawn.touchquest.data.Location;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContextColours;
import org.newdawn.touchquest.data.TargetSelectionListener;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.player.Session;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.game.Images;
import org.newdawn.touchquest.game.Sounds;

/**
 * A base actor class - can represent items, objects, characters anything that needs to act
 * 
 * (or just sit there looking useful)
 *
 */
public class Actor implements PathMover {

	/**
	 * Shared counter behind identifier; every constructor takes the current value and increments
	 * it, so ids start at 1 and rise for each actor built in this process.
	 */
	private static int nextId = 1;
	
	public static final boolean BIG_STASH_ENABLED = true;
	/**
	 * Only a player's stash uses this size: 96 slots while BIG_STASH_ENABLED is true, otherwise
	 * 48.
	 */
	public static final int PLAYER_STASH_SIZE = BIG_STASH_ENABLED ? 96 : 48;
	public static final int PLAYER_INVENT_SIZE = 48;
	
	public static final String RARE_SESSION_ID = "rare";
	
	/**
	 * Zen drained by tick() on each turn the stealth skill is active; toggleStealthSkill() refuses
	 * to start stealth unless zen is above this.
	 */
	public static final int STEALTH_ZEN_PER_TURN = 12;
	
	/**
	 * specialEffect codes. Freeze is cleared at the start of the next act(); low health is set by
	 * damage() on players whose HP is low.
	 */
	public static int EFFECT_FREEZE = 1;
	public static int EFFECT_LOW_HEALTH = 2;
	
	/**
	 * Aura effect indices at or above ALWAYS_EFFECT, so act() does not replace them with
	 * lastEffect each turn.
	 */
	public static int EFFECT_AURA_1 = 103;
	public static int EFFECT_AURA_2 = 104;
	public static int EFFECT_AURA_3 = 105;
	
	private int identifier;
	private int upgrade;

	protected Model model;
	
	/**
	 * Effects below this value last one act(): act() swaps lastEffect back in. Effects at or above
	 * it stay until overwritten.
	 */
	public static final int ALWAYS_EFFECT = 100;
	private int specialEffect;
	/**
	 * Effect saved when a short effect such as freeze or low health is shown; act() restores it on
	 * the next turn.
	 */
	private int lastEffect = 0;
	
	/**
	 * Set by an "Invisibility" aura that carries no modifier; together with hiddenSkill it decides
	 * isVisible().
	 */
	private boolean hiddenAura = false;
	private String auraName;
	/**
	 * Whether the current aura may be replaced by setAura() before auraTimer reaches zero.
	 */
	private boolean auraOverride;
	private boolean hiddenSkill = false;
	
	/**
	 * Remaining ticks of the current aura; tick() counts it down and calls releaseAura() when it
	 * reaches zero.
	 */
	private int auraTimer;
	private int auraTimerMax;
	
	private Statistics stats;
	protected ActorType type;
	private int speed = 1;
	
	private boolean isPet;
	private PetType petType;
	private String petName;
	private Actor pet;
	private Actor owner;
	/**
	 * Fractional HP regeneration for pets: act() adds the pet type's recover rate here and heals
	 * only the whole part.
	 */
	private float petRecover;
	
	private int x;
	private int y;
	
	protected Map map;
	private Path path;
	private Actor target;
	
	/**
	 * Turns this actor is held in place. offscreenAct() spends one per call instead of acting, and
	 * damage() multiplies incoming hits while it is above zero.
	 */
	private int paused;
	private boolean player;
	private boolean aggro;
	private boolean petWait;
	
	/**
	 * Index of the next path node to move to. It starts at 1 because node 0 of a found path is the
	 * actor's current cell.
	 */
	private int step;
	/**
	 * Counts offscreenAct() calls for non-players so they act only once per actInterval times the
	 * player's speed.
	 */
	private int actCounter;
	
	protected Event nextEvent;
	/**
	 * Turns left before nextEvent runs; -1 means no event is pending.
	 */
	protected int eventTurnCount = -1;
	
	private int lastDamage = 22;
	private boolean lastDamageKill;
	private boolean lastDamageSpecial;
	private boolean lastDamagePoison;

	/**
	 * Target cell chosen by canAttack() (the target cell closest to the attacking cell) and passed
	 * to resolveCombat() and combatFeedback().
	 */
	private int attackTargetX;
	private int attackTargetY;
	
	/**
	 * Wall-clock time in milliseconds until which showDamage() reports true; damage() sets it 250
	 * ms ahead.
	 */
	private long damageTimeout = 0;
	private boolean ticked;
	
	protected Inventory inventory = new Inventory(PLAYER_INVENT_SIZE, true);
	private int attackMod;
	private int defenceMod;
	private boolean waiting = false;
	private boolean rotated = false;
	
	/**
	 * True while HP is at or below the type's wimp-out value; passed as the last findPath()
	 * argument when chasing a target.
	 */
	private boolean runAway = false;
	/**
	 * Path search limit: MAX_SEARCH_DISTANCE by default, 30 for types wider and taller than one
	 * cell, 36 for players.
	 */
	private int searchDistance = MAX_SEARCH_DISTANCE;
	
	private Session session;
	private ArrayList<Actor> stable;
	
	protected Inventory stash;
	protected Inventory spellbook;
	protected Inventory skillset;
	
	/**
	 * Damage multiplier applied by damage() while paused is above zero.
	 */
	public static float TRAPPED_EXTRA_DAMAGE = 1.5f;
	public static int MAX_SEARCH_DISTANCE = 18;
	
	/**
	 * Cycles 0 to 3 in coolRage() so rage decays only on every fourth non-attacking tick.
	 */
	private int rageCoolOff;
	protected boolean wandering = false;
	
	/**
	 * The player's two most recent positions, newest at index 0, used by setLocation() to stop
	 * back-and-forth moves; -1 marks a cleared entry.
	 */
	private int[][] lastPath = new int[2][2];
	
	/**
	 * Taken from the type's update interval; non-players act once every actInterval times player
	 * speed calls.
	 */
	private int actInterval = 1;
	/**
	 * Set by either setTarget(); offscreenAct() lets an actor act only if this is true or it is a
	 * player, a pet or wandering.
	 */
	private boolean hasTarget;
	
	/**
	 * Subclass constructor: it only assigns an id and starts the damage timer, leaving model, type
	 * and stats unset for the subclass to fill in.
	 */
	protected Actor() {
		identifier = nextId++;
		
		damageTimeout = System.currentTimeMillis();
	}
	
	/**
	 * Speed is one plus the inventory's speed modifier; offscreenAct() multiplies every
	 * non-player's interval by the player's speed, so a faster player gets more turns per monster
	 * turn.
	 */
	public int getSpeed() {
		return inventory == null ? 1 : (inventory.getSpeedMod() + 1);
	}
	public void setSearchDistance(int dis) {
		searchDistance = dis;
	}
	
	public void setWandering(boolean w) {
		wandering = w;
	}
	
	/**
	 * Builds an actor from the rare variant that ActorTypes.getRare() returns for the type,
	 * copying its stats or using defaults when it has none. Players also get a session, a pet
	 * stable, a stash, a spellbook and a skill set. Predefined items are then added; for
	 * non-players the spellbook and skill set passed in are still null.
	 */
	public Actor(Model model, ActorType type, boolean player) {
		ActorType rare = ActorTypes.getRare(type);
		
		this.model = model;
		if (rare.getStats() == null) {
			this.stats = new Statistics(100,100,1,5,5,0,0);
		} else {
			this.stats = rare.getStats().copy();
		}
		this.type = rare;
		this.damageTimeout = System.currentTimeMillis();
		this.identifier = nextId++;
		this.player = player;
		
		if (player) {
			session = new Session();
			
			stable = new ArrayList<Actor>();
			stash = new Inventory(PLAYER_STASH_SIZE, true);
			spellbook = new Inventory(48, false);
			skillset = new Inventory(48, false);
		}
		
		rare.addPredefined(new Random(), inventory, spellbook, skillset);
		actInterval = rare.getUpdateInterval();
		
		// The checks run in order, so a player always ends on 36 even if its type is large.
		if ((rare.getDefaultWidth() > 1) && (rare.getDefaultHeight() > 1)) {
			searchDistance = 30;
		}
		if (player) {
			searchDistance = 36;
		}
	}
	
	/**
	 * Convenience form for non-player actors.
	 */
	public Actor(Model model, ActorType type) {
		this(model, type, false);

		damageTimeout = System.currentTimeMillis();
	}
	
	/**
	 * Rebuilds a player from saved inventory and stats. player is forced to true, so the session,
	 * stable and stash are always created; model stays null until setModel(), and the spellbook
	 * and skill set must be supplied through their setters.
	 */
	public Actor(ActorType type, Inventory invent, Statistics stats) {
		ActorType rare = ActorTypes.getRare(type);
		
		this.damageTimeout = System.currentTimeMillis();
		this.identifier = nextId++;
		this.type = rare;
		this.stats = stats;
		this.inventory = invent;
		this.player = true;
		
		if (player) {
			this.session = new Session();
			stable = new ArrayList<Actor>();
			stash = new Inventory(PLAYER_STASH_SIZE, true);
		}

		actInterval = rare.getUpdateInterval();
		
		if ((rare.getDefaultHeight() > 1) && (rare.getDefaultHeight() > 1)) {
			searchDistance = 30;
		}
		if (player) {
			searchDistance = 36;
		}
	}
	
	/**
	 * Passes the model down to the active pet and to every pet in the stable so they all report to
	 * the same model.
	 */
	public void setModel(Model model) {
		this.model = model;
		if (this.pet != null) {
			pet.setModel(model);
		}
		if (stable != null) {
			for (int i=0; i<stable.size(); i++) {
				Actor pet = stable.get(i);
				pet.setModel(model);
			}
		}
	}
	
	public ActorType getType() {
		return type;
	}
	
	/**
	 * Leaves the old map completely, grid cells and actor list, before switching, and forgets the
	 * recent path because old coordinates mean nothing on the new map.
	 */
	public void setMap(Map map) {
		if (this.map != null) {
			removeFromMap(true);
		}
		
		this.map = map;
		
		clearPastPath();
	}
	
	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}
	
	/**
	 * Turns a two-by-one actor between horizontal and vertical. It first unregisters its cells so
	 * its own footprint does not block the test, then tries a flip in place, then up to three
	 * shifted positions each paired with a flip, and stays as it was if all of them are blocked.
	 * The final loop registers whichever footprint was kept.
	 */
	private void rotate() {
		removeFromMap(false);
		
		boolean original = rotated;
		rotated = !rotated;
		
		boolean blocked = false;
		if (map.blocked(this, null, x, y, false)) {
			rotated = original;
			blocked = true;
		}
		
		// At this point rotated has been restored to the original, so the branch on rotated below
		// picks the shift by starting orientation.
		if (blocked) {
			int originalx = x;
			int originaly = y;
			blocked = false;
			
			if (!rotated) {
				x++;
			} else {
				x--;
			}
			rotated = !rotated;
			if (map.blocked(this, null, x, y, false)) {
				rotated = original;
				x = originalx;
				y = originaly;
				blocked = true;
			}
		}
		
		if (blocked) {
			int originalx = x;
			int originaly = y;
			blocked = false;
			
			if (!rotated) {
				x++;
				y--;
			} else {
				y++;
			}
			rotated = !rotated;
			if (map.blocked(this, null, x, y, false)) {
				rotated = original;
				x = originalx;
				y = originaly;
				blocked = true;
			}
		}
		
		if (blocked) {
			int originalx = x;
			int originaly = y;
			
			if (!rotated) {
				y--;
			} else {
				x--;
				y++;
			}
			// Same flip as the lines above, written as a conditional.
			rotated = rotated ? false : true;
			if (map.blocked(this, null, x, y, false)) {
				rotated = original;
				x = originalx;
				y = originaly;
			}
		}
		
		for (int xs=0;xs<getWidth();xs++) {
			for (int ys=0;ys<getHeight();ys++) {
				map.setActor(x+xs, y+ys, this);
			}
		}
	}
	
	public void setLocation(int x, int y) {
		setLocation(x, y, false);
	}
	
	/**
	 * Moves the actor and re-registers every footprint cell. An invalid cell is logged and
	 * replaced by the map's start position. With init true, a player's pet is placed next to the
	 * player; otherwise a pet standing on the player's new cell is swapped to the player's old
	 * cell.
	 */
	public void setLocation(int x, int y, boolean init) {
		int oldx = this.x;
		int oldy = this.y;
		
		if (!map.validLocation(x,y)) {
			System.out.println("Attempt to place actor at invalid location: "+x+","+y+"  ("+map.getID()+")");
			x = map.getStartX();
			y = map.getStartY();
		}
		
		// A busy player whose next cell is one of its last two positions is stopped instead of
		// moved; stop() on a busy actor drops its path and target.
		if (player) {
			for (int i=0;i<lastPath.length;i++) {
				if ((x == lastPath[i][0]) && (y == lastPath[i][1])) {
					if (busy()) {
						stop();
						clearPastPath();
						return;
					}
				}
			}
		}
		
		removeFromMap(false);
		this.x = x;
		this.y = y;
		
		if (player) {
			// Shifts the history down one slot before storing the new position at index 0.
			for (int i=lastPath.length-1;i>0;i--) {
				lastPath[i][0] = lastPath[i-1][0];
				lastPath[i][1] = lastPath[i-1][1];
			}
			lastPath[0][0] = x;
			lastPath[0][1] = y;
		}
		
		for (int xs=0;xs<getWidth();xs++) {
			for (int ys=0;ys<getHeight();ys++) {
				map.setActor(this.x+xs, this.y+ys, this);

				// Each object lying under any footprint cell is told it was stepped on, for
				// example so poison blood can trigger.
				Actor onFloor = map.getObjectActorAt(this.x+xs, this.y+ys);
				if ((onFloor != null) && (onFloor.isObject())) {
					((ObjectActor) onFloor).steppedOn(this);
				}
			}
		}
		
		if (player && (pet != null)) {
			if (init) {
				boolean placed = false;
				
				// Scans the 3x3 block around the player column by column from the top-left and
				// places the pet in the first cell that is not blocked for it.
				for (int xp=-1;xp<2;xp++) {
					for (int yp=-1;yp<2;yp++) {
						if (!map.blocked(pet, null, x+xp, y+yp, false)) {
							if (map != pet.map) {
								map.addActor(pet);
							}
							pet.setLocation(x+xp, y+yp);
							pet.discover();
							
							placed = true;
							// Setting both loop variables past their bounds ends both loops after
							// the first successful placement.
							xp = 3;
							yp = 3;
						}
					}
				}
				
				// If no neighbouring cell is free, the pet goes onto the player's own cell.
				if (!placed) {
					if (map != pet.map) {
						map.addActor(pet);
					}
					pet.setLocation(x, y);
					pet.discover();
				}
			} else {
				if (pet.containsLocation(x, y)) {
					pet.setLocation(oldx, oldy);
				}
			}
		}
	}
	
	private void clearPastPath() {
		for (int i=0;i<lastPath.length;i++) {
			lastPath[i][0] = -1;
			lastPath[i][1] = -1;
		}
	}
	
	/**
	 * Moves toward a map cell. Dead or off-map actors ignore it. If a target selection listener is
	 * active, a player's tap goes to that listener and no path is found. Otherwise a path within
	 * searchDistance is stored and followed from node 1 by act().
	 */
	public void setTarget(int tx, int ty) {
		if (isDead() || (map == null)) {
			return;
		}
		
		if (player) {
			TargetSelectionListener listener = model.getTargetSelectionListener();
			if (listener != null) {
				listener.targetSelected(tx, ty);
				return;
			}
		}
		
		clearPastPath();
		
		this.path = map.findPath(this, tx, ty, searchDistance, false, false);
		this.step = 1;
		this.target = null;
		
		hasTarget = true;
	}
	
	/**
	 * Chases an actor instead of a cell, dropping any stored path. A pet given null falls back to
	 * its owner. For a player, only a non-null target goes to an active selection listener; null
	 * still clears the target.
	 */
	public void setTarget(Actor target) {
		if (isDead() || (map == null)) {
			return;
		}
		if (isPet && (target == null)) {
			target = owner;
			System.out.println("Pet target set: "+owner);
		}
		
		if (player) {
			if (target != null) {
				TargetSelectionListener listener = model.getTargetSelectionListener();
				if (listener != null) {
					listener.targetSelected(target.getX(), target.getY());
					return;
				}
			}
		}

		this.target = target;
		this.path = null;
		
		clearPastPath();
		
		hasTarget = true;
	}
	
	/**
	 * Returns true when act() should proceed this call. Example: a non-player with interval 2 and
	 * a player speed of 2 proceeds on every fourth call. A paused actor uses its turn up by
	 * decrementing paused and taking negative aura ticks. A non-player, non-pet chasing an
	 * invisible target does nothing.
	 */
	public boolean offscreenAct() {
		boolean process = false;
		if (!player) {
			actCounter++;
			if (actCounter < actInterval * model.getPlayer().getSpeed()) {
				return process;
			}
			
			actCounter = 0;
		}
		
		if (!isDead() && (map != null)) {
			if ((hasTarget) || (player) || (isPet) || (wandering)) {
				if ((target == null) || player || isPet || target.isVisible()) {
					if (paused > 0) {
						paused--;
						tickNegativeEffects();
					} else {
						process = true;
					}
				}
			}
		}
		
		return process;
	}

	/**
	 * Runs one turn and returns true when the actor moved, attacked or healed. After the gate in
	 * offscreenAct() it updates effects and pet logic, then follows a stored path if there is one.
	 * Otherwise it attacks a target in reach, or tries up to n movement attempts: a path to the
	 * target, a greedy step toward it, or a random wander step.
	 */
	public boolean act() {
		if (!offscreenAct()) {
			return false;
		}
		
		// A wait set by stop() uses up exactly one turn.
		if (waiting) {
			waiting = false;
			return false;
		}
		
		if (specialEffect < ALWAYS_EFFECT) {
			specialEffect = lastEffect;
			lastEffect = 0;
		}
		if (specialEffect == EFFECT_FREEZE) {
			specialEffect = 0;
		}
		
		// Example: with a recover rate of 0.4, petRecover goes 0.4, 0.8, 1.2, so the pet heals 0,
		// 0 and then 1 HP, keeping 0.2 for later.
		if (isPet()) {
			petRecover += petType.getRecover();
			int heal = (int) (petRecover);
			getStats().adjustHP(heal);
			petRecover -= heal;
			
			if (target != null) {
				// A pet drops a hostile target that has moved at least its search distance away
				// and falls back to choosing again.
				if ((target != owner) && (target.manhattan(this) >= petType.getSearchDistance())) {
					target = null;
				}
			}
			
			// A pet that is idle or following its owner, and within its wander range, picks the
			// closest discovered, attackable evil actor it can reach. A short path search with a
			// limit of 20 only confirms reachability; if there is none, the pet follows the owner.
			if (((target == null) || (target == owner)) && manhattan(owner) <= petType.getWanderDistance()) {
				int closest = petType.getSearchDistance();
				Actor newTarget = null;
				
				for (int i=0;i<map.getActorCount();i++) {
					Actor actor = map.getActor(i);
					
					if (actor.isObject()) {
						continue;
					}
					if (actor == owner) {
						continue;
					}
					
					if (actor.manhattan(this) < closest) {
						if (actor.isEvil() && actor.isAttackable() && map.discovered(actor.getX(), actor.getY())) {
							int distance = actor.manhattan(this);
							if (distance < closest) {
								Path path = map.findPath(this, actor.getX(), actor.getY(), 20, true, false);
								if (path != null) {
									newTarget = actor;
									closest = distance;
								}
							}
						}
					}
				}
				
				if (newTarget != null) {
					target = newTarget;
				} else {
					target = owner;
				}
			}
		}
		
		// A pet whose own cell counts as blocked, for example when stacked on the player, tries to
		// smash, kill or rotate its way free.
		if (isPet && map.blocked(this, null, getX(), getY(), false)) {
			alternateMovementWhenBlocked();
		}
		
		// A player targeting its own pet becomes a plain move to the pet's cell, which
		// setLocation() turns into a swap. An idle pet, or one whose target has died, is pointed
		// back at the player.
		if (pet != null) {
			if (target == pet) {
				this.setTarget(target.getX(), target.getY());
				target = null;
			}
			
			if ((pet.target == null) || (pet.target.isDead())) {
				pet.target = this;
			}
		}
		
		// Stored path: one node per turn. A blocked node abandons the path; reaching the end
		// reports the arrival to the model only if the path went beyond the start cell.
		if (this.path != null) {
			if (step < this.path.getLength()) {
				int mx = this.path.getX(step);
				int my = this.path.getY(step);
			
				if (!map.blocked(this, null, mx, my, false)) {
					setLocation(mx, my);
					step++;
					return true;
				} else {
					alternateMovementWhenBlocked();
					this.path = null;
					setTarget((Actor) null);
					return false;
				}
			} else {
				if (this.path.getLength() > 1) {
					model.actorFinishedMoving(this, getX(), getY());
				}
				
				this.path = null;
				setTarget((Actor) null);
			}
		}
		
		this.path = null;
		
		// Only types with a wimp-out value re-check fleeing each turn.
		if (type.getWimpOut() > 0) {
			runAway = getStats().getHP() <= type.getWimpOut();
		}
		// Players are not ticked here; their ticks come from stop() and from the attack branch
		// below.
		if (!player) {
			tick(false, false);
		}
		
		if ((target != null) || (wandering)) {
			if (canAttack(target) && !wandering) {
				if (player) {
					tick(false, !target.isObject());
				}
				attack(target);
				return true;
			} else {
				// Static types and waiting pets never move toward a target.
				if (type.getActorEventOptions().isStatic() || petWait) {
					return false;
				}
				if ((type.getHealAt() > 0) && (getStats().getHP() <= type.getHealAt())) {
					getStats().adjustHP(1);
					model.showMessage(type.getName()+" heals!",ModelContextColours.WHITE, true);
					return true;
				}
				
				// Teleport-capable types get three movement attempts in one turn. Each move after
				// the first calls damage() on itself with zero damage and the special flag.
				int n = 1;
				if (type.getActorEventOptions().canTeleport()) {
					n = 3;
				}
				
				Path path = null;
				int moves = 0;
				for (int i=0;i<n;i++) {
					int mx = this.getX();
					int my = this.getY();
					
					if (target != null) {
						int distance = Math.abs(mx - target.getX()) + Math.abs(my - target.getY());
						// A wandering actor only starts chasing if it is evil and the target is
						// closer than its search distance; a non-wandering actor always chases.
						if (!wandering || ((distance < searchDistance) && isEvil())) {
							// With line of movement no path search is made; path stays null and
							// the greedy step below chooses the move, and a wandering evil actor
							// starts chasing for good.
							if (map.hasLOM(this, target, mx, my, target.getX(), target.getY())) {
								if (wandering && isEvil()) {
									wandering = false;
								}
							} else {
								// Searches a path to every cell of a multi-cell target and keeps
								// the shortest, so large targets are reached at their nearest
								// cell.
								int bestLength = Integer.MAX_VALUE;
								for (int xs=0;xs<target.getWidth();xs++) {
									for (int ys=0;ys<target.getHeight();ys++) {
										Path possible = map.findPath(
													this, 
													target.getX()+xs, 
													target.getY()+ys, 
													searchDistance, 
													true, 
													runAway);
										
										if ((possible != null) && (possible.getLength() < bestLength)) {
											bestLength = possible.getLength();
											path = possible;
										}
									}
								}
								
								// has path other than start location
								// which should be if we're actually at that
								// location so no path
								if (path != null) {
									if (path.getLength() > 1) {
										mx = path.getX(1);
										my = path.getY(1);
										wandering = false;
									}
								}
							}
						}
					}
					
					// no good enough target has been found, get out and wander of whatever
					if (path == null) {
						if (wandering) {
							ArrayList<Location> options = new ArrayList<Location>();
							for (int dx=-1;dx<2;dx++) {
								for (int dy=-1;dy<2;dy++) {
									// Only the four orthogonal neighbours are wander options;
									// diagonals and the actor's own cell are skipped.
									if ((dx != 0) && (dy != 0)) {
										continue;
									}
									if ((dx == 0) && (dy == 0)) {
										continue;
									}
									int nx = getX()+dx;
									int ny = getY()+dy;
									
									if (!map.blocked(this, null, nx, ny, false)) {
										if (map.getObjectActorAt(nx, ny) == null) {
											if (validLocation(nx, ny)) {
												options.add(new Location(nx, ny));
											}
										}
									}
								}
							}
							
							if (options.size() > 0) {
								Random random = new Random();
								Location loc = options.get(random.nextInt(options.size()));
								mx = loc.getX();
								my = loc.getY();
							}
						} else if (target != null) {
							int dx = target.getX() - getX();
							int dy = target.getY() - getY();
							
							// Greedy fallback: try one step on x, then one on y, keeping each only
							// if it is strictly closer in straight-line distance than the current
							// choice. Example: from (5,5) toward (8,6), (6,5) is 2.24 away against
							// 3.16, so it is kept; (5,6) is 3.0 away, which is not closer than
							// 2.24, so it is dropped.
							if (dx != 0) {
								int nx = getX();
								int ny = getY();
								if (dx > 0) {
									nx = getX()+1;
								} else if (dx < 0) {
									nx = getX()-1;
								}
								
								if (!map.blocked(this, null, nx, ny, false)) {
									if (closer(target.getX(), target.getY(), 
											nx, ny, 
											mx, my)) {
										mx = nx; my = ny;
									}
								}
							}
							
							if (dy != 0) {
								int nx = getX();
								int ny = getY();
								if (dy > 0) {
									ny = getY()+1;
								} else if (dy < 0) {
									ny = getY()-1;
								}
								
								if (!map.blocked(this, null, nx, ny, false)) {
									if (closer(target.getX(), target.getY(), 
											nx, ny, 
											mx, my)) {
										mx = nx; my = ny;
									}
								}
							}
						}
					}
					
					// A blocked or invalid step wastes this attempt but lets any remaining
					// teleport attempts try again.
					if ((map == null) || map.blocked(this, null, mx, my, false) || (!validLocation(mx, my))) {
						continue;
					}
					
					// No move was found: the actor falls back to smashing, killing or rotating,
					// and a pet also goes back to following its owner.
					if ((mx == getX()) && (my == getY())) {
						if (isPet()) {
							setTarget(owner);
							alternateMovementWhenBlocked();
						} else {
							alternateMovementWhenBlocked();
						}
					} else {
						setLocation(mx, my);
						moves++;
						if (moves > 1) {
							damage(this, null, 0, true, false);
						}
						// The last attempt returns as soon as it moves; earlier attempts keep
						// looping.
						if (i == n-1) {
							return true;
						}
					}
				}

				
				if (moves > 1) {
					damage(this, null, 0, true, false);
				}
				
				// After a chase attempt, a player always drops its target, so the next turn needs
				// a new selection.
				if (player) {
					setTarget((Actor) null);
				}
				// A teleporter that moved before a blocked last step has still moved.
				if (moves > 0) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Hook for subclasses to forbid cells while moving; the base class accepts every cell.
	 */
	protected boolean validLocation(int x, int y) {
		return true;
	}

	/**
	 * Turns nearby EMPTY tiles into WALL and reveals all nine tiles around x,y, so
	 * smashed open areas have walls around them.
	 */
	private void considerWallSmash(int x, int y) {
		for (int xp=x-1;xp<x+2;xp++) {
			for (int yp=y-1;yp<y+2;yp++) {
				if (map.getTile(xp, yp) == Map.EMPTY) {
					map.setTile(xp, yp, Map.WALL);
				}
				map.discover(xp, yp);
			}
		}
	}
	
	/**
	 * Tests whether a map cell falls inside the current footprint, using the rotated width and
	 * height.
	 */
	public boolean containsLocation(int x, int y) {
		for (int xs=0;xs<getWidth();xs++) {
			for (int ys=0;ys<getHeight();ys++) {
				if ((this.x+xs == x) && (this.y+ys == y)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Smashes one blocker next to the actor. A one-tile-wide non-player, non-pet actor is killed
	 * outright, and the smasher heals 10 through negative damage. A blocking object is destroyed
	 * and its tile set to RUBBLE.
	 */
	private boolean considerObstacleKill(int x, int y) {
		Actor actor = map.getActorAt(x, y);
		if (actor != null) {
			if (!(actor.isPlayer() | actor.isPet())) {
				if (!actor.isObject()) {
					// HP + 1 of damage always takes the victim below zero; the negative
					// self-damage with no attacker then restores 10 HP.
					if ((actor.getWidth() == 1) || (actor.getHeight() == 1)) {
						actor.damage(this, null, actor.getStats().getHP()+1, false, false);
						damage(null, null, -10, false, false);
						return true;
					}
				} else {
					if (actor.blocksMovement()) {
						((ObjectActor) actor).die();
						map.setTile(x, y, Map.RUBBLE);
						
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Breaks through a blocking object, or a WALL tile, or an OPEN_DOOR, CLOSED_DOOR or
	 * CRACKED_WALL tile. It also breaks a FLOOR or RUBBLE tile squeezed between two WALL tiles,
	 * opening a 3x3 area to RUBBLE. Returns true
	 * if any change was made.
	 */
	private boolean considerObstacleSmash(int x, int y) {
		boolean result = false;
		
		Actor object = map.getObjectActorAt(x, y);
		if ((object != null) && (object.blocksMovement())) {
			((ObjectActor) object).die();
			map.setTile(x, y, Map.RUBBLE);
			result = true;
		} else if (map.getTile(x, y) == Map.WALL) {
			map.setTile(x, y, Map.RUBBLE);
			considerWallSmash(x, y);
			result = true;
		}
		else {
			boolean smash = false;
			smash |= map.getTile(x, y) == Map.OPEN_DOOR;
			smash |= map.getTile(x, y) == Map.CLOSED_DOOR;
			smash |= map.getTile(x, y) == Map.CRACKED_WALL;
			
			// A floor or rubble cell with walls on both sides along one axis is a one-cell
			// corridor, which is smashed open like a door.
			if ((map.getTile(x, y) == Map.FLOOR) || (map.getTile(x, y) == Map.RUBBLE)) {
				if ((map.getTile(x, y-1) == Map.WALL) && (map.getTile(x, y+1) == Map.WALL)) {
					smash = true;
				}
				if ((map.getTile(x-1, y) == Map.WALL) && (map.getTile(x+1, y) == Map.WALL)) {
					smash = true;
				}
			}
			
			if (smash) { // open up a 3x3 patch
				for (int xp=x-1;xp<x+2;xp++) {
					for (int yp=y-1;yp<y+2;yp++) {
						map.setTile(xp, yp, Map.RUBBLE);
						result = true;
						considerWallSmash(xp, yp);
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Used when movement fails. Actors at least two cells in both directions check every cell in
	 * the one-cell ring around their footprint: for a 2x2 actor, offsets -1 to 2 give 16 cells,
	 * minus the 4 inside, so 12 are checked. If anything was smashed the world shakes; otherwise
	 * the first monster or object in the ring is killed. Two-by-one actors rotate instead.
	 */
	private void alternateMovementWhenBlocked() {
		if ((type.getDefaultWidth() > 1) && (type.getDefaultHeight() > 1)) {
			boolean smashed = false;
			
			for (int x=-1;x<type.getDefaultWidth()+1;x++) {
				for (int y=-1;y<type.getDefaultHeight()+1;y++) {
					if ((x < 0) || (y < 0) || (x >= type.getDefaultWidth()) || (y >= type.getDefaultHeight())) {
						smashed |= considerObstacleSmash(getX()+x,getY()+y);
					}
				}
			}
			
			if (smashed) {
				model.shakeWorld();
			} else {
				for (int x=-1;x<type.getDefaultWidth()+1;x++) {
					for (int y=-1;y<type.getDefaultHeight()+1;y++) {
						if ((x < 0) || (y < 0) || (x >= type.getDefaultWidth()) || (y >= type.getDefaultHeight())) {
							if (considerObstacleKill(getX()+x,getY()+y)) {
								// Pushing both indices past their bounds stops the ring scan after
								// the first kill.
								x = 100;
								y = 100;
							}
						}
					}
				}
			}
		} else if ((type.getDefaultWidth() == 2) && (type.getDefaultHeight() == 1)) {
			rotate();
		}
	}
	
	/**
	 * True when (x1,y1) is strictly closer to (sx,sy) than (x2,y2) by straight-line distance; a
	 * tie returns false.
	 */
	private boolean closer(float sx, float sy, float x1, float y1, float x2, float y2) {
		float dx = x1-sx;
		float dy = y1-sy;
		
		float len1 = (float) Math.sqrt(dx*dx+dy*dy);

		dx = x2-sx;
		dy = y2-sy;
		
		float len2 = (float) Math.sqrt(dx*dx+dy*dy);
		
		return (len1 < len2);
	}
	
	/**
	 * An actor with a stored path or a chase target is busy; stop() and setLocation() use this to
	 * cancel movement instead of standing still.
	 */
	public boolean busy() {
		return (path != null) || (target != null);
	}
	
	/**
	 * Ends the current aura: clears the aura modifier, invisibility, timer and name, and sets
	 * specialEffect to -1.
	 */
	private void releaseAura() {
		specialEffect = -1;
		inventory.setAura(null);
		hiddenAura = false;
		auraTimer = 0;
		auraName = null;
		
		model.showMessage("Aura Disapates", ModelContextColours.WHITE, true);
	}
	
	/**
	 * Advances one turn of timed state. onWait marks a turn spent standing still; attack marks a
	 * turn spent attacking a non-object. The HP tick modifier is applied only on attacking turns,
	 * rage cools only on non-attacking turns, and zen and charge tick bonuses are held back during
	 * stealth and invisibility.
	 */
	public void tick(boolean onWait, boolean attack) {
		ticked = true;
		
		if (auraTimer > 0) {
			auraTimer--;
			if (auraTimer <= 0) {
				releaseAura();
			}
		}
		
		if (!isDead() && (eventTurnCount > 0)) {
			eventTurnCount--;
			if (eventTurnCount == 0) {
				// The pending count is reset before the event runs, so an event that calls
				// addEvent() from run() keeps its new schedule.
				eventTurnCount = -1;
				if (nextEvent != null) {
					nextEvent.run(model, this);
				}
			}
		}
		
		if (!attack) {
			coolRage();
		}
		
		if (hiddenSkill) {
			getStats().adjustZen(-STEALTH_ZEN_PER_TURN);
			if (getStats().getZen() <= 0) {
				hiddenSkill = false;
			}
		}
		
		tickNegativeEffects();
		
		if ((inventory != null) && !(isObject())) {
			if (!onWait && attack) {
				this.getStats().adjustHP(inventory.getMods(this, "tick","hp"));
			}
			if (stats.hasRage()) {
				this.getStats().adjustRage(inventory.getMods(this, "tick","rage"));
			}
			if (stats.hasZen() && !hiddenSkill) {
				this.getStats().adjustZen(inventory.getMods(this, "tick","zen"));
			}
			if (stats.hasCharge() && !hiddenAura) {
				getStats().adjustCharge(inventory.getMods(this, "tick","charge"));
			}
		}
	}
	
	/**
	 * Applies only harmful tick auras. An HP aura goes through damage() with the poison flag, so
	 * it is shown as poison and does not stop a moving player; the other listed attributes adjust
	 * HP directly.
	 */
	public void tickNegativeEffects() {
		if ((inventory != null) && !(isObject())) {
			Modifier aura = inventory.getAura();
			if (aura != null) {
				if ((aura.getType() == Modifier.toTypeCode("tick"))) {
					if (aura.getAmount() < 0) {
						if (aura.getAttribute() == Modifier.toAttributeCode("hp")) {
							damage(null, null, -aura.getAmount(), false, true);
						}
						if (aura.getAttribute() == Modifier.toAttributeCode("zen")) {
							this.getStats().adjustHP(aura.getAmount());
						}
						if (aura.getAttribute() == Modifier.toAttributeCode("rage")) {
							this.getStats().adjustHP(aura.getAmount());
						}
						if (aura.getAttribute() == Modifier.toAttributeCode("def")) {
							this.getStats().adjustHP(aura.getAmount());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Zen penalty for being hit is level / 20 - 10 in integer division: level 40 loses 8 zen, and
	 * level 200 loses none.
	 */
	private void interruptZen() {
		if (stats.hasZen()) {
			getStats().adjustZen((getStats().getLevel() / 20)-10);
		}
	}
	
	/**
	 * Every fourth call removes rage / 80 + 1 rage; for example 160 rage loses 3.
	 */
	private void coolRage() {
		rageCoolOff = (rageCoolOff+1) % 4;
		
		if (stats.hasRage()) {
			if (rageCoolOff == 0) {
				getStats().adjustRage(-((getStats().getRage() / 80) + 1));
			}
		}
	}
	
	/**
	 * Stop (i.e stand still for a turn)
	 */
	public void stop() {
		// An idle actor spends a turn: the waiting flag makes the next act() return false, the
		// model gets the turn, a charge user below full regains one fifteenth of its maximum (as
		// does the pet), and a zen user gains a tenth of its maximum plus one. A busy actor only
		// cancels its movement.
		if (!busy()) {
			waiting = true;
			tick(true, false);
			model.takePlayerTurn(false);
			model.actorFinishedMoving(this, getX(), getY());
			
			if (player && stats.hasCharge() && !hiddenAura && !hiddenSkill) {
				if (stats.getCharge() < getStats().getMaxCharge()) {
					model.showMessage("Meditating", ModelContextColours.WHITE, true);
					getStats().adjustCharge(getStats().getMaxCharge() / 15);
					if (pet != null) {
						pet.getStats().adjustCharge(getStats().getMaxCharge() / 15);
					}
				}
			}
			
			if (!hiddenSkill) {
				if (stats.hasZen() && !hiddenAura) {
					getStats().adjustZen((getStats().getMaxZen() / 10) + 1);
					model.showMessage("Focusing", ModelContextColours.WHITE, true);
				} else {
					model.showMessage("Skipped", ModelContextColours.WHITE, true);
				}
			}
		} else {
			path = null;
			setTarget(null);
		}
	}
	
	public String toString() {
		return getType().getName()+"("+identifier+" - "+getX()+","+getY()+")";
	}
	
	/**
	 * True for 250 ms after the last call to damage().
	 */
	public boolean showDamage() {
		return this.damageTimeout > System.currentTimeMillis();
	}
	
	public int getLastDamage() {
		return lastDamage;
	}
	public boolean getLastDamageSpecial() {
		return this.lastDamageSpecial;
	}
	public int getSpecialEffect() {
		return this.specialEffect;
	}
	
	public boolean getLastDamageKill() {
		return lastDamageKill;
	}
	
	/**
	 * Poison is a 15-tick, non-overridable HP aura of -power per tick; it fails silently through
	 * setAura() if another aura that cannot be overridden is still running.
	 */
	public void poison(int power) {
		Modifier modifier = new Modifier("tick","hp",-power,false);
		setAura("Poison", modifier, 15, -1, false);
	}
	
	/**
	 * Applies dmg to this actor, where a negative value heals. In order it handles pet immunity,
	 * the zen interrupt, spell resistance, drain and explode-on-hit, rage gain and poison chance
	 * for non-negative hits, the trapped multiplier, the HP change, display state, weapon and ammo
	 * effects, and finally kill rewards. Every path in the shown code returns true.
	 */
	public boolean damage(Actor attacker, Item weapon, int dmg, boolean special, boolean poison) {		
		if (isDead()) {
			return true;
		}
		
		// Pets ignore hits from their owner and from sourceless damage such as tick poison and
		// self-heals.
		if (isPet() && ((attacker == owner) || (attacker == null))) {
			return true;
		}

		if (dmg > 0) {
			if (stats.hasZen()) {
				interruptZen();
			}
		}
		
		if (weapon != null) {
			if ("spell".equals(weapon.getType().getSlot())) {
				int resist = getInvent().getMods(this, "resist",null);
				if (resist > 0) {
					// Each point of resistance removes 5 from spell damage, never going below
					// zero; resistance 2 turns a 12 hit into 2.
					resist *= 5;
					dmg = dmg - resist;
				
					if (dmg < 0) {
						dmg = 0;
					}
				}
			}
		}
		
		if (dmg >= 0) {
			if (attacker != null) {
				if (this.getType().getActorEventOptions().drainOnAttack()) {
					if (attacker.getStats().hasRage()) {
						model.showMessage(type.getName()+" DRAINS RAGE", ModelContextColours.RED, true);
						attacker.getStats().adjustRage(-dmg/2);
					}
					if (attacker.getStats().hasZen()) {
						model.showMessage(type.getName()+" DRAINS ZEN", ModelContextColours.RED, true);
						attacker.getStats().adjustZen(-dmg/2);
					}
				}
				if (this.getType().getActorEventOptions().explodeOnHit()) {
					// An actor that explodes when hit is left at 1 HP and returns at once, so the
					// hit itself never kills it.
					stats.adjustHP(-stats.getHP() + 1);
					explode();
					return true;
				}
			}
			
			if (stats.hasRage()) {
				if (dmg == 0) {
					this.getStats().adjustRage((getStats().getMaxRage() / 90) + 1);
				} else {
					// Rage gain scales with damage up to 8. With 100 max rage, a 4-point hit gives
					// (int)(2 * 0.5) + 1 = 2 rage, and a miss gives 100 / 90 + 1 = 2.
					float damageScale = dmg > 8 ? 1 : (dmg / 8f);
					this.getStats().adjustRage((int) ((getStats().getMaxRage() / 50)*damageScale)+1);
				}
			}
			
			if (attacker != null) {
				Random random = new Random();
				if (attacker.getType().getPoisonChance() > random.nextInt(100)) {
					poison(attacker.getType().getPoisonPower());
				}
			}
		}
		
		if ((dmg > 0) && (paused > 0)) {
			// The compound assignment truncates back to int: 7 becomes 10.
			dmg *= TRAPPED_EXTRA_DAMAGE;
		}
		
		stats.adjustHP(-dmg);
		
		if (stats.isLowHP() && player) {
			lastEffect = specialEffect;
			specialEffect = EFFECT_LOW_HEALTH;
		}
		
		lastDamageSpecial = special;
		lastDamagePoison = poison;
		lastDamageKill = false;
		lastDamage = dmg;
		damageTimeout = System.currentTimeMillis() + 250;
		
		// Only positive damage triggers weapon effects; the equipped ammo of a ranged attack adds
		// its own effects on the same hit.
		if (dmg > 0) {
			applyWeapon(attacker, weapon, dmg);
			if (weapon != null) {
				Item ammo = attacker.getAmmo(weapon);
				if (ammo != null) {
					applyWeapon(attacker, ammo, dmg);
				}
			}
		}
		
		if (stats.getHP() <= 0) {
			lastDamageKill = true;
			Sounds.playSound(Sounds.DIE);

			// Only kills by players or pets give experience and death effects.
			if ((attacker != null) && ((attacker.isPlayer()) || (attacker.isPet()) || (attacker == null))) {
				model.fireEvent("kill", type.getName());
				
				boolean canGain = true;
				if (attacker.isPet() && (attacker.getStats().getLevel() >= attacker.petType.getMaxLevel())) {
					canGain = false;
				}
				// Experience is scaled by the attacker's percentage exp modifier: base 50 with +20
				// gives 60. A pet's owner always receives this amount, and the pet itself gets it
				// plus 1000 unless it has reached its type's maximum level.
				int expGain = (int) (type.getExp() * (1+(attacker.getInvent().getMods(attacker, "", "exp") / 100f)));
				
				if (attacker.isPet()) {
					attacker.getOwner().getStats().adjustExp(expGain);
				}
				
				if (canGain) {
					if (attacker.isPet) {
						expGain += 1000;
					}

					int xp = attacker.getStats().adjustExp(expGain);
					model.showMessage(type.getName()+" IS SLAIN ("+xp+" XP)", ModelContextColours.RED, true);
				}
				doDeathEffects(attacker);
			}
		} else if (dmg > 0) {
			Sounds.playSound(Sounds.HIT);
		}
		
		
		// A player hit by anything but poison drops its path and target when the model asks to
		// stop on hit.
		if (player && !poison && model.shouldStopOnHit()) {
			setTarget((Actor) null);
			this.path = null;
		}
		
		return true;
	}

	private void placeBlood(int x, int y) {
		// Blood goes only on cells that can be obscured, hold no object and are not blocked.
		if (map.canObscure(x, y)) {
			if (map.getObjectActorAt(x, y) == null) {
				if (!map.blocked(this, null, x, y, false)) {
					ObjectActor bloodActor = new ObjectActor(model, ActorTypes.getByName("Blood Splat"));
					model.getMap().addActor(bloodActor);
					bloodActor.setLocation(x, y);
				}
			}
		}
	}
	private void explode() {
		model.showMessage(type.getName()+" EXPLODES", ModelContextColours.RED, true);
		// Sourceless explosion of 25, which doExplosionDamage() halves to 12 for each neighbour,
		// including players and pets; blood is then placed in a plus shape around the actor.
		doExplosionDamage(null, 25, true);
		placeBlood(getX(), getY());
		placeBlood(getX(), getY() - 1);
		placeBlood(getX(), getY() + 1);
		placeBlood(getX()-1, getY());
		placeBlood(getX()+1, getY());
	}
	
	/**
	 * Runs the type's death behaviour. For monsters it records the kill with ActorTypes, and for a
	 * player killer (a pet's kill counts for its owner) it sets the legend and rare bits in the
	 * session. It then handles exploding, poison bleeding and spawning.
	 */
	private void doDeathEffects(Actor attacker) {
		if (attacker != null) {
			if (!isPlayer() && !isPet()) {
				if (attacker.isPet()) {
					attacker = attacker.getOwner();
				}
				
				ActorTypes.killed(model, model.getPlayer(), type);
				
				int legendIndex = ActorTypes.getLegendID(type);
				if (legendIndex > 0 && (attacker != null) && attacker.isPlayer()) {
					int value = attacker.getSession().getProperty(RARE_SESSION_ID, 1);
					if (value < 0) {
						value = 0;
					}
					
					// Session slot 1 holds legend kills and slot 0 rare kills as bit masks; index
					// 3 maps to bit value 4. A negative stored value is treated as empty, and a
					// rare kill is saved only the first time its bit is set.
					int bitValue = (1 << (legendIndex-1));
					if ((value & bitValue) == 0) {
						value |= bitValue;
						attacker.getSession().setProperty(RARE_SESSION_ID, 1, value);
					}
				}
				
				int rareIndex = ActorTypes.getRareIndex(type);
				if (rareIndex > 0 && (attacker != null) && attacker.isPlayer()) {
					int value = attacker.getSession().getProperty(RARE_SESSION_ID, 0);
					if (value < 0) {
						value = 0;
					}
					
					int bitValue = (1 << (rareIndex-1));
					if ((value & bitValue) == 0) {
						value |= bitValue;
						attacker.getSession().setProperty(RARE_SESSION_ID, 0, value);
						
						model.save("Rare monster slain!", ModelContextColours.WHITE, false, true);
					}
				}
			}
			
			if (getType().getActorEventOptions().explodeOnDeath()) {
				explode();
			}
			
			if (getType().getActorEventOptions().spawnPoisonBlood()) {
				boolean bleed = false;
					
				Random random = new Random();
				// One chance in three to leave poison blood on each footprint cell that can be
				// obscured and has no object.
				if (random.nextInt(3) == 0) {
					for (int xp=0;xp<getWidth();xp++) {
						for (int yp=0;yp<getHeight();yp++) {
							if (map.canObscure(getX() + xp, getY() + yp)) {
								if (map.getObjectActorAt(getX() + xp, getY() + yp) == null) {
									bleed = true;
									addPoison(getX() + xp, getY() + yp);
								}
							}
						}
					}
				}
				
				if (bleed) {
					model.showMessage(type.getName()+" BLEEDS POISON", ModelContextColours.RED, true);
				}
			}
			
			ActorType spawn = getType().getActorEventOptions().getSpawn();
			if (spawn != null) {
				model.showMessage(type.getName()+" SPAWNS", ModelContextColours.RED, true);
				// One spawned actor per footprint cell, each placed on that cell and sent after
				// the killer.
				for (int xp=0;xp<getWidth();xp++) {
					for (int yp=0;yp<getHeight();yp++) {
						Actor actor = map.createActor(new Random(), spawn);
						map.addActor(actor);
						actor.setLocation(getX() + xp, getY() + yp);
						actor.setTarget(attacker);
					}
				}
			}
		}
	}
	
	/**
	 * Poison blood hurts the first non-object to step on it by 10, poisons it for 2 per tick, then
	 * removes itself from the map.
	 */
	private void addPoison(int px, int py) {
		ObjectActor bloodActor = new ObjectActor(model, ActorTypes.getByName("Poison Blood"));
		model.getMap().addActor(bloodActor);
		bloodActor.setLocation(px, py);
		bloodActor.addStepEvent(new Event() {
			public void run(Model model, Actor source) {
				int x = bloodActor.getX();
				int y = bloodActor.getY();
				
				Actor actor = model.getMap().getActorAt(x, y);
				if (!actor.isObject()) {
					actor.damage(null, null, 10, false, false);
					actor.poison(2);
					source.removeFromMap(true);
				}
			}
		});
	}
	
	/**
	 * True if any cell of this actor can hit any cell of the target. As a side effect it picks the
	 * target cell for attack(): the first match, replaced by a later one that is closer in
	 * Manhattan distance to the attacking cell being checked.
	 */
	public boolean canAttack(Actor target) {
		if (target == null) {
			return false;
		}
		if (!target.isAttackable()) {
			return false;
		}
		if (isPet && (target == owner)) {
			return false;
		}
		
		boolean foundTarget = false;
		for (int sx=0;sx<getWidth();sx++) {
			for (int sy=0;sy<getHeight();sy++) {
				for (int xs=0;xs<target.getWidth();xs++) {
					for (int ys=0;ys<target.getHeight();ys++) {
						if (canAttackImpl(getX() + sx, getY() + sy, target.getX() + xs, target.getY() + ys, target)) {
							if (!foundTarget) {
								foundTarget = true;
								this.attackTargetX = target.getX()+xs;
								this.attackTargetY = target.getY()+ys;
							} else {
								int possibleTargetX = target.getX()+xs;
								int possibleTargetY = target.getY()+ys;
								
								int dis1 = Math.abs(getX() + sx - this.attackTargetX) + Math.abs(getY() + sy - this.attackTargetY);
								int dis2 = Math.abs(getX() + sx - possibleTargetX) + Math.abs(getY() + sy - possibleTargetY);
								
								if (dis2 < dis1) {
									this.attackTargetX = possibleTargetX;
									this.attackTargetY = possibleTargetY;
								}
							}
						}
					}
				}
			}
		}
		
		return foundTarget;
	}
	
	public boolean isAttackable() {
		return true;
	}
	
	/**
	 * Ranged weapons that use no charge draw ammo from the shield slot, and only if that item is
	 * ammo; everything else uses none.
	 */
	public Item getAmmo(Item weapon) {
		Item item = null;
		if (weapon.getType().isRanged()) {
			if (weapon.getType().getChargeUsage() > 0) {
				item = null;
			} else {
				item = inventory.getItemInSlot("shield");
				if (item != null) {
					if (!item.getType().isAmmo()) {
						item = null;
					}
				}
			}
		} else {
			item = null;
		}
		
		return item;
	}
	
	/**
	 * Weapon priority: the equipped spell, then the spellbook's spell, then the ranged slot, then
	 * hands. Spells need enough charge and ranged spells are skipped when adjacent. An adjacent
	 * target with a ranged weapon falls back to hands, and with no hands item the result is null.
	 */
	public Item getWeapon(Actor target) {
		Item spell = inventory.getItemInSlot("spell");
		
		if ((spell != null) && (!(spell.getType().isRanged()) || !isCloseRange(target)) && (getStats().getCharge() >= spell.getType().getChargeUsage())) {
			return spell;
		}
		
		if (spellbook != null) {
			spell = spellbook.getItemInSlot("spell");
			
			if ((spell != null) && (!(spell.getType().isRanged()) || !isCloseRange(target)) && (getStats().getCharge() >= spell.getType().getChargeUsage())) {
				return spell;
			}
		}
		
		Item ranged = inventory.getItemInSlot("ranged");
		
		if ((ranged == null) || ((ranged.getType().isRanged()) && isCloseRange(target))) {
			Item hands = inventory.getItemInSlot("hands");
			
			if (hands != null) {
				ranged = hands;
			} else if (isCloseRange(target)) {
				ranged = null;
			}
		}
		
		return ranged;
	}
	
	/**
	 * Close range means some footprint cell of each actor is orthogonally adjacent; diagonal
	 * contact does not count.
	 */
	public boolean isCloseRange(Actor other) {
		if (other != null) {
			for (int sx=0;sx<getWidth();sx++) {
				for (int sy=0;sy<getHeight();sy++) {
					for (int xs=0;xs<other.getWidth();xs++) {
						for (int ys=0;ys<other.getHeight();ys++) {
							int dx = (other.getX()+xs)-(getX()+sx);
							int dy = (other.getY()+ys)-(getY()+sy);
							
							if ((Math.abs(dx) + Math.abs(dy) == 1)) {
								return true;
							}
						}
					}
				}
			}
		}
		
		return false;
	}
	public int getActivateRange() {
		return 1;
	}
	
	/**
	 * One cell pair can be hit if the target is an object within its activate range, if the cells
	 * are orthogonally adjacent, or if a ranged weapon has line of sight. Static actors cannot
	 * shoot along diagonals.
	 */
	protected boolean canAttackImpl(int sx, int sy, int xt, int yt, Actor target) {
		int dx = xt-sx;
		int dy = yt-sy;
		
		if (target == null) {
			return false;
		}
		
		if (((target.isObject()) && !(Math.abs(dx) + Math.abs(dy) > target.getActivateRange())) || (Math.abs(dx) + Math.abs(dy) == 1)) {
			return true;
		}
		
		if (!target.isObject()) {
			Item weapon = getWeapon(target);
			if (weapon != null) {
				if (map.hasLOS(null, sx, sy, xt, yt)) {
					if (type.getActorEventOptions().isStatic() && ((xt != sx) && (yt != sy))) {
						return false;
					}
					return weapon.getType().isRanged();
				}
			}
		}
		
		return false;
	}
	
	public boolean isDead() {
		return stats.getHP() <= 0;
	}
	
	/**
	 * Attacking reveals the attacker by ending invisibility and stealth. A non-player victim stops
	 * wandering and turns on the attacker; when a pet attacks, the victim goes after the pet's
	 * owner if it can reach them. A player clears its target after every attack.
	 */
	protected void attack(Actor target) {
		if (hiddenAura) {
			releaseAura();
		}
		
		hiddenAura = false;
		hiddenSkill = false;
		Item weapon = getWeapon(target);

		CombatResult result = model.resolveCombat(this, target, attackTargetX, attackTargetY);
		if (target != null) {
			target.damage(this, weapon, result.getHit(), result.isSpecial(), false);
			model.combatFeedback(this, target, weapon, attackTargetX, attackTargetY, target.getLastDamage(), result.getMessage());
	
			if (!target.player) {
				target.wandering = false;
				if (target.getTarget() != this) {
					target.setTarget(this);
					
					if (isPet() && target.canAttack(owner)) {
						target.setTarget(owner);
					}
				}
			}
		}
		
		if (player) {
			this.target = null;
		}
	}

	public Statistics getStats() {
		return stats;
	}

	/**
	 * Unregisters every footprint cell, which must match the current x, y and rotation;
	 * removeFromList also drops the actor from the map's actor list.
	 */
	public void removeFromMap(boolean removeFromList) {
		if (map != null) {
			for (int xs=0;xs<getWidth();xs++) {
				for (int ys=0;ys<getHeight();ys++) {
					map.removeActor(x+xs, y+ys, this);
				}
			}
			
			if (removeFromList) {
				map.removeActorFromList(this);
			}
		}
	}

	public boolean isObject() {
		return false;
	}

	public Actor getTarget() {
		return target;
	}

	public int getImageWidth() {
		// Images are 32 pixels per cell, except three-cell sizes, which use 128; width 2 gives 64.
		return type.getDefaultWidth() == 3 ? 128 : type.getDefaultWidth() * 32;
	}
	public int getImageHeight() {
		return type.getDefaultHeight() == 3 ? 128 : type.getDefaultHeight() * 32;
	}
	
	public Image getImage() {
		return Images.CHARS.getImage(getTypeTile());
	}
	
	public boolean blocksMovement() {
		return true;
	}
	
	/**
	 * Defence from stats, the set modifier, the inventory and the spellbook, clamped at zero
	 * before the upgrade level is added.
	 */
	public int getDefenceDice(Actor attacker) {
		int defence = stats.getDefenceDice();
		defence += defenceMod;
		defence += inventory.getDefenceMod(attacker, this);
		if (spellbook != null) {
			defence += spellbook.getDefenceMod(attacker, this);
		}
		
		if (defence < 0) {
			defence = 0;
		}
		
		return upgrade + defence;
	}
	
	/**
	 * A rotated actor swaps its type's width and height.
	 */
	public int getWidth() {
		return rotated ? type.getDefaultHeight() : type.getDefaultWidth();
	}
	public int getHeight() {
		return rotated ? type.getDefaultWidth() : type.getDefaultHeight();
	}

	/**
	 * Substring match against the lowercased list; the secondary class string itself is not
	 * lowercased.
	 */
	public boolean isSecondaryClass(String list) {
		return list.toLowerCase().indexOf(stats.getSecondaryClass()) >= 0;
	}
	public boolean isInList(String list) {
		return list.toLowerCase().indexOf(type.getName().toLowerCase()) >= 0;
	}
	
	public void setAttackMod(int mod) {
		this.attackMod = mod;
	}
	public void setDefenceMod(int mod) {
		this.defenceMod = mod;
	}
	
	/**
	 * Same structure as defence, plus the magic modifier for spell weapons, clamped at zero before
	 * the upgrade is added.
	 */
	public int getAttackDice(Item weapon, Actor target) {
		int attack = stats.getAttackDice();
		attack += attackMod;
		attack += inventory.getAttackMod(weapon, target, this, false);
		if (spellbook != null) {
			attack += spellbook.getAttackMod(weapon, target, this, false);
		}
		
		if ((weapon != null) && weapon.getType().getSlot().equals("spell")) {
			attack +=  inventory.getMods(this, "magic", null);
		}
		
		if (attack < 0) {
			attack = 0;
		}
		
		return upgrade + attack;
	}
	
	/**
	 * Get an index for this actor type when an extended type is 
	 * represented (barbarian, rogue, etc)
	 * 
	 * @return The index of the extended type (-1 if non)
	 */
	public int getExtendedTypeIndex() {
		// Maps the three player types (IDs 0 to 2) and their upgrade path to indices 0 to 5; every
		// other case gives -1.
		int index = -1;
		if (!player) {
			index = -1;
		} else if (this.getStats().getUpgradeType() != Statistics.UPGRADE_NONE) {
			if (this.getType().getID() == 0) {
				if (this.getStats().getUpgradeType() == Statistics.UPGRADE_ZEN) {
					return 0;
				}
				if (this.getStats().getUpgradeType() == Statistics.UPGRADE_CHARGE) {
					return 1;
				}
			}
			if (this.getType().getID() == 1) {
				if (this.getStats().getUpgradeType() == Statistics.UPGRADE_RAGE) {
					return 4;
				}
				if (this.getStats().getUpgradeType() == Statistics.UPGRADE_CHARGE) {
					return 5;
				}
			}
			if (this.getType().getID() == 2) {
				if (this.getStats().getUpgradeType() == Statistics.UPGRADE_ZEN) {
					index = 2;
				}
				else if (this.getStats().getUpgradeType() == Statistics.UPGRADE_RAGE) {
					index = 3;
				}
			}
		}
		
		return index;
	}
	
	public String getTypeName() {
		// A pet's name takes priority over the type name and upgrade titles.
		String title = petName;
		if (title == null) {
			title = this.getType().getName();
			
			if (this.getStats().getUpgradeType() != Statistics.UPGRADE_NONE) {
				if (title.equalsIgnoreCase("warrior")) {
					if (this.getStats().getUpgradeType() == Statistics.UPGRADE_ZEN) {
						title = "BARBARIAN";
					}
					if (this.getStats().getUpgradeType() == Statistics.UPGRADE_CHARGE) {
						title = "PALADIN";
					}
				}
				if (title.equalsIgnoreCase("archer")) {
					if (this.getStats().getUpgradeType() == Statistics.UPGRADE_RAGE) {
						title = "ROGUE";
					}
					if (this.getStats().getUpgradeType() == Statistics.UPGRADE_CHARGE) {
						title = "MONK";
					}
				}
				if (title.equalsIgnoreCase("wizard")) {
					if (this.getStats().getUpgradeType() == Statistics.UPGRADE_ZEN) {
						title = "ARCHMAGE";
					}
					if (this.getStats().getUpgradeType() == Statistics.UPGRADE_RAGE) {
						title = "WARLOCK";
					}
				}
			}
		}
		
		return title;
	}
	
	public int getPortrait() {
		// Upgraded players use a fixed portrait block offset by their extended index; everyone
		// else uses the type's portrait.
		int index = getExtendedTypeIndex();
		
		if (index >= 0) {
			index += 224;
		} else {
			index = type.getPortrait();
		}
		
		return index;
	}
	
	public int getTypeTile() {
		int tile = type.getTile();
		
		// For players, stealth has its own tile; otherwise the highest-numbered complete item set
		// from 1 to 19 wins, and without any set the extended index picks an upgrade tile.
		if (player) {
			if (hiddenSkill) {
				tile = 279;
			} else {
				boolean hasSet = false;
				
				for (int i=1;i<20;i++) {
					if (inventory.hasSet(i)) {
						tile = ItemSets.getTileForSet(i);
						hasSet = true;
					}
				}
				
				if (!hasSet) {
					int index = getExtendedTypeIndex();
					if (index >= 0) {
						tile = 240 + index;
					}
				}
			}
		}
		
		return tile;
	}
	
	public boolean isPlayer() {
		return player;
	}
	
	public Inventory getStash() {
		return stash;
	}
	
	public Inventory getSpellBook() {
		return spellbook;
	}
	
	public Inventory getSkillSet() {
		return skillset;
	}
	
	/**
	 * Get the inventory of this actor
	 * 
	 * @return The inventory of this actor (can be null for objects)
	 */
	public Inventory getInvent() {
		return inventory;
	}
	
	/**
	 * Get the session holding this player's properties and quest state
	 * 
	 * @return The session of this actor (null for non-players)
	 */
	public Session getSession() {
		return session;
	}
	
	/**
	 * Get the model this actor belongs to
	 * 
	 * @return The model (null for an actor built from type, inventory and stats until setModel)
	 */
	public Model getModel() {
		return model;
	}
	
	public void setStash(Inventory stash) {
		this.stash = stash;
	}
	
	public void setType(ActorType type) {
		this.type = type;
	}
	
	public boolean isEvil() {
		return type.isEvil() && !isPet;
	}
	
	public void upgrade(int up) {
		upgrade = up;
	}
	
	public void setSpellBook(Inventory spellbook) {
		this.spellbook = spellbook;
	}
	
	public void setSkillSet(Inventory skillset) {
		this.skillset = skillset;
	}
	
	public boolean isVisible() {
		return !((hiddenAura) || (hiddenSkill));
	}
	
	/**
	 * Returns false only when stealth cannot start for lack of zen; turning it off always
	 * succeeds.
	 */
	public boolean toggleStealthSkill() {
		if (hiddenSkill) {
			hiddenSkill = false;
		} else {
			if (getStats().getZen() <= STEALTH_ZEN_PER_TURN) {
				return false;
			}
			hiddenSkill = true;
		}
		
		return true;
	}
	
	public void discover() {
		hiddenSkill = false;
	}
	
	/**
	 * Applies a weapon's side effects to this actor. One fail roll is shared by every stun and
	 * freeze, and there is a 15% chance of poison from the weapon's modifier plus a poison set
	 * bonus. Named stun and freeze weapons hold the actor for 3, 6 or 4 turns, and explosion
	 * weapons splash the neighbours.
	 */
	public void applyWeapon(Actor attacker, Item weapon, int damage) {
		if (weapon != null) {
			Random random = new Random();
			
			boolean failed;
			failed = (random.nextInt(100) < weapon.getType().getFailChance());
			
			if (random.nextInt(100) < 15) {
				int poison = weapon.getMods("poison", null);
				if (attacker.inventory != null) {
					Modifier set = attacker.inventory.getSetModifier();
					if ((set != null) && (set.getType() == Modifier.toTypeCode("poison"))) {
						poison += set.getAmount();
					}
				}
				if (poison > 0) {
					poison(poison);
					model.showMessage(getTypeName()+" poisoned!", ModelContextColours.WHITE, true);
				}
			}

			ItemType type = weapon.getType();
			if (type.getName().equals("Flashbang")) {
				if (failed) {
					model.showMessage("No stun!!", ModelContextColours.WHITE, true);
				} else {
					lastEffect = specialEffect;
					specialEffect = EFFECT_FREEZE;
					paused = 3;
					model.showMessage(getType().getName() + " is stunned!", ModelContextColours.WHITE, true);
				}
			}
			if (type.getName().equals("Freeze")) {
				if (failed) {
					model.showMessage("Freeze fails!", ModelContextColours.WHITE, true);
				} else {
					lastEffect = specialEffect;
					specialEffect = EFFECT_FREEZE;
					paused = 6;
					model.showMessage(getType().getName() + " is frozen!", ModelContextColours.WHITE, true);
				}
			}
			if (type.getName().equals("Freeze Arrow")) {
				if (failed) {
					model.showMessage("Freeze fails!", ModelContextColours.WHITE, true);
				} else {
					lastEffect = specialEffect;
					specialEffect = EFFECT_FREEZE;
					paused = 4;
					model.showMessage(getType().getName() + " is frozen!", ModelContextColours.WHITE, true);
				}
			}
			if (type.getName().equals("Explosion")) {
				doExplosionDamage(attacker, damage, false);
			}
			if (type.getName().equals("Explosion Arrow")) {
				doExplosionDamage(attacker, damage, false);
			}
			
		}
	}
	
	/**
	 * Hits every non-object actor in the 3x3 block around each footprint cell for half the damage.
	 * Players and pets are spared unless allowed, and the attacker and this actor are always
	 * skipped; a neighbour seen through several cells is hit once per cell.
	 */
	public void doExplosionDamage(Actor attacker, int damage, boolean allowPlayerDamage) {
		if (map != null) {
			for (int xp=0;xp<this.getWidth();xp++) {
				for (int yp=0;yp<this.getHeight();yp++) {
					for (int x=-1;x<2;x++) {
						for (int y=-1;y<2;y++) {
							Actor actor = map.getActorAt(getX()+x+xp,getY()+y+yp);
							if ((actor == this) || (actor == null)) {
								continue;
							}
							if (actor.isObject()) {
								continue;
							}
							
							if (allowPlayerDamage || (!(actor.player) && !actor.isPet())) {
								if (actor == attacker) {
									continue;
								}
								actor.damage(attacker, null, damage / 2, false, false);
							}
						}
					}
				}
			}
		}
	}
	
	public boolean getLastDamagePoison() {
		return this.lastDamagePoison;
	}
	
	/**
	 * Remove poison (if we've got it, i.e. if the aura is "poison")
	 * 
	 * @return True if we were poisoned
	 */
	public boolean unpoison() {
		if ((auraName != null) && (auraName.equals("Poison"))) {
			releaseAura();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A pause of 1 adds a turn to any existing hold; any other value replaces it.
	 */
	public void stick(int pause) {
		if (pause == 1) {
			paused++;
		} else {
			paused = pause;
		}
	}

	/**
	 * Reads bit index - 1 of the rare kill mask in session slot 0; this needs a player session.
	 */
	public boolean hasRareKill(int index) {
		int value = getSession().getProperty(Actor.RARE_SESSION_ID, 0);
		if (value < 0) {
			value = 0;
		}
		int bitValue = (1 << (index-1));
		
		return ((value & bitValue) == 0) ? false : true;
	}

	/**
	 * 
	 * @param name The name of the aura type
	 * @param aura The aura modifier to apply
	 * @param duration The duration in number of ticks
	 * @param effect The display effect index
	 * @param canOverride True if a later aura may replace this one before it runs out
	 * 
	 * @return True if the aura could be applied
	 */
	public boolean setAura(String name, Modifier aura, int duration, int effect, boolean canOverride) {
		boolean result = true;
		
		// A new aura applies only when none is running or the running one allows override; a null
		// modifier only has an effect for the "Invisibility" name.
		if ((auraTimer <= 0) || (auraOverride)) {
			if (aura != null) {
				inventory.setAura(aura);
			} else if (name.equals("Invisibility")) {
				hiddenAura = true;
			}
			this.auraOverride = canOverride;
			
			auraTimerMax = duration;
			auraTimer = duration;
			specialEffect = effect;
			auraName = name;
		} else {
			result = false;
		}
		
		return result;
	}
	
	public String getAuraName() {
		return auraName;
	}
	
	public int getAuraTime() {
		return auraTimer;
	}
	public int getAuraTimeMax() {
		return auraTimerMax;
	}
	
	public int getID() {
		return identifier;
	}
	
	/**
	 * Clearing the pet removes the old one from its map. Any change re-places the player with init
	 * set so a new pet appears beside it.
	 */
	public void setPet(Actor actor) {
		if ((actor == null) && (pet != null)) {
			pet.removeFromMap(true);
			pet.map = null;
		}
		pet = actor;
		if (map != null) {
			setLocation(getX(), getY(), true);
		}
	}
	
	public void togglePetWait() {
		petWait = !petWait;
	}
	
	public String getPetName() {
		return petName;
	}
	
	public static Actor createPet(Model model, PetType type, int level, int exp, int nameIndex, Actor owner) {
		// Pets are non-player actors. A level-0 stat block is raised once before the pet type
		// applies the given level and experience, and the pet starts out following its owner.
		Actor pet = new Actor(model, ActorTypes.getByName(type.getType()), false);
		
		if (nameIndex >= 0) {
			pet.petName = type.getName(nameIndex);
		} else {
			pet.petName = type.getRandomName();
		}
	
		if (pet.getStats().getLevel() == 0) {
			pet.getStats().levelUp();
		}
		
		pet.petType = type;
		pet.isPet = true;
		pet.owner = owner;
		pet.target = owner;
		pet.petWait = false;
		type.apply(pet, level, exp);
		
		return pet;
	}
	
	public void addPet(PetType type, int level, int exp, int nameIndex) {
		pet = createPet(model, type, level, exp, nameIndex, this);
		if (map != null) {
			setLocation(getX(), getY(), true);
		}
	}
	
	public Actor getPet() {
		return pet;
	}
	
	public boolean isPetWaiting() {
		return petWait;
	}
	
	public PetType getPetType() {
		return petType;
	}
	
	public boolean isPet() {
		return isPet;
	}
	
	public Actor getOwner() {
		return owner;
	}

	public boolean ticked() {
		return ticked;
	}
	public void resetTick() {
		ticked = false;
	}
	
	public boolean isAggro() {
		return aggro;
	}
	
	public void setAggro(boolean a) {
		aggro = a;
	}

	/**
	 * Add an event to be triggered some number of actor turns later
	 * 
	 * @param turns The number of turns to wait before running
	 * @param event The event to be triggered
	 */
	public void addEvent(int turns, Event event) {
		this.eventTurnCount = turns;
		// Only one event can be pending; a later call replaces both the event and its countdown.
		this.nextEvent = event;
	}
	public void setStatistics(Statistics stats) {
		this.stats = stats;
	}
	
	public ArrayList<Actor> getStable() {
		return stable;
	}
	
	public int manhattan(Actor other) {
		return manhattan(other.getX(), other.getY());
	}
	/**
	 * Distance between top-left cells only; footprints are ignored.
	 */
	public int manhattan(int x, int y) {
		return Math.abs(x - getX()) + Math.abs(y - getY());
	}
}
