package org.newdawn.touchquest.data.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.player.Statistics;

/**
 * The registry of all the defined kinds of actor types, rares,
 * legends and tracked achievements
 *
 */
public class ActorTypes {
	/** The list of legal types */
	private static ArrayList<ActorType> TYPES = new ArrayList<ActorType>();
	/** The rares available in the game */
	private static ArrayList<Rare> RARES = new ArrayList<Rare>();
	/** The tracked achievements */
	private static ArrayList<Tracked> ACHIEVEMENTS = new ArrayList<Tracked>();
	/** The legend types */
	private static ArrayList<Legend> LEGENDS = new ArrayList<Legend>();
	
	/**
	 * Load the actor types from a specified XML file
	 * 
	 * @param context The game context from which the data is loaded
	 * @param types The types file to load
	 * @param hardcore True if we should scale monster up to make them hardcore
	 * @throws IOException Indicates a failure to load the type list
	 */
	static public void load(GameContext context, String types, boolean hardcore) throws IOException {
		// Types are loaded first because rares, legends and tracking refer to them by name; rares,
		// legends and achievements start afresh, as the types do.
		RARES.clear();
		LEGENDS.clear();
		ACHIEVEMENTS.clear();
		XMLElement root = XMLUtil.parse(context, context.getResourceContents(types));
		load(root, hardcore);
		
		root = XMLUtil.parse(context, context.getResourceContents("rares.xml"));
		ArrayList<XMLElement> rares = root.getChildren();
		for (int i=0;i<rares.size();i++) {
			XMLElement rare = rares.get(i);
			
			String in = rare.getAttribute("in");
			String out = rare.getAttribute("out");
			int chance = rare.getIntAttribute("chance");
			int id = rare.getIntAttribute("id");
			
			RARES.add(new Rare(id,in,out,chance));
		}

		root = XMLUtil.parse(context, context.getResourceContents("legends.xml"));
		ArrayList<XMLElement> legends = root.getChildren();
		for (int i=0;i<legends.size();i++) {
			XMLElement legend = legends.get(i);
			
			String name = legend.getAttribute("name");
			int id = legend.getIntAttribute("id");
			
			LEGENDS.add(new Legend(id,name));
		}

		root = XMLUtil.parse(context, context.getResourceContents("track.xml"));
		ArrayList<XMLElement> trackings = root.getChildren();
		for (int i=0;i<trackings.size();i++) {
			XMLElement trackedElement = trackings.get(i);
			
			int id = trackedElement.getIntAttribute("id");
			int aim = trackedElement.getIntAttribute("aim");
			String achievement = trackedElement.getAttribute("achievement");
			if (trackedElement.getName().equals("kill")) {
				String name = trackedElement.getAttribute("name");
				Tracked tracked = new TrackedMonsterKill(id,name,aim,achievement);
				ACHIEVEMENTS.add(tracked);
			} else if (trackedElement.getName().equals("act")) {
				String event = trackedElement.getAttribute("event");
				Tracked tracked = new TrackedEvent(id,event,aim,achievement);
				ACHIEVEMENTS.add(tracked);
			} else {
				System.out.println("Unknown trackedElement: "+trackedElement.getName());
			}
		}
	}
	
	/**
	 * Get the number fo achievements
	 * 
	 * @return The number fo achievements
	 */
	public static int getAchievementCount() {
		return ACHIEVEMENTS.size();
	}
	
	/**
	 * Notify the events subsystem that an event has occured
	 * 
	 * @param model The model for the game
	 * @param player The player of the game
	 * @param event The event that has occured
	 */
	public static void event(Model model, Actor player, String event) {
		for (int i=0;i<ACHIEVEMENTS.size();i++) {
			ACHIEVEMENTS.get(i).event(model, player, event);
		}
	}

	/**
	 * Notify the events subsystem that an actor has been killed
	 * 
	 * @param model The model for the game
	 * @param player The player of the game
	 * @param actor The actor that has been killed
	 */
	public static void killed(Model model, Actor player, ActorType actor) {
		for (int i=0;i<ACHIEVEMENTS.size();i++) {
			ACHIEVEMENTS.get(i).killed(model, player, actor);
		}
	}
	
	/**
	 * Get a tracked achivement
	 * 
	 * @param index The index of the achievement to retrieve
	 * @return The requested achievement
	 */
	public static Tracked getAchievement(int index) {
		return ACHIEVEMENTS.get(index);
	}
	
