package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameContext;

/**
 * An effect showing a charge sweeping from one tile to another
 * 
 */
public class ChargeEffect implements Effect {
	private int steps;
	private float dx;
	private float dy;
	private float xp;
	private float yp;
	
	public ChargeEffect(int x1, int y1, int x2, int y2) {
		// The charge is given in tiles, so it is scaled to pixels here; the trail moves from the
		// start to the end tile in 5 updates.
		steps = 5;
		// A charge from tile (1,1) to (3,1) covers 64 pixels, which is 12.8 pixels per update.
		dx = ((x2-x1) * 32) / (float) steps;
		dy = ((y2-y1) * 32) / (float) steps;
		xp = x1 * 32;
		yp = y1 * 32;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Effect#draw(org.newdawn.touchapi.GameContext, int, int)
	 */
	public void draw(GameContext context, int xoffset, int yoffset) {
		// A tile's centre is at tile*32 plus the offset, so the square is drawn 16 up and left.
		int x = (int) (xp + xoffset) - 16;
		int y = (int) (yp + yoffset) - 16;
		
		// The top byte 0x88 is ORed in as alpha, so the square is drawn part transparent.
		context.fillRect(x, y, 32, 32, 0x88000000 | Tab.CHARGE_COLOR);
	}

	/**
	 * @see org.newdawn.touchquest.game.Effect#update()
	 */
	public boolean update() {
		// After the fifth update xp sits at x2*32 and true ends the effect.
		steps--;
		xp += dx;
		yp += dy;
		
		return steps <= 0;
	}

}
