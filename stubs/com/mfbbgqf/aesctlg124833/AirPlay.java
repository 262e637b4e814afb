/*
 * Stand-in for an ad network's SDK, which is not rebuilt here: it fetches and shows no ad and
 * only logs that one was asked for.
 */
package com.mfbbgqf.aesctlg124833;

import android.app.Activity;
import android.util.Log;

public class AirPlay {

	public AirPlay(Activity activity, Object listener, boolean caching) {
	}

	public void startSmartWallAd() {
		Log.i("AirPlay", "smart wall ad asked for; this stand-in shows none");
	}
}
