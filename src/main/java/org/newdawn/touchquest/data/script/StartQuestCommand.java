package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.ModelContextColours;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.player.Session;

/**
 * A command that will activate a quest for the player
 * 
 */
public class StartQuestCommand implements Command {
	/** The ID of the quest to start */
	private String id;
	
	/**
	 * Create a new quest opening command
	 * 
	 * @param id The id of the quest to open
	 */
	public StartQuestCommand(String id) {
		this.id = id;
	}

	/**
	 * Create a new quest opening command based on the XML definition
	 * 
	 * @param element The XML definition
	 */
	public StartQuestCommand(XMLElement element) {
		this.id = element.getAttribute("id");
	}
	
	/**
	 * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		// The quest is activated on the session before startQuest, so the model sees it as active.
		Session session = model.getPlayer().getSession();
		session.activate(id);
		
		model.startQuest();
		// Saved straight after starting so the new quest survives a restart.
		model.save("Game Saved", ModelContextColours.WHITE, true, true);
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
		
	}
	/**
	 * @see org.newdawn.touchquest.data.script.Command#toXML()
	 */
	public String toXML() {
		return "<startQuest id=\""+id+"\" />";
	}
}
