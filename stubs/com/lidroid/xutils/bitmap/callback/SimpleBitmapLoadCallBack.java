/*
 * Stand-in for xUtils 2's SimpleBitmapLoadCallBack, which no registry here serves: told when
 * BitmapUtils starts a load, when it has the bitmap, which it puts into the ImageView, and when
 * the image could not be decoded.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class SimpleBitmapLoadCallBack<T extends ImageView> {

	public void onLoadStarted(T container, String uri, BitmapDisplayConfig config) {
	}

	public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from) {
		container.setImageBitmap(bitmap);
	}

	/** drawable is the image to show for a failed load; this stand-in's configs hold none. */
	public void onLoadFailed(T container, String uri, Drawable drawable) {
	}
}
