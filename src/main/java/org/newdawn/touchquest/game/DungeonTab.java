/*
 * Renders a scrolling tile view centred on the player, with objects, creatures, health bars,
 * damage splashes, a target marker, timed effects and a GUI overlay of resource bars, quick slots
 * and a short message log, and turns taps, drags and key controls into game actions. Pressing on
 * the hand near the screen centre starts a pan, mouseDragged accumulates the pixel offset
 * dragx/dragy, and releasePan sets a return step that logic() applies each tick until the view
 * re-centres. Other taps become quick-slot use, the on-screen target button, or a tile click that
 * moves or attacks. Targeting mode cycles through actors in view range via validateTarget. setGame
 * and setup must run before input or drawing, since game and tabPad are dereferenced throughout,
 * and the player field is filled only by mouseDown or controlPressed.
 */
package org.newdawn.touchquest.game;

import java.util.ArrayList;

import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.map.towns.OverlandMap;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.game.pad.PadAccess;
import org.newdawn.touchquest.util.TileMapping;
import org.newdawn.touchquest.util.Util;

/**
 * The tab that shows the dungeon
 *
 */
public class DungeonTab implements Tab {
	/** The update interval in milliseconds */
	private static final int UPDATE_INTERVAL = 33;
	/** The game this tab belongs to */
    private TouchQuest game;

    /**
     * True while the user is panning with the hand; set by mouseDown when the press lands on the
     * hand and cleared only by clearDragging.
     */
    private boolean drag;
    /**
     * Current pan offset in pixels, added to every drawn map position; mouseDragged clamps each
     * axis to -500..500, and a nonzero value means the view is away from the player.
     */
    private float dragx, dragy;
    /**
     * Per-tick return step set by releasePan as a vector of length 16 along the pan; logic
     * subtracts twice this each tick until the view is back.
     */
    private float backx, backy;
    /**
     * Pad navigation zones for this tab; draw clears them and renderQuickSlots adds them again
     * each frame, so zones always match what was last drawn.
     */
    private PadAccess tabPad;
    /**
     * True when the last drawn screen was under 400 pixels tall; the F-key handlers pass it to
     * activateSlot to choose three-slot page indexing.
     */
    private boolean paging;
    private int mouseOverX, mouseOverY;
	/**
	 * Player captured by mouseDown and controlPressed; activateSlot, mouseDragged and
	 * considerLongPress read it, so it stays null until one of those has run.
	 */
	private Actor player;
	
	/** True if hidden player */
	private boolean hidden;

    /**
     * Message log: index 0 is the newest, messagesTimer holds ticks left to show, and messageCol
     * holds the text colour.
     */
    private String[] messages = new String[HISTORY];
    private int[] messagesTimer = new int[HISTORY];
    private int[] messageCol = new int[HISTORY];
    /**
     * Recomputed on each draw; true when any visible actor showed a damage number or a special
     * effect between 1 and 99.
     */
    private boolean showingSplashDamage;
    /**
     * Size of the message arrays; the shift loop in displayMessage starts at index 3, which
     * matches this value.
     */
    public static final int HISTORY = 4;
    /**
     * Ticks a new message stays on screen; logic takes one tick off each call.
     */
    public static final int TIMER = 120;
    /**
     * Active effects, advanced in logic and drawn after the actors in draw; an effect is dropped
     * once its update returns true.
     */
    private ArrayList<Effect> effects = new ArrayList<Effect>();
    
    /** Index of the actor currently being targetted */
    private int targetIndex;
    /** The actor currently target for attack */
    private Actor targetedActor;
    /** True if targeting an attack */
    private boolean targeting;
    
    private boolean noDelay = false;
    /**
     * When false, logic does not count down the newest message, so it stays on screen until a
     * later message pushes it down.
     */
    private boolean fadeLast = false;
	
    /** The time for the next update */
    private long nextUpdate;

    
    /**
     * TileMapping.init runs before any draw, because draw indexes TileMapping.mapping by tile ID.
     */
    public DungeonTab() {
        TileMapping.init();
        nextUpdate = System.currentTimeMillis()+UPDATE_INTERVAL;
    }
    
    public boolean isTargetting() {
    	return targeting;
    }
    
    public void addEffect(Effect effect) {
    	effects.add(effect);
    }
    
    @Override
    public void setup(Model model, GameContext context) {
        // Must run before draw, activateSlot or controlPressed, all of which dereference tabPad.
        tabPad = new PadAccess(this);
    }

    @Override
    public void logic(Model model) {
        // Pan return animation, active only while not dragging and after releasePan set
        // backx/backy. Example: dragx=100, dragy=0 gives backx=16, so dragx goes 100, 68, 36, 4,
        // and at 4 both axes are under 32, so everything is reset to zero.
        if (!drag) {
            if ((dragx != 0) || (dragy != 0)) {
                if ((backx != 0) || (backy != 0)) {
                		// A redraw is forced on each step so the sliding view is shown while no
                		// game turn happens.
                		game.forceUpdate();
                		
	                    if ((Math.abs(dragx) < 32) && (Math.abs(dragy) < 32)) {
	                        dragx = 0;
	                        dragy = 0;
	                        backx = 0;
	                        backy = 0;
	                    } else {
	                        dragx -= (backx * 2);
	                        dragy -= (backy * 2);
	                    }
                }
            }
        }
        // Starting at 1 when fadeLast is false leaves the newest message's timer untouched.
        int i = 0;
        if (fadeLast == false) {
        	i = 1;
        }
        for (;i < HISTORY;i++) {
            if (messagesTimer[i] > 0) {
                messagesTimer[i]--;
            }
        }

        model.update();

        // The index steps back after a removal so the element that shifts into slot j is not
        // skipped.
        for (int j=0;j<effects.size();j++) {
        	if (effects.get(j).update()) {
        		effects.remove(j);
        		j--;
        	}
        }
    }

