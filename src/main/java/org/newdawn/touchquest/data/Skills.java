package org.newdawn.touchquest.data;

import java.util.Random;

import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Event;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.map.Map;

/**
 * A collection of special skills that the player can use in the map (on various actors).
 * 
 */
public class Skills {
	/** The last turn field dressing was used */
    private static int lastFieldDressing;
    
    /**
     * Clear the context against which timed skills are used
     */
    public static void clearTurn() {
    	// Setting the last use to -10 lets the first dressing go ahead from turn -5 onward, since
    	// the cooldown check needs at least 5 turns to have passed.
    	lastFieldDressing = -10;
    }
	
    /**
     * Use a skill
     * 
     * @param model The model to apply the skill to
     * @param item The skill to use
     */
	public static void useSkill(Model model, Item item) {
		// Skills are chosen by exact type name, so renaming a skill in the item data silently
		// sends it to the unknown branch.
		if (item.getType().getName().equals("Stealth")) {
			useStealth(model, item);
		} else if (item.getType().getName().equals("First Aid")) {
			useFirstAid(model, item);
		} else if (item.getType().getName().equals("Field Dressing")) {
			useFieldDressing(model, item);
		} else if (item.getType().getName().equals("Bezerk")) {
			useBezerk(model, item);
		} else if (item.getType().getName().equals("Stun")) {
			useStun(model, item);
		} else if (item.getType().getName().equals("Push")) {
			usePush(model, item);
		} else if (item.getType().getName().equals("Shield Bash")) {
			useBash(model, item);
		} else if (item.getType().getName().equals("Charge")) {
			useCharge(model, item);
		} else if (item.getType().getName().equals("Distraction")) {
			useDistraction(model, item);
		} else {
			System.out.println("Unknown skill: "+item.getType().getName());
		}
	}

	/**
	 * Try to push an enemy
	 * 
	 * @param model The model to be pushed upon
	 * @param pusher The actor thats doing the pushing
	 * @param pushed The pusshed actor
	 * @param dx The offset to push in
	 * @param dy The offset to push in
	 */
	private static void push(Model model, Actor pusher, Actor pushed, int dx, int dy) {
		Map map = model.getMap();
		int x = pushed.getX();
		int y = pushed.getY();
		
		// If the first square is blocked the push does nothing and the target does not stick.
		if (map.blocked(pushed, null, x+dx, y+dy, false)) {
			return;
		}

		// The target moves two squares when both are free, or one square when the second is
		// blocked; either way it sticks for one turn.
		if (map.blocked(pushed, null, x+(dx*2), y+(dy*2), false)) {
			pushed.setLocation(x+dx, y+dy);
			pushed.stick(1);
		} else {
			pushed.setLocation(x+(dx*2), y+(dy*2));
			pushed.stick(1);
		}
	}
	
