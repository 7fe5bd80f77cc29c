package org.newdawn.touchquest.data.script;

import java.util.Random;

import org.newdawn.touchapi.xml.XMLElement;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.common.ItemType;
import org.newdawn.touchquest.data.common.ItemTypes;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.player.Session;

/**
 * A command to execute a sub-script based on same condition
 * 
 *
 */
public class IfCommand implements Command {
	/** The conditional model */
	private Model model;
	/** True if still conditionally runing */
	private boolean running;
	
	/** The name of the attribute to compare */
	private String attribute;
	/** The operation to perform lt, eq, neq, gt */
	private String operation;
	/** The value to compare to */
	private int compare;
	/** The script to run */
	private Script result;
	
	/**
	 * Create an if statement that conditionally runs another update
	 * 
	 * @param attribute The name of the attributed to be compared
	 * @param operation The operation to be performed (lt, eq, neq, gt)
	 * @param compare The value to compare to
	 * @param result The result script to be performed if the condition is met
	 */
	public IfCommand(String attribute, String operation, int compare, Script result) {
		this.attribute = attribute;
		this.operation = operation;
		this.compare = compare;
		this.result = result;
		
		// The operation must have at least two characters, so a missing or one-letter operation
		// fails at load time.
		if (operation.length() < 2) {
			throw new RuntimeException("Failed process");
		}
	}
	
	/**
	 * Create an IF statement like the one described in the XML
	 * 
	 * @param root The if statement description
	 */
	public IfCommand(XMLElement root) {
		this.attribute = root.getAttribute("attribute");
		this.operation = root.getAttribute("operation");
		this.compare = root.getIntAttribute("compare");
		this.result = ScriptParser.parse(root);
		
		// The XML constructor applies the same check as the other constructor.
		if (operation.length() < 2) {
			throw new RuntimeException("Failed process");
		}
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#init(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		// When no attribute rule matches, the value stays 0 and is compared as 0.
		long value = 0;
		if (attribute.startsWith("upgrade")) {
			value = model.getPlayer().getStats().getUpgradeType();
		}
		if (attribute.startsWith("stat-")) {
			// A "stat-" attribute names the stat after the prefix, so "stat-hp" reads the stat
			// "hp".
			value = model.getPlayer().getStats().getAttribute(attribute.substring(5));
		}
		if (attribute.startsWith("random-")) {
			// A "random-" attribute picks a number from 0 up to but not including the given bound,
			// so "random-6" gives 0 to 5.
			String[] parts = attribute.split("-");
			Random random = new Random();
			
			value = random.nextInt(Integer.parseInt(parts[1]));
		}
		if (attribute.startsWith("session-")) {
			// A "session-" attribute has the form "session-<id>-<index>", so the id itself cannot
			// contain a dash.
			String[] parts = attribute.split("-");
			Session session = model.getPlayer().getSession();
			value = session.getProperty(parts[1], Integer.parseInt(parts[2]));
		}
		if (attribute.startsWith("count-")) {
			String itemTypeName = attribute.substring("count-".length());
			ItemType itemType = ItemTypes.getByName(itemTypeName);
			
			if (itemType != null) {
				value = model.getPlayer().getInvent().getCountOfType(itemType);
			} else {
				value = 0;
			}
		}
		if (attribute.startsWith("class-")) {
			String className = attribute.substring("class-".length());			
			// The class comparison ignores case and gives 1 on a match and 0 otherwise, for use
			// with eq or neq.
			if (model.getPlayer().getType().getName().equalsIgnoreCase(className)) {
				value = 1;
			} else {
				value = 0;
			}
		}
		if (attribute.equals("hasFreeSlot")) {
			if (model.getPlayer().getInvent().hasFreeSlot()) {
				value = 1;
			} else {
				value = 0;
			}
		}
		if (attribute.equals("gold")) {
			value = model.getPlayer().getStats().getGold();
		}
		
		// An operation other than gt, lt, eq or neq never invokes the sub-script.
		boolean invoke = false;
		if (operation.equals("gt")) {
			if (value > compare) {
				invoke = true;
			} else {
				invoke = false;
			}
		}
		if (operation.equals("lt")) {
			if (value < compare) {
				invoke = true;
			} else {
				invoke = false;
			}
		}
		if (operation.equals("eq")) {
			if (value == compare) {
				invoke = true;
			} else {
				invoke = false;
			}
		}
		if (operation.equals("neq")) {
			if (value != compare) {
				invoke = true;
			} else {
				invoke = false;
			}
		}
		
		if (invoke) {
			// The model is kept so isComplete can tell when the sub-script is no longer the one
			// running.
			this.model = model;
			this.running = true;
			
			model.invoke(invoker, result);
		}
	} 
	

	/**
	 * @see org.newdawn.touchquest.data.script.Command#isComplete()
	 */
	public boolean isComplete() {
		// This waits while the sub-script is the model's current script and finishes once it has
		// ended or been replaced.
		return (!running || (model.getScript() != result));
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
		String result = "<if attribute=\""+attribute+"\" operation=\""+operation+"\" compare=\""+compare+"\" >";
		result += this.result.toXML(false);
		
		return result+"</if>";
	}
}
