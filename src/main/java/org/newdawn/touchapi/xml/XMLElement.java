package org.newdawn.touchapi.xml;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An element of a parsed XML document: its name, attributes and element children.
 * 
 */
public class XMLElement {
	/** The parent of this element, null for the top level element */
	private XMLElement parent;
	/** The name of the element */
	private String name;
	/** The attributes of the element */
	private HashMap<String, String> attributes = new HashMap<String, String>();
	/** The element children in document order */
	private ArrayList<XMLElement> children = new ArrayList<XMLElement>();
	
	/**
	 * Create a new element
	 * 
	 * @param parent The parent of the element, null for the top level element
	 * @param name The name of the element
	 */
	public XMLElement(XMLElement parent, String name) {
		// Within this class the parent is used only to build the path for error messages.
		this.parent = parent;
		this.name = name;
	}
	
	/**
	 * Add an attribute to this element
	 * 
	 * @param name The name of the attribute
	 * @param value The value of the attribute
	 */
	public void addAttribute(String name, String value) {
		// A repeated attribute name replaces the earlier value.
		attributes.put(name, value);
	}
	
	/**
	 * Add a child element to this element
	 * 
	 * @param child The child to add
	 */
	public void addChild(XMLElement child) {
		// The error path follows the parent given to the child's constructor, not this call.
		children.add(child);
	}
	
	/**
	 * Get the name of this element
	 * 
	 * @return The name of this element
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the value of an attribute
	 * 
	 * @param name The name of the attribute
	 * @return The value of the attribute or null if it isn't present
	 */
	public String getAttribute(String name) {
		return attributes.get(name);
	}
	
	/**
	 * Get the value of an attribute that must be present
	 * 
	 * @param name The name of the attribute
	 * @return The value of the attribute
	 */
	private String getRequiredAttribute(String name) {
		String value = attributes.get(name);
		if (value == null) {
			// For example: Missing attribute "x" on element <map/room>.
			throw new VerboseRuntimeException("Missing attribute \""+name+"\" on element <"+getPath()+">");
		}
		return value;
	}
	
	/**
	 * Get the path of element names from the top level to this element
	 * 
	 * @return The path of this element
	 */
	private String getPath() {
		if (parent == null) {
			return name;
		}
		// An element named room under the top level element map gives "map/room".
		return parent.getPath()+"/"+name;
	}
	
	/**
	 * Get the value of an attribute as an integer
	 * 
	 * @param name The name of the attribute
	 * @return The integer value of the attribute
	 */
	public int getIntAttribute(String name) {
		// Surrounding whitespace is trimmed. A value that is not an integer throws
		// NumberFormatException, which carries no element path.
		return Integer.parseInt(getRequiredAttribute(name).trim());
	}
	
	/**
	 * Get the value of an attribute as an integer
	 * 
	 * @param name The name of the attribute
	 * @param dflt The value to give if the attribute isn't present
	 * @return The integer value of the attribute
	 */
	public int getIntAttribute(String name, int dflt) {
		// The default is given only when the attribute is absent. A present but malformed value
		// still throws.
		if (attributes.get(name) == null) {
			return dflt;
		}
		return getIntAttribute(name);
	}
	
	/**
	 * Get the value of an attribute as a boolean
	 * 
	 * @param name The name of the attribute
	 * @return The boolean value of the attribute
	 */
	public boolean getBoolAttribute(String name) {
		// Any value other than "true", ignoring case, reads as false without error, so "yes" or
		// "1" give false.
		return "true".equalsIgnoreCase(getRequiredAttribute(name).trim());
	}
	
	/**
	 * Get the value of an attribute as a boolean
	 * 
	 * @param name The name of the attribute
	 * @param dflt The value to give if the attribute isn't present
	 * @return The boolean value of the attribute
	 */
	public boolean getBoolAttribute(String name, boolean dflt) {
		if (attributes.get(name) == null) {
			return dflt;
		}
		return getBoolAttribute(name);
	}
	
	/**
	 * Get the value of an attribute as a float
	 * 
	 * @param name The name of the attribute
	 * @return The float value of the attribute
	 */
	public float getFloatAttribute(String name) {
		return Float.parseFloat(getRequiredAttribute(name).trim());
	}
	
	/**
	 * Get the element children of this element
	 * 
	 * @return The children in document order
	 */
	public ArrayList<XMLElement> getChildren() {
		// This is the live list, so a caller's changes alter this element.
		return children;
	}
	
	/**
	 * Get the element children with a given name
	 * 
	 * @param name The name of the children to find
	 * @return The children with the given name in document order
	 */
	public ArrayList<XMLElement> getChildrenNamed(String name) {
		// A new list is built on each call, and it is empty when nothing matches.
		ArrayList<XMLElement> result = new ArrayList<XMLElement>();
		for (XMLElement child : children) {
			if (child.getName().equals(name)) {
				result.add(child);
			}
		}
		return result;
	}
}