	/**
	 * Use the charge skill - rush in a straight line towards a target, damaging
	 * whatever is hit and breaking breakable walls
	 * 
	 * @param model The model to apply the charge to
	 * @param item The item to use
	 */
	public static void useCharge(final Model model, final Item item) {
		final Actor caster = model.getPlayer();
		
		if (model.isOverland()) {
			model.showMessage("Can't charge here", ModelContextColours.WHITE, true);
		} else if (caster.getStats().getRage() < caster.getStats().getMaxRage()/2) {
			model.showMessage("Not enough rage", ModelContextColours.WHITE, true);
		} else {
			model.setTargetSelectionListener(new TargetSelectionListener() {
				public void targetSelected(int x, int y) {
					// get rid of the listen to source to stop us calling this
					// target code all over again
					model.setTargetSelectionListener(null);
					
					Actor target = model.getMap().getActorAt(x, y);
					if (target != null) {
						// Snaps the chosen point onto the caster's row or column when any cell of
						// a multi-cell target lines up with the caster. Setting xp to 100 ends the
						// outer loop once a column match is found; a row match only ends the inner
						// loop, so later cells can still override it.
						for (int xp=0;xp<target.getWidth();xp++) {
							for (int yp=0;yp<target.getHeight();yp++) {
								int tx = target.getX()+xp;
								int ty = target.getY()+yp;
								if (tx == caster.getX()) {
									x = tx;
									xp=100;
									break;
								} else if (ty == caster.getY()) {
									y = ty;
									break;
								}
							}
						}
					}
					
					// A diagonal point that no target cell could align is rejected before any rage
					// is spent.
					if ((x != caster.getX()) && (y != caster.getY())) {
						model.showMessage("Charge must be a straight", ModelContextColours.WHITE, true);
					} else if ((x == caster.getX()) && (y == caster.getY())) {
						model.showMessage("Target can't be you!", ModelContextColours.WHITE, true);
					} else {
						int dx = 0;
						int dy = 0;
						if (x > caster.getX()) {
							dx = 1;
						}
						if (y > caster.getY()) {
							dy = 1;
						}
						if (x < caster.getX()) {
							dx = -1;
						}
						if (y < caster.getY()) {
							dy = -1;
						}
						
						int xp = caster.getX();
						int yp = caster.getY();
						// The charge covers at most 8 squares from the start.
						int dis = 8;
						
						// Steps forward until a blocked square or a stop tile is reached; the step
						// back afterwards leaves the caster on the last square it could reach.
						while (!model.getMap().blocked(caster, null, xp, yp, false)) {
							xp += dx;
							yp += dy;
							dis--;
							
							int tile = model.getMap().getTile(xp, yp);
							// Tiles 3, 0 and 8 end the charge on the square itself, and then the
							// step back puts the caster before them.
							if ((tile == Map.CLOSED_DOOR) || (tile == Map.EMPTY) || (tile == Map.CLOSED_LOCKED_DOOR) || (dis <= 0)) {
								break;
							}
						}
						
						xp -= dx;
						yp -= dy;
						
						// The effect is drawn from the start to one square short of the landing
						// point.
						model.effectOccured(1, caster.getX(), caster.getY(), xp-dx, yp-dy);
						caster.setLocation(xp, yp);
						
						// Whatever sits just beyond the landing square is the one struck.
						Actor actor = model.getMap().getActorAt(xp+dx, yp+dy);
						if ((actor != null) && !actor.isObject()) {
							Random random = new Random();
							// Damage runs from level/2 up to level/2 + level/2 - 1; for example
							// level 10 gives 5 to 9. At level 0 or 1 it is 0.
							int damage = (caster.getStats().getLevel()/2)+random.nextInt(Math.max(1, caster.getStats().getLevel()/2));
							actor.damage(caster, null, damage, false, false);
						}
						
						// a breakable tile at the end of the charge is smashed open
						int tile = model.getMap().getTile(xp+dx, yp+dy);
						if (tile == Map.WALL) {
							// Tile 5 becomes tile 51 and that square is marked discovered.
							model.getMap().setTile(xp+dx, yp+dy, Map.RUBBLE);
							model.getMap().discover(xp+dx, yp+dy);
							Actor over = model.getMap().getObjectActorAt(xp+dx, yp+dy);
							if (over != null) {
								over.removeFromMap(true);
							}
							SpecialItems.considerEmptyFill(model.getMap(), xp+dx, yp+dy);
						}
						
						// Rage is spent only when the charge actually happens, never on a rejected
						// target.
						caster.getStats().adjustRage(-caster.getStats().getMaxRage()/2);
						model.takePlayerTurn();
					}
				}
			});
			model.showMessage("Select charge target", ModelContextColours.WHITE, false);
			model.dungeonEventOccured();
		}
	}

