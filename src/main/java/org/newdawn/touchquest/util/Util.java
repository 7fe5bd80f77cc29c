package org.newdawn.touchquest.util;

import org.newdawn.touchapi.GameContext;

/**
 * A utility for determining the type of game running (free or full) 
 * 
 */
public class Util {
	/** The token to load / save under */
	public static final String MOKEN_NAME = "__a";
	/** The secure setting checked for the upgrade */
	public static final String TOKEN_NAME = "upgraded";

	/** The game instance we're using to ask questions */
	private static GameContext context;
	/** The cached version text, read on first request */
	private static String version;
	
	/**
	 * Initialise the utility
	 * 
	 * @param context The context we're running in
	 */
	public static void init(GameContext context) {
		Util.context = context;
	}
	
	/**
	 * Check is the upgrade is supported in the context given to init
	 * 
	 * @param context Not used, the context given to init is asked
	 * @return True if the current context supports the upgrade mechanism
	 */
	public static boolean supportsUpgrade(GameContext context) {
		// Requires init to have been called, since only the stored context is asked.
		return Util.context.billingSupported();
	}
	
	/**
	 * Check if this is a full version of the game or not
	 * 
	 * @param context Not used, the context given to init is asked
	 * @return True if this is the full version
	 */
	public static boolean fullVersion(GameContext context) {
		boolean fullversion = false;

		// Before init this always reports the free version.
		if (Util.context != null) {
			if (Util.context.hasReceipt()) {
				fullversion = true;
			} else {
				String upgraded_moken = Util.context.load(MOKEN_NAME);
				// A saved token counts only when it is non-empty.
				if (Util.context.getSecureSetting(TOKEN_NAME) || ((upgraded_moken != null) && (upgraded_moken.length() > 0))) {
					fullversion = true;
				}
			}
		}
		return fullversion;
	}
	
	/**
	 * Check if this build is for OUYA
	 * 
	 * @return True if that is the build
	 */
	public static boolean isOUYA() {
		return "@PROJECT_VARIANT@".equals("ouya");
	}

	/**
	 * split a blob of text into a number of lines
	 * 
	 * @param text
	 *            The text to be split
	 * @param line
	 *            The line you want the text for
	 * @param maxLength
	 *            The max length of each line to split to
	 * @return The text split to the correct line
	 */
	public static String split(String text, int line, int maxLength) {
		if (text == null) {
			return "";
		}
		
		// A word that is just "/" forces a line break. Each returned line keeps a trailing space.
		// A single word longer than maxLength still gets a line of its own.
		String[] words = text.split(" ");
		String s = "";
		
		for (int i = 0; i < words.length; i++) {
			words[i] = words[i].trim();
			if (words[i].length() == 0) {
				continue;
			}
			
			if (words[i].equals("/")) {
				line--;
				if (line < 0) {
					return s;
				}
				s = "";
				continue;
			}

			String consider = s + words[i] + " ";

			if (consider.length() > maxLength) {
				line--;
				if (line < 0) {
					return s;
				}

				s = words[i] + " ";
			} else {
				s = consider;
			}
		}

		// Asking for a line past the end of the text gives "".
		if (line > 0) {
			s = "";
		}

		return s;
	}
	
	/**
	 * Get the version of the game
	 * 
	 * @param context The context in which the game is running
	 * @return The version number of this application
	 */
	public static String getVersion(GameContext context) {
		if (version == null) {
			// The concatenation always leaves a non-null value, so the resource is read only once.
			version = ""+context.getResourceContents("version.txt");
			System.out.println("Version: "+version);
		}
		
		return version;
	}

	/**
	 * Check if this game has access to the full version - via a receipt, the upgrade
	 * setting or saved token, or because upgrades aren't supported here.
	 * 
	 * @return True if the user has the full version
	 */
	public static boolean hasFullAccess() {
		boolean fullversion = false;

		if (context != null) {
			if (context.hasReceipt()) {
				fullversion = true;
			} else {
				String upgraded_moken = context.load(MOKEN_NAME);
				// Unlike fullVersion, a context without upgrade support is granted full access.
				if (context.getSecureSetting(TOKEN_NAME) || !Util.supportsUpgrade(context) ||
						((upgraded_moken != null) && (upgraded_moken.length() > 0))) {
					fullversion = true;
				}
			}
		}
		return fullversion;
	}
}
