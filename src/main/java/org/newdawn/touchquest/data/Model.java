package org.newdawn.touchquest.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ActorType;
import org.newdawn.touchquest.data.common.ActorTypes;
import org.newdawn.touchquest.data.common.CombatResult;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.Modifier;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.map.LoadedMap;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.map.MapStats;
import org.newdawn.touchquest.data.map.towns.ContentAccess;
import org.newdawn.touchquest.data.map.towns.OverlandMap;
import org.newdawn.touchquest.data.map.towns.OverlandMaps;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.data.script.Script;
import org.newdawn.touchquest.game.CharacterScreen;
import org.newdawn.touchquest.game.ConfirmDialog;
import org.newdawn.touchquest.game.Dialog;
import org.newdawn.touchquest.game.DialogListener;
import org.newdawn.touchquest.util.Util;

/**
 * The core game data and game logic for TouchQuest
 *
 */
public class Model {
	/** The event fired when something is activated */
	public static final String EVENT_ACTIVATE = "activate";
	/** The event fired when something is cleared */
	public static final String EVENT_CLEARED = "clear";
	/** The event fired when the player digs */
	public static final String EVENT_DIG = "dig";
	/** The event fired when the player fishes */
	public static final String EVENT_FISH = "fish";
	/** The event fired when something is killed */
	public static final String EVENT_KILL = "kill";
	/** The event fired when a potion is used */
	public static final String EVENT_POTION = "potion";
	/** The event fired when a quest giver is visited */
	public static final String EVENT_QUEST = "quest";
	/** The screen context for the model */
	private ModelContext context;
	/** The skulls identifier */
	public static final int SKULLS = 3;
	/** The good shield identifier */
	public static final int GOOD_SHIELD = 1;
	/** The evil shield identifier */
	public static final int EVIL_SHIELD = 2;
	/** The maximum level */
	public static final int MAX_LEVEL = 20;
	/** The penalty to apply to attacks using a weapon that your not using */
	public static final float PENALTY_FOR_NOT_YOUR_WEAPON = 0.3f;
	/** The random member used to generate unpredictable behaviour */
	private Random random = new Random();
	/** The index of the level in the current dungeon */
	private int levelIndex = 0;
	/** The map representing the current dungeon level */
	private Map map;
	/** The player actor */
	private Actor player;
	/** True if the monsters are currently acting */
	private boolean monsterAct = false;
	/** The last monster acted during an update */
	private Actor lastMonster;
	/** Maps from ID to overland used for portals (as opposed to overland registry */
	private HashMap<String, OverlandMap> overlands = new HashMap<String, OverlandMap>();
	/** The list of overlands added through overland portals */
	private ArrayList<OverlandMap> overlandList = new ArrayList<OverlandMap>();
	/** The last event occured */
	private String lastEvent = "";
	/** The highlighted piece of equipment */
	private Item highlighted;
	/** The selection listener currently used to configure the selection from some display */
	private ItemSelectionListener itemSelectionListener;
	/** The target selection listener currently used to configure the selection from some display */
	private TargetSelectionListener targetSelectionListener;
	/** The X position in the dungeon level when the portal was opened */
	private int dungeonLevelX;
	/** The Y position in the dungeon level when the portal was opened */
	private int dungeonLevelY;
	/** The overland that the dungeon is on */
	private OverlandMap dungeonOverlandMap;
	/** The overland position when we enterted the prtal */
	private int portalOverlandX;
	/** The overland position when we enterted the prtal */
	private int portalOverlandY;
	/** The map dungeon that we came from */
	private Map dungeonMap;
	/** The dungenon level we came from */
	private int dungeonLevelIndex;
	/** The registry of maps */
	private OverlandMaps overlandRegistry;
	/** Set to true if the last transition was up the stairs */
	private boolean lastStairsUp;
	/** The overland map instance */
	private OverlandMap overlandMap;
	/** The overland player x position */
	private int overlandX;
	/** The overland player y position */
	private int overlandY;
	/** The script current in play */
	private Script script;
	/** The number of ticks to stay paused */
	private int pauseCount;
	/** The portal actor shown on the overland after leaving a dungeon through a portal */
	private Actor townPortalActor;
	/** The portal actor currently being displayed */
	private Actor dungeonPortalActor;
	/** The count of player turns taken throughout the game */
	private int turnCount;
	/** The version of the model, used when saving/loading */
	private long version;
	/** The quest currently in play */
	private Quest currentQuest;
	
	/**
	 * Create a empty model
	 * 
	 * @param context The context in which the model is running in
	 */
	public Model(ModelContext context) {
		this.context = context;
	}
	
	/**
	 * Add an overland to the mapping
	 * 
	 * @param map The overland map by added to the mapping
	 */
	public void registerOverland(OverlandMap map) {
		// An overland registered again with the same ID replaces the entry in the ID lookup but is
		// added to the list a second time.
		overlands.put(map.getID(), map);
		overlandList.add(map);
	}
	
	/**
	 * Get all the known registered overlands
	 * 
	 * @return the registered overlands
	 */
	public ArrayList<OverlandMap> getOverlands() {
		return overlandList;
	}
	
	/**
	 * Get the tier of the current dungeon level we're in 
	 * 
	 * @return The tier of the dungeon level we're currently in
	 */
	public int getTier() {
		return levelIndex+1;
	}
	
	/**
	 * Start the map for a particular dungeon level
	 * 
	 * @param levelIndex The index of the level to load
	 * @param up True if we're coming up from a lower level
	 */
	private void startMap(int levelIndex, boolean up) {
		if (overlandMap == map) {
			overlandX = player.getX();
			overlandY = player.getY();
		}
		System.out.println("Starting map: "+overlandMap.getID()+" levelIndex: "+levelIndex+" "+overlandX+","+overlandY+","+up);
		
		long seed = System.currentTimeMillis();
		String dungeonName = overlandMap.getDungeonName(overlandX, overlandY);

		boolean infinite = dungeonName.startsWith("Inf");
		// Finite dungeons that would index past the end of Levels.LEVELS fall back to their first
		// level instead of failing on the list lookup.
		if (!infinite && overlandMap.getDungeonBase(overlandX, overlandY)+levelIndex-1 >= Levels.LEVELS.size()) { 
			levelIndex = 1;
		}
		
		if (levelIndex == 0) {
			moveToOverland(false);
		} else {
			// Entering a dungeon level halves the current rage, rounding the amount removed down.
			// For example, 7 rage drops to 4.
			player.getStats().adjustRage(-(player.getStats().getRage() / 2));
			
			int dungeonCount = overlandMap.getDungeonCount(overlandX, overlandY);
			int dungeonBase = overlandMap.getDungeonBase(overlandX, overlandY);
			System.out.println("Entering dungeon "+dungeonName+" ("+levelIndex+"/"+dungeonCount+")");
			
			// For a finite dungeon, a depth beyond its defined count puts the player back where
			// they stood on the current map, with a cave-in message.
			if ((Math.abs(levelIndex) > dungeonCount) && !infinite) {
				System.out.println("No dungeons defined for this overland");
				String msg = "There seems to have been a cave-in, come back once the dwarfs have dug it out!";
				context.showDialog(new Dialog("Alric", msg, "Damn it!", 166));
				
				if (map != null) { 
					int x = player.getX();
					int y = player.getY();

					map.addPlayer(player, true);
					player.setLocation(x, y, true);
					return;
				} else {
					moveToOverland(false);
				}
			} else {
				if (map == overlandMap) {
					overlandX = player.getX();
					overlandY = player.getY();
				}
				lastStairsUp = up;
				
				int offset;
				if (levelIndex < 0) {
					// Negative indexes map onto the same level list as positive ones, mirrored:
					// both -1 and 1 give offset 0, and -2 and 2 give offset 1.
					offset = -levelIndex-1;
				} else {
					offset = levelIndex-1;
				}
				
				if (map != null) {
					map.leave();
				}
				if (infinite) {
					MapStats stats = InfiniteDungeon.generateMapStats(overlandMap.getID(), levelIndex);
					map = new Map(this, stats);
					InfiniteDungeon.addRandomFinds(map);
				} else {
					map = new Map(this, Levels.LEVELS.get(dungeonBase+offset));
				}
				map.enter();
	
				boolean hasMoreLevels = Math.abs(levelIndex) < overlandMap.getDungeonCount(overlandX, overlandY); 
				if (infinite) { // of course we can always go deeper
					hasMoreLevels = true;
				}
				
				// Levels reached through negative indexes swap up and down stairs, so climbing
				// leads deeper.
				if (levelIndex < 0) {
					map.invertStairs();
				}
				map.generate(seed, up, hasMoreLevels);
				if (infinite) {
					map.adjustStats(levelIndex);
				}
				map.addPlayer(player, up);
				
				if (levelIndex == 1) {
					showNag();
				}
			}
		}
		
		// The generated map may place an object on the player's arrival tile; it is removed so
		// that the player is not stuck.
		ObjectActor inTheWay = (ObjectActor) map.getObjectActorAt(player.getX(), player.getY());
		if (inTheWay != null) {
			inTheWay.removeFromMap(true);
		}
	}
	
