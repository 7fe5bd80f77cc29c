package org.newdawn.touchapi;

/**
 * An interface over any font on a game context.
 * 
 */
public interface Font {
    /**
     * Get the width of a string of text in pixels.
     * 
     * @param text The string of text to measure
     * @return The width of the text in pixels
     */
    public int getWidth(String text);
}
