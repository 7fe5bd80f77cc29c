/*
 * STAND-IN for the third-party advertising SDK that GameView calls. The real SDK is a
 * closed ad service that can't be had here; this plain replacement only logs the calls
 * and shows no adverts.
 */
package com.heyzap.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the advertising SDK: logs each call, shows nothing.
 */
public class HeyzapLib {
	/**
	 * Load the SDK for the given context
	 * 
	 * @param context The context of the application
	 * @param showAds True if adverts should be shown (ignored: none are shown)
	 */
	public static void load(Context context, boolean showAds) {
		Log.i("HeyzapLib", "Ad SDK stand-in: load, no adverts shown");
	}

	/**
	 * Check in the player with the SDK
	 * 
	 * @param context The context of the application
	 */
	public static void checkin(Context context) {
		Log.i("HeyzapLib", "Ad SDK stand-in: checkin ignored");
	}
}
