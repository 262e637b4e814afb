/*
 * Stand-in for xUtils 2's BitmapUtils, which no registry here serves: only the members this app
 * calls. display() decodes an image file off the UI thread and hands the bitmap, or the failure,
 * to the callback on the main thread.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapUtils {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
	}

	/**
	 * Decodes the image file at uri with the config's Bitmap.Config, subsampled by powers of two
	 * until it is no larger than the config's max size (a size of 0 sets no limit).
	 */
	public <T extends ImageView> void display(final T container, final String uri, final BitmapDisplayConfig config,
			final SimpleBitmapLoadCallBack<T> callBack) {
		callBack.onLoadStarted(container, uri, config);
		new Thread() {
			@Override
			public void run() {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(uri, opt);
				BitmapSize max = config.getBitmapMaxSize();
				opt.inSampleSize = 1;
				if (max != null && max.getWidth() > 0 && max.getHeight() > 0) {
					// Only the file at the local path is decoded, unlike xUtils, which also
					// downloads URLs and caches bitmaps.
					while ((opt.outWidth + opt.inSampleSize - 1) / opt.inSampleSize > max.getWidth()
							|| (opt.outHeight + opt.inSampleSize - 1) / opt.inSampleSize > max.getHeight()) {
						opt.inSampleSize *= 2;
					}
				}
				opt.inJustDecodeBounds = false;
				opt.inPreferredConfig = config.getBitmapConfig();
				final Bitmap bitmap = BitmapFactory.decodeFile(uri, opt);
				if (bitmap == null)
					Log.w("BitmapUtils", "could not decode " + uri);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap == null)
							callBack.onLoadFailed(container, uri, null);
						else
							callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
					}
				});
			}
		}.start();
	}
}
