/*
 * Fetches the server's frames.json list on a worker thread, then on the UI thread swaps it into
 * frames and attaches a FrameAdapter to the grid. The adapter draws each frame's preview through
 * Utils.setImage and shares maps with it as the preview cache for as long as the screen lives. The
 * grid has no adapter until the list arrives, so taps can only reach frames that are already
 * loaded. A tap hands the chosen Frame to DownloadFrameActivity.
 */
package com.dl.love.frames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvoro.JewelryPhotoFrame.R;
import com.dl.love.frames.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The frames the server lists in frames.json, each shown by its preview; tapping one opens
 * DownloadFrameActivity on it.
 */
public class FrameOnlineActivity extends Activity {
	private List<Frame> frames = new ArrayList<Frame>();
	private Map<String, Bitmap> maps = new HashMap<String, Bitmap>();
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_online_activity_layout);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(FrameOnlineActivity.this, DownloadFrameActivity.class);
				// Frame is Serializable, so it travels whole in the extra; position indexes the
				// same list the adapter shows.
				intent.putExtra("frame", frames.get(position));
				startActivity(intent);
			}
		});

		new Thread() {
			@Override
			public void run() {
				// The frames are parsed into a local list so the screen never holds a half-read
				// array. On any exception, including a missing key in one object, the toast shows
				// and the grid stays empty.
				final List<Frame> list = new ArrayList<Frame>();
				try {
					InputStream in = new URL(Utils.getUploadUrl() + "frames.json").openStream();
					// The \A delimiter makes the whole stream one token, so next() returns the
					// full JSON text.
					JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					in.close();
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						list.add(new Frame(o.getString("bigPreUri"), o.getString("downloadUri")));
					}
				} catch (Exception ex) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(FrameOnlineActivity.this, "Load image failed!", Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The list is replaced on the UI thread, which is where the adapter reads
						// it.
						frames = list;
						gridView.setAdapter(new FrameAdapter());
					}
				});
			}
		}.start();
	}

	private class FrameAdapter extends BaseAdapter {
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.frame_online_item, parent, false);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			String url = Utils.getUploadUrl() + frames.get(pos).getBigPreUri();
			// Utils.setImage sets a late bitmap only while the tag still equals url, so a recycled
			// cell ends up with the preview of its newest position.
			icon.setTag(url);
			Utils.setImage(icon, convertView.findViewById(R.id.progress), url, frames.get(pos).getBigPreUri(),
					ImageView.ScaleType.FIT_CENTER, true, maps);
			return convertView;
		}

		@Override
		public int getCount() {
			return frames.size();
		}

		@Override
		public Object getItem(int pos) {
			return frames.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}
	}
}
