package org.newdawn.touchquest.game;

import org.newdawn.touchquest.data.Task;

/**
 * A simple confirmation dialog
 */
public class ConfirmDialog extends Dialog {
	/** The task to run on confirm */
	private Task task;

	/**
	 * Create a new dialog
	 * 
	 * @param text The text to ask for confirmation
	 * @param task The task to run
	 */
	public ConfirmDialog(String text, Task task) {
		// Option 0 is "Yes". The listener can only be set after super() finishes, because it is an
		// inner class that needs this instance.
		super("Confirm", text, new String[] {"Yes","No"}, 166,null);
		this.task = task;
		this.listener = new ResponseListener();
	}

	/**
	 * The listener for responses
	 */
	private class ResponseListener implements DialogListener {
		/**
		 * @see org.newdawn.touchquest.game.DialogListener#optionSelected(org.newdawn.touchquest.game.Dialog, java.lang.String, int)
		 */
		public void optionSelected(Dialog dialog, String action, int option) {
			// The task runs only on "Yes"; "No" just closes the dialog.
			if (option == 0) {
				task.run();
			}
		}
	}
}
