/*
 * Lazily creates one BitmapUtils on the first getBitmapUtils call and returns that same instance
 * afterwards, ignoring the context passed on later calls.
 */
package com.dl.love.frames;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {

	private BitmapHelp() {
	}

	private static BitmapUtils bitmapUtils;

	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext);
		}
		return bitmapUtils;
	}
}
