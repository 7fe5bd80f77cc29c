/*
 * Moves a rotated item tile from a start point toward an end point in equal increments, one per
 * update, and draws it at its current position plus the caller's offsets.
 */
package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameContext;

/**
 * An effect showing projectiles flying from A to B
 * 
 */
public class ProjectileEffect implements Effect {
	private int steps = 20;
	private float dx;
	private float dy;
	private float xp;
	private float yp;
	private float ang;
	private int tile;
	
	public ProjectileEffect(int x1, int y1, int x2, int y2, int tile) {
		dx = x2-x1;
		dy = y2-y1;
		// The field default of 20 is overwritten, so the flight always takes five updates; a
		// 100-pixel horizontal span moves 20 pixels per update.
		steps = 5;
		dx /= steps;
		dy /= steps;
		xp = x1;
		yp = y1;
		
		ang = (float) (Math.atan2(dy,dx) - Math.PI/2);
		this.tile = tile;
	}
	
	/**
	 * @see org.newdawn.touchquest.game.Effect#draw(org.newdawn.touchapi.GameContext, int, int)
	 */
	public void draw(GameContext context, int xoffset, int yoffset) {
		int x = (int) (xp + xoffset);
		int y = (int) (yp + yoffset);
		
		context.drawRotatedImage(Images.ITEMS.getImage(tile), x, y, ang);
	}

	/**
	 * @see org.newdawn.touchquest.game.Effect#update()
	 */
	public boolean update() {
		steps--;
		xp += dx;
		yp += dy;
		
		return steps <= 0;
	}

}
