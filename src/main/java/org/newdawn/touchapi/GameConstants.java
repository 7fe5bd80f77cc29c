package org.newdawn.touchapi;

/**
 * Abstract definition of the controls used in the game - could come
 * from keys or from click areas on the display
 * 
 */
public class GameConstants {
    /** The variant of Yore we're on */
    public static final String VARIANT = "@PROJECT_VARIANT@";
    /** The key to use for samsung pro */
    public static final String SAMSUNG = "samsung";
    /** The key to use for moga pro */
    public static final String MOGA = "moga";
    /** The key to use for ouya */
    public static final String OUYA = "ouya";
    /** Code for the back key press */
    public static final int BACK = 1;
    /** Code for the left cursor key press */
    public static final int CURSOR_LEFT = 2;
    /** Code for the right cursor key press */
    public static final int CURSOR_RIGHT = 3;
    /** Code for the up cursor key press */
    public static final int CURSOR_UP = 4;
    /** Code for the down cursor key press */
    public static final int CURSOR_DOWN = 5;
    /** Code for the F1 key press */
    public static final int F1 = 6;
    /** Code for the F2 key press */
    public static final int F2 = 7;
    /** Code for the F3 key press */
    public static final int F3 = 8;
    /** Code for the F4 key press */
    public static final int F4 = 9;
    /** Code for the select key press */
    public static final int SELECT = 10;
    /** Code for any key press */
    public static final int ANY = 26;
    /** Code for the space key press */
    public static final int SPACE = 11;
    /** Code for the toggle key press */
    public static final int TOGGLE = 12;
    /** Code for the target key press */
    public static final int TARGET = 13;
    /** Code for the delete key press */
    public static final int DELETE = 14;
    /** Code for the options menu key press */
    public static final int OPTIONS = 15;
    /** Code for the show map key press */
    public static final int MAP = 16;
    /** Code for the invent menu key press */
    public static final int INVENT = 17;
    /** Code for the main menu key press */
    public static final int MAIN = 18;
    /** Code for the stats key press */
    public static final int STATS = 19;
    /** Code for the F5 key press */
    public static final int F5 = 20;
    /** Code for the F6 key press */
    public static final int F6 = 21;
    /** Code for the F7 key press */
    public static final int F7 = 22;
    /** Code for the F8 key press */
    public static final int F8 = 23;
    /** Code for the F9 key press */
    public static final int F9 = 24;
    /** Code for the Pet key press */
    public static final int PET = 25;
    /** Code for the enable toggle key press */
    public static final int TOGGLE_KEYS = 27;
    
    /**
     * Check if a control point is a cursor
     * 
     * @param control The control code to check
     * @return True if the control point related to a cursor key
     */
    public static boolean isCursor(int control) {
        // Only the four arrow codes 2 to 5 count as cursors. ANY is 26 and sits out of numeric
        // order, and TOGGLE_KEYS follows at 27, so a numeric range test over the constants would
        // give wrong answers. A new cursor-like control must be added to this test by name.
        return (control == CURSOR_DOWN) || (control == CURSOR_UP) || (control == CURSOR_LEFT) || (control == CURSOR_RIGHT);
    }
}