    public boolean hasEffects() {
    	// Reports effects still running, including damage splashes seen in the most recent draw.
    	return (effects.size() != 0) || (showingSplashDamage);
    }
    
    @Override
    public void draw(Model model, GameContext context, PadAccess pad) {
        // When the shared pad is active, this tab's own pad is switched off so only one takes
        // control input.
        if (pad.active()) {
            tabPad.deactivate();
        }
        tabPad.clear();

        paging = context.getScreenHeight() < 400;
        
        // Drawing this tab cancels any pending item selection and tells the user so.
        if (model.getItemSelectionListener() != null) {
        	model.setItemSelectionListener(null);
	        model.showMessage("Item selection cancelled", 0x999999, false);
        }
        
        Actor player = model.getPlayer();
        Map map = model.getMap();

        // sx/sy and sxPlus/syPlus widen the tile range on the side the view was panned. Example:
        // dragx=70 gives sx=(int)(-3.19)=-3 and sxPlus=-(int)(1.19)=-1, so columns -3..scrWidth-1
        // are drawn.
        int sx = 0;
        int sy = 0;
        int sxPlus = 0;
        int syPlus = 0;
        int scrWidth = context.getScreenWidth() / 32;
        int scrHeight = context.getScreenHeight() / 32;

        if (dragx != 0) {
            sx += (int) (-1 - (dragx / 32.0f));
            sxPlus -= (int) (-1 + (dragx / 32.0f));
        }
        if (dragy != 0) {
            sy += (int) (-1 - (dragy / 32.0f));
            syPlus -= (int) (-1 + (dragy / 32.0f));
        }

        // ofsx/ofsy are the pixel shift of screen column 0, namely the pan plus a half-tile
        // offset; mx/my is the map tile drawn at screen column 0 and row 0, placing the player
        // about mid-screen.
        int ofsx = (int) dragx - 16;
        int ofsy = (int) dragy - 16;
        int mx = player.getX() - (scrWidth/2);
        int my = player.getY() - (scrHeight/2);

        for (int x = sx;x <= scrWidth + sxPlus;x++) {
            // Rows go one further than columns, covering the bottom edge when the height is not a
            // multiple of 32.
            for (int y = sy; y <= scrHeight + syPlus + 1;y++) {
                // Undiscovered tiles are left undrawn.
                if (map.discovered(mx + x, my + y)) {
                    int tileID = map.getTile(mx + x, my + y);

                    if (tileID != Map.EMPTY) {
                        // On the overland map, CRACKED_WALL keeps its own image only on the town
                        // map. On any other overland map it is drawn as a TREE.
                        if ((tileID == Map.CRACKED_WALL) && (model.isOverland())) {
                            // On the overland model the map is an OverlandMap, whose IDs decide
                            // whether this is the town map.
                            OverlandMap overland = (OverlandMap) model.getMap();
                            if (overland.getID().equals(overland.getTownMapID())) {
                            	// do nothing
                            } else {
                                tileID = Map.TREE;
                            }
                        }

                        // TileMapping converts the map's tile ID into an image index in
                        // Images.MAPS.
                        int tile = TileMapping.mapping[tileID];
                        
                        // Tiles from NEEDS_FLOOR upward are overlays, so the tileset's FLOOR is drawn
                        // underneath first. Mapped values below 30 are shifted by the map's
                        // tileset offset.
                        if (tileID >= Map.NEEDS_FLOOR) {
                           Images.MAPS.draw(context, (x * 32) + ofsx, (y * 32) + ofsy, TileMapping.mapping[Map.FLOOR] + map.getTileset());
                        } else if (tile < 30) {
                        	tile += map.getTileset();
                        }
                        
                        // For overlay tiles this draws on top of the floor drawn just above; other
                        // tiles use the tileset-shifted index.
                        Images.MAPS.draw(context, (x * 32) + ofsx, (y * 32) + ofsy, tile);
                        
                        // Outside the overland map, CRACKED_WALL gets a cracked overlay. Tileset 176
                        // uses image 80 instead of 81.
                        if ((tileID == Map.CRACKED_WALL) && (!model.isOverland())) {
                            int crackedTile = 81;
                            if (map.getTileset() == 176) {
                                crackedTile = 80;
                            }

                            Images.MAPS.draw(context, (x * 32) + ofsx, (y * 32) + ofsy, crackedTile);
                        }
                    }
                }
            }
        }

        // First actor pass draws objects only, so creatures from the second pass appear on top.
        // Visibility is tested on the actor's origin tile only.
        for (int i = 0; i < map.getActorCount();i++) {
            Actor actor = map.getActor(i);
            if (actor.isObject()) {
                int ox = actor.getX();
                int oy = actor.getY();
                ox -= mx;
                oy -= my;

                if ((ox >= sx) && (ox <= scrWidth + sxPlus) && (oy >= sy) && (oy <= scrHeight + syPlus)) {
                	if (map.discovered(mx+ox, my+oy)) {
                         if ((actor.getWidth() == 1) && (actor.getHeight() == 2)) {
                             // Actors one tile wide and two tall are drawn rotated a quarter turn
                             // about a point half a tile right and one tile down.
                             context.drawScaledRotatedImage(actor.getImage(), (ox * 32) + ofsx+16, (oy * 32) + ofsy + 32, actor.getImageWidth(),actor.getImageHeight(), (float) Math.PI/2);
                         } else {
                             context.drawScaledImage(actor.getImage(), (ox * 32) + ofsx, (oy * 32) + ofsy, actor.getImageWidth(),actor.getImageHeight());
                         }
                	}
                }
            }
        }

        // Second pass draws non-object actors; while hidden is set the player is skipped.
        for (int i = 0; i < map.getActorCount();i++) {
            Actor actor = map.getActor(i);
            if (!actor.isObject() && (!hidden || (actor == null) || (!actor.isPlayer()))) {
                int ox = actor.getX();
                int oy = actor.getY();
                ox -= mx;
                oy -= my;

                if ((ox >= sx) && (ox <= scrWidth + sxPlus) && (oy >= sy) && (oy <= scrHeight + syPlus)) {
                	if (map.discovered(mx+ox, my+oy)) {
                        if ((actor.getWidth() == 1) && (actor.getHeight() == 2)) {
                            context.drawScaledRotatedImage(actor.getImage(), (ox * 32) + ofsx+16, (oy * 32) + ofsy + 32, actor.getImageWidth(),actor.getImageHeight(), (float) Math.PI/2);
                        } else {
                            context.drawScaledImage(actor.getImage(), (ox * 32) + ofsx, (oy * 32) + ofsy, actor.getImageWidth(),actor.getImageHeight());
                        }
                   }
                }
            }
        }

        // Cleared here and set again by any actor shown in the pass below.
        showingSplashDamage = false;

        // Third pass walks tiles and looks up actors with getActorAt, so a large actor can be met
        // at several tiles; work tied to its origin is guarded by comparing its position to the
        // tile.
        for (int x = sx;x <= scrWidth + sxPlus;x++) {
            for (int y = sy;y <= scrHeight + syPlus;y++) {
                if (map.discovered(mx + x, my + y)) {
                    // check the actors on the map
                    Actor actor = map.getActorAt(mx + x, my + y);
                    if (!hidden || (actor == null) || (!actor.isPlayer())) {
                    if (actor != null) {
                        if ((!actor.isObject())) {
                        	// Health bars are shown only for actors larger than one tile in both
                        	// directions, or pets, and only at the origin tile. Example: a
                        	// two-tile-wide actor at health 0.5 gives w=64 and a 32-pixel red bar
                        	// 6 pixels above its top.
                        	if (((actor.getWidth() > 1) && (actor.getHeight() > 1)) || (actor.isPet())) {
                        		if ((mx+x == actor.getX()) && (my+y == actor.getY())) {
	                                int topx = ofsx + (x * 32);
	                                int topy = ofsy + (y * 32);
	                                if (actor.getStats().health() > 0) {
		                                int w = actor.getWidth() * 32;
	                                    int val = (int) (w * actor.getStats().health());
                                		context.fillRect(topx, topy-6, val, 4, 0xFF0000);
	                                }
	                            }
                            }

	                        // A waiting pet is marked with an icon drawn half a tile to the left.
	                        if (actor.isPet()) {
	                        	if (actor.isPetWaiting()) {
	                        		Images.ITEMS.draw(context, (x*32) + ofsx - 16, (y * 32) + ofsy, 75);
	                        	}
	                        }
	                        
                            if ((actor.getX() == (mx+x)) && (actor.getY() == (my+y))) {
                            	// A splash is shown for a damage display or for special effects
                            	// between 1 and 99; values above 100 are aura overlays handled
                            	// next.
                            	boolean show = actor.showDamage() || ((actor.getSpecialEffect() > 0) && (actor.getSpecialEffect() < 100));

                                showingSplashDamage |= show;
                            	
                                // Aura overlay is a 64x64 image centred on the actor: a 1x1 actor
                                // gives width=0 and a -16 shift, and a 2x2 actor gives +16-16=0,
                                // filling its 64-pixel footprint.
                                if (actor.getSpecialEffect() > 100) {
                                	int tile = 58;
                                	if (actor.getSpecialEffect() == Actor.EFFECT_AURA_1) {
                                    	tile = 59;
                                    }
                                	if (actor.getSpecialEffect() == Actor.EFFECT_AURA_2) {
                                    	tile = 60;
                                    }
                                	if (actor.getSpecialEffect() == Actor.EFFECT_AURA_3) {
                                    	tile = 61;
                                    }
                                
		                            int width = actor.getWidth()-1;
									int height = actor.getHeight()-1;
		                            Images.ITEMS.drawScaled(context, (x*32) + ofsx + (width * 16) - 16, (y * 32) + ofsy + (height * 16) - 16, 64, 64, tile);
                                }
                            	
                                if (show) {
		                            String damage ="" + actor.getLastDamage();
									int width = actor.getWidth()-1;
									int height = actor.getHeight()-1;
									
                                    // Splash image choice: later checks override earlier ones, so
                                    // poison overrides special damage, kill overrides poison, and
                                    // freeze overrides all; negative damage is shown as its
                                    // absolute value.
                                    int tile = 64;
		                            if (actor.getLastDamage() < 0) {
		                                tile = 65;
		                                damage = "" + (-actor.getLastDamage());
		                            }
		                            if (actor.getLastDamage() == 0) {
		                                tile = 66;
		                            }
		                            if (actor.getLastDamageSpecial()) {
		                                tile = 71;
		                            }
		                            if (actor.getLastDamagePoison()) {
		                                tile = 65;
		                            }
		                            if (actor.getLastDamageKill()) {
		                                tile = 72;
		                            }
		                            if (actor.getSpecialEffect() == Actor.EFFECT_FREEZE) {
		                                tile = 74;
		                            }
		                            if ((actor.getSpecialEffect() == Actor.EFFECT_LOW_HEALTH) && (!actor.showDamage())) {
		                                // Low-health effect with no damage to show skips the rest
		                                // of this tile, which includes the target marker below.
		                                continue;
		                            }

		                            // The splash is centred on the actor's footprint by adding 16
		                            // pixels per extra tile of width and height.
		                            Images.ITEMS.draw(context, (x*32) + ofsx + (width * 16), (y * 32) + ofsy + (height * 16), tile);

		                            if (actor.getSpecialEffect() == Actor.EFFECT_LOW_HEALTH) {
		                                Images.ITEMS.drawScaled(context, (x*32) + ofsx + (width * 16) - 16, (y * 32) + ofsy + (height * 16) - 16, 64, 64, 58);
		                            }
		                            
		                            if (actor.showDamage()) {
		                            	// The damage text is centred in a 32-pixel cell, 21 pixels
		                            	// below the tile top, then shifted to the footprint centre
		                            	// like the splash.
		                            	int tx = x * 32 + ofsx + (32 - Images.FONT.getWidth(damage))/2;
		                            	int ty = y * 32 + ofsy + 18 + 3;

		                            	context.drawString(damage, tx+(width * 16), ty+(height * 16), Images.FONT, 0xFFFFFF);
		                            }
                                }
                            }
                        }
                    }

                    // The target marker is drawn at each tile where getActorAt returns the
                    // targeted actor.
                    if ((actor != null) && (targeting) && (targetedActor == actor)) {
		                int topx = ofsx + (x * 32);
		                int topy = ofsy + (y * 32);
                    	Images.CHARS.draw(context, topx, topy, 165);
                    }
                }
            }
            }
        }

        // Effects draw in map pixel coordinates; this offset converts them to screen pixels and
        // includes the pan.
        int offsetx = -(mx * 32);
        int offsety = -(my * 32);
        for (int i=0;i<effects.size();i++) {
        	effects.get(i).draw(context, (int) (offsetx + dragx), (int) (offsety + dragy));
        }
        
        if (drag) {
            // The 128-pixel hand is centred on (scrWidth*16-16+dragx, scrHeight*16+dragy), the
            // same point mouseDown tests to begin a drag.
            float dx = ((scrWidth*16) - 80) + dragx;
            float dy = ((scrHeight*16) - 64) + dragy;

            // show the hand when the user is dragging the map around
            Images.ITEMS.drawScaled(context, (int) dx, (int) dy, 128, 128, 67);
        }
        
        if (Util.isOUYA()) {
        	// When Util.isOUYA() is true, the GUI is drawn in a 720x540 area shifted by 40,30, and
        	// the lines after it undo both; the two blocks must stay paired.
        	context.translate(40, 30);
        	context.setDimensions(720, 540);
        }

        renderGUI(model, context);
        tabPad.draw(context);
        
        if (Util.isOUYA()) {
        	context.setDimensions(800, 600);
        	context.translate(-40, -30);
        }
    }

