package org.newdawn.touchquest.data.common;

import java.io.IOException;
import java.util.ArrayList;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;

/**
 * A list of the pet types available in the game
 * 
 */
public class PetTypes {
	/** The list of pets */
	private static ArrayList<PetType> PETS = new ArrayList<PetType>();
	
	/**
	 * Load the pet types defined in an XML file
	 * 
	 * @param context The context in which we're running
	 * @param ref The reference to the XML file defining the pets etc.
	 */
	public static void load(GameContext context, String ref) throws IOException {
		PETS.clear();
		XMLElement root = XMLUtil.parse(context, context.getResourceContents(ref));
		for (int i=0;i<root.getChildren().size();i++) {
			PETS.add(new PetType(root.getChildren().get(i)));
		}
	}
	
	/**
	 * Get the type of a pet based on a common ID
	 * 
	 * @param id The ID of the pet to find
	 * @return The types of pet to use
	 */
	public static PetType getTypeById(int id) {
		for (int i=0;i<PETS.size();i++) {
			PetType type = PETS.get(i);
			// Linear scan; the first match wins when IDs repeat, null when none match.
			if (type.getID() == id) {
				return type;
			}
		}
		
		return null;
	}

	/**
	 * Get the list of all the pets
	 * 
	 * @return The types of available pets
	 */
	public static ArrayList<PetType> getAll() {
		// Returns the shared list itself, so changes made by callers affect every later lookup.
		return PETS;
	}
}
