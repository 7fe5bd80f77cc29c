package org.newdawn.touchapi;

/**
 * A listener notified when the user enters a value into a prompt
 */
public interface PromptListener {

    /**
     * Notification that the user has entered a value
     * 
     * @param value The value that was entered
     */
    public void valueEntered(String value);
}
