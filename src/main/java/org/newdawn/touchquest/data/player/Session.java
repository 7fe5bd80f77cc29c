package org.newdawn.touchquest.data.player;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The player's session data - int properties stored by key and index (quest progress,
 * rare kills, treasure maps and the extra save game data) and the quest state.
 * 
 * A key that has never been set reads as negative. Once a key exists (it has been set or its
 * quest activated) its unset indices read as 0, so quest counters and flags start at 0.
 * A quest counts as started while its key exists, and as active while it is the active quest.
 */
public class Session {
	/** The value returned for a key that holds no data */
	private static final int UNSET = -1;
	
	/** The properties stored by key, each a list of values by index */
	private LinkedHashMap<String, int[]> properties = new LinkedHashMap<String, int[]>();
	/** The ID of the quest currently active (or null) */
	private String activeQuest;
	
	/**
	 * Get a property from the session
	 * 
	 * @param id The key of the property
	 * @param index The index of the value within the key
	 * @return The value stored, 0 for an unset index of an existing key, negative for a missing key
	 */
	public int getProperty(String id, int index) {
		// A missing key gives -1, so callers can tell it apart from a key that exists with 0
		// stored.
		int[] values = properties.get(id);
		if (values == null) {
			return UNSET;
		}
		// A negative index is not caught here and throws.
		if (index >= values.length) {
			return 0;
		}
		
		return values[index];
	}
	
	/**
	 * Set a property in the session, growing the key's storage as needed
	 * 
	 * @param id The key of the property
	 * @param index The index of the value within the key
	 * @param value The value to store
	 */
	public void setProperty(String id, int index, int value) {
		int[] values = properties.get(id);
		if (values == null) {
			// Setting any index creates the key, so hasData becomes true.
			values = new int[0];
		}
		if (index >= values.length) {
			// New slots are filled with 0. Setting index 3 on a one-slot key gives four slots,
			// with slots 1 and 2 at 0.
			values = Arrays.copyOf(values, index+1);
		}
		values[index] = value;
		// The put is needed because copyOf made a new array. A re-put key keeps its place, so the
		// encode order stays stable.
		properties.put(id, values);
	}
	
	/**
	 * Get the number of values stored under a key
	 * 
	 * @param id The key to check
	 * @return The number of slots stored under the key (0 if missing)
	 */
	public int getPropertyCount(String id) {
		int[] values = properties.get(id);
		
		return values == null ? 0 : values.length;
	}
	
	/**
	 * Remove all the values stored under a key
	 * 
	 * @param id The key to remove
	 */
	public void delete(String id) {
		properties.remove(id);
	}
	
	/**
	 * Check if the session holds data for a quest - i.e. it has been started
	 * 
	 * @param questId The ID of the quest to check
	 * @return True if the quest has been started (active, completed or rejected)
	 */
	public boolean hasData(String questId) {
		return properties.containsKey(questId);
	}
	
	/**
	 * Check if a quest is the active one
	 * 
	 * @param questId The ID of the quest to check
	 * @return True if the quest is active
	 */
	public boolean isActive(String questId) {
		// A null questId throws here.
		return questId.equals(activeQuest);
	}
	
	/**
	 * Get the ID of the active quest
	 * 
	 * @return The ID of the active quest or null if none
	 */
	public String getActiveQuestID() {
		return activeQuest;
	}
	
	/**
	 * Start a quest, creating its data
	 * 
	 * @param questId The ID of the quest to start
	 */
	public void activate(String questId) {
		if (!properties.containsKey(questId)) {
			// An empty array makes every index read 0 and hasData true. Values already stored are
			// kept when a quest is reactivated.
			properties.put(questId, new int[0]);
		}
		// Only one quest is active at a time. Activating another replaces it, and the data of both
		// is kept.
		activeQuest = questId;
	}
	
	/**
	 * Complete a quest, its data is kept so it is never offered again
	 * 
	 * @param questId The ID of the quest completed
	 */
	public void deactivate(String questId) {
		// Naming a quest that isn't active leaves the active quest unchanged.
		if (questId.equals(activeQuest)) {
			activeQuest = null;
		}
	}
	
