/*
 * Implements the effects of special items and spells as static helpers on the Model: town portals,
 * traps, powder kegs, charge-costing spells, digging, fishing, auras, enchanting, treasure maps
 * and consumables. Most spells follow one pattern: compare the player's charge with the item
 * type's charge usage, roll random.nextInt(100) against the type's fail chance, apply the effect,
 * then deduct charge and take the player's turn. Targeted actions install a
 * TargetSelectionListener on the game and highlight the item, and the work happens later when a
 * tile is chosen. When it runs, the listener first clears itself and the highlight. Digging and
 * fishing share static counters, and both fishing methods share a short list of recently fished
 * spots that persists across calls.
 */
package org.newdawn.touchquest.data;

import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.Event;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.Modifier;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.common.TreasureMapRecord;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.player.Inventory;

/**
 * All the special item functionality 
 * 
 */
public class SpecialItems {
	/** The distance we have to be from a boss to summon a portal */
	private static final int LEGEND_DISTANCE = 7;
	
	/** The locations of spots we've already fished */
	private static ArrayList<Location> FISHED = new ArrayList<Location>();
	/** The number of times we've fished */
	private static int fishCounter = 0;
	/** The number of times we've dug */
	private static int digCounter = 0;
	
	/**
	 * Cast the town portal
	 * 
	 * @param game The game utility
	 * @return True if the item was used
	 */
	public static boolean castTownPortal(Model game) {
		// Looks up the overland map whose ID the current overland map records as its town; a null
		// result sends control into the fallback below.
		Map map = game.getOverlandMapByID(game.getOverlandMap().getTownMapID());
		
		if (map == null) {
			// Reads the session property "end"; only a result of 0 blocks the portal, returning
			// false without using the item.
			int versionNumber = game.getPlayer().getSession().getProperty("end",1);
			if (versionNumber == 0) {
				game.showMessage("A magical form prevents the portal!", ModelContextColours.WHITE, true);
				return false;
			}
			
			// Otherwise the town ID is reset to "aria" and execution continues to the underground
			// check; the map variable is not fetched again.
			game.getOverlandMap().setTownMapID("aria");
		}
		
		// Portals only work underground: on the overland map control skips to the final message
		// and returns false.
		if (!game.isOverland()) {
			Map current = game.getMap();
			Actor player = game.getPlayer();
			for (int i=0;i<current.getActorCount();i++) {
				Actor other = current.getActor(i);
				
				// Any actor at least 2 tiles wide and 2 tall is treated as a boss, and the portal
				// is refused if one lies closer than LEGEND_DISTANCE on both axes. Example:
				// offsets of dx 6 and dy 3 block it, while dx 7 does not, because the test is
				// strictly less than 7.
				if ((other.getWidth() > 1) && (other.getHeight() > 1)) {
					int xd = other.getX() - player.getX();
					int yd = other.getY() - player.getY();
					
					if ((Math.abs(xd) < LEGEND_DISTANCE) && (Math.abs(yd) < LEGEND_DISTANCE)) {
						game.showMessage("Can't focus portal near boss!", ModelContextColours.WHITE, true);
						return false;
					}
				}
			}
			
			// Scans the 3 by 3 square around the player, column by column with xp outer and yp
			// inner. The portal goes on the first tile that has no actor, is not blocked for the
			// player and is floor or rubble.
			for (int xp=-1;xp<2;xp++) {
				for (int yp=-1;yp<2;yp++) {
					int xs = player.getX() + xp;
					int ys = player.getY() + yp;
					
					if (current.getActorAt(xs, ys) != null) {
						continue;
					}
					if (!current.blocked(player, null, xs, ys, false)) {
						if ((current.getTile(xs, ys) == Map.FLOOR) || (current.getTile(xs, ys) == Map.RUBBLE)) {
							// The portal type is built here with ID -1 and an empty description,
							// rather than looked up by name in ActorTypes as the trap and keg are.
							ActorType type = new ActorType(-1,"Portal",98,1,1,98,true,false);
							type.setDescription("");
							final ObjectActor actor = new ObjectActor(game, type);
							// The actor is added to the map before its location is set, the same
							// order used for traps, kegs and summoned monsters.
							current.addActor(actor);
							actor.setLocation(xs, ys);
							
							// Notifying the dungeon, showing the message and taking the turn
							// happen only on success; every refusal path returns false without
							// spending a turn.
							game.dungeonEventOccured();
							game.showMessage("Portal created!", ModelContextColours.WHITE, true);
							game.takePlayerTurn();
							return true;
						}
					}
				}
			}
			
			game.showMessage("No space to cast portal!", ModelContextColours.WHITE, true);
			return false;
		}
		
		game.showMessage("Can't cast portal above ground", ModelContextColours.WHITE, true);
		return false;
	}
	
