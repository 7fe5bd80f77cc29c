package org.newdawn.touchquest.data;

/**
 * A listener sent the target selection
 *
 */
public interface TargetSelectionListener {
	/**
	 * Notification that a target has been selected
	 * 
	 * @param x The x coordinate of the target
	 * @param y The y coordinate of the target
	 */
	public void targetSelected(int x, int y);
}