	/**
	 * Reject a quest, its data is kept so it is never offered again
	 * 
	 * @param questId The ID of the quest rejected
	 */
	public void reject(String questId) {
		deactivate(questId);
	}
	
	/**
	 * Give up a quest, its data is removed so it may be offered again
	 * 
	 * @param questId The ID of the quest given up
	 */
	public void clear(String questId) {
		deactivate(questId);
		// After clearing, the key reads -1 again and hasData is false.
		properties.remove(questId);
	}
	
	/**
	 * Encode the session as comma separated tokens, each key followed by its
	 * active flag, its count and its values. Keys are escaped so no token holds
	 * a comma, quote, less than or ampersand.
	 * 
	 * @return The encoded session, the last field of a save game
	 */
	public String encode() {
		StringBuilder result = new StringBuilder();
		
		for (Map.Entry<String, int[]> entry : properties.entrySet()) {
			if (result.length() > 0) {
				result.append(',');
			}
			result.append(escape(entry.getKey()));
			// Key "q1", active with values [2,0], encodes as "q1,1,2,2,0".
			result.append(',').append(entry.getKey().equals(activeQuest) ? 1 : 0);
			int[] values = entry.getValue();
			result.append(',').append(values.length);
			for (int i=0;i<values.length;i++) {
				result.append(',').append(values[i]);
			}
		}
		
		return result.toString();
	}
	
	/**
	 * Decode the session from the tokens of a save game
	 * 
	 * @param values The tokens of the save game
	 * @param pos The position of the first session token
	 * @return The position after the session (the end of the tokens)
	 */
	public int decode(String[] values, int pos) {
		// Decoding reads to the end of the tokens, so the session must be the last field. It adds
		// to the existing data without clearing it.
		while (pos < values.length) {
			String id = unescape(values[pos++]);
			// A token that is not a number throws NumberFormatException, and too few tokens throw
			// on the array index. If several keys are flagged active, the last one wins.
			boolean active = Integer.parseInt(values[pos++]) != 0;
			int[] data = new int[Integer.parseInt(values[pos++])];
			for (int i=0;i<data.length;i++) {
				data[i] = Integer.parseInt(values[pos++]);
			}
			
			properties.put(id, data);
			if (active) {
				activeQuest = id;
			}
		}
		
		return pos;
	}
	
	/**
	 * Escape a key, every character but letters, digits, '_', '-' and '.' becomes
	 * '%' and four hex digits.
	 * 
	 * @param key The key to escape
	 * @return The escaped key
	 */
	private static String escape(String key) {
		StringBuilder result = new StringBuilder();
		
		for (int i=0;i<key.length();i++) {
			char c = key.charAt(i);
			// The c < 128 test keeps only ASCII letters and digits, since isLetterOrDigit accepts
			// other scripts. '%' is escaped too, so unescape is unambiguous.
			if (((c < 128) && Character.isLetterOrDigit(c)) || (c == '_') || (c == '-') || (c == '.')) {
				result.append(c);
			} else {
				// A char is 16 bits, so four hex digits always fit: "a b" becomes "a%0020b".
				result.append('%').append(String.format("%04x", (int) c));
			}
		}
		
		return result.toString();
	}
	
	/**
	 * Reverse the escaping of a key
	 * 
	 * @param key The escaped key
	 * @return The original key
	 */
	private static String unescape(String key) {
		StringBuilder result = new StringBuilder();
		
		for (int i=0;i<key.length();i++) {
			char c = key.charAt(i);
			if (c == '%') {
				// Exactly four hex digits must follow each '%'. A shorter tail throws.
				result.append((char) Integer.parseInt(key.substring(i+1, i+5), 16));
				// This skips the four digits; the loop increment steps past the last one.
				i += 4;
			} else {
				result.append(c);
			}
		}
		
		return result.toString();
	}
}