    /**
     * Activate a particular slot for the player
     * 
     * @param model The model to operate on
     * @param slot The slot of the item to be activated
     * @param page True if the paging should be used in the slot selection
     */
    private void activateSlot(Model model, int slot, boolean page) {
        // The pad is switched off on any slot use, so a later pad press does not repeat it.
        tabPad.deactivate();
        // check listener
        
        if (model.getTargetSelectionListener() != null) {
        	// Quick slots are ignored while a target selection listener is waiting.
        	return;
        }

        if (page) {
            // In paged mode slot 3 is the page button drawn below the three slots; slots 0-2 map
            // to quick slot page*3+slot, so page 2, slot 1 uses quick slot 7.
            if (slot == 3) {
                game.nextSlotPage();
                return;
            }
            
            if ((slot > 2) || (slot < 0)) {
                return;
            }

            if ((player == null) || (player.getInvent() == null)) {
                return;
            }
            
            Item item = player.getInvent().getQuickSlot((game.getQuickSlotPage() * 3) + slot);
            // The item type is removed from the inventory only when useItem reports that the item
            // was used.
            if (model.useItem(item)) {
                player.getInvent().removeItemType(item.getType());
            }

            return;
        } 
        
        // Unpaged mode accepts slots 0-8, the nine slots drawn on tall screens.
        if ((slot < 0) || (slot > 8)) {
            return;
        }

        if ((player == null) || (player.getInvent() == null)) {
            return;
        }

        Item item = player.getInvent().getQuickSlot(slot);
        if (model.useItem(item)) {
            player.getInvent().removeItemType(item.getType());
        }
    }

