package org.newdawn.touchquest.game.pad;

import java.util.ArrayList;

import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.game.Screen;
import org.newdawn.touchquest.game.Tab;
import org.newdawn.touchquest.game.TouchQuest;

/**
 * Gives pad/controller navigation across a set of on-screen zones. Control events
 * move the selection between zones, and select is turned into a mouse click in the
 * middle of the selected zone.
 * 
 */
public class PadAccess {
	/** The zones that can be selected */
	private ArrayList<Zone> zones = new ArrayList<Zone>();
	/** The screen this access is for */
	private Screen screen;
	/** The tab this access is for */
	private Tab tab;
	/** The game this access is for */
	private TouchQuest quest;
	/** True if this access is taking input */
	private boolean activated;
	/** The index of the zone currently selected */
	private int current;
	/** The x translation applied to zones as they are added */
	private int translateX;
	/** The y translation applied to zones as they are added */
	private int translateY;
	
	/**
	 * Create a pad access for a screen
	 * 
	 * @param screen The screen this access is feeding
	 */
	public PadAccess(Screen screen) {
		this.screen = screen;
	}

	/**
	 * Create a pad access for a tab
	 * 
	 * @param tab The tab this access is feeding
	 */
	public PadAccess(Tab tab) {
		this.tab = tab;
	}

	/**
	 * Create a pad access for the game
	 * 
	 * @param quest The quest this access is feeding
	 */
	public PadAccess(TouchQuest quest) {
		this.quest = quest;
	}
	
	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return "[PadAccess "+zones.size()+"]";
	}

	/**
	 * Add a zone for control
	 * 
	 * @param x The x position of the zone
	 * @param y The y position of the zone
	 * @param width The width of the zone
	 * @param height The height of the zone
	 * @return The zone for further configuration
	 */
	public Zone addZone(int x, int y, int width, int height) {
		// The offset accumulated by translate is baked in here, so zones keep the position they
		// had when added and later translate calls do not move them.
		x += translateX;
		y += translateY;
		
		Zone zone = new Zone(x,y,width, height);
		// An equal zone already held is returned instead of adding a duplicate, so links and
		// settings made on it stay on the single instance in the list.
		if (zones.contains(zone)) {
			zone = zones.get(zones.indexOf(zone)); 
		} else {
			zones.add(zone);
		}
		
		return zone;
	}
	
	/**
	 * Activate this pad access
	 * 
	 * @param reset True if we should reset the current selection
	 */
	public void activate(boolean reset) {
		// Without reset the previous index is kept, so returning to this access restores the last
		// selection.
		if (reset) {
			current = 0;
		}
		TouchQuest.single.setOnScreenTargetEnabled(true);
		activated = true;
	}
	
	
	/**
	 * Deactivate the pad access
	 */
	public void deactivate() {
		activated = false;
	}
	
	/**
	 * Clear the zones
	 */
	public void clear() {
		zones.clear();
	}
	
	/**
	 * Render the highlight over the currently selected zone
	 * 
	 * @param context the context to draw on 
	 */
	public void draw(GameContext context) {
		if (activated)
			if (zones.size() > current) {
				Zone zone = zones.get(current);
				
				context.fillRect(zone.getX(), zone.getY(), 
							zone.getWidth(), zone.getHeight(), 0x55FFFF00);
			}
	}
	
	/**
	 * Process a control event. We have little other option than translation to 
	 * direction events and/or mouse clicks.
	 * 
	 * @param ctrl The control event to process
	 * @return True if we handed the event, false otherwise
	 */
	public boolean controlPressed(int ctrl) {
		// Passes no context or model; those are only forwarded when this access was made for a
		// tab.
		return controlPressed(null,null,ctrl);
	}
	
	/**
	 * Process a control event. We have little other option than translation to 
	 * direction events and/or mouse clicks.
	 * 
	 * @param context The context to draw on 
	 * @param model The model to draw from
	 * @param ctrl The control event to process
	 * @return True if we handed the event, false otherwise
	 */
	public boolean controlPressed(GameContext context, Model model, int ctrl) {
		boolean used = false;
		
		if (activated) {
			if (ctrl == GameConstants.CURSOR_RIGHT) {
				// Right moves through zones in the order they were added and wraps from the last
				// back to 0.
				current = (current+1) % zones.size();
				used = true;
			} else if (ctrl == GameConstants.CURSOR_LEFT) {
				current--;
				if (current < 0) {
					// Left from index 0 wraps to the last zone.
					current = zones.size()-1;
				}
				used = true;
			} else if (ctrl == GameConstants.CURSOR_DOWN) {
				Zone zone = zones.get(current);
				if (zone.getDown() != null) {
					current = zones.indexOf(zone.getDown());
				} else {
					// With no down link, down acts like right.
					current = (current+1) % zones.size();
				}
				used = true;
			} else if (ctrl == GameConstants.CURSOR_UP) {
				Zone zone = zones.get(current);
				if (zone.getUp() != null) {
					current = zones.indexOf(zone.getUp());
				} else {
					// With no up link, up acts like left, including the wrap to the last zone.
					current--;
					if (current < 0) {
						current = zones.size()-1;
					}
				}
				used = true;
			} else if (ctrl == GameConstants.SELECT) {
				Zone zone = zones.get(current);
				// Only one target is set by each constructor; the click goes to the game, the tab
				// or the screen, in that order of preference.
				if (quest != null) {
					// Press then release at the zone centre, e.g. x=10, width=25 gives 10+12.5,
					// truncated to 22.
					quest.mouseDown((int) (zone.getX()+(zone.getWidth() / 2.0F)), (int) (zone.getY()+(zone.getHeight() / 2.0F)));
					quest.mouseUp((int) (zone.getX()+(zone.getWidth() / 2.0F)), (int) (zone.getY()+(zone.getHeight() / 2.0F)));
				} else if (tab != null) {
					tab.mouseDown(context, model, (int) (zone.getX()+(zone.getWidth() / 2.0F)), (int) (zone.getY()+(zone.getHeight() / 2.0F)));
					tab.mouseUp(context, model, (int) (zone.getX()+(zone.getWidth() / 2.0F)), (int) (zone.getY()+(zone.getHeight() / 2.0F)));
				} else {
					screen.mouseDown((int) (zone.getX()+(zone.getWidth() / 2.0F)), (int) (zone.getY()+(zone.getHeight() / 2.0F)));
					screen.mouseReleased((int) (zone.getX()+(zone.getWidth() / 2.0F)), (int) (zone.getY()+(zone.getHeight() / 2.0F)));
				}
				used = true;
			}
		}
		
		return used;
	}
	
	/**
	 * Check if this is activated
	 * 
	 * @return True if we're acting as input now for the game
	 */
	public boolean active() {
		return activated;
	}
	
	/**
	 * Add to the translation applied to zones added from now on
	 * 
	 * @param x The x translation to add
	 * @param y The y translation to add
	 */
	public void translate(int x, int y) {
		translateX += x;
		translateY += y;
	}
	
	/**
	 * Get a zone from this access
	 * 
	 * @param index The index of the item to return
	 * @return The zone contained at that index, or null if the index is out of range
	 */
	public Zone getZone(int index) {
		return (index < 0) || (index >= zones.size()) ? null : zones.get(index);
	}
}
