package org.newdawn.touchapi;

/**
 * A sound on which nothing happens
 * 
 */
public class EmptySound implements Sound {

    /**
     * @see org.newdawn.touchapi.Sound#play()
     */
    @Override
    public void play() {
    }

    /**
     * @see org.newdawn.touchapi.Sound#stop()
     */
    @Override
    public void stop() {
    }

    /**
     * @see org.newdawn.touchapi.Sound#loop()
     */
    @Override
    public void loop() {
    }

    /**
     * 
     * @see org.newdawn.touchapi.Sound#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        // Always reports empty, so callers can tell this placeholder apart from a real sound,
        // whose play, stop and loop calls silently do nothing here.
        return true;
    }
}
