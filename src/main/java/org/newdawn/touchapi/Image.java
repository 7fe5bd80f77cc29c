package org.newdawn.touchapi;

/**
 * A definition of an image on a game context.
 * 
 */
public interface Image {
	/**
	 * Get the width of the image on the given game context. 
	 * 
	 * @return The width of the image in pixels
	 */
	public int getWidth();
	
	/**
	 * Get the height of the image on the given game context. 
	 * 
	 * @return The height of the image in pixels
	 */
	public int getHeight();
	
	/**
	 * Get a sub image from within this image.
	 * 
	 * @param argX The x position of the subimage
	 * @param argY The y position of the subimage
	 * @param argWidth The width of the sub image
	 * @param argHeight The height of the subimage
	 * @return A sub image from within this image.
	 */
	public Image getSubImage(int argX, int argY, int argWidth, int argHeight);
}
