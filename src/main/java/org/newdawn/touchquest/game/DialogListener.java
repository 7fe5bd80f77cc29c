package org.newdawn.touchquest.game;

/**
 * A listener to notify users of dialogs about options selected
 */
public interface DialogListener {
	/**
	 * Notication that an option has been selected on a dialog
	 * 
	 * @param dialog The dialog owning the option
	 * @param action The text of the action selected
	 * @param option THe index of the option chosen
	 */
	public void optionSelected(Dialog dialog, String action, int option);
}
