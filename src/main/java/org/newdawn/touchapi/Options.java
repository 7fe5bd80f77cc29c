package org.newdawn.touchapi;

/**
 * The options used to control the game - can always be changed if we
 * start to support user defined config. Render related macros also 
 * suitable for this class
 * 
 */
public class Options {
    /** The mode in which to smooth out the image */
    public static final int APPLET_SMOOTHING = 0x1;
    /** The mode in which to smooth out the image */
    public static final int APPLET_SMOOTHING_OFF = 0x0;
    /** The mode in which to smooth out the image */
    public static final int APPLET_SMOOTHING_ON = 0x1;
    /** True if we have support for big screen */
    public static boolean SUPPORT_BIG_SCREEN = true;
	/** True if we're copying the sub images into new bitmaps when they are cut */
	public static boolean COPY_ON_SUBIMAGE;
	/**
	 * Indicates to Android that back buffers should be used for the image
	 */
	public static boolean USE_BACK_BUFFER;
}
