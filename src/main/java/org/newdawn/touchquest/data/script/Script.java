package org.newdawn.touchquest.data.script;

import java.util.ArrayList;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * A list of commands to be executed against the game data model to change
 * it
 *
 *
 */
public class Script {
	/** The list of commands to the executed */
	private ArrayList<Command> commands = new ArrayList<Command>();
	/** The context in which the game is being played */
	private ModelContext context;
	/** The model being updated by the script */
	private Model model;
	/** The actor that the script is a property of */
	private ObjectActor invoker;
	/** The index of the command currently executing */
	private int commandIndex;
	/** The previous executing script (which must be updated at the end) */
	private Script previous;
	
	/**
	 * Update the script by carrying on with its execution
	 */
	public void update() {
		continueExecution();
	}
	
	/**
	 * Add a command to the list of scripts that will be executed
	 * 
	 * @param command The command to be added
	 */
	public void addCommand(Command command) {
		commands.add(command);
	}

	/**
	 * Run the script and update the game model
	 * 
	 * @param context The context in which the game is being played
	 * @param model The game data model to be updated
	 * @param invoker The object that caused this script to execute
	 */
	public void run(ModelContext context, Model model, ObjectActor invoker) {
		// The script that was running before is kept so it can be restored once this one finishes.
		this.previous = model.setScript(this);
		this.context = context;
		this.model = model;
		this.invoker = invoker;
		
		commandIndex = 0;
		// An empty script starts no command and, through continueExecution, puts the previous
		// script back at once.
		if (commandIndex < commands.size()) {
			commands.get(commandIndex).init(context, model, invoker);
		}
		
		continueExecution();
	}
	
	/**
	 * Check and carry on with execution. If the current command has
	 * complted then the next one in the sequence will be executed. The executing
	 * commands status is checked and if returns false the next command won't
	 * be executed
	 */
	public void continueExecution() {
		if (commandIndex < commands.size()) {
			// Each call runs the current command, and once it is complete the next command is
			// started so it runs on the next update.
			commands.get(commandIndex).run(context, model, invoker);
			
			if (commands.get(commandIndex).isComplete()) {
				commandIndex++;
				if (commandIndex < commands.size()) {
					commands.get(commandIndex).init(context, model, invoker);
				}
			}
		} else {
			// Putting the previous script back is what lets a waiting command, such as an if, see
			// that its sub-script has ended.
			model.setScript(previous);
		}
	}

	/**
	 * Get a the string form that can be saved to the file
	 * 
	 * @param wrapper True if we want the XML wrapper for the game
	 * @return The string form for saving
	 */
	public String toXML(boolean wrapper) {
		String result = "";
		
		// Nested scripts are written without the wrapper because they sit inside their parent
		// command's element.
		if (wrapper) {
			result += "<script>";
		}
		
		for (int i=0;i<commands.size();i++) {
			Command command = commands.get(i);
			result += command.toXML();
		}
		
		if (wrapper) {
			result += "</script>";
		}
		
		return result;
	}

	/**
	 * Get the n'th command execution
	 * 
	 * @param i The index of the command to retrieve 
	 * @return The command retrieved
	 */
	public Command getCommand(int i) {
		return commands.get(i);
	}
	
	/**
	 * Get the number command blocks in this script
	 * 
	 * @return The number command blocks in this script
	 */
	public int getCommandCount() {
		return commands.size();
	}
}
