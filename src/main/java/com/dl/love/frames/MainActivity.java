/*
 * Start screen that raises a stored run count each time it is created and routes its five buttons.
 * The camera writes to a fresh timestamped file, the gallery is asked through a chooser, and the
 * other buttons open screens or the ad wall. Only an OK result goes on: it stores the photo's Uri
 * and its source in LoveFramesApplication, where the frame grid and editor read them, then starts
 * the SELECT_FRAME action.
 */
package com.dl.love.frames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.ad.AdsLauncher;
import com.ixvoro.JewelryPhotoFrame.R;

import java.io.File;

/**
 * Start screen: take or select a photo for the frame grid, open the saved photos, the online
 * frames or the "more apps" wall.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	LoveFramesApplication app;
	AdsLauncher myAdsLauncher;
	private Uri mImageCaptureUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_layout);
		app = (LoveFramesApplication) getApplication();

		// counts the runs that ResultActivity's rate prompt reads
		SharedPreferences prefs = getSharedPreferences("SAMPLEDEV_LOVE_PHOTO_FRAMES", Context.MODE_PRIVATE);
		// Reads the stored count and writes the count plus one; on a first run it stores 1.
		prefs.edit().putInt("RUN_TIMES", prefs.getInt("RUN_TIMES", 0) + 1).commit();

		findViewById(R.id.take_phone).setOnClickListener(this);
		findViewById(R.id.select_photo).setOnClickListener(this);
		findViewById(R.id.my_photo).setOnClickListener(this);
		findViewById(R.id.down_load).setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);

		myAdsLauncher = new AdsLauncher();
		myAdsLauncher.initAd_F(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.take_phone:
			Intent intentHW = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(Environment.getExternalStorageDirectory() + "/Love Photo Frames/temp");
			// Creates the temp folder so the capture file's parent exists.
			file.mkdirs();
			// The millisecond stamp gives each capture its own file. onActivityResult reads the
			// photo's place from this field, not from the result intent.
			mImageCaptureUri = Uri.fromFile(new File(file, "love_frames_photo_"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg"));
			intentHW.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intentHW.putExtra("return-data", true);
			startActivityForResult(intentHW, 1);
			break;
		case R.id.select_photo:
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "Complete action using"), 2);
			break;
		case R.id.my_photo:
			startActivity(new Intent(this, MyLoveFramesActivity.class));
			break;
		case R.id.down_load:
			startActivity(new Intent(this, FrameOnlineActivity.class));
			break;
		case R.id.more:
			myAdsLauncher.showAd_FF();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or picker leaves the earlier selection in the app untouched.
		if (resultCode != RESULT_OK)
			return;
		// 1: the camera wrote its photo to mImageCaptureUri; 2: the gallery hands a content Uri
		if (requestCode == 1) {
			app.setSelectedImageUri(mImageCaptureUri);
			app.setFromCamera(true);
		} else {
			app.setSelectedImageUri(data.getData());
			app.setFromCamera(false);
		}
		// go to the frame grid, which leads on to the editor
		startActivity(new Intent("android.intent.action.SELECT_FRAME"));
	}

	@Override
	protected void onDestroy() {
		myAdsLauncher.destoryAd_F();
		super.onDestroy();
	}
}