	/**
	 * Place a trap
	 * 
	 * @param game The game utility
	 * @return True if the item was used
	 */
	public static boolean placeTrap(Model game) {
		// Starts true and is cleared only when an object already stands on the player's tile;
		// unlike the keg, there is no overland check.
		boolean placed = true;
		final Actor player = game.getPlayer();
		// Only object actors at the player's position count as occupants, so a trap cannot share a
		// tile with another object.
		Actor occupant = game.getMap().getObjectActorAt(player.getX(), player.getY());
		if (occupant != null) {
			game.showMessage("Can't place trap here!", ModelContextColours.WHITE, true);
			placed = false;
		} else {
			final ObjectActor trapActor = new ObjectActor(game, ActorTypes.getByName("Trap"));
			game.getMap().addActor(trapActor);
			trapActor.setLocation(player.getX(), player.getY());
			// When run, the step event looks up the actor on the trap's tile. It sticks that actor
			// for 3, deals 1 damage credited to the player and then removes the trap. An object
			// actor on the tile leaves the trap in place.
			trapActor.addStepEvent(new Event() {
				public void run(Model game, Actor source) {
					// Reads the trap's own position when the event runs, through the final
					// trapActor reference.
					int x = trapActor.getX();
					int y = trapActor.getY();
					Actor victim = game.getMap().getActorAt(x,y);
					if (!victim.isObject()) {
						victim.stick(3);
						victim.damage(player, null, 1, false, false);
						source.removeFromMap(true);
					}
				}
			});
			// Placing a trap notifies the dungeon but does not call takePlayerTurn.
			game.dungeonEventOccured();
			game.showMessage("Trap Set!", ModelContextColours.WHITE, true);
		}
		
		return placed;
	}
	
	/**
	 * Fire the keg
	 * 
	 * @param game The game utility
	 * @return True if the item was used
	 */
	public static boolean placePowderKeg(Model game) {
		// Starts false and becomes true only after the keg is placed and its fuse event
		// registered.
		boolean placed = false;
		final Actor player = game.getPlayer();
		if (game.isOverland()) {
			game.showMessage("Can't use the keg here!", ModelContextColours.WHITE, true);
		} else {
			Actor occupant = game.getMap().getObjectActorAt(player.getX(), player.getY());
			if (occupant != null) {
				game.showMessage("Can't place keg here!", ModelContextColours.WHITE, true);
			} else {
				final ObjectActor kegActor = new ObjectActor(game, ActorTypes.getByName("Powder Keg"));
				game.getMap().addActor(kegActor);
				kegActor.setLocation(player.getX(), player.getY());
				// Registers a delayed event with 3, matching the "3 turns" message below. When it
				// runs, the keg is removed first, and then each of the 9 tiles around and
				// including its spot is processed.
				kegActor.addEvent(3, new Event() {
					public void run(Model game, Actor source) {
						// The position is read before removeFromMap so the blast stays centred
						// where the keg stood.
						int x = kegActor.getX();
						int y = kegActor.getY();
						kegActor.removeFromMap(true);
						
						for (int xp=-1;xp<2;xp++) {
							for (int yp=-1;yp<2;yp++) {
								// Each tile in the blast may turn a wall or door into rubble, and
								// any non-object actor on it takes 10 damage credited to the
								// player; the null check covers empty tiles.
								considerWallExplode(game.getMap(),x+xp,y+yp);	
								
								Actor actor = game.getMap().getActorAt(x+xp,y+yp);
								if ((actor != null) && (!actor.isObject())) {
									actor.damage(player, null, 10, false, false);
								}
							}
						}
						game.showMessage("The keg explodes!", ModelContextColours.WHITE, true);
					}
				});
				game.dungeonEventOccured();
				game.showMessage("Fuse Lit - 3 turns to go!", ModelContextColours.WHITE, true);
				placed = true;
			}
		}
		
		return placed;
	}
	
	/**
	 * Check if we should fill in one square with ground
	 * 
	 * @param map The map in which to help
	 * @param x The x coordinate to fill
	 * @param y The y coordinate to fill
	 */
	public static void considerEmptyFill(Map map, int x, int y) {
		// Walks the 3 by 3 block centred on (x, y) and turns every EMPTY tile into a discovered
		// WALL; tiles of any other kind are left alone.
		for (int xp=x-1;xp<x+2;xp++) {
			for (int yp=y-1;yp<y+2;yp++) {
				if (map.getTile(xp, yp) == Map.EMPTY) {
					map.setTile(xp, yp, Map.WALL);
					map.discover(xp, yp);
				}
			}
		}
	}
	
	/**
	 * Check if we should explode one tile
	 * 
	 * @param map The map in which to explode
	 * @param x The x coordinate to explode
	 * @param y The y coordinate to explode
	 */
	public static void considerWallExplode(Map map, int x, int y) {
		// Only walls, open doors and closed doors are destroyed; any other tile is left unchanged
		// and triggers no fill. Example: a blast hitting a wall at (5,5) turns it to rubble and
		// turns any EMPTY tile from (4,4) to (6,6) into wall.
		if ((map.getTile(x, y) == Map.WALL) || 
			(map.getTile(x, y) == Map.OPEN_DOOR) ||
			(map.getTile(x, y) == Map.CLOSED_DOOR)) {
			map.setTile(x, y, Map.RUBBLE);
			map.discover(x, y);
			
			// The fill runs after the centre has become rubble, so the centre is not EMPTY and is
			// not refilled.
			considerEmptyFill(map, x, y);
		}
	}
	
	/**
	 * Cast the spell greater heal
	 * 
	 * @param game The game utility
	 * @param spell The spell being cast
	 */
	public static void castGreaterHeal(Model game, Item spell) {
		Actor caster = game.getPlayer();

		// Charge is checked first; with too little, only a message is shown and no turn passes.
		if (caster.getStats().getCharge() < spell.getType().getChargeUsage()) {
			game.showMessage("Not enough charge", ModelContextColours.WHITE, true);
		} else {
			// Heals half of max HP, capped at 70. Max HP 100 heals 50, and max HP 200 would heal
			// 100 but is capped to 70.
			int heal = caster.getStats().getMaxHP() / 2;
			if (heal > 70) {
				heal = 70;
			}
			
			// Healing is applied as negative damage from the caster to itself; this spell has no
			// fail roll.
			caster.damage(caster, null, -heal, false, false);
			caster.getStats().adjustCharge(-spell.getType().getChargeUsage());
			game.takePlayerTurn();
			game.showMessage("Cast Greater Heal", ModelContextColours.YELLOW, true);
		}
	}
	