    @Override
    public void mouseUp(GameContext context, Model model, int x, int y) {
        // A release ends a drag; otherwise it is a click if the view is not panned or the tap is
        // outside the top-left 120x50 area where the return icon is drawn while panned, and a tap
        // inside that area returns the view to the player.
        if (drag) {
            clearDragging();
        } else if (((dragx == 0) && (dragy == 0)) || (x >= 120) || (y >= 50)) {
        	// not dragging
        	if (game.isOnScreenTargetEnabled()) {
        	    // The on-screen target button moves 350 pixels right when cursors are on the left,
        	    // matching its position in renderQuickSlots.
        	    int offset = 0;
        	    if (game.isCursorsOn() == TouchQuest.CURSORS_LEFT) {
        	    	offset = 350;
        	    }
        		
        		if ((x > offset + 52) && (x < offset + 112) && (y > context.getScreenHeight() - 58)) {
        			if (y < 320) {
        				target();
        				return;
        			}
        		}
        	}

        	// The quick-slot column is x<50. On tall screens slots start at y=150 every 50 pixels,
        	// so y=275 gives slot 2; on short screens the column starts at height-186, so with
        	// height 320 a tap at y=290 gives slot 3, the page button.
        	if (x < 50) {
                if (context.getScreenHeight() > 320) {
                    if (y > 150) {
                        int slot = (y - 150) / 50;
                        activateSlot(model, slot, false);
                        return;
                    }
                } else {
                    if ((y > context.getScreenHeight() - 186) && (y < context.getScreenHeight())) {
                        int ypos = context.getScreenHeight() - 186;
                        int slot = (y - ypos) / 50;
                        activateSlot(model, slot, true);
                        return;
                    }
                }
            }

	        // Taps that reach here become a map tile click.
	        Actor player = model.getPlayer();
	        if (!processScreenClick(x,y)) {
	        if (player != null) {
	            int scrWidth = context.getScreenWidth() / 32;
	            int scrHeight = context.getScreenHeight() / 32;
	
	            int ofsx = (int) dragx - 16;
	            int ofsy = (int) dragy - 16;
	
	            // Removing the pan and half-tile shift turns the tap into pixels from screen tile
	            // 0.
	            x -= ofsx;
	            y -= ofsy;
	
	            int tx = ((x / 32) + (player.getX() - (scrWidth/2)));
	            int ty = ((y / 32) + (player.getY() - (scrHeight/2)));
	            // Integer division truncates toward zero, so x=-10 gives 0; the decrement corrects
	            // it to tile -1.
	            if (x < 0) {
	                tx--;
	            }
	            if (y < 0) {
	                ty--;
	            }
	            
	            int ox = tx;
	            int oy = ty;
	            
	            // first try the offset point
	            Map map = model.getMap();
	            // If the exact tile has no actor, points up to 6 pixels away in 3-pixel steps are
	            // probed so near-miss taps on an actor still hit it.
	            if (map.getActorAt(tx,ty) == null) {	            	
		            // then try a little wider search
		            for (int i=-6;i<7;i+=3) {
		            	for (int j=-6;j<7;j+=3) {
		    	            tx = ((x+i) / 32) + (player.getX() - (scrWidth/2));
		    	            ty = ((y+j) / 32) + (player.getY() - (scrHeight/2));
		    	            if (map.getActorAt(tx,ty) != null) {
		    	            	ox = tx;
		    	            	oy = ty;
		    	            	break;
		    	            }
		            	}
		            }
	            }
	            
	            // force is false, so move lock applies to taps.
	            processTileClick(model, player, ox, oy, false);
	        }
	        }
        } else {
            releasePan();
        }
    }

