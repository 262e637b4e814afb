/*
 * Shows a grid of frames and stores the id of the tapped one in the shared application. Then it
 * either opens the editor or, when the RE_SELECT extra is true, just closes to return to the
 * screen that opened it.
 */
package com.dl.love.frames;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ixvoro.JewelryPhotoFrame.R;

public class SelectFrameActivity extends Activity {
	LoveFramesApplication app;
	ProgressDialog progress;
	/**
	 * True when opened to pick a frame again for an image already being edited.
	 */
	boolean reSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frames);

		// get re select boolean
		app = (LoveFramesApplication) getApplication();
		reSelect = getIntent().getBooleanExtra("RE_SELECT", false);


		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new ImageAdapter(this));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// set value to application
				app.setFrameId(id);
				// The frame id is stored on the UI thread before the worker thread starts, so the
				// edit screen sees it; the worker always finishes this activity, launching the
				// editor first unless reSelect is true.
				try {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// go to edit screen
							if (!reSelect) {
								Intent intent = new Intent(
								"android.intent.action.EDIT_IMAGE");					
								startActivity(intent);
							}
							SelectFrameActivity.this.finish();
						
						}
					}).start();
				} catch (Exception ex) {
					Toast.makeText(SelectFrameActivity.this, "Load image failed!", Toast.LENGTH_LONG).show();
				}
			}
		});
		
	}
	
}
