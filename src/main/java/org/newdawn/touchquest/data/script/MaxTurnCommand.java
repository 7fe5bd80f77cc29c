package org.newdawn.touchquest.data.script;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * Run a sub script based on how many turns have passed since the last time
 * a similar sub script was run
 *
 *
 */
public class MaxTurnCommand implements Command {
	/** The number of turns required betore this will re-run */
	private int turnCount;
	/** The turn of the last successful use */
	private int lastCount;
	/** The script to run if the turn count has passed */
	private Script success;
	/** The script to run if the turn count hasn't passed yet */
	private Script fail;
	/** The model to get the user count from */
	private Model model;
	/** The proxy script that will be run */
	private Script proxy;
	
	/**
	 * Create a script that runs a sub-script if enough turns
	 * have passed, otherwise runs another
	 * 
	 * @param turnCount The number of turns that are required since this sript was last run 
	 * @param success The script to be run if the turn count has been reached
	 * @param fail The script to be run if the turn count has not been reached
	 */
	public MaxTurnCommand(int turnCount, Script success, Script fail) {
		this.turnCount = turnCount;
		this.success = success;
		this.fail = fail;
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		// A lastCount of 0 means the success script has never run, so the first use always
		// succeeds.
		if ((lastCount != 0) && ((model.getTurn() - lastCount) <= turnCount)) {
			// too early
			proxy = fail;
		} else {
			// Only a successful run resets the turn, so failed attempts do not push back the next
			// success.
			proxy = success;
			// With turnCount 100 and a success at turn 50, every run up to turn 150 gets the fail
			// script, and turn 151 succeeds again.
			lastCount = model.getTurn();
		}
		
		this.model = model;
		model.invoke(invoker, proxy);
	} 
	

	/**
	 * @see org.newdawn.touchquest.data.script.Command#isComplete()
	 */
	public boolean isComplete() {
		// The chosen script is started and this command finishes straight away, without waiting
		// for it.
		return true;
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#run(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void run(ModelContext context, Model model, ObjectActor invoker) {
		// nothing to do here
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#toXML()
	 */
	public String toXML() {
		// There is no XML constructor, so this output is not read back by the parser shown here.
		String result = "<maxTurn turnCount=\""+turnCount+"\">";
		result += success.toXML(false);
		result += fail.toXML(false);
		
		return result+"</maxTurn>";
	}

}
