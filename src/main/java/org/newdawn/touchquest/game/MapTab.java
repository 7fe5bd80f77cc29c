package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.map.towns.OverlandMap;
import org.newdawn.touchquest.game.pad.PadAccess;

/**
 * A tab showing the map with all the objects discovered.
 * 
 */
public class MapTab implements Tab {
	/** The colour used to represent a clear tile */
	private static final int MAP_FOREGROUND = 0xA27F5A;
	/** The colour used for the map background */
	private static final int MAP_BACKGROUND = 0xB59776;
	/** The colour used to represent a wall tile */
	private static final int MAP_WALL = 0x6A4217;
	/** The colour used to represent a marker */
	private static final int MAP_MARKER = 0xFFFF00;
	/** The colour used to represent an object */
	private static final int MAP_OBJECT = 0x80;
	/** The colour used to represent a door */
	private static final int MAP_DOOR = 0xF0F0F0;
	/** The colour used to represent downstairs */
	private static final int MAP_DOWN = 0x111111;
	/** The colour used to represent a marked location */
	private static final int MAP_OTHER = 0x404040;
	/** The tile size for drawing the map */
	private static final int TILE_SIZE = 8;
	
	/** The current drag offset done on the drawn map */
	private int dragX = 0, dragY = 0;
	/** The message to show */
	private String message;
	/** The current animation value */
	private int on;
	/** True if we're viewing the whole world map */
	private boolean worldMap = false;
	
	public int getIcon() {
		return 0;
	}
	
	/**
	 * @see Tab#setup(Model, GameContext)
	 */
	public void setup(Model model, GameContext container) {
	}
	
	/**
	 * @see Tab#logic(Model)
	 */
	public void logic(Model model) {
		// The animation counter cycles through 0..15 so it never grows without bound.
		on++;
		on %= 16;
	}
	
	/**
	 * @see Tab#draw(Model, GameContext, PadAccess)
	 */
	public void draw(Model model, GameContext context, PadAccess padAccess) {
		if (worldMap) {
			renderMap(model, context);
			
			String txt = model.getOverlandMap().getName();
			context.fillRect(40, 300,360,20,0xAA000000);
			int x = (440 - Images.FONT.getWidth(txt)) / 2;
			int y = 315;
			context.drawString(txt,x,y,Images.FONT,0xFFFF00);
			if (message != null) {
				context.fillRect(40,0,360,20,0xAA000000);
				x = (440 - Images.FONT.getWidth(message)) / 2;
				y = 16;
				context.drawString(message,x,y,Images.FONT,0xFFFFFF);
			}
		} else {
			Map map = model.getMap();
			// Leaves a 60 pixel strip on the right of the screen outside the map panel.
			context.fillRect(8, 8, context.getScreenWidth()-76, context.getScreenHeight()-12, MAP_BACKGROUND);
			context.fillRect(12, 12, context.getScreenWidth()-86, 4, MAP_MARKER);
			context.fillRect(12, context.getScreenHeight()-12, context.getScreenWidth()-86, 4, MAP_MARKER);

			// A drag of 4 pixels moves the view by one tile, so dragX of 40 shifts the centre 10
			// tiles right.
			int px = model.getPlayer().getX() + dragX / 4;
			int py = model.getPlayer().getY() + dragY / 4;
			// Offsets place tile px,py at the centre of the panel; with a 480 wide screen and px
			// of 10, xoffset is 210 - 80 = 130.
			int xoffset = ((context.getScreenWidth()-60) / 2) - (px * TILE_SIZE);
			int yoffset = (context.getScreenHeight() / 2) - (py * TILE_SIZE);
			// Two tiles are trimmed from each side so drawn tiles stay inside the background
			// rectangle.
			int viewWidth = ((context.getScreenWidth()-60) / TILE_SIZE) - 4;
			int viewHeight = (context.getScreenHeight() / TILE_SIZE) - 4;
			
			int xs = px - (viewWidth / 2);
			int ys = py - (viewHeight / 2);
			
			for (int x=xs;x<xs+viewWidth;x++) {
				for (int y=ys;y<ys+viewHeight;y++) {
					// Undiscovered tiles are skipped entirely and show only the background colour.
					if (map.discovered(x,y)) {
						if (map.clear(null, x, y)) {
							context.fillRect((x * TILE_SIZE) + xoffset,(y * TILE_SIZE) + yoffset, TILE_SIZE, TILE_SIZE, MAP_FOREGROUND);
						}
						// Later fills paint over earlier ones, so the order of these checks
						// decides which colour wins when several apply to one tile.
						if ((map.getTile(x, y) == Map.WALL) || (map.getTile(x, y) == Map.CRACKED_WALL)) {
							context.fillRect((x * TILE_SIZE) + xoffset,(y * TILE_SIZE) + yoffset, TILE_SIZE, TILE_SIZE, MAP_WALL);
						}
						if (map.getTile(x, y) == Map.CLOSED_LOCKED_DOOR) {
							context.fillRect((x * TILE_SIZE) + xoffset,(y * TILE_SIZE) + yoffset, TILE_SIZE, TILE_SIZE, MAP_DOOR);
						}
						if ((map.getTile(x, y) == Map.STAIRS_DOWN) || (map.getTile(x, y) == Map.STAIRS_UP)) {
							context.fillRect((x * TILE_SIZE) + xoffset,(y * TILE_SIZE) + yoffset, TILE_SIZE, TILE_SIZE, MAP_DOWN);
						}
						if (map.getActorAt(x, y) == model.getPlayer()) {
							context.fillRect((x * TILE_SIZE) + xoffset,(y * TILE_SIZE) + yoffset, TILE_SIZE, TILE_SIZE, MAP_MARKER);
						}
						if (map.isMarked(x, y)) {
							context.fillRect((x * TILE_SIZE) + xoffset,(y * TILE_SIZE) + yoffset, TILE_SIZE, TILE_SIZE, MAP_OTHER);
						}
						Actor actor = map.getActorAt(x, y);
						if ((actor != null) && (actor.isObject() && actor.isAttackable())) {
							context.fillRect((x * TILE_SIZE) + xoffset,(y * TILE_SIZE) + yoffset, TILE_SIZE, TILE_SIZE, MAP_OBJECT);							
						}
					}
				}
			}
			
			// Tier 1 maps to 0, which hides the level caption; tiers below 1 show as positive
			// level numbers.
			int tier = model.getTier()-1;
			if (tier < 0) {
				tier = -tier;
			}
			
			if (tier != 0) {
				context.drawString(model.getOverlandMap().getName(), 18, context.getScreenHeight()-35, Images.FONT, 0);
				context.drawString("Level "+tier, 18, context.getScreenHeight()-20, Images.FONT, 0);
			}
		}
		Images.ICONS.draw(context,0,0,24);
	}
	