	/**
	 * Check if we're currently loaded into the overland map
	 * 
	 * @return True if we're currently loaded into the overland map
	 */
	public boolean isOverland() {
		// Being on the overland map is not enough; its tileset must also be above 16 to count.
		return (map == overlandMap) && (map.getTileset() > 16);
	}
	
	/** 
	 * Move the player to the overland map 
	 * 
	 * @param map The overland being moved into
	 */
	public void moveToOverland(OverlandMap map) {
		map.enter();
		// The player lands one tile left of the start so that the portal fits there; the
		// four-argument overload places the player at x+1.
		moveToOverland(map, map.getStartX()-1, map.getStartY(), true); // re -1 on the x target player always appears in town
	}

	/** 
	 * Move the player to the overland map 
	 * 
	 * @param map The overland being moved into
	 * @param x The X location of the player within the overland
	 * @param y The Y location of the player within the overland
	 */
	public void moveToOverland(OverlandMap map, int x, int y) {
		moveToOverland(map, x, y, false);
	}	
	
	/** 
	 * Move the player to the overland map 
	 * 
	 * @param map The overland being moved into
	 * @param x The X location of the player within the overland
	 * @param y The Y location of the player within the overland
	 * @param portal True if we should create a portal we can return to the dungeon through
	 */
	public void moveToOverland(OverlandMap map, int x, int y, boolean portal) {
		overlandMap = map;
		overlandX = x;
		overlandY = y;
		moveToOverland(portal);
		context.movedTo(map, levelIndex, "Entered "+map.getName(), true);
	}
	
	/**
	 * Move the player to the overland map 
	 * 
	 * @param portal True if we should create a portal we can return to the dungeon through
	 */
	private void moveToOverland(boolean portal) {
		if (townPortalActor != null) {
			townPortalActor.removeFromMap(true);
			townPortalActor = null;
		}
		if (map != null) {
			map.leave();
		}
		map = overlandMap;
		map.enter();

		levelIndex = 0;
		
		// The player must be taken off the old map before being added to the overland, so that no
		// map holds a second reference.
		player.removeFromMap(true);
		overlandMap.addPlayer(player, true);
		overlandMap.removeBags();

		if (portal) {
			// place the player beside the portal
			player.setLocation(overlandX+1, overlandY, true);
			
			// The portal type is built on the fly with id -1, and invoke() recognises it only by
			// the name "Portal".
			ActorType type = new ActorType(-1, "Portal", 98, 1, 1, 98, true, false);
			type.setDescription("");
			townPortalActor = new ObjectActor(this, type);
			
			overlandMap.addActor(townPortalActor);
			townPortalActor.setLocation(overlandX, overlandY);
		} else {
			player.setLocation(overlandX, overlandY, true);
		}
		
		overlandMap.regenerateMonsters();
	}
	
	/**
	 * Get the last monster to be tagged as acting
	 * 
	 * @return The last monster to be tagged as acting
	 */
	public Actor getLastMonster() {
		return lastMonster;
	}
	
	/**
	 * Get the map of the dungeon level we're currently on
	 * 
	 * @return The map of the dungeon level we're currently on
	 */
	public Map getMap() {
		return map;
	}
	
	/**
	 * Perform the environmental tick
	 */
	private void environmentalTick() {
		player.getStats().adjustCharge(1);
		if (player.getPet() != null) {
			player.getPet().getStats().adjustCharge(1);
		}
	}
	
	/**
	 * Check if the monsters are currently acting
	 * 
	 * @return True if the monstes are currently acting
	 */
	public boolean monstersActing() {
		return monsterAct;
	}
	
	/**
	 * Skip the remaining turn - just stand still
	 */
	public void skipTurn() {
		if (!monstersActing()) {
			player.stop();
		}
	}

	/**
	 * Take the player turn and forward to the monsters
	 */
	public void takePlayerTurn() {
		takePlayerTurn(true);
	}
	
	/**
	 * Take the player turn and forward to the monsters
	 * 
	 * @param tick True if we should tick the player
	 */
	public void takePlayerTurn(boolean tick) {
		if (tick) {
			player.tick(false, false);
			pauseCount = 5;
		}
		
		lastMonster = null;
		monsterAct = true;
		player.discover();
		highlighted = null;
		
		if (player.getPet() != null) {
			player.getPet().act();
		}
	}
	
	/**
	 * Get item currently highlighted
	 * 
	 * @return The item currently highlighted
	 */
	public Item getHighlighted() {
		return highlighted;
	}
	
	/**
	 * Set the item currently highlighted
	 * 
	 * @param item The item currently highlighted
	 */
	public void setHighlighted(Item item) {
		highlighted = item;
	}
	
	/**
	 * Update the world taking either a player turn or a monsters turn
	 */
	public void update() {
		lastEvent = "";
		
		if (pauseCount > 0) {
			pauseCount--;
		} else if (script != null) {
			script.update();
		} else {
			map.checkForDeadActors();
			if (monsterAct) {
				// The loop drains every monster in range within one update; actMonsters returning
				// null ends the monster phase.
				while (monsterAct) {
					Actor actor = map.actMonsters(context.getUpdateRange());
					lastMonster = actor;
					
					if (actor == null) {
						monsterAct = false;
					}
				}
				
				turnCount++;
				// This runs only once turnCount overflows past Integer.MAX_VALUE and wraps to zero
				// or below.
				if (turnCount <= 0) {
					Skills.clearTurn();
				}
				environmentalTick();
			} else {
				lastMonster = null;
				player.resetTick();
				if (player.act()) {
					if (!player.ticked()) {
						player.tick(false, false);
					}
					
					// The pause is set and then reset to 0 straight away, so a player action gives
					// no pause here, unlike takePlayerTurn, which leaves a pause of 5.
					pauseCount = 5;
					lastMonster = null;
					monsterAct = true;
					pauseCount = 0;
				
					if (player.getPet() != null) {
						player.getPet().act();
					}
				}
			}
			
			
			// A check with xp() > 1 triggers a level up, and since it runs every update, only one
			// level is gained per update.
			if (player.getStats().xp() > 1) {
				int hp = player.getStats().getMaxHP();
				int zen = player.getStats().getMaxZen();
				int charge = player.getStats().getMaxCharge();
				int rage = player.getStats().getMaxRage();
				
				player.getStats().levelUp();
				
				int dhp = player.getStats().getMaxHP() - hp;
				int dzen = player.getStats().getMaxZen() - zen;
				int dcharge = player.getStats().getMaxCharge() - charge;
				int drage = player.getStats().getMaxRage() - rage;
				
				String msg = "'Congratulations adventurer! "+
							 "You have reached level "+player.getStats().getLevel()+"'";
				msg += " / / +"+dhp+" HP "+" +"+dzen+" ZEN "+" / +"+dcharge+" CHARGE +"+drage+" RAGE";
				
				context.levelUp(levelIndex);
				context.displayMessage("You reach level "+player.getStats().getLevel()+"!", ModelContextColours.YELLOW, false);
				if (context.getDialogShowing() == null) {
					context.showDialog(new Dialog("Alric", msg, "onwards!", 166));
				}
			}
			if (player.isDead()) {
				showDeathDialog();
			}
			
			Actor pet = player.getPet();
			if ((pet != null) && (pet.getStats().xp() > 1)) {
				pet.getStats().levelUp();
				int level = pet.getStats().getLevel();
				long xp = pet.getStats().getXP();
				pet.getPetType().apply(pet, level, xp);

				String msg = "Congratulations! Your pet "+pet.getTypeName()+" has reached level "+pet.getStats().getLevel()+"!";
				String ab = pet.getPetType().getAbility(level);
				if (ab != null) {
					msg += " / / Gained: "+ab;
				}
				String ev = pet.getPetType().getEvolve(level);
				if (ev != null) {
					msg += " / / Became: "+ev;
				}

				context.displayMessage(pet.getTypeName()+" reaches level "+pet.getStats().getLevel(), ModelContextColours.YELLOW, false);
				if (context.getDialogShowing() == null) {
					context.showDialog(new Dialog(pet.getTypeName(), msg, "onwards!", pet.getType().getTile()));
				}
			}
		}
	}
	
