package org.newdawn.touchquest.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.VerboseRuntimeException;
import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchapi.xml.XMLUtil;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.game.ShopDefinition;

/**
 * List of shops in the game
 * 
 */
public class Shops {
	/** The list of shops from the data file */
	private static HashMap<String, ShopDefinition> SHOPS = new HashMap<String, ShopDefinition>();

	/**
	 * Parse out the store configuration
	 * 
	 * @param context The context from which the shop data is loaded
	 * @throws IOException Indicates a failure to load the shop data
	 */
	public static void init(GameContext context) throws IOException {
		// The map is not cleared first, so calling init again overwrites entries with matching IDs
		// and keeps all the others.
		XMLElement shopXML = XMLUtil.parse(context, context.getResourceContents("shops.xml"));
		
		ArrayList<XMLElement> shops = shopXML.getChildrenNamed("shop");
		
		for (int i=0;i<shops.size();i++) {
			XMLElement shop = shops.get(i);
			
			// The three shop messages are passed as an array in the fixed order nomoney, buy,
			// sell.
			ShopDefinition def = new ShopDefinition(shop.getAttribute("name"),
													shop.getAttribute("title"),
													shop.getIntAttribute("portrait"),
													shop.getAttribute("type"),
													shop.getAttribute("welcome"),
													new String[] {shop.getAttribute("nomoney"), shop.getAttribute("buy"), shop.getAttribute("sell")});
			
			ArrayList<XMLElement> stocks = shop.getChildrenNamed("stock");
			for (int j=0;j<stocks.size();j++) {
				XMLElement stock = stocks.get(j);
				
				// An unknown stock type fails the whole load immediately rather than being
				// skipped, and shops already parsed stay in the map.
				ItemType type = ItemTypes.getByName(stock.getAttribute("type"));
				if (type == null) {
					throw new VerboseRuntimeException("Shop stock: "+stock.getAttribute("type")+" not found");
				}
				
				// The "if" attribute is stored as given and may be absent, which gives a null
				// condition.
				def.addStock(type, stock.getAttribute("if"));
			}
			
			// Shops are keyed by their id attribute, while the definition itself takes the
			// separate name attribute; a duplicate id replaces the earlier shop.
			SHOPS.put(shop.getAttribute("id"), def);
		}
	}
	
	/**
	 * Get the definition of the shop requested
	 * 
	 * @param id The ID of the shop to retrieve
	 * @return The definition of the shop
	 */
	public static ShopDefinition getShop(String id) {
		return SHOPS.get(id);
	}
}