    /**
     * Process a click on the screen
     * 
     * @param x The x position clicked
     * @param y The y position clicked
     * @return True if the click was processed here
     */
    private boolean processScreenClick(int x, int y) {
    	// Returns false, so every tap that reaches it goes on to the tile handling.
    	return false;
	}

	/**
     * Process a click on a tile
     *
     * @param model The model being processed
     * @param player The player clicking
     * @param x The x tile coordinate clicked on
     * @param y The y tile coordinate clicked on
     * @param force True if this click needs to be made despite of move lock
     */
    private void processTileClick(Model model, Actor player, int x, int y, boolean force) {
        // While targeting, any tile click attacks the selected target whatever tile was hit.
        if (targeting) {
        	invokeTarget(player);
        } else {
	        if (model.getMap().discovered(x, y)) {
	            Actor actor = model.getMap().getActorAt(x, y);
	            // Clicking the pet is treated as an empty tile, so the player moves there instead
	            // of attacking it.
	            if (actor == player.getPet()) {
	            	actor = null;
	            }
	            // Move lock applies to unforced clicks only and not while a target selection
	            // listener waits; with it on, empty tiles are refused and attackable actors only
	            // when canAttack allows.
	            boolean moveLock = (game.isMoveLock()) && (!force) && (model.getTargetSelectionListener() == null);
	            
	            if ((actor != null) && (actor != player) && (actor.isAttackable())) {
	                if (moveLock && !player.canAttack(actor)) {
	                    game.displayMessage("Move lock is enabled - not moving", 0xFFFFFF, false);
	                } else {
	                	player.setTarget(actor);
	                }
	            } else {
	                if (moveLock) {
	                    game.displayMessage("Move lock is enabled - not moving", 0xFFFFFF, false);
	                } else {
	                	player.setTarget(x,y);
	                }
	            }
	        }
	    }
    }
    
    /**
     * Render the quick use slots down the left side of the screen (or the bottom left if using paged)
     * 
     * @param model The model being processed
     * @param context The graphics context used to render
     */
    private void renderQuickSlots(Model model, GameContext context) {
        // Zones and slot positions here must match the hit tests in mouseUp.
        Inventory inventory = model.getPlayer().getInvent();

        if (game.isOnScreenTargetEnabled()) {
    	    int offset = 0;
    	    if (game.isCursorsOn() == TouchQuest.CURSORS_LEFT) {
    	    	offset = 350;
    	    }
    		
        	// Target button icon, pad zone and overlay image, at the position mouseUp tests.
        	Images.ICONS.draw(context, offset + 60, context.getScreenHeight() - 50, 9);
        
        	tabPad.addZone(offset + 60, context.getScreenHeight() - 50, 44, 44);
        	Images.ITEMS.drawScaled(context, offset + 52, context.getScreenHeight() - 58, 64, 64, 391);
        }
        	
        // Uses the same 320-pixel split as mouseUp; the paging flag used by the F-keys splits at
        // 400 instead.
        if (context.getScreenHeight() > 320) {		
			int count = 9;
			// When Util.isOUYA() is true one slot fewer is drawn.
			if (Util.isOUYA()) {
				count = 8;
			}
            for (int i=0;i<count;i++) {
                tabPad.addZone(1, 150+(i*50), 44, 44);
                InventoryTab.drawItemSlot(context, model, inventory.getQuickSlot(i), 1, 150+(i*50));
            }    
        } else {
            int ypos = context.getScreenHeight() - 186;
            for (int i=0;i<3;i++) {
                tabPad.addZone(1, ypos + (i * 50), 44, 44);
                InventoryTab.drawItemSlot(context, model, inventory.getQuickSlot((game.getQuickSlotPage() * 3) + i), 1, ypos + (i * 50));
            }    
            // The page button sits in the fourth row, which mouseUp maps to slot 3.
            Images.ICONS.draw(context, 1, ypos+150, 16);
        }
       
        // While panned, an icon at the top left marks the area that mouseUp treats as a
        // return-to-player tap.
        if ((dragx != 0) || (dragy != 0)) {
            Images.ICONS.draw(context, 60+10, 0, 9);
            
            // also draw the move icon next to the target icon
            Images.ITEMS.drawScaled(context, 60+2, -8, 64, 64, 67);
        }
    }

