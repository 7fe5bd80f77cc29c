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
	 * @param x The x position of the effect
	 * @param y The y position of the effect
	 * @param colour The effect's colour
	 * @param count The number of particles in the effect
	 */
	public void effectOccured(int effectId, int x, int y, int colour, int count);

	/**
	 * Notification that the viewing area has been updated
	 */
	public void viewUpdated();
	
	/**
	 * Display a message in a text area
	 * 
	 * @param message The message to display
	 * @param colour The colour of the message
	 * @param log True if the message should be added to the log
	 */
	public void displayMessage(String message, int colour, boolean log);
	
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
	 * @param newLevel The player's new level
	 */
	public void levelUp(int newLevel);
	
	/**
	 * Delete the player's character
	 */
	public void deleteGame();
	
	/**
	 * Save the current state of the game
	 * 
	 * @param mode The mode the game is played in
	 * @param name The name of the character being played
	 * @param level The level of the character being played
	 * @param autoSave True if the game is auto saved
	 * @param sync True if the scores should be syncd real time
	 */
	public void saveGame(int mode, String name, int level, boolean autoSave, boolean sync);
	
	/**
	 * Shake the viewing area
	 */
	public void shake();

	/**
	 * Show the inventory screen for a given container - barrel or chest
	 * 
	 * @param id The ID of the container being displayed
	 * @param name The name of the container being displayed
	 * @param invent The inventory to be displayed
	 */
	public void showContainer(int id, String name, Inventory invent);

	/**
	 * Notification that the player character has jumped level
	 * 
	 * @param map The map being moved to
	 * @param jump The level we're jumping to
	 * @param mapName The name of the map we're jumping to
	 * @param midJump Indicates that the jump is not complete
	 */
	public void movedTo(Map map, int jump, String mapName, boolean midJump);

	/**
	 * Telll the user they're trying to use something they don't have the key for
	 * 
	 * @param type The type of message being shown
	 * @param name The name of the key they're trying to use
	 * @param title The title shown with the alert
	 */
	public void showMessageDialog(int type, String name, String title);
	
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
	 * @param hpTaken The hit points taken by the attack
	 * @param posX The x position of the attack
	 * @param posY The y position of the attack
	 */
	void attackOccured(Actor attacker, Actor attackee, Item weapon, int hpTaken, int posX, int posY);

	/**
	 * Show the stash alongside an inventory
	 * 
	 * @param stash The stash inventory
	 * @param invent The inventory shown with the stash
	 */
	public void showStash(Inventory stash, Inventory invent);

}
