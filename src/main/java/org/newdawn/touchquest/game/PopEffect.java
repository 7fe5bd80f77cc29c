/*
 * Draws one fixed item tile at a map position, shifted by the caller's offsets; update counts a
 * fifteen-tick timer down and reports the effect finished when it reaches zero.
 */
package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameContext;

/**
 * A brief pop visual effect shown at a fixed location
 * 
 */
public class PopEffect implements Effect {
	private int x;
	private int y;
	private int tile;
	private int timer;
	
	public PopEffect(int x, int y) {
		this.x = x;
		this.y = y;
		this.timer = 15;
		this.tile = 66;
	}
	
	public void draw(GameContext context, int xoffset, int yoffset) {
		int x = this.x + xoffset;
		int y = this.y + yoffset;
		
		context.drawImage(Images.ITEMS.getImage(tile), x, y);
	}

	public boolean update() {
		timer--;
		
		return (timer <= 0);
	}
}
