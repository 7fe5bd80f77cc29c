package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Image;
import org.newdawn.touchapi.xml.VerboseRuntimeException;
import org.newdawn.touchquest.data.Model;
import org.newdawn.touchquest.util.Util;

/**
 * A rendered dialog in the game
 */
public class Dialog {
	/** Indicates if we should clear this dialog on any button press */
	private boolean clearOnAnyPress = true;
	/** The options available for this dialog */
	protected String[] actions;
	/** The ID of the face image to present */
	private int face; 
	/** The index of the option currently selected */
	private int actionIndex = -1;
	/** The name of the dialog */
	private String name;
	/** The text to display */
	private String text;
	/** The listener to notify when an option is chosen */
	protected DialogListener listener;
	
	/**
	 * Create a new dialog
	 * 
	 * @param name The name for the dialog
	 * @param text The text to display
	 * @param action The single action this dialog will present
	 * @param faceID The ID of the face to show
	 */
	public Dialog(String name, String text, String action, int faceID) {
		// Has no listener and no check on the action; choosing its option only closes the dialog.
		this.name = name;
		this.text = text;
		this.actions = new String[] {action};
		this.face = faceID;
	}
	
	/**
	 * Create a new dialog
	 * 
	 * @param name The name for the dialog
	 * @param text The text to display
	 * @param actions The options this dialog will let you choose from
	 * @param faceID The ID of the face to show
	 * @param listener The listener to notify when a value is chosen (or null
	 * if there is no processing required)
	 */
	public Dialog(String name, String text, String[] actions, int faceID, DialogListener listener) {
		this.name = name;
		this.text = text;
		this.actions = actions;
		this.face = faceID;
		this.listener = listener;
		
		// Zero options would make the spread calculation in render divide by zero.
		if (actions.length == 0) {
			throw new VerboseRuntimeException("No options specified for dialog");
		}
	}