	/**
	 * Cast the spell telekenis
	 * 
	 * @param game The game utility
	 * @param item The spell being cast
	 */
	public static void castTelekenis(Model game, final Item item) {
		final Actor caster = game.getPlayer();

		if (caster.getStats().getCharge() < item.getType().getChargeUsage()) {
			game.showMessage("Not enough charge", ModelContextColours.WHITE, true);
		} else {
			// The effect is deferred to this listener, which runs when the player picks a tile;
			// charge is checked only at cast time, not again on selection.
			game.setTargetSelectionListener(new TargetSelectionListener() {
				public void targetSelected(int x, int y) {
					// Clearing the highlight and the listener first makes the selection one-shot,
					// whatever the outcome.
					game.setHighlighted(null);
					game.setTargetSelectionListener(null);

					Map map = game.getMap();
					// Line of sight is measured from the caster's position at selection time.
					if (!map.hasLOS(caster, caster.getX(), caster.getY(), x, y)) {
						game.showMessage("Can't see location!", ModelContextColours.WHITE, true);
					} else {
						boolean foundTarget = false;
						// A valid target is a closed door tile or, if there is none, an object
						// actor that reports itself as a container.
						if (map.getTile(x, y) == Map.CLOSED_DOOR) {
							foundTarget = true;
						} else {
							ObjectActor actor = (ObjectActor) map.getObjectActorAt(x,y);
							if (actor != null) {
								foundTarget = actor.isContainer();
							}
						}
						
						if (!foundTarget) {
							game.showMessage("Nothing to use!", ModelContextColours.WHITE, true);
						} else {
							boolean failed;

							Random random = new Random();
							// nextInt(100) yields 0 to 99, so a fail chance of 20 fails on rolls 0
							// to 19. A chance of 0 never fails, and a chance of 100 or more always
							// fails.
							if (random.nextInt(100) < item.getType().getFailChance()) {
								failed = true;
							} else {
								failed = false;
							}
							
							// A failed attempt takes the turn but leaves charge untouched; charge
							// is spent only on success.
							if (failed) {
								game.takePlayerTurn();
								game.showMessage("Move Failed", ModelContextColours.WHITE, false);
							} else {
								// Both checks run independently on success, so a container object
								// and a closed door on the same tile would both be opened.
								ObjectActor actor = (ObjectActor) map.getObjectActorAt(x,y);
								if (actor != null) {
									actor.open();
									game.showMessage(actor.getType().getName()+" opened", ModelContextColours.YELLOW, true);
								}
								if (map.getTile(x, y) == Map.CLOSED_DOOR) {
									map.open(game.getPlayer(), x, y);
									game.showMessage("Door opened", ModelContextColours.YELLOW, true);
								}
								
								caster.getStats().adjustCharge(-item.getType().getChargeUsage());
								game.takePlayerTurn();
							}
						}
					}
				}
			});
			
			// Highlighting the spell and notifying the dungeon start the pending selection; no
			// turn passes until a target is chosen.
			game.setHighlighted(item);
			game.showMessage("Select mind move target", ModelContextColours.WHITE, false);
			game.dungeonEventOccured();
		}
	}

	/**
	 * Cast the spell teleport
	 * 
	 * @param game The game utility
	 * @param item The spell being cast
	 */
	public static void castTeleport(Model game, final Item item) {
		final Actor caster = game.getPlayer();

		if (caster.getStats().getCharge() < item.getType().getChargeUsage()) {
			game.showMessage("Not enough charge", ModelContextColours.WHITE, true);
		} else {
			game.setTargetSelectionListener(new TargetSelectionListener() {
				public void targetSelected(int x, int y) {
					game.setHighlighted(null);
					game.setTargetSelectionListener(null);

					Map map = game.getMap();
					// Rejects a destination that is blocked for the caster before testing line of
					// sight; either refusal costs neither charge nor a turn.
					if (map.blocked(caster, null, x, y, false)) {
						game.showMessage("Location Blocked!", ModelContextColours.WHITE, true);
					} else if (!map.hasLOS(caster, caster.getX(), caster.getY(), x, y)) {
						game.showMessage("Can't see location!", ModelContextColours.WHITE, true);
					} else {
						boolean failed;

						Random random = new Random();
						if (random.nextInt(100) < item.getType().getFailChance()) {
							failed = true;
						} else {
							failed = false;
						}
						
						// Failure takes the turn without spending charge.
						if (failed) {
							game.takePlayerTurn();
							game.showMessage("Teleport Failed", ModelContextColours.WHITE, false);
						} else {
							// The caster is moved last, after charge is spent and the turn taken,
							// so the turn is processed while the caster is still at its old
							// position.
							caster.damage(caster, null, 0, true, false);
							caster.getStats().adjustCharge(-item.getType().getChargeUsage());
							game.takePlayerTurn();
							game.showMessage("Cast Teleport", ModelContextColours.YELLOW, true);
							
							caster.setLocation(x, y);
						}
					}
				}
			});
			
			game.setHighlighted(item);
			game.showMessage("Select teleport location", ModelContextColours.WHITE, false);
			game.dungeonEventOccured();
		}
	}
	