	/**
	 * Render the map of all places
	 * 
	 * @param model The model to be rendered
	 * @param context The context to draw information too
	 */
	private void renderMap(Model model, GameContext context) {
		context.drawScaledImage(Images.WORLD_MAP, 20, 24, 390, 270);
		
		ArrayList<OverlandMap> maps = model.getOverlands();
		for (int i=0;i<maps.size();i++) {
			OverlandMap map = maps.get(i);
			// Overland coordinates span 120 by 80 units, scaled onto the 390 by 270 image drawn at
			// 20,24.
			int mx = (int) ((map.getMX() / 120.0f) * 390);
			int my = (int) ((map.getMY() / 80.0f) * 270);
			
			// Only the map the player is currently on gets a marker.
			if (model.getOverlandMap() == maps.get(i)) {
				Images.MAPS.draw(context, mx+20-4, my + 24, 36);
			}
		}
	}
	
	/**
	 * Check if a map location was click on - if so drop a message
	 * 
	 * @param model The model to check against
	 * @param x The x position the user clicked
	 * @param y The y position the user clicked
	 */
	private void checkMapLocation(Model model, int x, int y) {
		// Inverse of the scaling in renderMap, turning a screen click back into overland units.
		int targetX = (int) (((x - 20) / 390.0f) * 120);
		int targetY = (int) (((y - 24) / 270.0f) * 80);
		
		// Cleared first so a click away from every town removes the old message.
		message = null;
		ArrayList<OverlandMap> maps = model.getOverlands();
		for (int index=0;index<maps.size();index++) {
			OverlandMap map = maps.get(index);
			
			// Only maps whose town map ID equals their own ID are matched, and the last match
			// within 4 units on both axes wins.
			if (map.getTownMapID().equals(map.getID())) {
				int dx = map.getMX() - targetX;
				int dy = map.getMY() - targetY;

				if ((Math.abs(dx) < 4) && (Math.abs(dy) < 4)) {
					displayMessage(map.getName());
				}
			}
		}
	}
	
	/**
	 * @see Tab#mouseUp(GameContext, Model, int, int)
	 */
	public void mouseUp(GameContext container, Model model, int x, int y) {
		// The top left 50 by 50 corner switches between the local map and the world map.
		if ((x < 50) && (y < 50)) {
			worldMap = !worldMap;
		} else {
			if (worldMap) {
				checkMapLocation(model, x, y);
			}
		}
	}
	
	/**
	 * @see Tab#supportsBigScreen()
	 */
	public boolean supportsBigScreen() {
		return true;
	}
	
	/**
	 * @see PadListener#back()
	 */
	public boolean back() {
		return false;
	}
	
	/**
	 * @see PadListener#controlPressed(GameContext, Model, int)
	 */
	public boolean controlPressed(GameContext container, Model model, int control) {
		// Each pad press moves the view 10 drag pixels, which is two or three tiles given the
		// divide by 4.
		if (control == GameConstants.CURSOR_DOWN) {
			dragY += 10;
		}
		if (control == GameConstants.CURSOR_UP) {
			dragY -= 10;
		}
		if (control == GameConstants.CURSOR_RIGHT) {
			dragX += 10;
		}
		if (control == GameConstants.CURSOR_LEFT) {
			dragX -= 10;
		}
		
		// Returns false so the press is not treated as consumed.
		return false;
	}

	/**
	 * @see Tab#show(Model)
	 */
	public void show(Model model) {
	}
	
	/**
	 * Centre the map on the player's location
	 */
	public void center() {
		dragX = 0;
		dragY = 0;
	}
	
	/**
	 * @see Tab#displayMessage(String)
	 */
	public void displayMessage(String message) {
		this.message = message;
	}
	
	/**
	 * @see Tab#setGame(TouchQuest)
	 */
	public void setGame(TouchQuest game) {
	}

	/**
	 * @see org.newdawn.touchapi.GameListener#mouseDragged(org.newdawn.touchapi.GameContext, int, int, int, int)
	 */
	public void mouseDragged(GameContext container, int oldx, int oldy, int newx, int newy) {
		// Dragging only pans the local map; the world map is fixed.
		if (!worldMap) {
			// Subtracted so the map follows the finger rather than moving against it.
			dragX -= (newx - oldx);
			dragY -= (newy - oldy);
		}
	}

	/**  
	 * @see Tab#mouseDown(GameContext, Model, int, int)
	 */
	public void mouseDown(GameContext container, Model model, int x, int y) {
	}
}