	/**
	 * Get the ID of the specified ActorType as a legend
	 * 
	 * @param type The type of actor to look up
	 * @return The ID of the specified ActorType as a legend or -1 if none
	 */
	public static int getLegendID(ActorType type) {
		for (int i=0;i<LEGENDS.size();i++) {
			Legend l = LEGENDS.get(i);
			
			if (l.getName().equals(type.getName())) {
				return l.getID();
			}
		}
		
		return -1;
	}
	
	/**
	 * Load the actor types from an xml element
	 * 
	 * @param types The xml representation of the types
	 * @param hardcore True if we're loading this for hardcore mode
	 */
	static public void load(XMLElement types, boolean hardcore) {
		// The type list is replaced rather than cleared, so earlier loads are discarded.
		TYPES = new ArrayList<ActorType>();
	
		ArrayList<XMLElement> typeList = types.getChildren();
		
		for (int i=0;i<typeList.size();i++) {
			XMLElement type = typeList.get(i);
			
			// An element with no children is a plain obstruction: not movable and with no stats.
			if (type.getChildren().size() == 0) {
				ActorType obstruction = new ActorType(type.getIntAttribute("id"),
													  type.getAttribute("name"),
												      type.getIntAttribute("tile"),
												      type.getIntAttribute("width"),
												      type.getIntAttribute("height"),
												      type.getIntAttribute("portrait"),
												      type.getBoolAttribute("blocks"),
												      false);
				obstruction.setDescription(type.getAttribute("description"));
				TYPES.add(obstruction);
				continue;
			}
			
			// A missing portrait attribute marks a monster; a portrait marks a player class, whose
			// stats come from its first child and are never scaled for hardcore.
			if (type.getAttribute("portrait") == null) {
				XMLElement statistics = type.getChildrenNamed("statistics").get(0);
				
				
				int atk = statistics.getIntAttribute("attack");
				int def = statistics.getIntAttribute("defence");
				if (hardcore) {
					// Compound assignment truncates back to int, e.g. attack 3 becomes 7.
					atk*=2.5;
					def*=2.5;
				}
				
				Statistics stats = new Statistics(statistics.getIntAttribute("health"),
										statistics.getIntAttribute("charge"),
										statistics.getIntAttribute("level"),
										atk,
										def,
										statistics.getIntAttribute("zen"),
										statistics.getIntAttribute("rage"));
				ArrayList itemTypes = type.getChildrenNamed("itemChance");
				ItemChance[] itemChances = new ItemChance[itemTypes.size()];
				for (int j=0;j<itemChances.length;j++) {
					XMLElement choice = (XMLElement) itemTypes.get(j);
					itemChances[j] = new ItemChance(ItemTypes.getByName(choice.getAttribute("name")),
													choice.getIntAttribute("chance"),
													choice.getAttribute("validFor"),
													choice.getIntAttribute("min",1),
													choice.getIntAttribute("max",1));
				}
			
				// Monsters always block movement.
				ActorType actor = new ActorType(type.getIntAttribute("id"),
												type.getAttribute("name"),
									   	   		type.getIntAttribute("tile"),
									   	   		type.getIntAttribute("width"),
									   	   		type.getIntAttribute("height"),
									   	   		stats,
									   	   		type.getIntAttribute("minItems"),
									   	   		type.getIntAttribute("maxItems"),
									   	   		itemChances,
									   	   		true,
									   	   		type.getIntAttribute("exp"),
									   	   		type.getAttribute("description"),
									   	   		type.getAttribute("kingdom"),
									   	   		type.getIntAttribute("updateInterval",1),
									   	   		type.getIntAttribute("healAt",0),
									   	   		type.getIntAttribute("wimpOut",0),
									   	   		type.getBoolAttribute("evil",true),
									   	   		type.getBoolAttribute("flying",false),
									   	   		type.getIntAttribute("resist",0),
									   	   		type.getIntAttribute("poisonPower",0),
									   	   		type.getIntAttribute("poisonChance",0));
				ArrayList<XMLElement> optionElements = type.getChildrenNamed("options");
				if (optionElements.size() > 0) {
					XMLElement options = optionElements.get(0);
					ActorEventOptions opts = new ActorEventOptions(options.getBoolAttribute("drain",false), 
																   options.getBoolAttribute("ghost",false), 
																   options.getBoolAttribute("poisonBlood",false),
																   options.getBoolAttribute("explode",false),
																   options.getAttribute("spawn"), 
																   options.getBoolAttribute("teleport",false), 
																   options.getBoolAttribute("static",false),
																   options.getBoolAttribute("explodeOnHit",false));
					actor.setActorEventOptions(opts);
				}

				ArrayList<XMLElement> items = type.getChildrenNamed("item");
				for (int j=0;j<items.size();j++) {
					XMLElement item = items.get(j);
					ItemType itemType = ItemTypes.getByName(item.getAttribute("name"));
					
					actor.addItemType(itemType, item.getIntAttribute("onein",1));
				}
				TYPES.add(actor);
			} else {

        		XMLElement statistics = type.getChildren().get(0);
				Statistics stats = new Statistics(statistics.getIntAttribute("health"),
										statistics.getIntAttribute("charge"),
										statistics.getIntAttribute("level"),
										statistics.getIntAttribute("attack"),
										statistics.getIntAttribute("defence"),
										statistics.getIntAttribute("zen"),
										statistics.getIntAttribute("rage"));
	        	ActorType actor = new ActorType(type.getIntAttribute("id"),
												type.getAttribute("name"),
									   	   		type.getIntAttribute("tile"),
									   	   		type.getIntAttribute("width"),
									   	   		type.getIntAttribute("height"),
									   	   		type.getIntAttribute("portrait"),
									   	   		true,
									   	   		false);
	        	
	        	actor.setStats(stats);
	        	
				ArrayList items = type.getChildrenNamed("item");
				for (int j=0;j<items.size();j++) {
					XMLElement item = (XMLElement) items.get(j);
					ItemType itemType = ItemTypes.getByName(item.getAttribute("name"));
					
					actor.addItemType(itemType, item.getIntAttribute("onein",1));
				}
				TYPES.add(actor);
			}
		}
	}
	
