/*
 * Offers the player a second power and applies the one they pick. init keeps the player and model,
 * then asks the model to show the upgrade dialog with this object as the listener. isComplete
 * stays false until optionSelected runs, so the script waits on the choice. The index is mapped to
 * a power the player does not yet hold, then the stats are rebuilt, the game is saved and a
 * message is shown.
 */
package org.newdawn.touchquest.data.script;

import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.data.ModelContext;
import org.newdawn.touchquest.data.ModelContextColours;
import org.newdawn.touchquest.data.common.Actor;
import org.newdawn.touchquest.data.common.ObjectActor;
import org.newdawn.touchquest.data.player.Statistics;
import org.newdawn.touchquest.game.Dialog;
import org.newdawn.touchquest.game.DialogListener;

/**
 * A command that shows the upgrade dialog and applies the chosen upgrade
 * 
 */
public class ShowUpgradeDialogCommand implements Command, DialogListener {
	
	/**
	 * Set only by optionSelected, so the command stays pending until the dialog reports a choice.
	 */
	private boolean complete;
	private Actor player;
	private Model model;
	
	public void init(ModelContext context, Model model, ObjectActor invoker) {
		player = model.getPlayer();
		this.model = model;
		
		model.showUpgradeDialog(this);
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#isComplete()
	 */
	public boolean isComplete() {
		return complete;
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#run(org.newdawn.touchquest.data.ModelContext, org.newdawn.touchquest.data.Model, org.newdawn.touchquest.data.common.ObjectActor)
	 */
	public void run(ModelContext context, Model model, ObjectActor invoker) {
		
	}
	
	private void showComplete() {
		// Runs after setUpgradeType, so the rebuild sees the new upgrade type before the save that
		// follows.
		player.getStats().rebuildStats(player.getType());
		
		model.save("Level 50 Upgrade!", ModelContextColours.YELLOW, false, true);
		model.showMessageDialog(193, "Kayla", "Congratulations again hero, your future is bright!");
	}
	
	/**
	 * @see org.newdawn.touchquest.game.DialogListener#optionSelected(org.newdawn.touchquest.game.Dialog, java.lang.String, int)
	 */
	public void optionSelected(Dialog dialog, String selected, int index) {
		// Set before the switch, so an index other than 0 or 1 still ends the command, with no
		// upgrade applied.
		complete = true;
		
		// the two options offered depend on which power the player already has
		if (player.getStats().hasCharge()) {
			// A player who has charge is offered zen and rage; for example, index 1 here sets
			// rage.
			switch (index) {
			case 0: player.getStats().setUpgradeType(Statistics.UPGRADE_ZEN); showComplete(); break;
			case 1: player.getStats().setUpgradeType(Statistics.UPGRADE_RAGE); showComplete(); break;
			}
		} else if (player.getStats().hasZen()) {
			switch (index) {
			case 0: player.getStats().setUpgradeType(Statistics.UPGRADE_CHARGE); showComplete(); break;
			case 1: player.getStats().setUpgradeType(Statistics.UPGRADE_RAGE); showComplete(); break;
			}
		} else if (player.getStats().hasRage()) {
			switch (index) {
			case 0: player.getStats().setUpgradeType(Statistics.UPGRADE_CHARGE); showComplete(); break;
			case 1: player.getStats().setUpgradeType(Statistics.UPGRADE_ZEN); showComplete(); break;
			}
		}
	}

	/**
	 * @see org.newdawn.touchquest.data.script.Command#toXML()
	 */
	public String toXML() {
		return "<showUpgradeDialog/>";
	}
}
