package org.newdawn.touchquest.data.script;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.Shops;
import org.newdawn.touchquest.data.common.ObjectActor;

/**
 * The collection of scripts known to the game
 *
 *
 */
public class Scripts {
	
	/** The script that runs the healer */
	public static Script HEALER;
	/** The script that runs the shop */
	public static Script SHOP;
	/** The script that shows tips */
	public static Script TIPS;
	
	/**
	 * Populate the statics (tidies up the code)
	 * 
	 * @param context The context in which the game is running
	 */
	public static void load(GameContext context) {
		 // This must be called before HEALER, SHOP or TIPS are used, since they are null until
		 // then.
		 HEALER = new Script();
		 SHOP = new Script();
		 SHOP.addCommand(new Command() {
			public void run(ModelContext context, Model model,
					ObjectActor invoker) {
			}

			public void init(ModelContext context, Model model,
					ObjectActor invoker) {
				context.showShop(Shops.getShop("merchant"));
			}

			public boolean isComplete() {
				return true;
			}

			public String toXML() {
				// An empty string here means this command is dropped if the script is written out
				// as XML.
				return "";
			}
		 });

		 Script nomore = new Script();
		 ShowDialogCommand dialog2 = new ShowDialogCommand("Priest", "Sorry, I can be no more help to you.", 176, new String[] {"OK"}, new Script[] {new Script()});
		 nomore.addCommand(dialog2);
			
		 Script healing = new Script();
		 healing.addCommand(new UpdateStatCommand("hp", 5000));
		 // After healing, the priest's script is replaced with the "no more" dialog, so he heals
		 // only once.
		 healing.addCommand(new SetScriptCommand(nomore));
			
		 ShowDialogCommand dialog = new ShowDialogCommand("Priest", "Welcome my child, are you in need of healing?", 176, new String[] {"Heal Me", "Not Now"}, new Script[] {healing, new Script()});
		 HEALER.addCommand(dialog);
		 
		 TIPS = ScriptParser.parse(context, "tips.xml");
	}
	
	/**
	 * Get a script that shows the elder's dialog, offering to heal the
	 * player or to show the available quests
	 * 
	 * @param name The name of the elder that's speaking
	 * @param townName The name of the town being helped
	 * @param portrait The portrait of the elder
	 * @return The script to run
	 */
	public static Script getElderScript(String name, String townName, int portrait) {
		Script script = new Script();
		
		Script empty = new Script();
		
		Script healing = new Script();
		healing.addCommand(new UpdateStatCommand("hp", 1000));
		healing.addCommand(new UpdateStatCommand("charge", 1000));
		ShowDialogCommand healingDialog = new ShowDialogCommand(name, "By my power, your wounds are healed!", portrait, new String[] {"Thanks!"}, new Script[] {empty});
		ShowDialogCommand failheal = new ShowDialogCommand(name, "My powers are drained! Come back later and I will help!", portrait, new String[] {"Ok!"}, new Script[] {empty});
		
		healing.addCommand(healingDialog);
		
		Script fail = new Script();
		fail.addCommand(failheal);
		
		Script quests = new Script();
		quests.addCommand(new Command() {
			public void run(ModelContext context, Model model, ObjectActor invoker) {}

			public void init(ModelContext context, Model model, ObjectActor invoker) {
				// Using name and portrait inside this class requires both parameters to be
				// effectively final.
				model.showQuestsDialog(name, portrait);
			}

			public boolean isComplete() {
				return true;
			}

			public String toXML() { return ""; }
		});
		
		
		Script finalHeal = new Script();
		// Healing is limited to once per 100 turns, and other requests in that time get the fail
		// dialog.
		finalHeal.addCommand(new MaxTurnCommand(100, healing, fail));
		ShowDialogCommand dialog = new ShowDialogCommand(name, "Welcome to "+townName+" adventurer, let us assist you. We have need of help, are you interested?", portrait, new String[] {"Assist", "Quests"}, new Script[] {finalHeal, quests});
		script.addCommand(dialog);
		
		return script;
	}
}