	/**
	 * Get the rare that can be achieved for the specified actor type
	 * 
	 * @param in The actor type whose rare we're interested in
	 * @return The index of the rare that can be achieved for the specified actor type
	 */
	static public int getRareIndex(ActorType in) {
		for (int i=0;i<RARES.size();i++) {
			Rare rare = RARES.get(i);
			if (rare.getOut().equals(in.getName())) {
				return rare.getID();
			}
		}
		
		return -1;
	}
	
	/**
	 * Get the rare that can be achieved for the specified actor type
	 * 
	 * @param in The actor type whose rare we're interested in
	 * @return The rare that can be achieved for the specified actor type
	 */
	static public ActorType getRare(ActorType in) {
		Random random = new Random();
		for (int i=0;i<RARES.size();i++) {
			Rare rare = RARES.get(i);
			if (rare.getIn().equals(in.getName())) {
				// Each matching rare gets its own one-in-chance roll in list order; the first
				// success whose output type exists wins, otherwise the input type is returned.
				if (random.nextInt(rare.getChance()) == 0) {
					ActorType out = getByName(rare.getOut());
					if (out != null) {
						return out;
					}
				}
			}
		}
		
		return in;
	}
	
	/**
	 * Get an Actor Type given the type's name
	 * 
	 * @param type The name of the actor type to retrieve
	 * @return The type found with the specified name or null if not found
	 */
	static public ActorType getByName(String type) {
		if (type == null) {
			return null;
		}
		
		for (int i=0;i<TYPES.size();i++) {
			// Names match case-insensitively and the first match wins, so duplicate names hide
			// later types.
			if (TYPES.get(i).getName().equalsIgnoreCase(type)) {
				return TYPES.get(i);
			}
		}
		
		// "none" is an expected missing name and is not reported.
		if (!"none".equals(type)) {
			System.out.println("Actor type: '"+type+"' not found");
		}
		
		return null;
	}
	
	/**
	 * Get an Actor Type given the type's ID
	 * 
	 * @param id The ID of the type to fetch
	 * @return The type identified by the specified ID
	 */
	static public ActorType getByID(int id) {
		for (int i=0;i<TYPES.size();i++) {
			if (TYPES.get(i).getID() == id) {
				return TYPES.get(i);
			}
		}

		return null;
	}

	/**
	 * Get a specific rare
	 * 
	 * @param index The index of the rare to retieve
	 * @return The rare at the index or null if out of range
	 */
	static public Rare getRare(int index) {
		// A negative index is not checked here and throws from the list.
		if (index >= RARES.size()) {
			return null;
		}
		return RARES.get(index);
	}
}
