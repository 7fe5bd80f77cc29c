package org.newdawn.touchquest.data;

import java.io.IOException;
import java.util.ArrayList;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.xml.XMLElement;

/**
 * A set of dynamic information to be displayed on the map
 * 
 *
 */
public class DynamicLocations {
	/** The data raw from the server, set once it has been decoded */
	private static volatile String data;
	/** Flag indicating the download failed */
	private static volatile boolean fail;
	/** The locations with dynamic info */
	private static volatile ArrayList<Loc> LOCS = new ArrayList<Loc>();

	/**
	 * Download and decode the dynamic location data, waiting a short while for it to arrive
	 */
	public static void init(final GameContext context) {
		// The download runs on its own thread so a slow server can stall this method for only the
		// bounded wait below, never indefinitely.
		try {
			Thread t = new Thread() {
				public void run() {
					try {
						String content = context.getContentFromURL(System.getProperty("dynamic.url", "http://www.questdata.example/data/dynamic.dat"));
						if (content == null) {
							fail = true;
						} else {
							decode(context, content);
						}
						data = content;
					} catch (IOException e) {
						e.printStackTrace();
						fail = true;
					}
				}
			};
			t.start();
			
			int counter = 0;
			// Polls every 100 ms and gives up after about 52 polls (roughly 5 seconds); the
			// download thread keeps running and may still fill LOCS later.
			while ((data == null) && (!fail)) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
				if (counter > 50) {
					break;
				}
				counter++;
			}
			
			// A timeout is reported the same way as a failure, but data can still arrive
			// afterwards.
			if (data == null) {
				System.out.println("Dynamic Downloading failed");
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Decode and parse the resource file.
	 * 
	 * @param output
	 *            The contents of the file
	 */
	private static void decode(GameContext context, String output) {
		String result = ""; //$NON-NLS-1$
		int random = 3;
		int next = random;
		// Each character is shifted back by an amount that cycles with its position: (i % 10) - 5,
		// so i = 0 gives -5, i = 5 would give 0 and is forced to 1, i = 9 gives 4.
		for (int i = 0; i < output.length(); i++) {
			int c = output.charAt(i);
			int offset = (i % 10) - 5;
			if (offset == 0) {
				offset = 1;
			}
			
			// next starts at 3 and is never decremented here, so this branch never runs and no
			// characters are skipped.
			if (next == 0) {
				i++;
				random++;
				if (random > 5) {
					random = 3;
				}
				next = random;
			}

			char r = (char) (c - offset);
			result += r;
		}

		try {
			XMLElement element = context.getXMLUtil().parseImpl(result);
			ArrayList<Loc> locs = new ArrayList<Loc>();
			for (int i = 0; i < element.getChildren().size(); i++) {
				XMLElement l = element.getChildren().get(i);
				Loc loc = new Loc();
				loc.x = l.getIntAttribute("x");
				loc.y = l.getIntAttribute("y");
				loc.txt = l.getAttribute("txt");
				loc.id = l.getAttribute("loc");
				locs.add(loc);
			}
			
			// The list is built separately and assigned in one step, so getMessage never sees a
			// half-filled list.
			LOCS = locs;
		} catch (IOException e) {
			System.out.println("Failed to parse"); 
		}	}
	
	/**
	 * Get the message from a given map location
	 * 
	 * @param id The ID of the map
	 * @param x The x coordinate
	 * @param y The y coordinate
	 * @return The message displayed on the map or null
	 */
	public static String getMessage(String id, int x, int y) {
		// Returns the text of the first matching location; a duplicate entry for the same map and
		// point is never reached.
		for (int i=0;i<LOCS.size();i++) {
			Loc loc = LOCS.get(i);
			if (loc.isAt(id, x, y)) {
				return loc.txt;
			}
		}
		
		return null;
	}
	
	
	/**
	 * A location on the map
	 * 
	 */
	private static class Loc {
		/** The x coordinate */
		private int x;
		/** The y coordinate */
		private int y;
		/** The text displayed on the map */
		private String txt;
		/** The ID of the map */
		private String id;
		
		/**
		 * Check if this location is at a given point
		 * 
		 * @param id The ID of the map we're interested in
		 * @param x The x coordinate we're interested in
		 * @param y The y coordinate we're interested in
		 * @return True if this location is at the given coordinates
		 */
		private boolean isAt(String id, int x, int y) {
			// id is dereferenced here, so a location without a "loc" attribute throws when
			// checked.
			return (this.x == x) && (this.y == y) && (this.id.equals(id));
		}
	}
}
