package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Image;
import org.newdawn.touchquest.data.Model;

/**
 * A dialog with a slider to handle selection of counts
 */
public class CountDialog extends Dialog implements DialogListener {
	/** Current selected value */
	private int count = 1;
	/** The maximum value */
	private int max;
	/** The listener to pass option changes on to */
	private DialogListener proxyListener;
	/** The game displaying this dialog */
	private TouchQuest game;
	/** True if we're in sell mode */
	private boolean sellMode;
	
	/**
	 * Create a new dialog
	 * 
	 * @param game The game this dialog will display it
	 * @param name The name for the dialog
	 * @param text  The text for the dialog
	 * @param face The face to show
	 * @param listener The listener to notify on change
	 * @param max The maximum value
	 * @param sell True if we're displaying in sell mode
	 */
	public CountDialog(TouchQuest game, String name, String text, int face, DialogListener listener, int max, boolean sell) {
		// Option 1 is MAX, or ALL when selling. The dialog listens to itself and persists, so MAX
		// only moves the slider and the dialog stays open.
		super(name, text, new String[] {"OK",sell ? "ALL" : "MAX","Cancel"}, face, null);
		this.setListener(this);
		persist();
		this.sellMode = sell;
		this.game = game;
		this.max = max;
		this.proxyListener = listener;
	}

	/**
	 * @see org.newdawn.touchquest.game.Dialog#renderContent(org.newdawn.touchapi.GameContext)
	 */
	@Override
	public void renderContent(GameContext g) {
		super.renderContent(g);
		
		// The number is centred on x=230.
		g.drawString(""+count,230 - (Images.BIG_FONT.getWidth(""+count) / 2), 176, Images.BIG_FONT, 0xFFFFFF);		
		g.fillRect(101,184,270,35,0x666666);
		g.fillRect(105,188,27,27,0xAAAAAA);
		g.fillRect(341,188,27,27,0xAAAAAA);
		g.drawString("-",114,206,Images.FONT,0xFFFFFF);
		g.drawString("+",350,206,Images.FONT,0xFFFFFF);
		
		g.fillRect(140,200,194,4,0xFFFFFF);
		// Knob position runs from 136 to 322 across the track. max is not checked, so a max of 0
		// makes pos infinite or NaN.
		float pos = ((float) count / max);
		g.fillRect((int) (186f * pos) + 136,190,12,24,0xAAAAAA);
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Dialog#getFaceImage(int)
	 */
	protected Image getFaceImage(int face) {
		return Images.ITEMS.getImage(getFace());
	}

	/**
	 * Get the currently selected count value
	 * 
	 * @return The selected count value
	 */
	public int getCount() {
		return count;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.DialogListener#optionSelected(org.newdawn.touchquest.game.Dialog, java.lang.String, int)
	 */
	public void optionSelected(Dialog dialog, String action, int option) {
		// MAX is kept inside the dialog. OK and Cancel go on to the outer listener, and Cancel
		// first sets count to 0 so the listener reads nothing chosen.
		if (option == 1) {
			count = max;
		} else {
			if (option == 2) {
				count = 0;
			}
			proxyListener.optionSelected(this, action, option);
		}
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Dialog#mousePressed(org.newdawn.touchquest.game.TouchQuest, org.newdawn.touchquest.data.Model, int, int)
	 */
	@Override
	public boolean mousePressed(TouchQuest quest, Model model, int x, int y) {
		// The minus and plus buttons are hit tested as 40x40 squares around (120,213) and
		// (356,213), looser than the drawn 27-pixel boxes.
		int dx = Math.abs(x - 120);
		int dy = Math.abs(y - 213);
		
		if ((dx < 20) && (dy < 20)) {
			count--;
			if (count < 0) {
				count = 0;
			}
		} else {
			dx = Math.abs(x - 356);
			dy = Math.abs(y - 213);
			
			if ((dx < 20) && (dy < 20)) {
				count++;
				if (count > max) {
					count = max;
				}
			} else {
				// Any other press jumps the knob as if dragged there. The press is still passed on
				// to the option buttons.
				mouseDragged(game, model, x, y);
			}
		}
		
		return super.mousePressed(quest, model, x, y);
	}
	
	
	/**
	 * @see org.newdawn.touchquest.game.Dialog#mouseDragged(org.newdawn.touchquest.game.TouchQuest, org.newdawn.touchquest.data.Model, int, int)
	 */
	public void mouseDragged(TouchQuest game, Model model, int x, int y) {
		if ((y > 184) && (y < 220) && (x >= 140)) {
			int p = x-140;
			// Pixels 0 to 178 on the track map to 0 up to max, and 179 to 182 clamp to max.
			// Example: max 10 at p=89 gives count 5.
			if (p <= 182) {
				float pos = p / 178f;
				if (pos > 1) {
					pos = 1;
				}
				count = (int) (max * pos);
			}
		}
	}

	/**
	 * @see org.newdawn.touchquest.game.Dialog#controlPressed(org.newdawn.touchquest.game.TouchQuest, org.newdawn.touchquest.data.Model, int)
	 */
	@Override
	public boolean controlPressed(TouchQuest quest, Model model, int control) {
		// decrease the count
		if (control == GameConstants.CURSOR_DOWN) {
			count--;
			if (count < 0) {
				count = 0;
			}
		} 
		// increase the count
		if (control == GameConstants.CURSOR_UP) {
			count++;
			if (count > max) {
				count = max;
			}
		}
		
		return super.controlPressed(quest, model, control);
	}
}