	/**
	 * Cast the spell weaken
	 * 
	 * @param game The game utility
	 * @param item The spell being cast
	 */
	public static void castWeaken(Model game, final Item item) {
		final Actor caster = game.getPlayer();

		if (caster.getStats().getCharge() < item.getType().getChargeUsage()) {
			game.showMessage("Not enough charge", ModelContextColours.WHITE, true);
		} else {
			game.setTargetSelectionListener(new TargetSelectionListener() {
				public void targetSelected(int x, int y) {
					game.setHighlighted(null);
					game.setTargetSelectionListener(null);

					Actor target = game.getMap().getActorAt(x,y);
					// Rejects empty tiles, objects and the caster itself before checking line of
					// sight; these refusals cost nothing.
					if ((target == null) || (target.isObject()) || (target == caster)) {
						game.showMessage("Target must be an enemy", ModelContextColours.WHITE, true);
					} else if (!game.getMap().hasLOS(caster, caster.getX(), caster.getY(), x, y)) {
						game.showMessage("Can't see target", ModelContextColours.WHITE, true);
					}else {
						boolean failed;

						Random random = new Random();
						if (random.nextInt(100) < item.getType().getFailChance()) {
							failed = true;
						} else {
							failed = false;
						}
						
						// Unlike telekinesis and teleport, a failed weaken still spends charge and
						// the turn, because the deduction below sits outside the fail branch.
						if (failed) {
							game.showMessage("Casting failed!", ModelContextColours.YELLOW, false);
						} else {
							game.showMessage("Monster weakened!", ModelContextColours.YELLOW, false);
							// Applies a defence modifier of -25 to the target.
							target.setDefenceMod(-25);
						}
						caster.getStats().adjustCharge(-item.getType().getChargeUsage());
						game.takePlayerTurn();
					}
				}
			});
			
			game.setHighlighted(item);
			game.showMessage("Select weaken target", ModelContextColours.WHITE, false);
			game.dungeonEventOccured();
		}
	}

	/**
	 * Cast the spell drain
	 * 
	 * @param game The game utility
	 * @param item The spell being cast
	 */
	public static void castDrain(Model game, final Item item) {
		final Actor caster = game.getPlayer();

		if (caster.getStats().getCharge() < item.getType().getChargeUsage()) {
			game.showMessage("Not enough charge", ModelContextColours.WHITE, true);
		} else {
			game.setTargetSelectionListener(new TargetSelectionListener() {
				public void targetSelected(int x, int y) {
					game.setHighlighted(null);
					game.setTargetSelectionListener(null);

					Actor target = game.getMap().getActorAt(x,y);
					if ((target == null) || (target.isObject()) || (target == caster)) {
						game.showMessage("Target must be an enemy", ModelContextColours.WHITE, true);
					} else if (!game.getMap().hasLOS(caster, caster.getX(), caster.getY(), x, y)) {
						game.showMessage("Can't see target", ModelContextColours.WHITE, true);
					}else {
						boolean failed;

						Random random = new Random();
						if (random.nextInt(100) < item.getType().getFailChance()) {
							failed = true;
						} else {
							failed = false;
						}
						
						if (failed) {
							game.showMessage("Casting failed!", ModelContextColours.YELLOW, false);
						} else {
							game.showMessage("Monster drained!", ModelContextColours.YELLOW, false);
							// Takes half the target's charge and heals the caster by an eighth of
							// the charge read before the deduction. Charge 40 removes 20 and heals
							// 5, while charge 7 removes 3 and heals 0 by integer division.
							int charge = target.getStats().getCharge();
							target.getStats().adjustCharge(-(charge / 2));
							caster.getStats().adjustHP(charge / 8);
						}
						// Charge and the turn are spent whether or not the roll failed.
						caster.getStats().adjustCharge(-item.getType().getChargeUsage());
						game.takePlayerTurn();
					}
				}
			});
			
			game.setHighlighted(item);
			game.showMessage("Select drain target", ModelContextColours.WHITE, false);
			game.dungeonEventOccured();
		}
	}
	
	/**
	 * Cast the spell focus
	 * 
	 * @param game The game utility
	 * @param item The spell being cast
	 */
	public static void castFocus(Model game, final Item item) {
		boolean failed;

		final Actor caster = game.getPlayer();

		if (caster.getStats().getCharge() < item.getType().getChargeUsage()) {
			game.showMessage("Not enough charge", ModelContextColours.WHITE, true);
		} else {
			Random random = new Random();
			// No target is needed, so the roll happens at once; charge and the turn are spent on
			// both outcomes.
			if (random.nextInt(100) < item.getType().getFailChance()) {
				failed = true;
			} else {
				failed = false;
			}
			
			if (failed) {
				game.showMessage("Casting failed!", ModelContextColours.YELLOW, false);
			} else {
				game.showMessage("Magical focus!", ModelContextColours.YELLOW, false);
				// Restores a third of max zen rounded down, so a maximum of 30 gives 10.
				caster.getStats().adjustZen(caster.getStats().getMaxZen() / 3);
			}
			caster.getStats().adjustCharge(-item.getType().getChargeUsage());
			game.takePlayerTurn();
		}
	}
	