    /**
     * Render the various GUI elements shown as overlays on the map
     *
     * @param model The model being processed
     * @param context The graphics context used to render
     */
    private void renderGUI(Model model, GameContext context) {
        // The GUI is drawn when no game is set or the game allows UI rendering.
        if ((game == null) || (game.renderUI())) {
            renderQuickSlots(model, context);

            Statistics stats = model.getStats();

            
            // Black backgrounds behind the vertical bars and the XP bar; the third column appears
            // only with an upgrade.
            context.fillRect(4,5,16,99,0);		// border
            context.fillRect(25,5,16,99,0);	    // border
            context.fillRect(0,110,32+32+2,16,0);	    // border
            if (stats.getUpgradeType() != Statistics.UPGRADE_NONE) {
            	context.fillRect(45,5,16,99,0);		// border
            }
            
            // Vertical bars are 96 pixels tall with their bottom at y=101; health 0.25 gives a
            // 24-pixel fill starting at y=77.
            context.fillRect(4,101 - (int) (stats.health() * 96.0f),16,(int) (stats.health() * 96.0f),HEALTH_COLOR);

            Images.STAT_BAR.draw(context, 0, 4, 0);

            if (stats.relativeXP() > 0) {
            	// XP fill is up to 58 pixels wide, scaled by relativeXP.
            	context.fillRect(3,110,(int) (stats.relativeXP()*58.0f),16,XP_COLOR);
            }
            Images.LEVEL_BAR.draw(context, 0, 106, 0);

            
            int offset = 20;
            // The second column at x=25 shows the player type's resource; each true flag draws
            // there in turn, so a later one covers an earlier one.
            if (model.getPlayer().getType().hasCharge()) {

                context.fillRect(25,101 - (int) (stats.charge() * 96.0f),16,(int) (stats.charge() * 96.0f),CHARGE_COLOR);
				Images.STAT_BAR.draw(context, 21, 4, 1);
            }
            if (model.getPlayer().getType().hasZen()) {

                context.fillRect(25,101 - (int) (stats.zen() * 96.0f),16,(int) (stats.zen() * 96.0f),ZEN_COLOR);
				Images.STAT_BAR.draw(context, 21, 4, 3);
            }
            if (model.getPlayer().getType().hasRage()) {

                context.fillRect(25,101 - (int) (stats.rage() * 96.0f),16,(int) (stats.rage() * 96.0f),RAGE_COLOR);
				Images.STAT_BAR.draw(context, 21, 4, 4);
            }
            
            offset += 20;
            
            // The upgrade type picks a second resource bar in the third column at x=45. For
            // UPGRADE_RAGE the bar is positioned by offset, which is 40 here.
            if (model.getPlayer().getStats().getUpgradeType() == Statistics.UPGRADE_CHARGE) {

                context.fillRect(45,101 - (int) (stats.charge() * 96.0f),16,(int) (stats.charge() * 96.0f),CHARGE_COLOR);
				Images.STAT_BAR.draw(context, 41, 4, 1);
            }
            if (model.getPlayer().getStats().getUpgradeType() == Statistics.UPGRADE_ZEN) {

                context.fillRect(45,101 - (int) (stats.zen() * 96.0f),16,(int) (stats.zen() * 96.0f),ZEN_COLOR);
				Images.STAT_BAR.draw(context, 41, 4, 3);
                offset +=25;
            }
            if (model.getPlayer().getStats().getUpgradeType() == Statistics.UPGRADE_RAGE) {

                context.fillRect(offset+5,101 - (int) (stats.rage() * 96.0f),16,(int) (stats.rage() * 96.0f),RAGE_COLOR);
				Images.STAT_BAR.draw(context, offset+1, 4, 4);
            }

	        	Actor player = model.getPlayer();
	        	// Aura timer: a 50-pixel bar centred at the bottom, filled by the remaining
	        	// fraction, so 30 of 120 gives 12 pixels; the name is drawn black 2 pixels offset,
	        	// then white on top.
	        	if (player.getAuraTime() > 0) {
		        	context.fillRect((context.getScreenWidth()/2)-25, context.getScreenHeight() - 10, 50, 8, 0);
		        	int len = (int) (50 * (((float) player.getAuraTime())/player.getAuraTimeMax()));
		        	context.fillRect((context.getScreenWidth()/2)-25, context.getScreenHeight() - 10, len, 8, 0xFFFF00);

		        	context.drawString(player.getAuraName(), ((context.getScreenWidth() - Images.FONT.getWidth(player.getAuraName()))/2)+2, context.getScreenHeight() - 14, Images.FONT, 0);
		        	context.drawString(player.getAuraName(), (context.getScreenWidth() - Images.FONT.getWidth(player.getAuraName()))/2, context.getScreenHeight() - 16, Images.FONT, 0xFFFFFF);
	        	}
	        	
            // Two passes: all black shadows first, then coloured text, so no shadow covers another
            // line's text; row i sits at y=12+12i.
            int i = 0;

            for (; i < HISTORY;i++) {
                if (messages[i] != null) {
                    if (messagesTimer[i] > 0) {
                        int x = (context.getScreenWidth() - (Images.TINY_FONT.getWidth(messages[i]))) / 2;
                        int col = 0xFF000000;
                        context.drawString(messages[i], x+2, (i * 12) + 12+2, Images.TINY_FONT, col);
                    }
                }
            }
            
            for (i = 0; i < HISTORY;i++) {
                if (messages[i] != null) {
                    if (messagesTimer[i] > 0) {
                        int x = (context.getScreenWidth() - (Images.TINY_FONT.getWidth(messages[i]))) / 2;
                        int col = messageCol[i];
                        context.drawString(messages[i], x, (i * 12) + 12, Images.TINY_FONT, col);
                    }
                }
            }
        }
    }

