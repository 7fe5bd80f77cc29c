package org.newdawn.touchapi;

/**
 * The constants used to control a game context
 * 
 */
public class GameContextConstants {
    /** The bit mask to use to specify the blend mask modes */
    public static final int BITMASK = 0x1;
    /** The code to specify we're running as a applet */
    public static final int APPLET = 0x1;
    /** The code to specify transparent blending */
    public static final int TRANSPARENT = 0x2;
    /** The code to specify we're running on iOS */
    public static final int IOS = 0x3;
    /** The code to specify we're running on Android */
    public static final int ANDROID = 0x2;
    /** The code to specify we're running on Desktop */
    public static final int DESKTOP = 0x4;
    /** The code to specify we're running on GWT */
    public static final int GWT = 0x5;
    /** The code to specify we're running on Playbook */
    public static final int PLAYBOOK = 0x6;
    /** True if logging is enabled for this build */
	public static final boolean LOGGING_ENABLED = true;
    /** The URL to use for the game activation service */
    public static final String ACTIVATE_URL = "http://www.activation-host.example/api/activate.php";
}