	/**
	 * Cast the spell anger
	 * 
	 * @param game The game utility
	 * @param item The spell being cast
	 */
	public static void castAnger(Model game, final Item item) {
		boolean failed;
		
		final Actor caster = game.getPlayer();
		
		if (caster.getStats().getCharge() < item.getType().getChargeUsage()) {
			game.showMessage("Not enough charge", ModelContextColours.WHITE, true);
		} else {
			Random random = new Random();
			if (random.nextInt(100) < item.getType().getFailChance()) {
				failed = true;
			} else {
				failed = false;
			}
			
			if (failed) {
				game.showMessage("Casting failed!", ModelContextColours.YELLOW, false);
			} else {
				game.showMessage("Magical anger!", ModelContextColours.YELLOW, false);
				// Adds a third of max rage rounded down, so a maximum of 50 gives 16.
				caster.getStats().adjustRage(caster.getStats().getMaxRage() / 3);
			}
			caster.getStats().adjustCharge(-item.getType().getChargeUsage());
			game.takePlayerTurn();
		}
	}
	
	/**
	 * Dig some ground
	 * 
	 * @param game The game utility
	 */
	public static void dig(Model game, final Item item) {
		// Counts every call, including ones later refused or never resolved, and is shared by all
		// digs; the spade can break only after this exceeds 10.
		digCounter++;
		
		game.setTargetSelectionListener(new TargetSelectionListener() {
			public void targetSelected(int x, int y) {
				game.setHighlighted(null);
				game.setTargetSelectionListener(null);
				
				// Reach is tested as dx + dy, so only orthogonal neighbours or the player's own
				// tile pass; a diagonal gives 2 and is refused.
				int dx = Math.abs(x - game.getPlayer().getX());
				int dy = Math.abs(y - game.getPlayer().getY());
				
				// Checks run in order: overland only, then the tile must be flowers, flowers 2 or
				// floor, then no actor on it, then within reach. The first failing check shows a
				// dialog and a short message and takes no turn.
				if (!game.isOverland()) {
					game.showMessageDialog(167, "Digging", "You can't dig in dungeons");	
					game.showMessage("No Digging in Dungeons", ModelContextColours.YELLOW, false);
				} else if ((game.getMap().getTile(x, y) != Map.FLOWERS) && 
						(game.getMap().getTile(x, y) != Map.FLOWERS_2) &&
							(game.getMap().getTile(x, y) != Map.FLOOR)) {
					game.showMessageDialog(167, "Digging", "You need to dig in empty ground");	
					game.showMessage("No empty ground to dig", ModelContextColours.YELLOW, false);
				} else if (game.getMap().getActorAt(x, y) != null) {
					game.showMessageDialog(167, "Digging", "There is something in the way!");	
					game.showMessage("No empty ground to dig", ModelContextColours.YELLOW, false);
				} else if (dx + dy > 1) {
					game.showMessageDialog(167, "Digging", "You're too far away to dig that spot");	
					game.showMessage("Too Far Away To Dig", ModelContextColours.YELLOW, false);
				} else {
					Actor player = game.getPlayer();
					Inventory invent = player.getInvent();
					// Treasure maps take priority. An inventory item whose type has a record for
					// this overland map at exactly these coordinates triggers findTreasure, turns
					// the tile into a hole and returns early, skipping the random roll and the dig
					// event.
					for (int i=0;i<invent.getSize();i++) {
						Item map = invent.getItem(i);
						if (map != null) {
							TreasureMapRecord record = ItemTypes.getMapRecord(map.getType());
							if (record != null) {
								if (record.getID().equals(game.getOverlandMap().getID())) {
									if ((record.getX() == x) && (record.getY() == y)) {
										findTreasure(game, record);
										game.getMap().setTile(x, y, Map.HOLE);
										
										game.takePlayerTurn();
										return;
									}
								}
							}
						}
					}
					
					String message;
					Random random = new Random();
					// The 0 to 99 roll picks the outcome: 0 an artefact (1 in 10 a Totem,
					// otherwise a Statue), 1 a Ghoul, 2 to 29 gold, and 30 to 34 a random dig
					// find. A roll of 97 to 99 breaks the spade, but only after more than 10 digs;
					// anything else finds nothing.
					int result = random.nextInt(100);
					if (result == 0) {
						message = "You found an artefact!";
						
						if (random.nextInt(10) == 0) {
							game.takeItem(new Item(ItemTypes.getByName("Totem")));
						} else {
							game.takeItem(new Item(ItemTypes.getByName("Statue")));
						}
					} else if (result < 2) {
						message = "You dug up a monster!";
						
						// The Ghoul appears on the dug tile itself and is set to target the
						// player.
						Actor actor = new Actor(game, ActorTypes.getByName("Ghoul"));
						game.getMap().addActor(actor);
						actor.setLocation(x, y);
						actor.setTarget(game.getPlayer());
					} else if (result < 30) {
						message = "You found a few gold coins!";
						// Gives 5 to 14 gold, since nextInt(10) returns 0 to 9.
						int count = random.nextInt(10) + 5;
						
						game.takeItem(new Item(ItemTypes.getByName("Gold"), count));
					} else if (result < 35) {
						message = "Hmm.. you found something different!";
						
						game.takeItem(new Item(ItemTypes.getRandomFind("dig")));
					} else if ((result > 96) && (digCounter > 10)) {
						message = "Your spade broke!";
						// Removes the item passed to dig from the player's inventory.
						game.getPlayer().getInvent().removeItem(item); 
					} else {
						message = "Nothing under here!";
					}
					
					// Every rolled outcome takes the turn, turns the tile into a hole and fires a
					// "dig" event with the coordinates as "x,y".
					game.takePlayerTurn();
					game.showMessage(message, ModelContextColours.YELLOW, false);
					game.getMap().setTile(x, y, Map.HOLE);
					game.fireEvent("dig", x+","+y);
				}
			}
		});
		
		game.setHighlighted(item);
		game.dungeonEventOccured();
		game.showMessage("Select digging location", ModelContextColours.WHITE, false);
	}
	
