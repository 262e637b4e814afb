/*
 * Shows a frame's large preview and downloads the frame file to external storage when the download
 * button is pressed. The Frame arrives as the serializable intent extra "frame". Its download URI
 * names both the remote file under Utils.getUploadUrl() and the local file, and an existing local
 * file marks the button as completed.
 */
package com.dl.love.frames;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixvoro.JewelryPhotoFrame.R;
import com.dl.love.frames.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadFrameActivity extends Activity implements View.OnClickListener {

	Frame frame;
	private String savePath;
	private Button bt;
	private Map<String, Bitmap> maps = new HashMap<>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_activity_layout);
		frame = (Frame) getIntent().getSerializableExtra("frame");
		// loadImage must run before the file check below, because it is what assigns bt.
		loadImage();
		savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Love Photo Frames/localframes/" + frame.getDownloadUri();
		File file = new File(savePath);
		// Any existing file at the path counts as downloaded; its size and contents are not
		// checked.
		if (file.exists()) {
			bt.setText("completed");

			bt.setClickable(false);
		}

		findViewById(R.id.back).setOnClickListener(this);

	}

	private void loadImage() {

		bt = (Button) findViewById(R.id.download);
		bt.setOnClickListener(this);
		ImageView icon = (ImageView) findViewById(R.id.icon);
		// The view is tagged with the same full preview URL that setImage is given as its load
		// URL.
		icon.setTag(Utils.getUploadUrl() + frame.getBigPreUri());
		Utils.setImage(icon, null, Utils.getUploadUrl() + frame.getBigPreUri(),
				frame.getBigPreUri(), ImageView.ScaleType.FIT_START, false, maps);

	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.download:
			// Utils.download gets the button along with the full remote URL and the local path
			// computed in onCreate.
			Utils.download(DownloadFrameActivity.this, bt, Utils.getUploadUrl()
					+ frame.getDownloadUri(), savePath);
			break;
		case R.id.back:
			finish();
		}
	}
}