    @Override
    public int getIcon() {
        return 3;
    }

    @Override
    public void displayMessage(String message) {
    }

    public void displayMessage(String message, int col, boolean fade) {
    	// The toast timer is reset even when the message is null or empty.
    	game.setToastTimer();
    	
        if (message != null) {
            if (message.length() <= 0) {
                return;
            }
            // The fade flag is kept for the newest message only and tells logic whether to count
            // down slot 0.
            fadeLast = fade;

            // Older entries shift down one slot, the oldest is dropped, and each moved timer loses
            // 5 ticks, so timers 120 and 50 become 120, 115 and 45 after a new message.
            for (int i=3;i>0;i--) {
                messages[i] = messages[i-1];
                messagesTimer[i] = messagesTimer[i-1] - 5;
                messageCol[i] = messageCol[i-1];
            }
            messages[0] = message;
            messagesTimer[0] = TIMER;
            messageCol[0] = col;
        }
    }

    @Override
    public void setGame(TouchQuest quest) {
        this.game = quest;
    }

    @Override
    public void mouseDragged(GameContext context, int oldx, int oldy, int newx, int newy) {
        // While panning, pointer movement adds to the offset, clamped to 500 pixels each way.
        if (drag) {
            dragx += (newx - oldx);
            dragy += (newy - oldy);

            if (dragx > 500) dragx = 500;
            if (dragy > 500) dragy = 500;
            if (dragx < -500) dragx = -500;
            if (dragy < -500) dragy = -500;
        } else {
        	
        	// When not panning, the tile under the pointer is tracked, rounded to the nearest tile
        	// by the +16.
        	if (player != null) {
                int scrWidth = context.getScreenWidth() / 32;
                int scrHeight = context.getScreenHeight() / 32;

                mouseOverX = (((newx+16) / 32) + (player.getX() - (scrWidth/2)));
                mouseOverY = (((newy+16) / 32) + (player.getY() - (scrHeight/2)));
        	}
        }
    }

    @Override
    public void mouseDown(GameContext context, Model model, int x, int y) {
        int scrWidth = context.getScreenWidth() / 32;
        int scrHeight = context.getScreenHeight() / 32;

        if (!drag) {
            // A drag begins only when the press is within 16 pixels of the hand centre; on an
            // 800x480 screen with no pan that centre is (384, 240).
            int dx = Math.abs((scrWidth * 16) - 16 - (int) (x - dragx));
            int dy = Math.abs((scrHeight * 16) - (int) (y - dragy));

            if ((dx < 16) && (dy < 16)) {
                drag = true;
            }
        }
        
        // The player is captured here for later tap, drag and long-press handling.
        player = model.getPlayer();
        if (player != null) {
            mouseOverX = (((x+16) / 32) + (player.getX() - (scrWidth/2)));
            mouseOverY = (((y+16) / 32) + (player.getY() - (scrHeight/2)));
    	}
}

    /**
     * Invoke targetting
     */
    private void target() {
        tabPad.deactivate();

        // First use enters targeting mode; each later use moves to the next target.
        if (targeting) {
        	nextTarget();
        } else {
        	startTargting();
        }
    }
    
    @Override
    public boolean controlPressed(GameContext context, Model model, int control) {
        // The pad gets the control first; this method returns true either way.
        if (!tabPad.controlPressed(context, model, control)) {
            player = model.getPlayer();
            int x = player.getX();
            int y = player.getY();

            switch (control) {
              case GameConstants.SELECT: 
            	  if (targeting) {
            		  invokeTarget(player);
            	  } else {
            		  model.skipTurn();
            	  }
                  break;
              case GameConstants.SPACE: 
                  // SPACE acts like SELECT unless the view is panned, in which case it
                  // returns the view to the player.
                  if (dragx == 0 && dragy == 0) {
                	if (targeting) {
                		invokeTarget(player);
                	} else {
                		model.skipTurn();
                	}
                  } else {
                      releasePan();
                  }
                  break;
              case GameConstants.CURSOR_LEFT: 
            	  // While targeting, left and right cycle targets; up and down go to
            	  // processTileClick, which confirms the attack when targeting.
            	  if (targeting) {
            		  target();
            	  } else {
                    // Cursor clicks pass force=true, so move lock does not block keyboard steps.
                    processTileClick(model, player, x-1, y, true);
            	  }
                  break;
              case GameConstants.CURSOR_RIGHT: 
            	  if (targeting) {
            		  target();
            	  } else {
                    processTileClick(model, player, x+1, y, true);
            	  }
                  break;
              case GameConstants.CURSOR_UP: 
                  processTileClick(model, player, x, y-1, true);
                  break;
              case GameConstants.CURSOR_DOWN: 
                  processTileClick(model, player, x, y+1, true);
                  break;
              case GameConstants.F1: 
                  // F-keys pass the paging flag, so on short screens F4 is the page button and
                  // F5-F9 do nothing.
                  activateSlot(model, 0, paging);
                  break;
              case GameConstants.F2: 
                  activateSlot(model, 1, paging);
                  break;
              case GameConstants.F3: 
                  activateSlot(model, 2, paging);
                  break;
              case GameConstants.F4: 
                  activateSlot(model, 3, paging);
                  break;
            		  
            case GameConstants.F5:
				activateSlot(model, 4, paging);
				break;
			case GameConstants.F6:
				activateSlot(model, 5, paging);
				break;
			case GameConstants.F7:
				activateSlot(model, 6, paging);
				break;
			case GameConstants.F8:
				activateSlot(model, 7, paging);
				break;
			case GameConstants.F9:
				activateSlot(model, 8, paging);
				break;
            case GameConstants.PET:
            	Actor pet = player.getPet();
            	if (pet != null) {
            		pet.togglePetWait();
            	}
            	break;
            case GameConstants.TARGET:
            	target();
            	break;
            case GameConstants.DELETE:
                // DELETE toggles the pad between active and inactive.
                if (tabPad.active()) {
                    tabPad.deactivate();
                } else {
                    tabPad.activate(false);
                }
                
                break;
              default:
                  ;
            }
        }

        return true;
    }

