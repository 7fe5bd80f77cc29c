package org.newdawn.touchquest.data.script;

import java.util.ArrayList;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.game.Dialog;
import org.newdawn.touchquest.game.DialogListener;

/**
 * A command that shows a dialog with multiple options on it
 * 
 */
public class ShowDialogCommand implements Command, DialogListener {
	/** The title of the dialog to show */
	private String name;
	/** The text of the dialog to show */
	private String text;
	/** The portrate to use in the dialog */
	private int portrait;
	/** The options on the dialog (can be null to imply "OK") */
	private String[] options;
	/** The scripts to follow the options (or null for no follow on or for simple dialogs) */
	private Script[] responses;
	/** The model to display the dialog with */
	private Model model;
	/** The invoker going to execute the follow on scripts */
	private ObjectActor invoker;
	/** True if the process is complete */
	private boolean complete;
	
	/**
	 * Create a new dialog command based on an XML definition of the 
	 * dialog to display
	 * 
	 * @param element The XML definition of the dialog
	 */
	public ShowDialogCommand(XMLElement element) {
		name = element.getAttribute("name");
		text = element.getAttribute("text");
		portrait = element.getIntAttribute("portrait");
		
		// Each option child supplies one button label and the script that runs when it is picked,
		// so options and responses stay the same length and share indices.
		ArrayList<XMLElement> children = element.getChildrenNamed("option");
		options = new String[children.size()];
		responses = new Script[children.size()];
		
		for (int i=0;i<children.size();i++) {
			XMLElement option = children.get(i);

			options[i] = option.getAttribute("name");
			// The option element itself is parsed as the response script, so its nested commands
			// become the follow-on.
			responses[i] = ScriptParser.parse(option);
		}
	}
	
	/**
	 * Create a simple dialog
	 * 
	 * @param name The title of the dialog
	 * @param text The text of the dialog
	 */
	public ShowDialogCommand(String name, String text, int portrait, String[] options, Script[] responses) {
		// Unlike the XML constructor, options and responses are taken as given and may be null;
		// toXML and optionSelected index into them without null checks.
		this.name = name;
		this.portrait = portrait;
		this.text = text;
		this.options = options;
		this.responses = responses;
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#isComplete()
	 */
	public boolean isComplete() {
		return complete;
	}

	/**
	 * Get the name of the option
	 * 
	 * @param i The index of the option
	 * @return The name of the option (as displayed)
	 */
	public String getOption(int i) {
		return options[i];
	}
	
	/**
	 * @see org.newdawn.touchquest.data.script.Command#run(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void run(ModelContext context, Model model, ObjectActor invoker) {
	}
	
	/**
	 * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		// Model and invoker are kept because the selection arrives later through the listener
		// callback, not during init.
		this.model = model;
		this.invoker = invoker;
		// Reset so a command object that is run again waits for a fresh selection.
		this.complete = false;
		
		context.showDialog(new Dialog(name, text, options, portrait, this));
	}

	/**
	 * @see org.newdawn.touchquest.game.DialogListener#optionSelected(org.newdawn.touchquest.game.Dialog, java.lang.String, int)
	 */
	public void optionSelected(Dialog dialog, String selected, int index) {
		// The chosen response is handed to the model to run; only after that is the command marked
		// complete, which lets the script move on.
		model.invoke(invoker, responses[index]);
		complete = true;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "[ShowDialogCommand "+text+"]";
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#toXML()
	 */
	public String toXML() {
		String result = "<showDialog name=\""+escape(name)+"\" text=\""+escape(text)+"\" portrait=\""+portrait+"\" >";
		
		for (int i=0;i<options.length;i++) {
			result += "<option name=\""+escape(options[i])+"\">";
			// Each response is written without its own wrapper so it nests inside the option
			// element.
			result += responses[i].toXML(false);
			result += "</option>";
		}
		return result +"</showDialog>";
	}
	
	/**
	 * Escape a value to be written as an XML attribute
	 * 
	 * @param value The value to escape (null is written as the text null)
	 * @return The value with its ampersands, angle brackets and quotes as entities
	 */
	private static String escape(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
