package org.newdawn.touchquest.data.script;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A single command within a script
 *
 *
 */
public interface Command {
	/**
	 * Initialise the command, doesn't have to do anything if there's nothing
	 * to do when a command starts up
	 * 
	 * @param context The context in which the game is created
	 * @param model The model describing the game data
	 * @param invoker The actor that invoked the script being run
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker);
	
	/**
	 * Check if the command completed
	 * 
	 * @return True if the command execution completed
	 */
	public boolean isComplete();
	
	/**
	 * Run the command
	 * 
	 * @param context The context in which the game is created
	 * @param model The model describing the game data
	 * @param invoker The actor that invoked the script being run
	 */
	public void run(ModelContext context, Model model, ObjectActor invoker);
	
	/**
	 * Get the command as XML for saving
	 * 
	 * @return The command as XML for saving
	 */
	public String toXML();
}
