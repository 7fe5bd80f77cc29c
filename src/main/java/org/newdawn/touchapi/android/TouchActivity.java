package org.newdawn.touchapi.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.newdawn.touchapi.GameConstants;
import org.newdawn.touchapi.PurchaseListener;
import org.newdawn.touchquest.game.TouchQuest;

/**
 * The activity that starts the game, shows its view and drives its frames
 * 
 */
public class TouchActivity extends Activity implements Runnable {
	/** The view the game is running in */
	private GameView view;
	/** The handler that runs the frames on the main thread */
	private Handler handler = new Handler();
	/** True if a redraw has been requested since the last frame */
	private boolean render;
	/** The listener told about purchases */
	private PurchaseListener purchaseListener;
	
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// The view is handed on to the re-created activity, so its game state outlives a rotation
		// or other configuration change.
		super.onCreate(savedInstanceState);
		
		// the view (and the game in it) is handed on when the activity is re-created
		view = (GameView) getLastNonConfigurationInstance();
		// A new game is created only when no view was handed on. An old view is pointed at this
		// activity and taken out of its old parent, because a view may have only one parent and
		// setContentView needs it free.
		if (view == null) {
			view = new GameView(this, new TouchQuest(), this);
		} else {
			view.setActivity(this);
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
		
		setContentView(view);
	}
	
	/**
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	public Object onRetainNonConfigurationInstance() {
		// Returning the view keeps it and its game alive so the next onCreate can pick them up.
		return view;
	}
	
	/**
	 * @see android.app.Activity#onPause()
	 */
	protected void onPause() {
		super.onPause();
		
		// The frame loop is stopped before the view pauses, so no frame runs on a paused view.
		handler.removeCallbacks(this);
		view.pause();
		view.getGame().deactivate();
	}
	
	/**
	 * @see android.app.Activity#onResume()
	 */
	protected void onResume() {
		super.onResume();
		
		view.resume();
		// Any queued frame is removed before posting, so a resume never leaves two frame loops
		// running.
		handler.removeCallbacks(this);
		handler.post(this);
	}
	
	/**
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
		super.onDestroy();
		
		// the view handed on to the re-created activity goes on
		if (!isChangingConfigurations()) {
			view.destroy();
		}
	}
	
	/**
	 * Run one frame: update the game when a frame is due and something asks for it, then
	 * redraw, and schedule the next frame
	 */
	public void run() {
		if (view.requiresUpdate()) {
			// Due frames with no redraw request, no pending events and no game request skip the
			// update but still reschedule.
			if (render || (view.getPendingEventCount() > 0) || view.getGame().updateAgain()) {
				render = false;
				view.update();
				view.invalidate();
			}
			handler.postDelayed(this, GameView.DELAY);
		} else {
			// the frame isn't due yet, come back just after it is
			handler.postDelayed(this, view.nextFrame + 1 - System.currentTimeMillis());
		}
	}
	
	/**
	 * Request that the game is updated and redrawn at the next frame
	 */
	public void requestRender() {
		render = true;
	}
	
	/**
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int control = -1;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			control = GameConstants.BACK;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			control = GameConstants.CURSOR_LEFT;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			control = GameConstants.CURSOR_RIGHT;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			control = GameConstants.CURSOR_UP;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			control = GameConstants.CURSOR_DOWN;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			control = GameConstants.SELECT;
			break;
		}
		
		// These keys apply only when the view asks for IJKL, and none of them clash with the keys
		// above.
		if (view.useIJKL()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_I:
				control = GameConstants.CURSOR_UP;
				break;
			case KeyEvent.KEYCODE_J:
				control = GameConstants.CURSOR_LEFT;
				break;
			case KeyEvent.KEYCODE_K:
				control = GameConstants.CURSOR_DOWN;
				break;
			case KeyEvent.KEYCODE_L:
				control = GameConstants.CURSOR_RIGHT;
				break;
			}
		}
		
		// Keys that map to no control go to the platform's default handling.
		if (control == -1) {
			return super.onKeyDown(keyCode, event);
		}
		
		// A mapped key is always consumed. Only a back the game refuses finishes the activity.
		if (!view.getGame().controlPressed(control)) {
			// a back the game doesn't take leaves the game
			if (control == GameConstants.BACK) {
				finish();
			}
		}
		
		return true;
	}
	
	/**
	 * Check if purchases can be made
	 * 
	 * @return True if purchases can be made
	 */
	public boolean billingSupported() {
		return true;
	}
	
	/**
	 * Purchase an item. There is no store to ask, so the request fails at once.
	 * 
	 * @param id The id of the item to purchase
	 */
	public void purchase(String id) {
		// setPurchaseListener must have been called first; the listener is null until then.
		purchaseListener.purchaseRequestFailed(id);
	}
	
	/**
	 * Set the listener to be told about purchases
	 * 
	 * @param listener The listener to be told about purchases
	 */
	public void setPurchaseListener(PurchaseListener listener) {
		purchaseListener = listener;
	}
}
