package com.dl.love.frames.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Utils {

	/** Save paths of the downloads still running; only the main thread changes it. */
	public static List<String> downloadTaskPath = new ArrayList<String>();

	/**
	 * Bound to the main looper, so worker threads can post view changes through it.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	private Utils() {
	}

	/**
	 * The frame server's upload folder, from the system property "frames.upload.url".
	 */
	public static String getUploadUrl() {
		// Read on every call, so setting the property takes effect from the next request.
		return System.getProperty("frames.upload.url", "http://203.0.113.10:8080/hr/upload/");
	}

	/**
	 * Loads the image at url off the UI thread and keeps it in maps under name. It is set on iv
	 * only while iv's tag still equals url. progress, when not null, is hidden once the image is
	 * set; thumbnail decodes it at a quarter of its size.
	 */
	public static void setImage(final ImageView iv, final View progress, final String url, final String name,
			ImageView.ScaleType scaleType, final boolean thumbnail, final Map<String, Bitmap> maps) {
		iv.setScaleType(scaleType);
		// The cache key is name, not url, so each image needs its own name.
		Bitmap cached = maps.get(name);
		if (cached != null) {
			iv.setImageBitmap(cached);
			if (progress != null)
				progress.setVisibility(View.GONE);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// inSampleSize 4 keeps every fourth pixel each way. A 1200x1600 image comes
					// out 300x400, which is 1/16 of the memory.
					opt.inSampleSize = thumbnail ? 4 : 1;
					// decodeStream returns null for data it cannot decode, and that takes the same
					// toast path as an IOException.
					bitmap = BitmapFactory.decodeStream(in, null, opt);
					in.close();
				} catch (IOException e) {
					Log.w("Utils", "could not load " + url, e);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// On failure the progress view stays visible.
						if (result == null) {
							Toast.makeText(iv.getContext(), "Load image failed!", Toast.LENGTH_LONG).show();
							return;
						}
						// Cached even if iv now wants another url, so a later cell that wants this
						// image finds it.
						maps.put(name, result);
						// iv was recycled for another url in the meantime, and its own load will
						// set that image.
						if (url.equals(iv.getTag())) {
							iv.setImageBitmap(result);
							if (progress != null)
								progress.setVisibility(View.GONE);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Downloads url into savePath off the UI thread, showing the progress on bt. When done bt says
	 * "completed" and the "download_ok" broadcast goes out; a failed download leaves no file.
	 */
	public static void download(final Context context, final Button bt, final String url, final String savePath) {
		// Kept to restore the button if the download fails.
		final CharSequence label = bt.getText();
		downloadTaskPath.add(savePath);
		// Unclickable so the same button cannot start a second download while this one runs.
		bt.setClickable(false);
		new Thread() {
			@Override
			public void run() {
				File file = new File(savePath);
				boolean ok = false;
				try {
					file.getParentFile().mkdirs();
					URLConnection conn = new URL(url).openConnection();
					// -1 when the server sends no length. The text then stays at 0%.
					final int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int done = 0;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						// For example, 4096 bytes done of 16384 gives 25.
						final int percent = length > 0 ? done * 100 / length : 0;
						handler.post(new Runnable() {
							@Override
							public void run() {
								bt.setText(percent + "%");
							}
						});
					}
					out.close();
					in.close();
					ok = true;
				} catch (IOException e) {
					Log.w("Utils", "could not download " + url, e);
					// Removes the partial file, so a failed download leaves nothing at savePath.
					file.delete();
				}
				final boolean success = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Removed on the main thread, where it was also added.
						downloadTaskPath.remove(savePath);
						if (success) {
							bt.setText("completed");
							// Sent after the path has left downloadTaskPath, so a receiver already
							// sees the download as finished.
							context.sendBroadcast(new Intent("download_ok"));
						} else {
							bt.setText(label);
							bt.setClickable(true);
							Toast.makeText(context, "Download failed!", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.start();
	}
}