	/**
	 * Find treasure at a given record location
	 * 
	 * @param game The game utility
	 * @param record The record of the treasure to find
	 */
	private static void findTreasure(Model game, TreasureMapRecord record) {
		// Builds the dialog text with " / " separators while granting each reward item and then
		// the record's gold; two reward items give three "Found" lines.
		String message = "You found the treasure! / ";
		ArrayList<ItemType> reward = record.getReward();
		for (int i=0;i<reward.size();i++) {
			ItemType type = reward.get(i);
			
			message += "Found "+type.getName()+". / ";
			game.takeItem(new Item(type));
		}
		
		message += "Found "+record.getGold()+" gold!";
		game.takeItem(new Item(ItemTypes.getByName("Gold"), record.getGold()));
		
		// After paying out, items of the map's type are removed from the inventory and the map is
		// marked complete for the player.
		game.getPlayer().getInvent().removeItemType(record.getMap());
		ItemTypes.completeMap(game.getPlayer(), record.getMap());
		game.showMessageDialog(167, "Map", message);
		// The game is saved once the map is completed.
		game.save("Map Completed", ModelContextColours.WHITE, true, true);
	}
	
	/**
	 * Add a fished spot to the list of spots we recently fished
	 * 
	 * @param x The x coordinate of the location thats been fished
	 * @param y The y coordinate of the location thats been fished
	 */
	private static void addFished(int x, int y) {
		// Appends the spot, then drops the oldest entries so that at most 4 are kept; duplicates
		// are allowed. After five different spots are fished, the first one is forgotten.
		FISHED.add(new Location(x,y));
		
		while (FISHED.size() > 4) {
			FISHED.remove(0);
		}
	}
	
	/**
	 * Perform a fish
	 * 
	 * @param game The game utility
	 */
	public static void fish(Model game, final Item item) {
		// Incremented on every call and shared with lavaFish; the line can break only once it
		// exceeds 10.
		fishCounter++;
		
		game.setTargetSelectionListener(new TargetSelectionListener() {
			public void targetSelected(int x, int y) {
				game.setHighlighted(null);
				game.setTargetSelectionListener(null);
				
				int dx = Math.abs(x - game.getPlayer().getX());
				int dy = Math.abs(y - game.getPlayer().getY());
				
				// Water within one step on each axis is accepted, diagonals included, unlike dig's
				// orthogonal reach.
				if (game.getMap().getTile(x, y) != Map.WATER) {
					game.showMessageDialog(167, "Fishing", "You need to fish in water!");	
					game.showMessage("No water to fish", ModelContextColours.YELLOW, false);
				} else if ((dx > 1) || (dy > 1)) {
					game.showMessageDialog(167, "Fishing", "You're too far away to fish that spot");	
					game.showMessage("Too Far Away To Fish", ModelContextColours.YELLOW, false);
				} else {
					String message;
					Random random = new Random();
					
					// Each remembered entry matching this spot gives an independent 50 percent
					// chance to stop with a fished-out message, so a spot listed twice gets two
					// rolls. This path takes the turn but fires no fish event.
					for (int i=0;i<FISHED.size();i++) {
						Location loc = FISHED.get(i);
						if ((loc.getX() == x) && (loc.getY() == y)) {
							if (random.nextInt(2) == 0) {
								game.takePlayerTurn();
								game.showMessage("This spot seems to be fished out", ModelContextColours.YELLOW, true);
								return;
							}
						}
					}
					
					// A roll of 0 gives boots, 1 to 29 a fish, 30 to 34 a random fish find and 35
					// to 36 a Water Elemental that targets the player. A roll of 96 to 99 breaks
					// the line once more than 10 casts have been made; anything else finds
					// nothing. Only the first four outcomes record the spot as fished.
					int result = random.nextInt(100);
					if (result == 0) {
						message = "You hooked some old boots!";
						
						game.takeItem(new Item(ItemTypes.getByName("Boots")));
						addFished(x,y);
					} else if (result < 30) {
						message = "You hooked a fish!";
						
						game.takeItem(new Item(ItemTypes.getByName("Fish")));
						addFished(x,y);
					} else if (result < 35) {
						message = "Hmm.. you found something different!";
						
						game.takeItem(new Item(ItemTypes.getRandomFind("fish")));
						addFished(x,y);
					} else if (result < 37) {
						message = "You disturbed a spirit of the sea!";
						
						Actor actor = new Actor(game, ActorTypes.getByName("Water Elemental"));
						game.getMap().addActor(actor);
						actor.setLocation(x, y);
						actor.setTarget(game.getPlayer());
						addFished(x,y);
					} else if ((result > 95) && (fishCounter > 10)) {
						message = "The fishing line broke!";
						game.getPlayer().getInvent().removeItem(item); 
					} else {
						message = "Nothing biting today!";
					}
					
					// Every rolled outcome takes the turn and fires a "fish" event; unlike
					// digging, the tile is not changed.
					game.takePlayerTurn();
					game.showMessage(message, ModelContextColours.YELLOW, false);
					game.fireEvent("fish", x+","+y);
				}
			}
		});
		
		game.setHighlighted(item);
		game.dungeonEventOccured();
		game.showMessage("Select fishing location", ModelContextColours.WHITE, false);
	}

