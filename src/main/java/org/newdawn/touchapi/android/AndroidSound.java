package org.newdawn.touchapi.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.newdawn.touchapi.Sound;

/**
 * Android implementation of a sound
 * 
 */
public class AndroidSound implements Sound {
	/** The player used to play sounds */
	private MediaPlayer player;
	/** True if the player is created from the file each time the sound is played */
	private boolean lazy;
	/** The file we loading up if lazy loading is used */
	private File lazyFile;
	
	/**
	 * Create a new sound for this resource reference
	 * 
	 * @param context The context in which the sound will be played
	 * @param ref The reference to the sound resource
	 * @param is An input stream to the sound data
	 * @param volume The general volume of this sound
	 */
	public AndroidSound(Context context, String ref, InputStream is, float volume) {
		try {
			File temp = null;
			try {
				temp = File.createTempFile("touchapi", "file", Environment.getExternalStorageDirectory());
			} catch (IOException e) {
				// no external storage, or no right to write there: the files folder is used below
			}
			if ((temp == null) || !temp.canWrite()) {
				temp = File.createTempFile("touchapi", "file", context.getFilesDir());
			}
			FileOutputStream out = new FileOutputStream(temp);
			byte[] buf = new byte[1000];
			
			// The stream is copied to its end. It is closed here even though the caller opened it.
			int read;
			while ((read = is.read(buf, 0, buf.length)) != -1) {
				out.write(buf, 0, read);
			}
			out.close();
			is.close();
			
			// Sounds ending in ".ogg" keep their temp file and build a fresh player on each play
			// or loop. All other sounds are prepared once, and their file is deleted right after
			// preparing.
			lazy = ref.endsWith(".ogg");
			
			if (lazy) {
				lazyFile = temp;
				lazyFile.deleteOnExit();
			} else {
				FileInputStream fin = new FileInputStream(temp);
				player = new MediaPlayer();
				player.setDataSource(fin.getFD());
				player.prepare();
				fin.close();
				temp.delete();
			}
		} catch (Exception e) {
			throw new RuntimeException("Failed buffering: "+ref, e);
		}
	}
	
	/**
	 * @see org.newdawn.touchapi.Sound#play()
	 */
	@Override
	public void play() {
		// While sound is off this call does nothing at all, so no lazy player is created.
		if (GameView.soundOn) {
			if (lazy) {
				// a player left from an earlier play or loop is let go before the next is made
				if (player != null) {
					player.release();
					player = null;
				}
				try {
					FileInputStream fin = new FileInputStream(lazyFile);
					player = new MediaPlayer();
					try {
						player.setDataSource(fin.getFD());
						player.prepare();
					} finally {
						fin.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// the player that failed to prepare is let go
					if (player != null) {
						player.release();
					}
					// Clearing the player after a failed lazy load stops stop, pause and resume
					// from acting on a stale instance.
					player = null;
					
					return;
				}
			}
			
			player.setLooping(false);
			player.start();
		}
	}

	/**
	 * @see org.newdawn.touchapi.Sound#stop()
	 */
	@Override
	public void stop() {
		if ((player != null) && GameView.soundOn) {
			player.setLooping(false);
			player.pause();
			
			// Lazy players are released on stop, because each play creates a new player, and
			// keeping the old one would leak it.
			if (lazy) {
				if (player != null) {
					player.release();
					player = null;
				}
			}
		}
	}

	/**
	 * @see org.newdawn.touchapi.Sound#loop()
	 */
	@Override
	public void loop() {
		if (GameView.soundOn) {
			if (lazy) {
				// a player left from an earlier play or loop is let go before the next is made
				if (player != null) {
					player.release();
					player = null;
				}
				try {
					FileInputStream fin = new FileInputStream(lazyFile);
					player = new MediaPlayer();
					try {
						player.setDataSource(fin.getFD());
						player.prepare();
					} finally {
						fin.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// the player that failed to prepare is let go
					if (player != null) {
						player.release();
					}
					player = null;
					
					return;
				}
			}
			
			player.setLooping(true);
			player.start();
		}
	}

	/**
	 * Stop any playing background
	 */
	public void pause() {
		if ((player != null) && GameView.soundOn) {
			// Only looping players are paused, so one-shot effects keep playing through a pause.
			if (player.isLooping()) {
				player.pause();
			}
		}
	}
	
	/**
	 * Resume any background sound
	 */
	public void resume() {
		if ((player != null) && GameView.soundOn) {
			if (player.isLooping()) {
				player.start();
			}
		}
	}
	
	/**
	 * @see org.newdawn.touchapi.Sound#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}
}