	/**
	 * Use the push skill - push the selected enemy
	 * 
	 * @param model The model to apply the push to
	 * @param item The item to use
	 */
	public static void usePush(final Model model, final Item item) {
		final Actor caster = model.getPlayer();
		
		if (caster.getStats().getZen() < item.getType().getChargeUsage()) {
			model.showMessage("Not enough zen", ModelContextColours.WHITE, true);
		} else {
			model.setTargetSelectionListener(new TargetSelectionListener() {
				public void targetSelected(int x, int y) {
					// get rid of the listen to source to stop us calling this
					// target code all over again
					model.setTargetSelectionListener(null);
					
					Actor target = model.getMap().getActorAt(x, y);
					// Objects and the caster count as invalid targets; nothing is spent and no
					// turn passes.
					if ((target == null) || (target.isObject()) || (target == caster)) {
						model.showMessage("Target must be an enemy", ModelContextColours.WHITE, true);
					} else {
						if (!target.isCloseRange(caster)) {
							model.showMessage("Target not close enough", ModelContextColours.WHITE, true);
							// Returning here after the listener is cleared means an out-of-range
							// target costs no zen and no turn, but it does end the selection.
							return;
						}

						// A fail chance of N gives an N percent failure; a failed push still costs
						// zen and a turn.
						boolean failed = new Random().nextInt(100) < item.getType().getFailChance();
						if (failed) {
							model.showMessage("Push failed!", ModelContextColours.YELLOW, false);
						} else {
							// The horizontal offset is checked first, so a diagonally adjacent
							// target is pushed along the x axis.
							if (caster.getX() < target.getX()) {
								push(model, caster, target, 1, 0);
							} else if (caster.getX() > target.getX()) {
								push(model, caster, target, -1, 0);
							} else if (caster.getY() < target.getY()) {
								push(model, caster, target, 0, 1);
							} else if (caster.getY() > target.getY()) {
								push(model, caster, target, 0, -1);
							}
							
							model.showMessage("Monster pushed!", ModelContextColours.YELLOW, false);
						}
						caster.getStats().adjustZen(-item.getType().getChargeUsage());
						model.takePlayerTurn();
					}
				}
			});
			model.showMessage("Select push target", ModelContextColours.WHITE, false);
			model.dungeonEventOccured();
		}
	}

	/**
	 * Use the distraction skill 
	 * 
	 * @param model The model to apply the distraction to
	 * @param item The item to use
	 */
	public static void useDistraction(final Model model, final Item item) {
		final Actor caster = model.getPlayer();
		
		if (caster.getStats().getZen() < item.getType().getChargeUsage()) {
			model.showMessage("Not enough zen", ModelContextColours.WHITE, true);
		} else {
			model.setTargetSelectionListener(new TargetSelectionListener() {
				public void targetSelected(int x, int y) {
					model.setTargetSelectionListener(null);
					
					// The blocked test passes true as its last argument, unlike the pushes and the
					// charge, which pass false.
					boolean blocked = model.getMap().blocked(caster, null, x, y, true);
					if (blocked) {
						model.showMessage("Can't reach location!", ModelContextColours.WHITE, true);
					} else {
						boolean failed = new Random().nextInt(100) < item.getType().getFailChance();
						if (failed) {
							model.showMessage("Distract failed!", ModelContextColours.YELLOW, false);
						} else {
							// The distraction lasts 2 to 5 turns, after which ResetTarget points
							// monsters back at the player.
							int length = (new Random()).nextInt(4)+2;
							caster.addEvent(length, new ResetTarget());
							
							model.getMap().setActiveMonsterTarget(x,y);
							model.reportPop(x,y);
							
							model.showMessage("Monsters distracted!", ModelContextColours.YELLOW, false);
						}
						caster.getStats().adjustZen(-item.getType().getChargeUsage());
						model.takePlayerTurn();
					}
				}
			});
			model.showMessage("Select distraction location", ModelContextColours.WHITE, false);
			model.dungeonEventOccured();
		}
	}

