package org.newdawn.touchquest.data;

import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.Item;
import org.newdawn.touchquest.data.map.LoadedMap;
import org.newdawn.touchquest.data.map.Map;
import org.newdawn.touchquest.data.player.Inventory;
import org.newdawn.touchquest.game.Dialog;
import org.newdawn.touchquest.game.Screen;
import org.newdawn.touchquest.game.ShopDefinition;

/**
 * The context in which the model is running. This acts as a callback
 * to the main game loop for key game events
 * 
 *
 */
public interface ModelContext {
	/**
	 * Change the screen we're showing
	 * 
	 * @param screen The screen to show
	 */
	public void changeScreen(Screen screen);
	
	/**
	 * Notification that an effect has occured
	 * 
	 * @param effectId The ID of the effect (number)
	 * @param x1 The x position the effect starts from
	 * @param y1 The y position the effect starts from
	 * @param x2 The x position the effect ends at
	 * @param y2 The y position the effect ends at
	 */
	public void effectOccured(int effectId, int x1, int y1, int x2, int y2);

	/**
	 * Notification that the viewing area has been updated
	 */
	public void viewUpdated();
	
	/**
	 * Display a message in a text area
	 * 
	 * @param message The message to display
	 * @param colour The colour of the message
	 * @param fade True if the message should fade out
	 */
	public void displayMessage(String message, int colour, boolean fade);
	
	/**
	 * Notify that an inventory event has occured - i.e. some change was made to the
	 * inventory of a PC
	 */
	public void inventoryEventOccured();
	
	/**
	 * Notify that a dungeon event has occured - i.e. some change was made
	 * to a dungeon
	 */
	public void dungeonEventOccured();
	
	/**
	 * Notify that the player has levelled up
	 * 
	 * @param levelIndex The index of the dungeon level the player is on (used when saving)
	 */
	public void levelUp(int levelIndex);
	
	/**
	 * Delete the player's character
	 */
	public void deleteGame();
	
	/**
	 * Save the current state of the game
	 * 
	 * @param levelIndex The index of the dungeon level the player is on
	 * @param message The message shown when the game is saved
	 * @param colour The colour of the message
	 * @param fade True if the message should fade out
	 * @param force True if the save should go to the account store at once, not after the usual interval
	 */
	public void saveGame(int levelIndex, String message, int colour, boolean fade, boolean force);
	
	/**
	 * Shake the viewing area
	 */
	public void shake();

	/**
	 * Show the inventory screen for a given container - barrel or chest
	 * 
	 * @param icon The icon of the container being displayed
	 * @param name The name of the container being displayed
	 * @param invent The inventory to be displayed
	 */
	public void showContainer(int icon, String name, Inventory invent);

	/**
	 * Notification that the player character has jumped level
	 * 
	 * @param map The map being moved to
	 * @param levelIndex The level we're jumping to
	 * @param message The message shown on arrival
	 * @param save True if the game should be saved on arrival
	 */
	public void movedTo(Map map, int levelIndex, String message, boolean save);

	/**
	 * Telll the user they're trying to use something they don't have the key for
	 * 
	 * @param icon The icon shown with the alert
	 * @param name The name of the key they're trying to use
	 * @param message The message shown in the alert
	 */
	public void showMessageDialog(int icon, String name, String message);
	
	/**
	 * Show the dialog that has been popped onto the dialog stack
	 * 
	 * @param dialog The dialog to be shown
	 */
	public void showDialog(Dialog dialog);

	/**
	 * Tell the model context that a pop action occured
	 * 
	 * @param x The x position the pop happened from
	 * @param y The y position the pop happened from
	 */
	public void popOccured(int x, int y);

	/**
	 * Load the map with the given identifier
	 * 
	 * @param mapName The name of the map to search for
	 * @return The loaded map that was requested
	 */
	public LoadedMap loadMap(String mapName);

	/**
	 * Get the range around the player that will be updated for npc behaviour
	 * 
	 * @return The range around the player that should be updated
	 */
	public int getUpdateRange();

	/**
	 * Check if the player is in permadeath mode
	 * 
	 * @return True if the player is in permadeath mode
	 */
	public boolean isPermadeath();

	/**
	 * Get the dialog shown if there is one
	 * 
	 * @return The dialog being displayed
	 */
	public Dialog getDialogShowing();

	/**
	 * Show the upgrade screen
	 */
	public void showUpgradeScreen();

	/**
	 * Check if the junk items should be ignored when picking up items
	 * 
	 * @return True if the junk items should be ignored when picking up items
	 */
	public boolean ignoreJunkItems();

	/**
	 * Check if the player should stop on a ranged hit
	 * 
	 * @return True if the player should stop on a ranged hit
	 */
	public boolean shouldStopOnHit();

	/**
	 * Show the shop interface
	 * 
	 * @param shopDef The shop we're accessing
	 */
	public void showShop(ShopDefinition shopDef);

	/**
	 * Show the trainer
	 * 
	 * @param actor The actor beig trained
	 * @param title The title of the trainer
	 */
	public void showTrainer(Actor actor, String title);

	/**
	 * Show the pet options
	 * 
	 * @param actor The actor we're training
	 * @param title The title of the pet trainer
	 */
	public void showPets(Actor actor, String title);

	/**
	 * Show the maps available
	 * 
	 * @param actor The actor being trained
	 * @param title The title of the map trainer
	 */
	public void showMaps(Actor actor, String title);

	/**
	 * Show the crafting options
	 * 
	 * @param actor The actor we're training
	 * @param title The title of the crafting trainer
	 */
	public void showCraft(Actor actor, String title);

	/**
	 * Notification that one actor has attacked another
	 * 
	 * @param attacker The actor making the attack
	 * @param attackee The actor being attacked
	 * @param weapon The item used for the attack
	 * @param posX The x position of the attack
	 * @param posY The y position of the attack
	 * @param hpTaken The hit points taken by the attack
	 */
	void attackOccured(Actor attacker, Actor attackee, Item weapon, int posX, int posY, int hpTaken);

	/**
	 * Show the stash alongside an inventory
	 * 
	 * @param stash The stash inventory
	 * @param invent The inventory shown with the stash
	 */
	public void showStash(Inventory stash, Inventory invent);

}