	/**
	 * Set the listener to be notified of option selection
	 * 
	 * @param listener The listener to notify of option selection
	 */
	public void setListener(DialogListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Indicates that this dialog should not be cleared when
	 * an option is selected
	 */
	public void persist() {
		clearOnAnyPress = false;
	}
	
	/**
	 * Get the listener associated with this dialog (maybe be null)
	 * 
	 * @return The listener associated with this dialog
	 */
	public DialogListener getListener() {
		return listener;
	}
	
	/**
	 * Get the text for the dialog 'title'
	 * 
	 * @return The name for the dialog
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the main text of the dialog
	 * 
	 * @return The text displayed by this dialog
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * Get the option strings associated with this dialog
	 * 
	 * @return The options associated with this dialog
	 */
	public String[] getActions() {
		return actions;
	}

	/**
	 * Get the ID of the face to display
	 * 
	 * @return The ID of the face to display
	 */
	public int getFace() {
		return face;
	}
	
	/**
	 * Render the content of the dialog. This is a key point
	 * for subclass extension allowing you to alter the rendering
	 * of the main body.
	 * 
	 * @param g The graphic context on which to render
	 */
	public void renderContent(GameContext g) {
		for (int i=0;i<6;i++) {
			// Shows up to six lines of at most 24 characters each, centred in a 180-pixel column
			// that starts at x=144.
			String text = Util.split(getText(), i, 24);
			int x = (180 - Images.FONT.getWidth(text)) / 2;
			g.drawString(text,x+144, (i*15)+130, Images.FONT, 0xDDDDDD);
		}
	}
	
	/**
	 * Get the face image to display in the dialog. Subclasses
	 * may override this to take the image from a different set.
	 * 
	 * @param face The face ID to get an image for
	 * @return The image of the face to display
	 */
	protected Image getFaceImage(int face) {
		return Images.CHARS.getImage(getFace());
	}
	
	/**
	 * Render the dialog bringing it into view
	 * 
	 * @param g The graphic context on which to render the dialog
	 */
	public void render(GameContext g) {
		g.fillRect(80, 40, 310, 240, 0x222222);
		g.fillRect(84,44,302,232,0x444444);
		g.fillRect(101,228,270,40,0x666666);

		g.drawScaledImage(getFaceImage(face),96,56,48,48);
		for (int i=0;i<2;i++) {
			String name = Util.split(getName(), i, 12);
			g.drawString(name,154,(i*20)+75, Images.BIG_FONT, 0xFFFFFF);
		}
		
		renderContent(g);
		
		String[] actions = getActions();
		// Buttons share 262 pixels: with three options spread is 87, so they start at 107, 194 and
		// 281.
		int spread = 262 / actions.length;

		for (int i=0;i<actions.length;i++) {
			if (actionIndex == i) {
				g.fillRect((i*spread)+107,232, spread-4, 32, 0x999900);
			} else {
				g.fillRect((i*spread)+107,232, spread-4, 32, 0x999999);
			}
			String action = actions[i];
			int x = (spread - Images.FONT.getWidth(action)) / 2;
			g.drawString(action,x + 107+(i*spread),253, Images.FONT, 0xFFFFFF);
		}
	}
	
	/**
	 * Notification that the mouse has been pressed
	 * 
	 * @param game The game that we're rendering for
	 * @param model The model we're working with
	 * @param x The x coordinate of the press
	 * @param y The y coordinate of the press
	 * @return True if an option was selected as a result of the press
	 */
	public boolean mousePressed(TouchQuest game, Model model, int x, int y) {
		DialogListener listener = getListener();

		String[] actions = getActions();
		int spread = 262 / actions.length;

		for (int i=0;i<actions.length;i++) {
			// The hit area starts 5 pixels left of each drawn button and spans the full spread, so
			// the buttons leave no gaps between them.
			int dx = (i*spread)+102;
			if ((x >= dx) && (x < dx + spread)) {
				if ((y >= 222) && (y < 294)) {
					selectOption(game, model, i);
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Select a particular option
	 * 
	 * @param game The game we're operating within
	 * @param model The model we're working on
	 * @param i The options index selected
	 */
	private void selectOption(TouchQuest game, Model model, int i) {
		Sounds.playSound(Sounds.BUTTON);
		// The dialog closes before the listener runs, so a listener can show another dialog
		// without it being cleared. Only the dialog currently shown gets closed.
		if (clearOnAnyPress && (game.getDialog() == this)) {
			game.showDialog(null);	
		}
		if (listener != null) {
			listener.optionSelected(this, actions[i], i);
		}
	}
	
	/**
	 * Notification that the mouse has been dragged
	 * 
	 * @param game The game that we're rendering for
	 * @param model The model we're working with
	 * @param x The x coordinate of the new location
	 * @param y The y coordinate of the new location
	 */
	public void mouseDragged(TouchQuest game, Model model, int x, int y) {
	}

	/**
	 * Notification of a control being pressed
	 * 
	 * @param game The game that we're rendering for
	 * @param model The model we're working with
	 * @param control The control that was pressed
	 * @return True if we've handled this event
	 */
	public boolean controlPressed(TouchQuest game, Model model, int control) {
		boolean collected = false;
		// select the current option
		if (control == GameConstants.SELECT) {
			int index = 0;
			// With no option highlighted yet, the confirm control picks the first option.
			if (actionIndex >= 0) {
				index = actionIndex;
			}
			selectOption(game, model, index);
			collected = true;
		// move to the next option
		} else if (control == GameConstants.CURSOR_RIGHT) {
			// Next and previous wrap around the option list.
			actionIndex++;
			if (actionIndex >= actions.length) {
				actionIndex = 0;
			}
			collected = true;
		// move to the previous option
		} else if (control == GameConstants.CURSOR_LEFT) {
			actionIndex--;
			if (actionIndex < 0) {
				actionIndex = actions.length - 1;
			}
			collected = true;
		}
		
		return collected;
	}
}