	/**
	 * Use the shield bash skill - knock back the selected enemy
	 * 
	 * @param model The model to apply the bash to
	 * @param item The item to use
	 */
	public static void useBash(final Model model, final Item item) {
		final Actor caster = model.getPlayer();
		Item shield = caster.getInvent().getItemInSlot("shield");
		
		// Any item in the shield slot counts only if its type name ends with "Shield".
		if ((shield == null) || (!shield.getType().getName().endsWith("Shield"))) {
			model.showMessage("You have no shield!", ModelContextColours.WHITE, true);
		} else if (caster.getStats().getRage() < item.getType().getChargeUsage()) {
			model.showMessage("Not enough rage", ModelContextColours.WHITE, true);
		} else {
			model.setTargetSelectionListener(new TargetSelectionListener() {
				public void targetSelected(int x, int y) {
					// get rid of the listen to source to stop us calling this
					// target code all over again
					model.setTargetSelectionListener(null);
					
					Actor target = model.getMap().getActorAt(x, y);
					if ((target == null) || (target.isObject()) || (target == caster)) {
						model.showMessage("Target must be an enemy", ModelContextColours.WHITE, true);
					} else {
						if (!target.isCloseRange(caster)) {
							model.showMessage("Target not close enough", ModelContextColours.WHITE, true);
							return;
						}

						boolean failed = new Random().nextInt(100) < item.getType().getFailChance();
						if (failed) {
							model.showMessage("Bash failed!", ModelContextColours.YELLOW, false);
						} else {
							if (caster.getX() < target.getX()) {
								push(model, caster, target, 1, 0);
							} else if (caster.getX() > target.getX()) {
								push(model, caster, target, -1, 0);
							} else if (caster.getY() < target.getY()) {
								push(model, caster, target, 0, 1);
							} else if (caster.getY() > target.getY()) {
								push(model, caster, target, 0, -1);
							}
							
							model.showMessage("Monster bashed!", ModelContextColours.YELLOW, false);
						}
						caster.getStats().adjustRage(-item.getType().getChargeUsage());
						model.takePlayerTurn();
					}
				}
			});
			model.showMessage("Select bash target", ModelContextColours.WHITE, false);
			model.dungeonEventOccured();
		}
	}

	/**
	 * Use the stun skill - stun the selected enemy with a flashbang
	 * 
	 * @param model The model to apply the stun to
	 * @param item The item to use
	 */
	public static void useStun(final Model model, final Item item) {
		final Actor caster = model.getPlayer();
		
		if (caster.getStats().getZen() < item.getType().getChargeUsage()) {
			model.showMessage("Not enough zen", ModelContextColours.WHITE, true);
		} else {
			model.setTargetSelectionListener(new TargetSelectionListener() {
				public void targetSelected(int x, int y) {
					// get rid of the listen to source to stop us calling this
					// target code all over again
					model.setTargetSelectionListener(null);
					
					Actor target = model.getMap().getActorAt(x, y);
					if ((target == null) || (target.isObject()) || (target == caster)) {
						model.showMessage("Target must be an enemy", ModelContextColours.WHITE, true);
					} else {
						if (!target.isCloseRange(caster)) {
							model.showMessage("Target not close enough", ModelContextColours.WHITE, true);
							return;
						}

						boolean failed = new Random().nextInt(100) < item.getType().getFailChance();
						
						if (failed) {
							model.showMessage("Stun failed!", ModelContextColours.YELLOW, false);
						} else {
							Item flash = new Item(ItemTypes.getByName("Flashbang"));
							target.applyWeapon(caster, flash, 0);
							
							model.showMessage("Monster stunned!", ModelContextColours.YELLOW, false);
						}

						caster.getStats().adjustZen(-item.getType().getChargeUsage());
						model.takePlayerTurn();
					}
				}
			});
			model.showMessage("Select stun target", ModelContextColours.WHITE, false);
			model.dungeonEventOccured();
		}
	}
	
	/**
	 * Event used to return the monsters' target to the player
	 */
	private static class ResetTarget implements Event {
         /**
          * @see org.newdawn.touchquest.data.common.Event#run(org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.Actor)
          */
         public void run(Model model, Actor source) {
		       // This turns monsters back toward the player even if a newer distraction has set a
		       // different target since.
		       model.getMap().setActiveMonsterTarget(model.getPlayer());
         }
	}
	
    /**
     * Use the bezerk skill
     * 
     * @param model The model to apply the bezerk to
     * @param item The item to use
     */
    public static void useBezerk(Model model, Item item) {
    	Actor caster = model.getPlayer();
    	
    	if (caster.getStats().getRage() < item.getType().getChargeUsage()) {
    		model.showMessage("Not enough rage", ModelContextColours.WHITE, true);
    	} else {
    		boolean failed = new Random().nextInt(100) < item.getType().getFailChance();
    		if (failed) {
    			model.showMessage("Failed to Bezerk!", ModelContextColours.WHITE, true);
    		} else {
    			model.showMessage("ARRRRGGGGHHHHH!", ModelContextColours.RED, true);
    			// Bezerk costs the caster 10 HP before the blast at strength 60 goes off around
    			// them.
    			caster.damage(caster, null, 10, false, false);
    			caster.doExplosionDamage(caster,60,false);
    		}
    		caster.getStats().adjustRage(-item.getType().getChargeUsage());
    		model.takePlayerTurn();
    	}
    }
    
