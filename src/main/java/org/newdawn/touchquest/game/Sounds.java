package org.newdawn.touchquest.game;

import java.io.IOException;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Sound;

/**
 * A store for the various game sounds and music.
 * 
 */
public class Sounds {
	/** The location the music tracks are fetched from */
	private static final String MUSIC_URL = System.getProperty("music.url", "http://www.questdata.example/music/");
	/** The music tracks, fetched from the remote location rather than shipped */
	private static final String[] MUSIC = new String[] {"title.ogg", "town.ogg", "dungeon.ogg"};
	
	/** True if sound effects should be played */
	private static boolean soundOn;
	
	/** The sound of a button being pressed */
	public static Sound BUTTON;
	/** The sound of a door or container opening */
	public static Sound DOOR;
	/** The sound of an actor dying */
	public static Sound DIE;
	/** The sound of an actor being hit */
	public static Sound HIT;
	
	/** The music played on the title screen */
	public static Sound TITLE;
	/** The music played in town */
	public static Sound TOWN;
	/** The music played in the dungeons */
	public static Sound DUNGEON;
	
	/**
	 * Indicate whether sound effects should be played
	 * 
	 * @param on True if sound effects should be played
	 */
	public static void setSoundOn(boolean on) {
		soundOn = on;
	}
	
	/**
	 * Fetch the music tracks into local storage so setup can load them
	 * 
	 * @param context The context in which the game is running
	 * @throws IOException Indicates a failure to fetch the music
	 */
	public static void doRemotes(GameContext context) throws IOException {
		// The first track that fails to fetch ends the loop, so later tracks are not fetched. This
		// must run before setup for the music to load.
		for (int i=0;i<MUSIC.length;i++) {
			// The track name is appended directly to the base location, so that location must end
			// in a slash.
			context.getRemoteResource(MUSIC_URL+MUSIC[i]);
		}
	}
	
	/**
	 * Setup the game sounds. A sound that can't be found is silent.
	 * 
	 * @param context The context in which the game is running
	 */
	public static void setup(GameContext context) {
		BUTTON = context.loadSound("button.wav");
		DOOR = context.loadSound("door.wav");
		DIE = context.loadSound("die.wav");
		HIT = context.loadSound("hit.wav");
		
		// The music is played by identity, so each track is loaded once here and kept.
		TITLE = context.loadSound(MUSIC[0]);
		// MUSIC indices 0, 1 and 2 feed TITLE, TOWN and DUNGEON. Reordering MUSIC changes which
		// track plays where.
		TOWN = context.loadSound(MUSIC[1]);
		DUNGEON = context.loadSound(MUSIC[2]);
	}
	
	/**
	 * Play a sound effect if sound effects are on
	 * 
	 * @param sound The sound to play
	 */
	public static void playSound(Sound sound) {
		// soundOn starts false, so no effect plays until setSoundOn(true) is called.
		if (soundOn) {
			sound.play();
		}
	}
}
