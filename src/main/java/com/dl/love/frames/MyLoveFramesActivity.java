/*
 * Lists the files directly inside the external "Love Photo Frames" folder, once, in onCreate, and
 * sorts them by last-modified time. It shows them as thumbnails that BitmapUtils loads within
 * 240x240. A grid position indexes photos both for drawing and for the tap, which passes the
 * file's absolute path to ResultActivity as IMAGE_DATA. Files saved later appear only when the
 * screen is created again.
 */
package com.dl.love.frames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixvoro.JewelryPhotoFrame.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * My photo screen: the pictures saved in the "Love Photo Frames" folder, newest first; tapping
 * one opens it in ResultActivity.
 */
public class MyLoveFramesActivity extends Activity {
	private List<File> photos = new ArrayList<File>();
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig thumbnailConfig = new BitmapDisplayConfig();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_compound_activity_layout);

		// only the folder's own files: temp and localframes are subfolders
		File[] files = new File(Environment.getExternalStorageDirectory(), "Love Photo Frames").listFiles();
		// listFiles gives null when the folder is missing or unreadable, which leaves the grid
		// empty.
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					photos.add(f);
				}
			}
		}
		Collections.sort(photos, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Putting b before a sorts newest first, so a file modified at 200 comes before
				// one modified at 100. Long.compare avoids the int overflow of subtracting the
				// times.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});

		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		// Bounds each decoded thumbnail to 240x240, so the cells never decode a photo at its full
		// size.
		thumbnailConfig.setBitmapMaxSize(new BitmapSize(240, 240));
		GridView gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.local_compound_item_layout, parent, false);
				}
				// The cell layout's root is cast straight to ImageView, so it must be one.
				bitmapUtils.display((ImageView) convertView, photos.get(pos).getAbsolutePath(), thumbnailConfig,
						new SimpleBitmapLoadCallBack<ImageView>());
				return convertView;
			}

			@Override
			public int getCount() {
				return photos.size();
			}

			@Override
			public Object getItem(int pos) {
				return photos.get(pos);
			}

			@Override
			public long getItemId(int pos) {
				return pos;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(MyLoveFramesActivity.this, ResultActivity.class);
				intent.putExtra("IMAGE_DATA", photos.get(position).getAbsolutePath());
				startActivity(intent);
			}
		});
	}
}