    /**
     * Use the field dressing skill which is a quick small heal
     * for a player below half health
     * 
     * @param model The model to apply the dressing to
     * @param item The item to use
     */
    public static void useFieldDressing(Model model, Item item) {
    	Actor caster = model.getPlayer();
    	
    	// A cooldown of 5 turns, which a failed attempt does not start because lastFieldDressing
    	// is only set on success.
    	if ((model.getTurn() - lastFieldDressing) < 5) {
    		model.showMessage("Can't use dressing again yet", ModelContextColours.WHITE, true);
    	} else if (caster.getStats().getRage() < item.getType().getChargeUsage()) {
    		model.showMessage("Not enough rage", ModelContextColours.WHITE, true);
    	} else {
    		// Healing only raises HP toward half of maximum, by half the gap; for example max 100
    		// with HP 30 gives a gap of 20 and heals 10.
    		int heal = (caster.getStats().getMaxHP()/2)-caster.getStats().getHP();
    		
    		if (heal <= 0) {
    			model.showMessage("The dressing has no effect", ModelContextColours.YELLOW, true);
    		} else {
        		boolean failed = new Random().nextInt(100) < item.getType().getFailChance();
        		if (failed) {
        			model.showMessage("Failed to heal!", ModelContextColours.WHITE, false);
        		} else {
        			// Negative damage is how healing is applied.
        			caster.damage(caster, null, -(heal)/2, false, false);
        			lastFieldDressing = model.getTurn();
        			model.showMessage("Dressed wounds", ModelContextColours.YELLOW, true);
        		}
    		}

    		// Rage is spent even when the dressing has no effect or fails, but not when the
    		// cooldown blocks it.
    		caster.getStats().adjustRage(-item.getType().getChargeUsage());
    		model.takePlayerTurn();
    	}
    }
    
    /**
     * Use the first aid skill
     * 
     * @param model The model to apply the first aid to
     * @param item The item to use
     */
    public static void useFirstAid(Model model, Item item) {
    	Actor caster = model.getPlayer();
    	
    	if (caster.getStats().getZen() < item.getType().getChargeUsage()) {
    		model.showMessage("Not enough zen", ModelContextColours.WHITE, true);
    	} else {
    		// Heals a third of maximum HP, capped at 45; for example max 90 heals 30 and max 150
    		// heals 45.
    		int heal = caster.getStats().getMaxHP()/3;
    		if (heal > 45) {
    			heal = 45;
    		}
    		
    		boolean failed = new Random().nextInt(100) < item.getType().getFailChance();
    		if (failed) {
    			heal = 0;
    			model.showMessage("Failed to heal!", ModelContextColours.WHITE, false);
    		} else {
    			model.showMessage("Patched Up Wounds", ModelContextColours.YELLOW, true);
    		}
    		
    		caster.damage(caster, null, -heal, false, false);
    		caster.getStats().adjustZen(-item.getType().getChargeUsage());
    		model.takePlayerTurn();
    	}
    }
    
    /**
     * Use the stealth skill
     * 
     * @param model The model to apply the stealth to
     * @param item The skill to produce
     */
    public static void useStealth(Model model, Item item) {
    	// The turn is taken before any check, so even a "Not enough zen" result uses up a turn.
    	model.takePlayerTurn();
    	
    	Actor caster = model.getPlayer();
    	
    	if (caster.getStats().getZen() < item.getType().getChargeUsage()) {
    		model.showMessage("Not enough zen", ModelContextColours.WHITE, true);
    	} else {
    		boolean failed = new Random().nextInt(100) < item.getType().getFailChance();
    		if (failed) {
    			model.showMessage("Failed to hide!", ModelContextColours.WHITE, false);
    		} else if (!model.getPlayer().toggleStealthSkill()) {
    			model.showMessage("Not enough zen!", ModelContextColours.WHITE, false);
    		} else {
    			model.showMessage("Fading into the shadows..", ModelContextColours.WHITE, false);
    		}
    	}
    }
}