	/**
	 * Perform a lavafish
	 * 
	 * @param game The game utility
	 */
	public static void lavaFish(Model game, final Item item) {
		fishCounter++;
		
		game.setTargetSelectionListener(new TargetSelectionListener() {
			public void targetSelected(int x, int y) {
				game.setHighlighted(null);
				game.setTargetSelectionListener(null);
				
				int dx = Math.abs(x - game.getPlayer().getX());
				int dy = Math.abs(y - game.getPlayer().getY());
				
				// Follows the same flow as fish, but on lava tiles, and shares the fished list and
				// the counter.
				if (game.getMap().getTile(x, y) != Map.LAVA) {
					game.showMessageDialog(167, "Fishing", "You need to fish in lava!");	
					game.showMessage("No lava to fish", ModelContextColours.YELLOW, false);
				} else if ((dx > 1) || (dy > 1)) {
					game.showMessageDialog(167, "Fishing", "You're too far away to fish that spot");	
					game.showMessage("Too Far Away To Fish", ModelContextColours.YELLOW, false);
				} else {
					String message;
					Random random = new Random();
					
					for (int i=0;i<FISHED.size();i++) {
						Location loc = FISHED.get(i);
						if ((loc.getX() == x) && (loc.getY() == y)) {
							if (random.nextInt(2) == 0) {
								game.takePlayerTurn();
								game.showMessage("This spot seems to be fished out", ModelContextColours.YELLOW, true);
								return;
							}
						}
					}
					
					// A roll of 0 to 14 gives a Lava Fish, 15 to 29 a Fire Fish, 30 to 34 nothing
					// and 35 to 38 a Fire Elemental. A roll of 99 breaks the line, but only after
					// more than 30 casts; anything else finds nothing. Only the fish and elemental
					// outcomes mark the spot.
					int result = random.nextInt(100);
					if (result < 15) {
						message = "You hooked a fish!";
						
						game.takeItem(new Item(ItemTypes.getByName("Lava Fish")));
						addFished(x,y);
					} else if (result < 30) {
						message = "You hooked a fish!";
						
						game.takeItem(new Item(ItemTypes.getByName("Fire Fish")));
						addFished(x,y);
					} else if (result < 35) {
						message = "Nothing biting today!";
					} else if (result < 39) {
						message = "You disturbed a spirit of the lava!";
						
						Actor actor = new Actor(game, ActorTypes.getByName("Fire Elemental"));
						game.getMap().addActor(actor);
						actor.setLocation(x, y);
						actor.setTarget(game.getPlayer());
						addFished(x,y);
					} else if ((result > 98) && (fishCounter > 30)) {
						message = "The fishing line broke!";
						game.getPlayer().getInvent().removeItem(item); 
					} else {
						message = "Nothing biting today!";
					}
					
					game.takePlayerTurn();
					game.showMessage(message, ModelContextColours.YELLOW, false);
					game.fireEvent("fish", x+","+y);
				}
			}
		});
		
		game.setHighlighted(item);
		game.dungeonEventOccured();
		game.showMessage("Select fishing location", ModelContextColours.WHITE, false);
	}
	
	/**
	 * Apply an aura to the player
	 * 
	 * @param game The game utility
	 * @param spell The spell being cast (with charge used)
	 * @param modifier The modifier that the aura.
	 * @param duration How long the aura will last
	 * @param level The aura level
	 */
	public static void applyAura(Model game, Item spell, Modifier modifier, int duration, int level) {
		// Charge is checked first; with too little, nothing else happens.
		if (game.getPlayer().getStats().getCharge() < spell.getType().getChargeUsage()) {
			game.showMessage("Not enough charge!", ModelContextColours.YELLOW, true);
		} else {
			// Unlike the other spells, the turn is taken and charge spent before the fail roll, so
			// both are lost on a failed cast.
			game.takePlayerTurn();
			game.getPlayer().getStats().adjustCharge(-spell.getType().getChargeUsage());
			
			int fail = new Random().nextInt(100);
			if (fail < spell.getType().getFailChance()) {
				game.showMessage("Aura cast failed!", ModelContextColours.YELLOW, true);
			} else {
				// The aura is keyed by the spell type's name, and a false result from setAura is
				// reported as a failed cast after charge has already been spent.
				if (game.getPlayer().setAura(spell.getType().getName(), modifier, duration, level, true)) {
					game.showMessage("Aura cast! ("+duration+" turns)", ModelContextColours.YELLOW, true);
				} else {
					game.showMessage("Aura cast failed!", ModelContextColours.YELLOW, true);
				}
			}
		}
	}
	
	/**
	 * Let the player select an item to enchant
	 * 
	 * @param game The game utility
	 * @param enchantment The enchantment being used
	 * @param modifier The modifier to apply
	 */
	public static void enchant(final Model game, final Item enchantment, final Modifier modifier) {
		// The enchantment item is consumed only when item.enchant returns true; on failure it
		// stays in the inventory.
		game.setItemSelectionListener(new ItemSelectionListener() {
			public void itemSelected(Item item) {
				game.setHighlighted(null);

				if (item.enchant(modifier)) {
					game.showMessage("Item Enchanted!", ModelContextColours.YELLOW, false);
					game.getPlayer().getInvent().removeItem(enchantment);
				} else {
					game.showMessage("Enchantment failed!", ModelContextColours.RED, false);
				}
			}
		});
		
		game.setHighlighted(enchantment);
		// The turn is taken as soon as selection starts, before any item is chosen, and the
		// inventory is notified.
		game.takePlayerTurn();
		game.inventoryEventOccured();
		game.showMessage("Select target item", ModelContextColours.WHITE, false);
	}

