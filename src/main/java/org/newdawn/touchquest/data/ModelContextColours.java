package org.newdawn.touchquest.data;

/**
 * The colour mnemonic for the game context
 * 
 *
 */
public class ModelContextColours {
	/** The message colour ot use for white */
	public static final int WHITE = 0xFFFFFF;
	/** The message colour ot use for red */
	public static final int RED = 0xFF0000;
	/** The message colour ot use for yellow */
	public static final int YELLOW = 0xFFFF00;
	/** The message colour ot use for charge */
	public static final int CHARGE = 1;
}
