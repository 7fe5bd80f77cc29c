package org.newdawn.touchquest.data;

/**
 * A task to be performed
 *
 */
public interface Task {
	/**
	 * Run the task.
	 */
	public void run();
}