    @Override
    public void show(Model model) {
    }

    @Override
    public boolean supportsBigScreen() {
        return true;
    }

    /**
     * Clear all the log messages
     */
    public void clearLog() {
    	// Messages become empty strings, but their timers keep running.
    	for (int i=0;i<messages.length;i++) {
    		messages[i] = "";
    	}
    }
    
    /**
     * Clear out the current drag state
     */
    public void clearDragging() {
        // Only the drag flag is cleared; the pan offset stays until releasePan.
        drag = false;
    }

    /**
     * Stop dragging on the screen, moving back to centre on the player
     */
    public void releasePan() {
        // Pans of 16 pixels or less reset at once. Otherwise the return step is 16 pixels along
        // the pan: dragx=30, dragy=40 gives len 50 and a step of 9.6, 12.8, which logic doubles
        // each tick.
        float len = (float) Math.sqrt((dragx * dragx) + (dragy * dragy));
        if (len > 16) {
            backx = (dragx * 16) / len;
            backy = (dragy * 16) / len;
        } else {
            backx = 0;
            backy = 0;
            dragx = 0;
            dragy = 0;
        }
    }
    
    /**
     * Begin the targeting of an attack
     */
    private void startTargting() {
    	// first time in
    	validateTarget();
    	if (targetedActor == null) {
    		targeting = false;
    		game.displayMessage("No targets available!", 0xFFFFFF, false);
    	} else {
    		targeting = true;
    		game.displayMessage("Press again for next target", 0xFFFFFF, false);
    	}
    }

    /**
     * End the targeting
     */
    private void endTargeting() {
    	targeting  = false;
		game.displayMessage("Ended Targetting Mode", 0xFFFFFF, false);
    }
    
    /**
     * Invoke attacking on the target that is currently selected
     */
    private void invokeTarget(Actor player) {
    	Actor actor = targetedActor;
        // Unlike processTileClick there is no force flag here, so move lock can block attacks
        // chosen in targeting mode.
        boolean moveLock = (game.isMoveLock()) && (game.getModel().getTargetSelectionListener() == null);

        if ((actor != null) && (actor != player)) {
    		if (moveLock && !player.canAttack(actor)) {
                game.displayMessage("Move lock is enabled - not moving", 0xFFFFFF, false);
                // A refused attack returns early and leaves targeting mode on.
                return;
    		} else {
                if (player != null) {
                	player.setTarget(actor);
                }
            }
        }
    	// Targeting ends after a target is set or when none was selected.
    	targeting = false;
    }
    
    /**
     * Move to the next target in the list of targets
     */
    private void nextTarget() {
    	// Clearing the actor makes validateTarget pick by index; with 3 targets, index 2 becomes 3
    	// and wraps to 0.
    	targetIndex++;
    	targetedActor = null;
    	validateTarget();
		game.displayMessage("Back/ESC to end targeting", 0xFFFFFF, false);
    }
    
    /**
     * Ensure the current target is valid and update otherwise
     */
    private void validateTarget() {
        // The candidate list comes from the map's actors within the game's view range. A current
        // target still in the list is kept; otherwise a negative index wraps to the last entry and
        // one past the end wraps to 0.
        ArrayList<Actor> targets = game.getModel().getMap().getActorsInRange(game.getViewRangeWidth(), game.getViewRangeHeight());
        if (!targets.contains(targetedActor)) {
        	if (targetIndex < 0) {
        		targetIndex = targets.size()-1;
        	}
        	if (targetIndex >= targets.size()) {
        		targetIndex = 0;
        	}
        	
        	if (targets.size() == 0) {
        		targetedActor = null;
        	} else {
        		targetedActor = targets.get(targetIndex);
        	}
        }
    }


	@Override
	public boolean back() {
		// Back is consumed while targeting to leave that mode; otherwise it passes on.
		if (targeting) {
			endTargeting();
			return true;
		}
		return false;
	}
	
	/**
	 * Maps the press to a tile as mouseUp does but without the near-miss search; with monster info
	 * enabled, a long press on a pet toggles its waiting and on another creature opens its info
	 * tab. It needs the player captured by mouseDown.
	 */
	public void considerLongPress(GameContext context, Model model, int x, int y) {
		if (!drag) {
	        if ((player == null) || (model == null) || (model.getMap() == null)) {
	            return;
	        }
	        
	        int scrWidth = context.getScreenWidth() / 32;
	        int scrHeight = context.getScreenHeight() / 32;

	        int ofsx = (int) dragx - 16;
	        int ofsy = (int) dragy - 16;

	        x -= ofsx;
	        y -= ofsy;

	        int tx = ((x / 32) + (player.getX() - (scrWidth/2)));
	        int ty = ((y / 32) + (player.getY() - (scrHeight/2)));
	        if (x < 0) {
	            tx--;
	        }
	        if (y < 0) {
	            ty--;
	        }
	        
	        if (game.isMonsterInfoEnabled()) {
	            if (model.getMap().discovered(tx, ty)) {
		            Actor actor = model.getMap().getActorAt(tx, ty);
		            if ((actor != null) && (!actor.isObject())) {
		            	if (actor.isPet()) {
		            		actor.togglePetWait();
		            	} else {
		            		game.setTab(new ActorInfoTab(game, actor));
		            	}
		            }
	            }
	        }
		}
	}

	/**
	 * Toggle whether the player is hidden or not
	 */
	public void toggleHidden() {
		// While hidden, draw skips the player in the actor pass and its splash and target marker
		// in the tile pass.
		hidden = !hidden;
	}
}
