package org.newdawn.touchapi;

/**
 * A interface accessor to sounds
 * 
 */
public interface Sound {

    /**
     * Play this sound
     */
    public void play();

    /**
     * Stop playing this sound
     */
    public void stop();

    /**
     * Loop this sound
     */
    public void loop();

    /**
     * Check if the sound is empty
     * 
     * @return True if the sound is emtpy
     */
    public boolean isEmpty();
}
