package org.newdawn.touchquest.data;

import java.io.IOException;
import java.util.ArrayList;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;
import org.newdawn.touchquest.data.player.Session;
import org.newdawn.touchquest.data.script.ScriptParser;

/**
 * Storage for the quests for the quest system
 * 
 */
public class Quests {
	/** The list of quests parsed from xml */
	public static ArrayList<Quest> QUESTS = new ArrayList<Quest>();
	
	/**
	 * Parse a xml container for a quest into a quest
	 * 
	 * @param eq The xml container for the quest
	 * @return The parsed quest
	 */
	private static Quest parse(XMLElement eq) {
        String id = eq.getAttribute("id");
        String location = eq.getAttribute("location");
        String targetLocation = eq.getAttribute("targetLocation");
        String title = eq.getAttribute("title");
        String summary = eq.getAttribute("summary");
        int level = eq.getIntAttribute("level");
        
        Quest quest = new Quest(id, title, level, summary, location, targetLocation);

        // Properties are added in document order, so getProperty(i) follows the order of the
        // property elements and not their index attribute.
        ArrayList<XMLElement> list = eq.getChildrenNamed("property");
        for (int j=0;j<list.size();j++) {
        	XMLElement ep = list.get(j);
		        	
        	QuestProperty property = new QuestProperty(ep.getAttribute("name"), ep.getAttribute("type"), ep.getIntAttribute("index"));
        	quest.addProperty(property);
        }
        
        // Only the first start element is used; any further ones are ignored.
        list = eq.getChildrenNamed("start");
        if (list.size() > 0) {
        	quest.setStart(ScriptParser.parse(list.get(0)));
        }

        // Only the first cancel element is used; any further ones are ignored.
        list = eq.getChildrenNamed("cancel");
        if (list.size() > 0) {
        	quest.setCancel(ScriptParser.parse(list.get(0)));
        }
        
        list = eq.getChildrenNamed("event");
		for (int j=0;j<list.size();j++) {
			XMLElement ee = list.get(j);
			
			String type = ee.getAttribute("type");
			String param = ee.getAttribute("param");
			
			// The whole event element is handed to the script parser, so its child elements form
			// the handler's script.
			EventHandler handler = new EventHandler(type, param, ScriptParser.parse(ee));
			quest.addEvent(handler);
		}

        return quest;
	}

	/**
	 * Load a set of quests from a given XML
	 * 
	 * @param context The context for which resources may be loaded
	 * @param ref The reference to the quests XML file
	 * @throws IOException Indicates a failure to load any of the quest XML
	 */
	public static void load(GameContext context, String ref) throws IOException {
		ArrayList<Quest> temp = new ArrayList<Quest>();
		
		// The shared list is emptied before anything is parsed, so if a parse fails part-way
		// QUESTS stays empty instead of holding the old quests.
		QUESTS.clear();
        
        XMLElement e = XMLUtil.parse(context, context.getResourceContents(ref));
        
        ArrayList<XMLElement> list = e.getChildrenNamed("quest");
        for (int i=0;i<list.size();i++) {
        	XMLElement eq = list.get(i);
        	temp.add(parse(eq));
        }
        
        // Referenced files are parsed as a single quest each, with the root element of the file
        // being the quest element, and they come after the inline quests in the unsorted list.
        list = e.getChildrenNamed("questRef");
        for (int i=0;i<list.size();i++) {
        	XMLElement eq = list.get(i);
        	String file = eq.getAttribute("name");
        	try {
        		XMLElement ele = XMLUtil.parse(context, context.getResourceContents(file));
            	temp.add(parse(ele));
        	} catch (IOException ex) {
        		ex.printStackTrace();
        		// The original exception is printed but not chained; only the file name is passed
        		// on to the caller.
        		throw new IOException("Failed to process: "+file);
        	} 
        }
        
        // order the quests by level
        for (int i=0;i<200;i++) {
        	for (int j=0;j<temp.size();j++) {
        		if (temp.get(j).getLevel() == i) {
        			QUESTS.add(temp.get(j));
        		}
        	}
        }
	}
	
	/**
	 * Check if a given quest is complete within a session
	 * 
	 * @param sesion The session providing the quest data to check
	 * @param id The ID of the quest to check
	 * @return True if the quest has been completed
	 */
	public static boolean isComplete(Session session, String id) {
		// A quest counts as complete when the session has data for it but it is no longer active;
		// with no data at all it is neither complete nor active.
		return session.hasData(id) && !session.isActive(id);
	}

	/**
	 * Check if a given quest is complete or active
	 * 
	 * @param sesion The session providing the quest data to check
	 * @param id The ID of the quest to check
	 * @return True if the quest has been completed or is active
	 */
	public static boolean isCompleteOrActive(Session session, String id) {
		// Having any session data for the quest is treated as started, whether it is still running
		// or finished.
		return session.hasData(id);
	}
	
	/**
	 * Get the next quest to be procced with at this stage of the game
	 * 
	 * @param session The session providing the questing data to consider
	 * @param model The model providing the map data
	 * @return The quest container for the quest to be started or null if non remain
	 */
	public static Quest getNextQuest(Session session, Model model) {
		String id = model.getOverlandMap().getID();
		
		// Because QUESTS is sorted by level, this returns the lowest-level quest that starts on
		// the current overland map and has not been started.
		for (int i=0;i<QUESTS.size();i++) {
			Quest quest = QUESTS.get(i);
			
			// The quest's location is dereferenced here, so a quest with no location attribute
			// throws once the scan reaches it.
			if (quest.getLocation().equals(id) && (!isCompleteOrActive(session, quest.getID()))) {
				return quest;
			}
		}
		
		return null;
	}

	/**
	 * Get a quest by its ID
	 * 
	 * @param id The ID of the quest to retrieve
	 * @return The quest requested or null if not found
	 */
	public static Quest getByID(String id) {
		for (int i=0;i<QUESTS.size();i++) {
			// IDs are assumed unique; on duplicates the lowest-level, earliest-loaded quest wins.
			if ((QUESTS.get(i)).getID().equals(id)) {
				return QUESTS.get(i);
			}
		}
		
		return null;
	}
}
