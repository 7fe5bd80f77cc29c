package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.player.Session;

/**
 * The definition of a shop from the data files - who runs it, what it says and
 * what it stocks
 * 
 */
public class ShopDefinition {
	/** The name of the shop keeper */
	private String name;
	/** The title shown over the goods */
	private String title;
	/** The portrait of the shop keeper */
	private int portrait;
	/** The type of shop, matched against the sell type of the player's items */
	private String type;
	/** The message shown on entering the shop */
	private String welcome;
	/** The messages shown when the player can't pay, has bought and has sold */
	private String[] messages;
	/** The item types stocked */
	private ArrayList<ItemType> stock = new ArrayList<ItemType>();
	/** The condition on each item type stocked (or null if always stocked) */
	private ArrayList<String> conditions = new ArrayList<String>();
	
	/**
	 * Create a new shop definition
	 * 
	 * @param name The name of the shop keeper
	 * @param title The title shown over the goods
	 * @param portrait The portrait of the shop keeper
	 * @param type The type of shop, matched against the sell type of the player's items
	 * @param welcome The message shown on entering the shop
	 * @param messages The messages shown when the player can't pay, has bought and has sold, in that order
	 */
	public ShopDefinition(String name, String title, int portrait, String type, String welcome, String[] messages) {
		this.name = name;
		this.title = title;
		this.portrait = portrait;
		this.type = type;
		this.welcome = welcome;
		this.messages = messages;
	}
	
	/**
	 * Add an item type to the stock of this shop
	 * 
	 * @param type The type of item stocked
	 * @param condition The session property, as "x-id-index", that must be 1 for 
	 * the item to be offered (or null if always offered)
	 */
	public void addStock(ItemType type, String condition) {
		// stock and conditions are parallel lists, so index i of one always pairs with index i of
		// the other. Both must be added to together.
		stock.add(type);
		conditions.add(condition);
	}
	
	/**
	 * Get the item types offered to a player
	 * 
	 * @param session The session of the player being served
	 * @return The item types whose conditions the player meets
	 */
	public ArrayList<ItemType> getStock(Session session) {
		ArrayList<ItemType> result = new ArrayList<ItemType>();
		
		// Items are offered in the order they were added. A shop with no stock gives an empty
		// list.
		for (int i=0;i<stock.size();i++) {
			// An empty condition counts the same as null, so the item is always offered.
			String condition = conditions.get(i);
			// The condition reads as an actor's "if" does: split on "-", parts 1 and 2 name the 
			// session property, and the item is only offered when it equals exactly 1.
			if ((condition != null) && (condition.length() > 0)) {
				String[] parts = condition.split("-");
				// For example, "x-flags-3" reads property "flags" at index 3, and part 0 is never
				// read. A condition with fewer than three parts, or a third part that isn't a
				// number, throws rather than being skipped.
				if (session.getProperty(parts[1], Integer.parseInt(parts[2])) != 1) {
					continue;
				}
			}
			result.add(stock.get(i));
		}
		
		return result;
	}
	
	/**
	 * Get the name of the shop keeper
	 * 
	 * @return The name of the shop keeper
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the title shown over the goods
	 * 
	 * @return The title shown over the goods
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * Get the portrait of the shop keeper
	 * 
	 * @return The portrait of the shop keeper
	 */
	public int getPortrait() {
		return portrait;
	}
	
	/**
	 * Get the type of shop, matched against the sell type of the player's items
	 * 
	 * @return The type of shop
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * Get the message shown on entering the shop
	 * 
	 * @return The message shown on entering the shop
	 */
	public String getWelcome() {
		return welcome;
	}
	
	/**
	 * Get the message shown when the player can't afford an item
	 * 
	 * @return The message shown when the player can't afford an item
	 */
	public String getNoMoneyMessage() {
		// The messages array must hold at least three entries, in the order no money, bought,
		// sold.
		return messages[0];
	}
	
	/**
	 * Get the message shown when the player has bought an item
	 * 
	 * @return The message shown when the player has bought an item
	 */
	public String getBuyMessage() {
		return messages[1];
	}
	
	/**
	 * Get the message shown when the player has sold an item
	 * 
	 * @return The message shown when the player has sold an item
	 */
	public String getSellMessage() {
		return messages[2];
	}
}
