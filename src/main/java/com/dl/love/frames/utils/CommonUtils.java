package com.dl.love.frames.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonUtils {

	private CommonUtils() {
	}

	/**
	 * Writes the bitmap as "name.png" into the "Love Photo Frames" folder on external storage (PNG
	 * keeps transparent parts transparent), records it in the MediaStore image table and returns
	 * the file's absolute path, or null when it could not be written.
	 */
	public static String saveToGallery(Bitmap bitmap, String name, ContentResolver cr) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Love Photo Frames");
		// The mkdirs result is not needed: it is false when the folder already exists, and a real
		// failure shows up as the IOException below.
		dir.mkdirs();
		// A picture saved under a name already used overwrites the earlier file.
		File file = new File(dir, name + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.e("CommonUtils", "could not save " + file, e);
			return null;
		}
		// Recorded only after the file is closed, so the table never points at a half-written
		// file.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file.getAbsolutePath();
	}
}