	/**
	 * Check if it's currently a player turn (not a monsters turn)
	 * 
	 * @return True if its not the monsters turn
	 */
	public boolean isPlayerTurn() {
		return !monsterAct;
	}
	
	/**
	 * Return the player to the surface in their death
	 */
	private void returnToSurface() {
		System.out.println("Returning to surface: ");
		
		// take half the gold
		player.getStats().setGold(player.getStats().getGold() / 2);
		// reset the XP
		player.getStats().resetXP();

		levelIndex = 0;
		System.out.println("Going to town: "+overlandMap.getTownMapID());
		OverlandMap map = getOverlandMapByID(overlandMap.getTownMapID());
		map.enter();
		
		int startx = map.getStartX()-1;
		int starty = map.getStartY();
		System.out.println("Move to overland: "+map+" "+startx+","+starty);
		moveToOverland(map, startx, starty, false);
	}
	
	/**
	 * Show the death dialog because the player has just been killed
	 */
	private void showDeathDialog() {
		if (context.isPermadeath()) {
			Dialog death = new Dialog("Death", "Death has brought your adventure to an end, well played hero, well played.", new String[] {"Damn"}, 132, new DialogListener() {
				public void optionSelected(Dialog dialog, String option, int index) {
					context.deleteGame();
				}
			});
			context.showDialog(death);
		} else {
			DialogListener returnToSurfaceOption = new DialogListener() {
				public void optionSelected(Dialog dialog, String option, int index) {
					if (index == 0) {
						returnToSurface();
					} else {
						context.changeScreen(new CharacterScreen());
					}
				}
			};
			DialogListener choiceListener = new DialogListener() {
				public void optionSelected(Dialog dialog, String option, int index) {
					if (index == 0) {
						context.changeScreen(new CharacterScreen());
					}
					if (index == 1) {
						Dialog confirm = new Dialog("Death", "Are you sure you want to return to the surface, you will lose items!?", new String[] {"Yes", "No"}, 132, returnToSurfaceOption);
						context.showDialog(confirm);
					}
				}
			};
			Dialog choice = new Dialog("Death", "You may reload or return to the surface. / Returning to the surface you will lose XP, Gold and Items!", 
					new String[] {"Reload", "Surface"}, 132, choiceListener);
			Dialog dialog = new Dialog("Death", "You battled well adventurer, but now I have come to claim you. / / Better luck in the next life!", "Damn!", 132);
			dialog.setListener(new DialogListener() {
				public void optionSelected(Dialog dialog, String option, int index) {
					context.showDialog(choice);
				}
			});
			
			context.showDialog(dialog);
		}
	}

	/**
	 * Get the player actor 
	 * 
	 * @return The player actor
	 */
	public Actor getPlayer() {
		return player;
	}
	
	/**
	 * Get the player stats
	 * 
	 * @return The player stats
	 */
	public Statistics getStats() {
		return player.getStats();
	}
	
	/**
	 * Learn the spell into the player's spell book
	 * 
	 * @param item The item representing the spell
	 * @return Always false
	 */
	public boolean learnSpell(final Item item) {
		if (ItemTypes.getSpellIndex(item) >= 0) { // check the item is a spell
			if (getPlayer().getSpellBook().hasItemType(item.getType())) {
				context.showDialog(new Dialog("Alric", "You have already learnt that spell", "Ok", 166));
			} else {
				if (!getPlayer().getStats().hasCharge()) {
					context.showDialog(new Dialog("Alric", "You concentrate but can not learn the spell!", "Ok", 166));
				} else {
					context.showDialog(new ConfirmDialog("Learning a spell adds it to your spellbook / / Learn Spell?", 
							new Task() {
								public void run() {
									getPlayer().getSpellBook().addItem(item);
									getPlayer().getInvent().removeItem(item);
									context.displayMessage("Learnt "+item.getType().getName(), ModelContextColours.WHITE, true);
								}
							}));
				}
			}
		}
		
		return false;
	}

