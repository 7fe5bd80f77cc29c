package org.newdawn.touchapi;

/**
 * Some means of getting text input from the user
 * 
 */
public interface TextInputListener {

    /**
     * Notification that the user has finished editing the text
     * 
     * @param text
     *            The line of text that has been entered
     */
    public void complete(String text);

    /**
     * Notification that the user has cancelled the input
     */
    public void cancel();

    /**
     * Update the currently typed in text to the game
     * 
     * @param text
     *            The text so far
     */
    public void update(String text);
}