	/**
	 * The use of a treasure map
	 * 
	 * @param game The game utility
	 * @param map The map being used
	 * @return True if we used the map
	 */
	public static boolean useTreasureMap(Model game, Item map) {
		// Items with no map record show the smudged message, and every path returns false.
		TreasureMapRecord record = ItemTypes.getMapRecord(map.getType());
		if (record != null) {
			String mapID = record.getID();
			// The record's map ID must equal the current overland map's ID; otherwise the dialog
			// also shows the map's description.
			if (!game.getOverlandMap().getID().equals(mapID)) {
				game.showMessageDialog(167, "Map", "You're in entirely the wrong place! / / "+
										map.getType().getDescription());
			} else {
				int tx = record.getX();
				int ty = record.getY();
				String message = "";
				
				// Hints compare the target with the player's position, with x growing east and y
				// growing south. A player at (10,10) with treasure at (14,8) is told east and
				// north, and equal coordinates on both axes give the on-top message.
				if (tx > game.getPlayer().getX()) {
					message += "You need to head east / ";
				}
				if (tx < game.getPlayer().getX()) {
					message += "You need to head west / ";
				}

				if (ty > game.getPlayer().getY()) {
					message += "You need to head south / ";
				}
				if (ty < game.getPlayer().getY()) {
					message += "You need to head north / ";
				}
				if (message.length() == 0) {
					message += "You're right on top of the treasure!";
				}
				
				game.showMessageDialog(167, "Map", message);
			}
		} else {
			game.showMessageDialog(167, "Map", "The map is completed smudged!");
		}
		
		return false;
	}

	/**
	 * Cast the spell cure
	 * 
	 * @param game The game utility
	 * @param item The spell being cast
	 */
	public static void castCure(Model game, Item item) {
		boolean failed;
		Actor caster = game.getPlayer();

		if (caster.getStats().getCharge() < item.getType().getChargeUsage()) {
			game.showMessage("Not enough charge", ModelContextColours.WHITE, true);
		} else {
			Random random = new Random();
			if (random.nextInt(100) < item.getType().getFailChance()) {
				failed = true;
			} else {
				failed = false;
			}
			
			if (failed) {
				game.showMessage("Casting failed!", ModelContextColours.YELLOW, false);
			} else {
				// The result of unpoison only chooses the message; charge and the turn are spent
				// in every case, including a failed roll.
				if (caster.unpoison()) {
					game.showMessage("Poison cured!", ModelContextColours.YELLOW, false);
				} else {
					game.showMessage("Cure wasted!", ModelContextColours.YELLOW, false);
				}
			}
			caster.getStats().adjustCharge(-item.getType().getChargeUsage());
			game.takePlayerTurn();
		}
	}

	/**
	 * The use of pet food
	 * 
	 * @param game The game utility
	 * @param food The food being used
	 */
	public static void usePetFood(Model game, Item food) {
		Actor player = game.getPlayer();
		Actor pet = player.getPet();
		// Without a pet nothing is consumed and no turn passes.
		if (pet == null) {
			game.showMessage("You have no pet!", ModelContextColours.RED, false);
		} else {
			game.showMessage(pet.getTypeName() + " was fed", ModelContextColours.YELLOW, true);
			// Heals the pet by a sixth of its max HP, so 60 heals 10, only when it has stats. The
			// food is still consumed and the turn taken when the stats are null.
			if (pet.getStats() != null) {
				pet.getStats().adjustHP(pet.getStats().getMaxHP() / 6);
			}
			game.takePlayerTurn(false);
			game.getPlayer().getInvent().removeItem(food);
		}
	}

	/**
	 * The use of the cure potion
	 * 
	 * @param game The game utility
	 * @param potion The potion being used
	 */
	public static void useCurePotion(Model game, Item potion) {
		Actor player = game.getPlayer();
		if (player.unpoison()) {
			game.showMessage("Poison cured!", ModelContextColours.YELLOW, false);
		} else {
			game.showMessage("Potion wasted!", ModelContextColours.YELLOW, false);
		}
		// The potion is consumed whether or not any poison was cured.
		game.takePlayerTurn(false);
		game.getPlayer().getInvent().removeItem(potion);
	}

	/**
	 * The use of the orb of healing
	 * 
	 * @param game The game utility
	 * @param orb The orb being used
	 */
	public static void useOrbOfHealing(Model game, Item orb) {
		Actor player = game.getPlayer();
		// Healing starts at a quarter of max HP, is capped at the missing HP and costs 10 gold per
		// point; the orb itself is not removed.
		int healing = player.getStats().getMaxHP() / 4;
		int remaining = player.getStats().getMaxHP()-player.getStats().getHP();
		
		// At full HP no turn is taken and no gold is spent.
		if (remaining <= 0) {
			game.showMessage("No healing required!", ModelContextColours.RED, true);
		} else {
			if (remaining < healing) {
				healing = remaining;
			}
			
			int cost = healing*10;
			// If gold is short, all of it becomes the cost and healing drops to gold / 10. With 25
			// gold and 20 HP missing, cost becomes 25 and healing becomes 2.
			if (cost > player.getStats().getGold()) {
				cost = player.getStats().getGold();
				healing = (cost)/10;
			}
			
			// With fewer than 10 gold, healing is 0, so HP and gold stay unchanged but the turn is
			// still taken.
			if (healing > 0) {
				player.getStats().adjustHP(healing);
				player.getStats().adjustGold(-cost);
				game.showMessage("Offering accepted, healed "+healing+"!", ModelContextColours.YELLOW, false);
			} else {
				game.showMessage("No gold to offer!", ModelContextColours.YELLOW, false);
			}
			
			game.takePlayerTurn(false);
		}
	}
}
