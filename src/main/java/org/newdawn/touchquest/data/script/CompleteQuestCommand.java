package org.newdawn.touchquest.data.script;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * Set the current quest as compelted
 *
 *
 */
public class CompleteQuestCommand implements Command {
	/**
	 * Create the complete command
	 */
	public CompleteQuestCommand() {
	}
	
	/**
	 * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		// Completion is handled entirely by the model, and this command always reports complete
		// after it.
		model.completeCurrentQuest();
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#isComplete()
	 */
	public boolean isComplete() {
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
		// This element has no attributes, which matches the parser building the command with no
		// arguments.
		return "<completeQuest/>";
	}
}
