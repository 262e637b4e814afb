/*
 * Stand-in for xUtils 2's SimpleBitmapLoadCallBack, which no registry here serves: told when
 * BitmapUtils starts a load and when it has the bitmap, which it puts into the ImageView.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class SimpleBitmapLoadCallBack<T extends ImageView> {

	public void onLoadStarted(T container, String uri, BitmapDisplayConfig config) {
	}

	public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from) {
		container.setImageBitmap(bitmap);
	}
}