	/**
	 * Take the given item
	 * 
	 * @param item The item to be taken
	 * @return True if the item was taken
	 */
	public boolean takeItem(Item item) {
		boolean result = true;
		if (item.getType().getName().equals("Gold")) {
			player.getStats().adjustGold(item.getStackCount());
			context.displayMessage("Took "+item.getStackCount()+" Gold", ModelContextColours.WHITE, true);
		} else if (item.getType().getName().equals("Key")) {
			player.getStats().setHasKey(true);
			context.displayMessage("Took Key!", ModelContextColours.WHITE, true);
		} else if (getPlayer().getInvent().addItem(item)) {
			context.displayMessage("Took "+item.getType().getName(), ModelContextColours.WHITE, true);
		} else {
			context.displayMessage("No space in backpack!", ModelContextColours.WHITE, true);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Stash the item at a certain place
	 * 
	 * @param item The item to steash
	 * @param offset The backpack/stash offset
	 * @return True if the item was stashed
	 */
	public boolean stashItem(Item item, int offset) {
		boolean result = true;
		
		// un-equip the item as part of stashing it
		item.setEquipped(false);

		if (getPlayer().getStash().addItemPast(item, offset)) {
			context.displayMessage("Stashed "+item.getType().getName(), ModelContextColours.WHITE, true);
		} else {
			context.displayMessage("No space in stash!", ModelContextColours.WHITE, true);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Handle equip the specified item
	 * 
	 * @param item The item to equip
	 */
	private void equip(Item item) {
		boolean equipped = false;

		boolean levelLimited = true;
		// Level 0 items are never level limited.
		if (item.getType().getLevel() == 0) {
			levelLimited = false;
		}
		if (player.getStats().getLevel() >= item.getType().getLevel()) {
			levelLimited = false;
		}
		
		if (levelLimited) {
			context.displayMessage("Can't equip Level "+item.getType().getLevel()+" item", ModelContextColours.WHITE, true);
		} else {
			Inventory inv = player.getInvent();

			// unselect the other items equiped in the selected items slot
			if (!item.isEquipped()) {
				for (int i=0;i<inv.getSize();i++) {
					Item held = inv.getItem(i);
					if (held != null) {
						if (item != held) {
							if (item.getType().getSlot().equals(held.getType().getSlot())) {
								held.setEquipped(false);
							}
						}
					}
				}
				if (player.getSpellBook() != null) {
					for (int i=0;i<player.getSpellBook().getSize();i++) {
						Item held = player.getSpellBook().getItem(i);
						if (held != null) {
							if (item != held) {
								if (item.getType().getSlot().equals(held.getType().getSlot())) {
									held.setEquipped(false);
								}
							}
						}
					}
				}
			}
			
			// select the one we've just picked
			item.setEquipped(item.isEquipped() ? equipped : true);
			
			boolean classLimited = true;
			if ((item.getType().isIdealClass(player)) && (player.getStats().getLevel() >= item.getType().getLevel())) {
				classLimited = false;
			}
			// A secondary class needs 50 more levels than the item level: a level 10 item needs
			// player level 60.
			if ((item.getType().isSecondaryClass(player)) && (player.getStats().getLevel()-50 >= item.getType().getLevel())) {
				classLimited = false;
			}
			
			if (classLimited) {
				context.displayMessage("Item will not be 100% effective", ModelContextColours.WHITE, true);
			} else {
				context.displayMessage(item.getType().getName()+" "+(item.isEquipped() ? "Equipped" : "Unequipped"), ModelContextColours.WHITE, true);
			}
			
			inv.calcMods();
		}
	}

	/**
	 * Handle use of a potion or other active item
	 * 
	 * @param item The item being used
	 * @return False if we shouldn't count this use as a it turn passing
	 */
	public boolean useNamedItem(Item item) {
		boolean result = false;

		if (ItemTypes.getSkillIndex(item) >= 0) {
			Skills.useSkill(this, item);
		} else if (item.getType().getName().equals("Town Portal")) {
			context.showDialog(new ConfirmDialog("Summon a portal back to town?", new Task() {
				public void run() {
					if (SpecialItems.castTownPortal(Model.this)) {
						player.getInvent().removeItem(item);
					}
				}
			}));
		} else if (item.getType().getName().equals("Orb of Healing")) {
			SpecialItems.useOrbOfHealing(this, item);
		} else if (item.getType().getName().equals("Pale Potion")) {
			SpecialItems.useCurePotion(this, item);
		} else if (item.getType().getName().equals("Pet Food")) {
			SpecialItems.usePetFood(this, item);
		} else if (item.getType().getName().equals("Cure")) {
			SpecialItems.castCure(this, item);
		} else if (item.getType().getName().equals("Skull")) {
			SpecialItems.enchant(this, item, new Modifier("undead", "atk", 1, true));
		} else if (item.getType().getName().equals("Skaven Claw")) {
			SpecialItems.enchant(this, item, new Modifier("vermin", "atk", 1, true));
		} else if (item.getType().getName().equals("Ice Shards")) {
			SpecialItems.enchant(this, item, new Modifier("human", "atk", 1, true));
		} else if (item.getType().getName().equals("Grapes of Wrath")) {
			SpecialItems.enchant(this, item, new Modifier("orc", "atk", 1, true));
		} else if (item.getType().getName().equals("Mystic Orb")) {
			SpecialItems.enchant(this, item, new Modifier("magic", null, 1, true));
		} else if (item.getType().getName().equals("Stone Eye")) {
			SpecialItems.enchant(this, item, new Modifier("crawler", "atk", 1, true));
		} else if (item.getType().getName().equals("Fire Fists")) {
			SpecialItems.applyAura(this, item, new Modifier("", "atk", 4, true), 50, Actor.EFFECT_AURA_1);
		} else if (item.getType().getName().equals("Steel Skin")) {
			SpecialItems.applyAura(this, item, new Modifier("", "def", 4, true), 50, Actor.EFFECT_AURA_2);
		} else if (item.getType().getName().equals("Protect")) {
			SpecialItems.applyAura(this, item, new Modifier("", "def", 2, true), 25, Actor.EFFECT_AURA_3);
		} else if (item.getType().getName().equals("Invisibility")) {
			SpecialItems.applyAura(this, item, null, 10, Actor.EFFECT_AURA_3);
		} else if (item.getType().getName().equals("Fishing Pole")) {
			SpecialItems.fish(this, item);
		} else if (item.getType().getName().equals("Lava Rod")) {
			SpecialItems.lavaFish(this, item);
		} else if (item.getType().getName().equals("Spade")) {
			SpecialItems.dig(this, item);
		} else if (item.getType().getName().equals("Greater Heal")) {
			SpecialItems.castGreaterHeal(this, item);
		} else if (item.getType().getName().equals("Teleport")) {
			SpecialItems.castTeleport(this, item);
		} else if (item.getType().getName().equals("Weaken")) {
			SpecialItems.castWeaken(this, item);
		} else if (item.getType().getName().equals("Drain")) {
			SpecialItems.castDrain(this, item);
		} else if (item.getType().getName().equals("Focus")) {
			SpecialItems.castFocus(this, item);
		} else if (item.getType().getName().equals("Anger")) {
			SpecialItems.castAnger(this, item);
		} else if (item.getType().getName().equals("Move")) {
			SpecialItems.castTelekenis(this, item);
		} else if (item.getType().getName().equals("Powder Keg")) {
			result = SpecialItems.placePowderKeg(this);
		} else if (item.getType().getName().equals("Trap")) {
			result = SpecialItems.placeTrap(this);
		} else if (item.getType().getName().equals("Treasure Map")) {
			result = SpecialItems.useTreasureMap(this, item);
		} else {
			result = true;
		}
		
		return result;
	}

	/**
	 * Use the item in part of the items hand / equipped location
	 * 
	 * @param item The item to be used
	 * @return True if the item was used
	 */
	public boolean useItem(Item item) {
		boolean result = false;
		
		if (!monstersActing()) {
			if (item != null) {
				if (item.getType().canUse()) {
					boolean levelUse = false;
					boolean classUse = false;
						
					// The ideal class check runs second and overrides the result, so an item that
					// fits both classes uses the ideal level rule.
					if (item.getType().isSecondaryClass(player)) {
						classUse = true;
						if (player.getStats().getLevel()-50 >= item.getType().getLevel()) {
							levelUse = true;
						} else {
							classUse = false;
						}
					}
					if (item.getType().isIdealClass(player)) {
						classUse = true;
						if (player.getStats().getLevel() >= item.getType().getLevel()) {
							levelUse = true;
						}
					}
						
					if (!classUse) {
						context.displayMessage("Can't use "+item.getType().getName(), ModelContextColours.WHITE, true);
					} else if (!levelUse) {
						context.displayMessage("Can't use Level "+item.getType().getLevel()+" item", ModelContextColours.WHITE, true);
					} else {
						// useNamedItem returns true only for generic items and for placements that
						// succeeded; special items handle their own effects and return false,
						// which skips apply() and takePlayerTurn.
						if (useNamedItem(item)) {
							if (item.getType().hasActions()) {
								if (item.getType().getName().endsWith("Potion")) {
									fireEvent(EVENT_POTION, "");
								}
								if (item.getType().apply(this, player)) {
									context.displayMessage("Used "+item.getType().getName(), ModelContextColours.WHITE, true);
									takePlayerTurn();
								} else {
									context.displayMessage("Already Full", ModelContextColours.WHITE, true);
								}
								
							}
							result = true;
						}
					}
				} else if (item.getType().canEquip()) {
					if (player.getStats().getLevel() >= item.getType().getLevel()) {
						equip(item);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Report a combat event
	 * 
	 * @param actor The actor involved in the combat
	 * @param target The actor targeted by the attack
	 * @param hit The hit that was added to the target
	 * @param msg A custom message to report
	 */
	public void reportCombat(Actor actor, Actor target, int hit, String msg) {
		if (!target.isObject()) {
			if (msg.length() > 0) {
				context.displayMessage(actor.getTypeName()+" "+msg, ModelContextColours.WHITE, true);
			} else if (target.getStats().getHP() > hit) {
				if (hit == 0) {
					context.displayMessage(actor.getTypeName()+" MISSES "+target.getTypeName(), ModelContextColours.WHITE, true);
				} else {
					context.displayMessage(actor.getTypeName()+" HITS "+target.getTypeName()+" FOR "+hit, ModelContextColours.WHITE, true);
				}
			}
		}
	}
	
	/**
	 * Open a container for the player to rummage around in
	 * 
	 * @param icon The icon from the objcet actor that is being searched
	 * @param name The name of the search item
	 * @param inventory The items inside
	 */
	public void openContainer(int icon, String name, Inventory inventory) {
		context.showContainer(icon, name, inventory);
	}
	
	/**
	 * Show a message dialog to the user
	 * 
	 * @param icon The icon identifying the source of the message
	 * @param name The name of the source of the message
	 * @param message The message to show
	 */
	public void showMessageDialog(int icon, String name, String message) {
		context.showMessageDialog(icon, name, message);
	}
	
	/**
	 * Roll a certain number of dice
	 * 
	 * @param count The count of dice to roll
	 * @param chance The number of faces (out of 6) that count as a success
	 * @return The number of dice that rolled a success
	 */
	private int roll(int count, int chance) {
		int result = 0;
		
		for (int i=0;i<count;i++) {
			int roll = random.nextInt(6);
			if (roll < chance) {
				result++;
			}
		}
		
		return result;
	}
	
	/**
	 * Resolve the combat between one actor and another
	 * 
	 * @param actor The actor initiating the attack
	 * @param target The actor receiving the attack
	 * @param tx The X position looks at when doing the attack action
	 * @param ty The Y position looks at when doing the attack action
	 * @return The result of the combat
	 */
	public CombatResult resolveCombat(Actor actor, Actor target, int tx, int ty) {
		int hit = 0;
		boolean special = false;
		String message = "";
		
		if ((target != null) && (!target.isObject())) {
			Item weapon = actor.getWeapon(target);
			if (weapon != null) { // check for ranged attack blocked by our shield
				Item shield = target.getInvent().getItemInSlot("shield");
				if (shield != null) {
					if (weapon.getType().getSlot().equals("ranged")) {
						int chance = random.nextInt(100);
						// A shield's defence modifier is halved into a percentage chance, so a
						// modifier of 30 blocks 15 of every 100 ranged attacks. Melee and spell
						// attacks skip this check.
						if (chance < (shield.getDefenceMod(null) / 2)) {
							context.displayMessage(target.getTypeName()+" SHIELD BLOCKS", ModelContextColours.WHITE, true);
							return new CombatResult(0, false, "");
						}
					}
				}
			}
			
			if (weapon != null) { // check for have the item fail
				int failChance = weapon.getType().getFailChance();
				if ((weapon.getType().isIdealClass(actor)) || (weapon.getType().isSecondaryClass(actor))) {
					failChance = failChance - (actor.getStats().getZen() * 2);
				}
				if (weapon.getType().isRanged()) {
					if (actor.isCloseRange(target)) {
						// Doubling happens after the Zen reduction, so a ranged weapon at close
						// range with a reduced fail chance of 10 fails 10% of the time instead of
						// 5%.
						failChance *= 2;
					}
				}
				int fail = random.nextInt(100);
				// The roll is compared with half the fail chance, so a fail chance of 40 fails 20%
				// of the time. Zen is subtracted first, and for a matching class 20 Zen cancels a
				// fail chance of 40 entirely; a negative result never fails.
				if (fail < (failChance / 2)) {
					Item reportedWeapon = weapon;
				
					if (weapon.getType().getChargeUsage() <= 0) {
						if (weapon.getType().isRanged()) {
							Item ammo = actor.getInvent().getItemInSlot("shield");
							if (ammo != null) {
								if (ammo.getType().isAmmo()) {
									// Even a failed shot uses up one piece of ammo, and the ammo
									// is reported as the weapon so that the feedback shows the
									// projectile.
									actor.getInvent().removeItemType(ammo.getType());
									reportedWeapon = ammo;
								}
							}
						}
					}
				
					context.attackOccured(actor, target, reportedWeapon, tx, ty, 0);
					if (weapon.getType().getChargeUsage() > 0) {
						reportCombat(actor, target, hit, "MIS-CAST!");
					} else {
						reportCombat(actor, target, hit, "MISSED THE SHOT!");
					}

					return new CombatResult(0, false, "");
				}
			}
			
			if (weapon != null) {
				if (weapon.getType().getChargeUsage() > 0) {
					// check for resistance
					int r = random.nextInt(100);
					// The resistance is read from the target's own type and inventory.
					int resist = target.getType().getMagicResistence() + target.getInvent().getResistMod(target);
					if (r < resist) {
						context.displayMessage(target.getType().getName()+" resisted the attack!", ModelContextColours.WHITE, true);
						return new CombatResult(0, false, "");
					}
				}
			}
			
			int attackDice = actor.getAttackDice(weapon, target);
			int defDice = target.getDefenceDice(actor);

			if ((actor.isPlayer()) && (weapon != null)) {
				if (weapon.getType().getChargeUsage() > 0) {
					// spells gain attack dice with the player's level
					attackDice += actor.getStats().getLevel() / 5;
				}
			}
			
			// Attack dice succeed on faces 0-2 of six (one half each); defence succeeds on one
			// face in six for the player and two for monsters, so monsters defend twice as often
			// as the player. With 6 attack dice the average is 3 successes.
			int attack = roll(attackDice, 3);
			int defend = roll(defDice, (target == player) ? 1 : 2);
			// Damage is attack successes minus defence successes, floored at zero, so a defence
			// roll never heals the attacker. For example, 4 attack successes against 1 defence
			// gives a hit of 3.
			hit = Math.max(0, attack - defend);
			
			if (actor.isPlayer()) { // give low level players a little extra power 
				if (actor.getStats().getLevel() < 10) {
					// This bonus is applied after the floor at zero, so players below level 10
					// always deal at least 1 damage on a hit that isn't blocked, resisted or
					// failed.
					hit++;
				}
			}
			
			if (actor == player) {
				if (weapon == null) {
					// Integer truncation means an unarmed hit of 1 becomes 0 and a hit of 5
					// becomes 2.
					hit = (int) (hit * 0.5);
				} else {
					// The charge check happens only after the dice are rolled; the failed cast
					// returns before any charge is spent.
					if (weapon.getType().getChargeUsage() > player.getStats().getCharge()) {
						context.displayMessage("Failed Cast! Not Enough Charge", ModelContextColours.WHITE, true);
						return new CombatResult(0, false, "");
					}
					
					if ((weapon.getType().isIdealClass(actor)) || (weapon.getType().isSecondaryClass(actor))) {
						// zen increases critical hit
						if ((weapon != null) && (weapon.getType().getSlot().equals("ranged"))  && (actor.getStats().getMaxZen() > 0)) {
							// The critical chance is the Zen ratio scaled to 0-10 with a minimum
							// of 1, tested against a roll of 15. Full Zen gives a 10 in 15 chance,
							// and an empty Zen pool still gives 1 in 15.
							int chance = (int) ((actor.getStats().getZen() / (float) actor.getStats().getMaxZen()) * 10f);
							chance = Math.max(1, chance);
							if ((weapon.getType().isRanged()) && (random.nextInt(15) < chance)) {
								int zen = actor.getStats().getZen();
								
								int level;
								if (actor.isPlayer()) {
									// Player levels 0-5 give a level of 0 here, and
									// random.nextInt(0) throws, so the "zen > 70" and "zen > 35"
									// branches need a player of at least level 6. The lowest
									// branch clamps its range to at least 1.
									level = actor.getStats().getLevel() / 6;
								} else {
									level = 5;
								}
								if (zen > 70) {
									// Above 70 Zen the hit is doubled before the bonus is added.
									// For example, a hit of 4 at level 12 becomes 8 plus 5-6.
									hit *= 2;
									hit += random.nextInt(level)+5;
									message = "ARROW HAILS! ("+hit+")";
								} else if (zen > 35) {
									hit += random.nextInt(level)+8;
									message = "HEAD SHOTS! ("+hit+")";
								} else { 
									int range = level / 2;
									if (range <= 0) {
										range = 1;
									}
									hit += random.nextInt(range)+5;
									message = "CRITICALLY HITS! ("+hit+")";
								}
								special = true;
							}
						}
						
						// rage increases critical hit
						if ((weapon != null) && (weapon.getType().getSlot().equals("hands"))) {
							if ((actor.getStats().getRage() / 5) > 0) {
								int maxBonus = (actor.getStats().getRage() / 5);
								// The rage bonus is at most 59: a rage of 500 gives 100, which is
								// capped at 60, and random.nextInt(60) returns 0-59. A rage under
								// 5 gives no bonus, which also avoids random.nextInt(0).
								maxBonus = Math.min(maxBonus, 60);
								hit += random.nextInt(maxBonus);
							}
							
							if (actor.getStats().getMaxRage() > 0) {
								int chance = (int) ((actor.getStats().getRage() / (float) actor.getStats().getMaxRage()) * 10f);
								// The smash chance scales with the rage ratio and has a floor of
								// 4, tested against a roll of 28. An empty rage pool therefore
								// still smashes 4 times in 28, and a full pool 10 times in 28.
								chance = Math.max(4, chance);
								if (random.nextInt(28) < chance) {
									
									int rage = actor.getStats().getRage();
									if (rage > 300) {
										// Berzerk splash damage uses a quarter of the hit as it
										// stands before the ranged, base and ammo bonuses below
										// are added.
										target.doExplosionDamage(actor, hit / 4, false);
										message = "BERZERKS! ("+hit+")";
										actor.getStats().adjustRage(-20);
									} else if (rage > 150) {
										hit += 8;
										message = "CRACKS SKULLS! ("+hit+")";
										actor.getStats().adjustRage(-8);
									} else { 
										hit += 5;
										message = "MIGHTY SMASHES! ("+hit+")";
										actor.getStats().adjustRage(-1);
									}
									special = true;
								}
							}
						}
					}
					
					if (weapon.getType().isRanged()) {
						hit++;
					}
					
					// Base damage is added after the critical bonuses but before the class
					// penalty, so the penalty also scales weapon base damage down.
					hit += weapon.getType().getBaseDamage();
					
					// ammo adds its own base damage
					Item ammo = actor.getInvent().getItemInSlot("shield");
					if (ammo != null) {
						if (ammo.getType().isAmmo()) {
							hit += ammo.getType().getBaseDamage();
						}
					}
					
					boolean classLimited = true;
					// Unlike the checks above, these tests use the player field rather than actor,
					// so the penalty depends on the player's class even when some other actor is
					// attacking inside this branch.
					if ((weapon.getType().isIdealClass(player)) && (player.getStats().getLevel() >= weapon.getType().getLevel())) {
						classLimited = false;
					}
					if ((weapon.getType().isSecondaryClass(player)) && (player.getStats().getLevel()-50 >= weapon.getType().getLevel())) {
						classLimited = false;
					}
					
					if (classLimited) {
						// Items of the wrong class or level deal 30% damage, truncated: a hit of
						// 10 becomes 3 and a hit of 3 becomes 0.
						hit = (int) (hit * PENALTY_FOR_NOT_YOUR_WEAPON);
					}
				}
			}

			if (weapon != null) {
				// Charge is spent only on the paths that reach here. Missed casts, resisted
				// attacks and shield blocks all returned earlier without spending any.
				actor.getStats().adjustCharge(-weapon.getType().getChargeUsage());
				if (weapon.getType().getChargeUsage() <= 0) {
					if (weapon.getType().isRanged()) {
						Item ammo = actor.getInvent().getItemInSlot("shield");
						if (ammo != null) {
							if (ammo.getType().isAmmo()) {
								actor.getInvent().removeItemType(ammo.getType());
								if (actor.isPlayer()) {
									// if the actor is the player and they have double shot then 
									// get a bonus
									Item skill = actor.getSkillSet().getItemInSlot("skill");
									// The second piece of ammo is required to be present after the
									// first was removed, so Double Shot needs at least two pieces
									// of ammo in the slot.
									if ((skill != null) && (actor.getInvent().getItemInSlot("shield") != null)) {
										if (skill.getType().getName().equals("Double Shot")) {
											// The test is strict, so Zen equal to the skill cost
											// is not enough for a Double Shot.
											if (actor.getStats().getZen() > skill.getType().getChargeUsage()) {
												actor.getInvent().removeItemType(ammo.getType());
												hit = (int) (hit * 1.5f);
												showMessage("Double Shot!", ModelContextColours.WHITE, true);
												
												actor.getStats().adjustZen(-skill.getType().getChargeUsage());
											} else {
												showMessage("Not enough Zen for Double!", ModelContextColours.WHITE, true);
											}
										}
									}
								}
							}
						} else {
							if (actor.isPlayer()) {
								Item skill = actor.getSkillSet().getItemInSlot("skill");
								if (skill != null) {
									if (skill.getType().getName().equals("Double Shot")) {
										showMessage("No ammo for Double Shot!", ModelContextColours.RED, true);
									}
								}
							}
						}
					}
				}
			}
		}
		
		return new CombatResult(hit, special, message);
	}

	/**
	 * Report feedback on combat that has just occured
	 * 
	 * @param actor The actor involved in the combat
	 * @param target The actor targeted by the attack
	 * @param reportedWeapon The item weapon used for the combat 
	 * @param tx The X position looks at when doing the attack action
	 * @param ty The Y position looks at when doing the attack action
	 * @param hit The hit that was made
	 * @param message The message to report about the feedback
	 */
	public void combatFeedback(Actor actor, Actor target, Item reportedWeapon, int tx, int ty, int hit, String message) {
		context.attackOccured(actor, target, reportedWeapon, tx, ty, hit);
		reportCombat(actor, target, hit, message);
	}
	
	/**
	 * Use the stairs down
	 */
	public void useStairsDown() {
		player.removeFromMap(true);
		levelIndex++;
		startMap(levelIndex, false);
		context.movedTo(map, levelIndex, "Game Saved", true);
	}

	/**
	 * Use the stairs up
	 */
	public void useStairsUp() {
		player.removeFromMap(true);

		levelIndex--;
		startMap(levelIndex, true);
		context.movedTo(map, levelIndex, "Game Saved", true);
	}
	
	/**
	 * Show a dialog to the player
	 * 
	 * @param dialog The dialog to the player
	 */
	public void showDialog(Dialog dialog) {
		context.showDialog(dialog);
	}
	
	/**
	 * Notify listener that an actor has finished moving into a new location 
	 * 
	 * @param actor The actor flagged as moving
	 * @param x The X position the actor is moving into
	 * @param y The Y position the actor is moving into
	 */
	public void actorFinishedMoving(Actor actor, int x, int y) {
		if (actor == player) {
			// tile 6 is stairs down, tiles 7 and 22 are stairs up
			if (map.getTile(x, y) == Map.STAIRS_DOWN) {
				context.showDialog(new ConfirmDialog("Go down the stairs?", new Task() {
					public void run() {
						useStairsDown();
					}
				}));
			} else if ((map.getTile(x, y) == Map.STAIRS_UP) || (map.getTile(x, y) == Map.TOWER_UP)) {
				context.showDialog(new ConfirmDialog("Go up the stairs?", new Task() {
					public void run() {
						useStairsUp();
					}
				}));
			} else if (map == overlandMap) {
				overlandMap.playerMovedTo(x, y);
			}
		}
	}

	/** 
	 * Reload the overland maps from content.
	 * 
	 * @param context The context in which this content is loading 
	 * @throws IOException Indicates a failure to load content from disk
	 */
	public void reloadMaps(GameContext context) throws IOException {
		overlandRegistry = new OverlandMaps();
		overlandRegistry.init(context, this);
	}
	
	/**
	 * Configure the model with the current player information
	 * 
	 * @param context The context in which the game is running
	 * @param version The version of the model when saved
	 * @param actor The player actor
	 * @param startLevel The level to start on
	 * @param overlandMapID The ID of the overland map to start on (can be null)
	 * @param overlandX The overland x position to start on
	 * @param overlandY The overland y position to start on
	 * @param lastStairsUp True if the last transition was up stairs
	 * @param access The mechanism by which static files are accessed (can be null)
	 * @throws IOException Indicates a failure to load data from disk
	 */
	public void configure(GameContext context, long version, Actor actor, int startLevel, String overlandMapID, int overlandX, int overlandY, boolean lastStairsUp, ContentAccess access) throws IOException {
		levelIndex = startLevel;
		Skills.clearTurn();
		this.version = version;
		
		player = actor;
		player.setModel(this);
		currentQuest = getCurrentQuestByID();
		
		overlandRegistry = new OverlandMaps();
		if (access != null) {
			overlandRegistry.setLoadStaticFiles(access);
		}
		overlandRegistry.init(context, this);
		// "aria" is the fallback overland, used when no ID is saved or the saved ID can't be
		// found.
		overlandMap = overlandRegistry.getMap("aria");
		
		if ((overlandMapID != null) && (overlandMapID.length() > 0)) {
			overlandMap = getOverlandMapByID(overlandMapID);
			if (overlandMap == null) {
				System.out.println("Could not find map named: "+overlandMapID);
				overlandMap = getOverlandMapByID("aria");
				overlandMap.enter();
				this.overlandX = overlandMap.getStartX();
				this.overlandY = overlandMap.getStartY();
			} else {
				overlandMap.enter();

				// Saved coordinates of zero or below are treated as unset, and the map's start
				// position is used instead.
				if ((overlandX > 0) && (overlandY > 0)) {
					this.overlandX = overlandX;
					this.overlandY = overlandY;
				} else {
					this.overlandX = overlandMap.getStartX();
					this.overlandY = overlandMap.getStartY();
				}
			}
		} else {
			overlandMap.enter();
		}
		
		startMap(levelIndex, lastStairsUp);
		this.context.movedTo(map, levelIndex, "Game Stated", false);

		showNag();
	}
	
	/**
	 * Show the "nag" dialog
	 */
	private void showNag() {
		if (player == null) {
			return;
		}
		if (!Util.hasFullAccess()) {
			if (player.getStats().getLevel() >= MAX_LEVEL) {
				String msg = "The gods require an offering! / / Upgrade to remove the gold and experience limit!";
				context.showDialog(new Dialog("Alric", msg, new String[] {"Now!", "Later!"}, 166, new DialogListener() {
					public void optionSelected(Dialog dialog, String option, int index) {
						if (index == 0) {
							context.showUpgradeScreen();
						}
					}
				}));
			}
		}
	}
	
	/**
	 * Check if the stairs up were the last to be used
	 * 
	 * @return True if the last transition was up the stairs
	 */
	public boolean getLastStairsUp() {
		return lastStairsUp;
	}
	
	/**
	 * Display a message to the player
	 * 
	 * @param message The message to display
	 * @param col The colour to display the message
	 * @param fade True if the message should fade out
	 */
	public void showMessage(String message, int col, boolean fade) {
		context.displayMessage(message, col, fade);
	}
	
	/**
	 * Invoke a portal
	 * 
	 * @param actor The actor which we're invoking
	 */
	private void invokePortal(Actor actor) {
		if (isOverland()) {
			if (dungeonMap != null) {
				// Using the portal back drains all charge, Zen and rage.
				player.getStats().adjustCharge(-player.getStats().getCharge());
				player.getStats().adjustZen(-player.getStats().getZen());
				player.getStats().adjustRage(-player.getStats().getRage());
				
				actor.removeFromMap(true); // remove the portal
				player.removeFromMap(true); // get the player back on
				levelIndex = dungeonLevelIndex;

				if (map != null) {
					map.leave();
				}
				map = dungeonMap;
				map.enter();

				overlandMap = dungeonOverlandMap;
				overlandX = portalOverlandX;
				overlandY = portalOverlandY;
				
				// The three-argument addPlayer keeps the saved dungeon map as it was, and the
				// player is then put back at the tile where the portal was cast.
				dungeonMap.addPlayer(player, true, false);
				player.setLocation(dungeonLevelX, dungeonLevelY, true);
				if (dungeonPortalActor != null) { // remove the old portal if it's still lying around
					dungeonPortalActor.removeFromMap(true);
					dungeonPortalActor = null;
				}

				context.movedTo(map, levelIndex, "Game Saved", true);
				showNag();
			}
		} else {
			// The whole return state is saved before moving to town: the overland position, the
			// dungeon tile, the map, the depth and the portal actor.
			portalOverlandX = overlandX;
			portalOverlandY = overlandY;
			
			dungeonLevelX = player.getX();
			dungeonLevelY = player.getY();
			dungeonMap = map;
			dungeonLevelIndex = levelIndex;
			dungeonOverlandMap = overlandMap;
			dungeonPortalActor = actor;
			
			levelIndex = 0;
			moveToOverland(getOverlandMapByID(overlandMap.getTownMapID()));
		}
	}
	
	/**
	 * Shake the world around the player a little
	 */
	public void shakeWorld() {
		context.shake();
	}
	
	/**
	 * Invoke the actor - if possible
	 * 
	 * @param actor The actor to attempt to invoked
	 * @return True if the actor was successfully invoked
	 */
	public boolean invoke(Actor actor) {
		boolean result = true;
		
		if (actor.getType().getName().equals("Portal")) {
			invokePortal(actor);
		} else {
			if (actor.getType().getName().equals("Green Portal")) {
				Location location = (Location) ((ObjectActor) actor).getUserData();
				if (location != null) {
					String prop = location.getProperty();
					if ((prop != null) && (prop.length() > 0)) {
						// The property is expected in the form "a-id-index"; a shorter string
						// throws, and a non-numeric third part throws NumberFormatException.
						String[] parts = prop.split("-");
						String id = parts[1];
						int index = Integer.parseInt(parts[2]);
							
						player.getSession().setProperty(id, index, 1);
					}
					showMessage("You are transported!", ModelContextColours.WHITE, true);
					moveToOverland(getOverlandMapByID(location.getID()), location.getX(), location.getY());
				
					return result;
				}
			}
			
			result = false;
		}
		
		return result;
	}

	/**
	 * Show the common stash
	 */
	private void showStash() {
		context.showStash(player.getStash(), player.getInvent());
	}
	
	/**
	 * Allow the player to invoke the object actor
	 * 
	 * @param objectActor The actor to be invoked
	 * @return True if the invoke was successful
	 */
	public boolean invokeNPC(ObjectActor objectActor) {
		boolean result = true;
		
		String name = objectActor.getType().getName();
		if ((name.equals("Chest")) && (isOverland())) {
			showStash();
		} else if (name.equals("Trap")) {
			objectActor.removeFromMap(true);
			player.getInvent().addItem(new Item(ItemTypes.getByName("Trap")));
		} else if (!name.equals("Poison Blood")) {
			result = map.invokeNPC(name, context, this);
		}
		
		return result;
	}
	
	/**
	 * Get the overland map that allows the player to access this dungeon
	 * 
	 * @return The overland map that allows the player to access this dungeon
	 */
	public OverlandMap getOverlandMap() {
		return overlandMap;
	}
	
	/**
	 * Invoke a script from the given actor
	 * 
	 * @param invoker The actor which is invoking the script - can be null;
	 * @param script The script to invoked
	 */
	public void invoke(ObjectActor invoker, Script script) {
		script.run(context, this, invoker);
	}
	
	/**
	 * Get the script currently being run
	 * 
	 * @return The script currently being run
	 */
	public Script getScript() {
		return script;
	}
	
	/**
	 * Set the script being run
	 * 
	 * @param script The script that should be run
	 * @return The old script being replaced (or null)
	 */
	public Script setScript(Script script) {
		Script old = this.script;
		
		this.script = script;
		return old;
	}
	
	/**
	 * Get the overland map represented by the given map ID. This will use the static file registry as
	 * well as those recorded from portals.
	 * 
	 * @param mapID The ID of the map to retrieve
	 * @return The overland map represented by the given ID, or null
	 */
	public OverlandMap getOverlandMapByID(String mapID) {
		OverlandMap map = overlandRegistry.getMap(mapID);
		
		// Maps from the static registry win over portal-registered overlands that have the same
		// ID.
		if (map == null) {
			map = overlands.get(mapID);
		}
		
		return map;
	}

	/**
	 * Get the overland X position 
	 * 
	 * @return The overland X position
	 */
	public int getOverlandX() {
		return overlandX;
	}

	/**
	 * Get the overland Y position 
	 * 
	 * @return The overland Y position
	 */
	public int getOverlandY() {
		return overlandY;
	}
	
	/**
	 * Save the current game 
	 * 
	 * @param message The message to display while saving
	 * @param col The colour to display the message in
	 * @param fade True if the message should fade out
	 * @param force True if the save should be forced
	 */
	public void save(String message, int col, boolean fade, boolean force) {
		context.saveGame(levelIndex, message, col, fade, force);
	}

	/**
	 * Load a map through the model context
	 * 
	 * @param ref The reference for the resource
	 * @return The found resource
	 */
	public LoadedMap loadMap(String ref) {
		return context.loadMap(ref);
	}
	
	/**
	 * Signal to the screen that the player has switch dungeon levels
	 */
	public void dungeonEventOccured() {
		getPlayer().setTarget(null);
		
		context.dungeonEventOccured();
	}
	
	/**
	 * Signal to the screen that the player has changed his inventory
	 */
	public void inventoryEventOccured() {
		context.inventoryEventOccured();
	}
	
	/**
	 * Get the new dungeon index
	 * 
	 * @return The new dungeon level index
	 */
	public int getMapIndex() {
		return levelIndex;
	}
	
	/**
	 * Get the version of the model that was saved 
	 * 
	 * @return The version of the model that was saved
	 */
	public long getVersion() {
		return version;
	}
	
	/**
	 * Set the version of the model when it was saved
	 * 
	 * @param version The version of the model when it was saved
	 */
	public void setVersion(long version) {
		this.version = version;
	}
	
	/**
	 * Show a dialog to the player describing the next quest.
	 * 
	 * @param name The name of the NPCs providing the quest
	 * @param portrait The portrait of the NPCs providing the quest
	 */
	public void showQuestsDialog(String name, int portrait) {
		Quest currentQuest = getCurrentQuestByID();
		Quest quest = Quests.getNextQuest(player.getSession(), this);
		
		if (currentQuest != null) {
			if (!fireEvent(EVENT_QUEST, getOverlandMap().getID())) {
				String msg = "You already seem to be on a quest, come back later.";
				if (quest == null) {
					msg = "I have no tasks for you, good luck with your quest!";
				} else {
					if (getPlayer().getStats().getLevel() < quest.getLevel()) {
						msg = "Once you're done with your quest, come back and see me!";
					}
				}
				
				context.showDialog(new Dialog(name, msg, "ok", portrait));
			}
		} else {
			if (quest == null) {
				String msg = "Sorry I have no tasks for you right now.";
				context.showDialog(new Dialog(name, msg, "ok", portrait));
			} else {
				if (getPlayer().getStats().getLevel() < quest.getLevel()) {
					String msg = "You seem a little in-experienced, come back when you are level "+quest.getLevel();
					context.showDialog(new Dialog(name, msg, "ok", portrait));
				} else {
					quest.getStartScript().run(context, this, null);
				}
			}
		}
	}

	/**
	 * Get the quest currently being run by the player
	 * 
	 * @return The quest currently being run by the player
	 */
	private Quest getCurrentQuestByID() {
		return Quests.getByID(player.getSession().getActiveQuestID());
	}
	
	/**
	 * Get the quest currently active (or null)
	 * 
	 * @return The quest currently active
	 */
	public Quest getCurrentQuest() {
		return currentQuest;
	}

	/**
	 * Signal that the current quest has been started
	 */
	public void startQuest() {
		currentQuest = getCurrentQuestByID();
		// This assumes the session has an active quest ID that resolves; otherwise currentQuest is
		// null and this line throws.
		currentQuest.enableAll();
	}

	/**
	 * Give up the current quest
	 */
	public void giveUpQuest() {
		Quest currentQuest = getCurrentQuest();
		if (currentQuest != null) {
			Script cancel = currentQuest.getCancel();
			if (cancel != null) {
				cancel.run(context, this, null);
			}
			player.getSession().clear(currentQuest.getID());
			this.currentQuest = null;
			
			save("Gave up Quest", ModelContextColours.WHITE, false, true);
		}
	}
	
	/**
	 * Reject the current quest
	 */
	public void rejectQuest() {
		Quest currentQuest = getCurrentQuest();
		if (currentQuest != null) {
			player.getSession().reject(currentQuest.getID());
			this.currentQuest = null;
			
			save("Quest Rejected - Saved", ModelContextColours.YELLOW, false, true);
		}
	}

	/**
	 * Mark the current quest as complete
	 */
	public void completeCurrentQuest() {
		Quest currentQuest = getCurrentQuest();
		if (currentQuest != null) {
			player.getSession().deactivate(currentQuest.getID());
			this.currentQuest = null;
			
			save("Quest Completed - Saved", ModelContextColours.YELLOW, false, true);
		}
	}
	
	/**
	 * Signal that an event has occured during the current game
	 * 
	 * @param eventName The name of the event that occured
	 * @param param An optional parameter attached to the event
	 * @return True if the event fire a script
	 */
	public boolean fireEvent(String eventName, String param) {
		// Actor types receive every event, whether or not a quest is active.
		ActorTypes.event(this, player, eventName);
		
		// A quest sees the same event name only once in a row until update() clears lastEvent, so
		// repeated events within a single update are dropped.
		if ((currentQuest != null) && (!eventName.equals(lastEvent))) {
			lastEvent = eventName;
			return currentQuest.fireEvent(context, this, eventName, param);
		}
		
		return false;
	}

	/**
	 * Get the selection listener currently attached on items
	 * 
	 * @return The selection listener currently attached on items
	 */
	public ItemSelectionListener getItemSelectionListener() {
		return itemSelectionListener;
	}

	/**
	 * Set the selection listener currently attached on items
	 * 
	 * @param listener The selection listener currently attached on items
	 */
	public void setItemSelectionListener(ItemSelectionListener listener) {
		// Only one selection listener is active at a time; setting either one clears the other.
		targetSelectionListener = null;
		itemSelectionListener = listener;
	}

	/**
	 * Get the selection listener currently attached on actors
	 * 
	 * @return The selection listener currently attached on actors
	 */
	public TargetSelectionListener getTargetSelectionListener() {
		return targetSelectionListener;
	}

	/**
	 * Set the selection listener currently attached on actors
	 * 
	 * @param listener The selection listener currently attached on actors
	 */
	public void setTargetSelectionListener(TargetSelectionListener listener) {
		itemSelectionListener = null;
		targetSelectionListener = listener;
	}
	
	/**
	 * Check and spring a trap at the current player's location. This allows the player to disarm
	 * the trap
	 * 
	 * @return True if its safe for the player to continue on, false if the player 
	 * was teleported
	 */
	public boolean checkTrap() {
		boolean result = true;
		
		// The trap type is drawn before the disarm check, so a disarm attempt never changes which
		// trap would have sprung.
		int type = random.nextInt(5);
		
		if (player.getType().canDisarm()) {
			// Each 5 Zen adds one extra 1-in-20 disarm attempt. With 20 Zen there are 5 attempts,
			// about a 23% chance.
			int count = (player.getStats().getZen() / 5)+1;
			for (int i=0;i<count;i++) {
				if (random.nextInt(20) == 0) {
					showMessage("Player disarmed a trap!", ModelContextColours.YELLOW, true);
					return result;
				}
			}
		}

		switch (type) {
		case 0:
			showMessage("Sprung a Dart Trap!", ModelContextColours.RED, true);
			player.damage(null, null, 5, false, false);
			break;
		case 1:
			showMessage("Sprung a Spike Trap!", ModelContextColours.RED, true);
			player.damage(null, null, 10, false, false);
			break;
		case 2:
			showMessage("Sprung a Whip Trap!", ModelContextColours.RED, true);
			player.damage(null, null, 15, false, false);
			break;
		case 3:
			// Teleport traps only fire above level 20; otherwise, or when no teleport spot is
			// found, the trap acts as a spike trap.
			if (player.getStats().getLevel() > 20) {
				if (map.randomTeleport(player)) {
					player.damage(player, null, 0, true, false);
					showMessage("Sprung a Teleport Trap!", ModelContextColours.RED, true);
					return false;
				}
			}
			showMessage("Sprung a Spike Trap!", ModelContextColours.RED, true);
			player.damage(null, null, 10, false, false);
			break;
		case 4:
			showMessage("Sprung a Poison Trap!", ModelContextColours.RED, true);
			player.damage(null, null, 10, false, false);
			player.poison(3);
			break;
		}
		
		return result;
	}

	/**
	 * Show the upgrade dialog
	 * 
	 * @param listener The listener notified of the chosen path
	 */
	public void showUpgradeDialog(DialogListener listener) {
		if (player.getStats().hasCharge()) {
			context.showDialog(new Dialog("Kayla", "Well done Wizard! Now, what other path will you start on?", 
					new String[] {"Archer", "Warrior"}, 193, listener));
		} else if (player.getStats().hasZen()) {
			context.showDialog(new Dialog("Kayla", "Well player Archer! Now, you may choose another path?", 
					new String[] {"Mage", "Warrior"}, 193, listener));
		} else if (player.getStats().hasRage()) {
			context.showDialog(new Dialog("Kayla", "Good work Warrior! You can now choose another path?", 
					new String[] {"Mage", "Archer"}, 193, listener));
		} 
	}

	/**
	 * Get the number of turns taken by the player throughout the game
	 * 
	 * @return The number of turns taken by the player throughout the game
	 */
	public int getTurn() {
		return turnCount;
	}
	
	/**
	 * Determine if we should stop on a hit
	 * 
	 * @return True if we should stop on a hit
	 */
	public boolean shouldStopOnHit() {
		return context.shouldStopOnHit();
	}
	
	/**
	 * Report a pop at the given cell
	 * 
	 * @param x The X position of the cell
	 * @param y The Y position of the cell
	 */
	public void reportPop(int x, int y) {
		context.popOccured(x, y);
	}
	
	/**
	 * Check if we should auto ignore armor and weapons
	 * 
	 * @return True if we should auto ignore armor and weapons
	 */
	public boolean ignoreJunkItems() {
		return context.ignoreJunkItems();
	}

	/**
	 * Report an effect on some elements in the world
	 * 
	 * @param charge The charge color being used
	 * @param x1 The left-most tile affected
	 * @param y1 The top-most tile affected
	 * @param x2 The right-most tile affected
	 * @param y2 The bottom-most tile affected
	 */
	public void effectOccured(int charge, int x1, int y1, int x2, int y2) {
		context.effectOccured(charge, x1, y1, x2, y2);
	}
}
