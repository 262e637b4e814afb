/*
 * Shows a saved image scaled to the screen height and offers actions on it: delete, open in a
 * viewer, share, set as wallpaper, start a new photo from the camera or gallery, or make an image
 * from typed text. Most actions hand their choice to other screens through the shared
 * LoveFramesApplication, setting its frame id, selected image Uri, from-camera flag, text flag and
 * image path before launching an intent. The field mImageCaptureUri connects launching the camera
 * with onActivityResult, which reads it back for request code 1. A rate prompt driven by saved
 * preferences is built near the end of onCreate, and a full-screen ad may be triggered after most
 * button taps.
 */
package com.dl.love.frames;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ad.AdsLauncher;
import com.ixvoro.JewelryPhotoFrame.R;
import com.dl.love.frames.utils.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ResultActivity extends Activity {
	ImageView image;
	String imageUrl;
	Bitmap bitmap;
	ImageButton deleteBtn, shareBtn, viewBtn, viewAddBtn, viewAddTextBtn, viewAddWallpaper;
	LoveFramesApplication app;

	private int screenHeight;
	/**
	 * Set when the camera is launched, when a gallery result arrives, or when a text image is
	 * saved; the ByPaint button and request code 1 read whatever value was stored last.
	 */
	private Uri mImageCaptureUri;
	
	AdsLauncher myAdsLauncher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		image = (ImageView) findViewById(R.id.image);
		deleteBtn = (ImageButton) findViewById(R.id.deleteBtn);
		shareBtn = (ImageButton) findViewById(R.id.shareBtn);
		viewBtn = (ImageButton) findViewById(R.id.viewBtn);
		viewAddBtn = (ImageButton) findViewById(R.id.viewAddBtn);
		viewAddTextBtn = (ImageButton) findViewById(R.id.viewAddTextBtn);
		viewAddWallpaper = (ImageButton) findViewById(R.id.viewAddWallpaper);

		app = (LoveFramesApplication) getApplication();
		// Resets the frame choice, so a later edit flow starts with no frame selected until a
		// handler sets one.
		app.setFrameId(0L);

		// Path of the image to show, taken from the IMAGE_DATA extra.
		imageUrl = getIntent().getStringExtra("IMAGE_DATA");
		// With the nopath extra set to true, the application keeps its earlier image path, so the
		// wallpaper button (which reads app.getImageUrl()) may use a different file from the one
		// shown here.
		if (!getIntent().getBooleanExtra("nopath", false))
			app.setImageUrl(imageUrl);

		Toast.makeText(ResultActivity.this, "Saved image at: " + imageUrl,
				Toast.LENGTH_LONG).show();
		System.gc();
		try {
			bitmap = BitmapFactory.decodeFile(imageUrl);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenHeight = metrics.heightPixels;
			if (bitmap == null) {
				Toast.makeText(ResultActivity.this, "Load image failed!",
						Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		} catch (Exception ex) {
			Toast.makeText(ResultActivity.this, "Load image failed!",
					Toast.LENGTH_LONG).show();
			finish();
		}
		// scale image to fit the screen height
		int imageWidth = screenHeight * bitmap.getWidth() / bitmap.getHeight();
		// Width keeps the bitmap's aspect ratio at full screen height: with a 1920-pixel-high
		// screen and a 1000x1500 bitmap, 1920 * 1000 / 1500 gives 1280; multiplying before
		// dividing keeps integer precision.
		image.getLayoutParams().width = imageWidth;
		image.getLayoutParams().height = screenHeight;
		image.setImageBitmap(bitmap);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ResultActivity.this);
					builder.setTitle("Confirm delete")
							.setMessage("Are you sure you want to delete this photo?")
							.setCancelable(false)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											(new File(imageUrl)).delete();
											
											// go back to my photo screen
											Intent newIntent = new Intent(ResultActivity.this, MyLoveFramesActivity.class);
											newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(newIntent);
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					builder.create().show();
				} catch (Exception ex) {
				}
				// Runs as soon as the dialog is shown, whatever the user answers.
				myAdsLauncher.radToShowAd_FF();
			}
		});
		viewAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the next edit as a photo flow rather than a text flow.
				app.setText(false);
				Intent intent = new Intent("android.intent.action.SELECT_FRAME");
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
				builder.setTitle("Please select")
						.setCancelable(false)						
						.setPositiveButton("Take a photo",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										Intent intentHW = new Intent(
												android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
										
										File file = new File(
												Environment.getExternalStorageDirectory()+
												"/Love Photo Frames/temp");
										// Creates the temp folder before the camera app is asked
										// to write into it; the millisecond timestamp gives each
										// capture its own file name.
										file.mkdirs();
										
										mImageCaptureUri = Uri
												.fromFile(new File(
														file,
														"love_frames_photo_"
																+ String.valueOf(System
																		.currentTimeMillis()) + ".jpg"));

										// With EXTRA_OUTPUT, the camera writes the full image to
										// this file, and case 1 of onActivityResult reads
										// mImageCaptureUri instead of the returned data.
										intentHW.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

										try {
											intentHW.putExtra("return-data", true);

											// Request code 1 selects the camera case in
											// onActivityResult.
											startActivityForResult(intentHW, 1);
										} catch (ActivityNotFoundException e) {
											e.printStackTrace();
										}
									}
								})
						.setNegativeButton("Select photo",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										Intent i = new Intent(
												Intent.ACTION_GET_CONTENT);
										i.setType("image/*");
										// Request code 2 selects the gallery case, which takes the
										// Uri from the result intent.
										startActivityForResult(
												Intent.createChooser(i,
														"Complete action using"),
												2);
									}
								});
				builder.create().show();
				myAdsLauncher.radToShowAd_FF();
			}
		});
		viewAddTextBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				final EditText et = new EditText(ResultActivity.this);
				new AlertDialog.Builder(ResultActivity.this)
						.setTitle("Please enter the Sentiment:")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(et)
						.setNeutralButton("No", null)
						.setPositiveButton("Yes",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Marks the next edit as a text flow.
										app.setText(true);
										
										 final int w = 600;
										    final int h = 480;
										    final Bitmap.Config conf = Bitmap.Config.ARGB_8888;
										    
										  // Rendering, saving and launching the editor run on a
										  // worker thread, so startActivity is called from that
										  // thread rather than the UI thread.
										  new Thread(new Runnable() {
												
												@Override
												public void run() {
													Bitmap bmp1 = Bitmap.createBitmap(w, h,conf);
												    
													Canvas canvas1 = new Canvas(bmp1);
													Paint paint1 = new Paint();
													paint1.setFilterBitmap(true); // to make the image smooth
													// The text bitmap is 800 pixels wide but is drawn at
													// the origin onto a 600x480 canvas, so only its left
													// 600 columns are kept.
													canvas1.drawBitmap(createBitmap(et.getText().toString(),80),new Matrix(), paint1);
													
													final Paint paint = new Paint();
													paint.setFilterBitmap(true); // to make the image smooth
													// Saves under a name made from "LoveFrames_" plus a
													// yyyyMMdd_HHmmss timestamp; the returned path
													// becomes the image the editor opens.
													String path = CommonUtils.saveToGallery(
															bmp1,
															"LoveFrames_"
																	+ (new SimpleDateFormat(
																			"yyyyMMdd_HHmmss"))
																			.format(new Date())
																			.toString(), getContentResolver());
													final Intent intent = new Intent(
															"android.intent.action.EDIT_IMAGE");
													// Frame id -1 plus the selected Uri and the
													// from-camera flag are what the edit screen receives
													// for this text image.
													app.setFrameId(-1);

													mImageCaptureUri = Uri
															.fromFile(new File(
																	path));

													app.setSelectedImageUri(mImageCaptureUri);
													app.setFromCamera(true);
													startActivity(intent);										

										
												}
											}).start();
													
													
									}
								})
								.setNegativeButton("ByPaint", new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Reuses mImageCaptureUri as it stands, which is null if
										// no camera, gallery or text flow has stored a value in
										// this activity instance.
										Intent intent = new Intent(
												"android.intent.action.DrawImage");
										app.setFrameId(-1);

										app.setSelectedImageUri(mImageCaptureUri);
										app.setFromCamera(true);
										startActivity(intent);
									}
								}).show();
				myAdsLauncher.radToShowAd_FF();
			}
			
		});
		viewAddWallpaper.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
				builder.setTitle("Please select")
						.setMessage("Are you sure you Set the wallpaper whit this photo?")
						.setCancelable(false)						
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										 WallpaperManager myWallpaperManager = 
									        	  WallpaperManager.getInstance(ResultActivity.this);
									         
								            int wlpMnWidth = ResultActivity.this.getWindowManager().
								                getDefaultDisplay().getWidth();
								            int wlpMnHeight = ResultActivity.this.getWindowManager().
								                getDefaultDisplay().getHeight();
								            
								            // Asks for the current wallpaper's own intrinsic size
								            // as the desired dimensions, not the screen width and
								            // height read just above.
								            myWallpaperManager.suggestDesiredDimensions(
								                myWallpaperManager.getDrawable().getIntrinsicWidth(),
								                myWallpaperManager.getDrawable().getIntrinsicHeight());
								            
								            Bitmap bmp= BitmapFactory.decodeFile(app.getImageUrl());
								           
								            Log.e("bmp",	"h:"+wlpMnHeight+":"+myWallpaperManager.getDrawable().getIntrinsicHeight()+
								            		"w:"+wlpMnWidth+":"+myWallpaperManager.getDrawable().getIntrinsicWidth() )	;
								         
								           String tempImgSavePath = app.getImageUrl();
								           File file = new File(tempImgSavePath);
								           
								            // ACTION_ATTACH_DATA with the image file lets another
								            // app take the image as a wallpaper; the "done" toast
								            // appears as soon as that app is launched, not when
								            // the wallpaper is actually set.
								            Intent it = new Intent(Intent.ACTION_ATTACH_DATA); 							           
								            it.setDataAndType( Uri.fromFile(file), "image/*");
								            startActivity(it);
								            Toast.makeText(ResultActivity.this,"done",Toast.LENGTH_SHORT).show();
								            
									}
								})
								.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
												dialog.cancel();
											}
									});
				
				builder.create().show();
				myAdsLauncher.radToShowAd_FF();
			}
	    });
		
		viewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(imageUrl)),
						"image/*");
				startActivity(intent);
				myAdsLauncher.radToShowAd_FF();
			}
		});
		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("image/jpeg");
					// Shares the file shown on screen through a file Uri, with a subject line and
					// an HTML link as extra text.
					sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageUrl)));
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, 
							"Check out Love Photo Frames");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
							"<a href='market://details?id=com.dl.love.frames'>Love Photo Frames</a>"));
					startActivity(sharingIntent);
					
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ResultActivity.this, "Share failed!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// show rate dialog if it's time
		SharedPreferences prefs = getSharedPreferences("SAMPLEDEV_LOVE_PHOTO_FRAMES", Context.MODE_PRIVATE);
		// RUN_TIMES is only read here; the "Not Now" button resets it to 0.
		int runTimes = prefs.getInt("RUN_TIMES", 0);
		// The prompt is offered only after more than two recorded runs and while RATE_IT is still
		// 0; it is built and shown here.
		if(prefs.getInt("RATE_IT", 0) == 0 && runTimes > 2) {
			rateDialog = new AlertDialog.Builder(this)
		    .setTitle("Do you enjoy our application?")
		    .setMessage("If you enjoy using our application, please rate it so we can keep serving you with FREE app like this. Would you like to rate it?")
		    .setPositiveButton("Rate It!", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		        	
		            Intent intent = new Intent(Intent.ACTION_VIEW, 
		            		Uri.parse("market://details?id=" + getPackageName()));
		            try{
		                // RATE_IT is saved as 1 only after the store page opens; if no app handles
		                // the market Uri, ActivityNotFoundException skips the save and the dialog
		                // stays open, so the prompt can come back.
		                startActivity(intent);
		                ResultActivity.this.getSharedPreferences("SAMPLEDEV_LOVE_PHOTO_FRAMES", Context.MODE_PRIVATE)
		                .edit().putInt("RATE_IT",1).commit();
		                rateDialog.dismiss();
		            }catch (ActivityNotFoundException e) {
		            }
		        }
		    })
		    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		            // Resetting RUN_TIMES to 0 postpones the prompt until the stored count again
		            // exceeds 2.
		            getApplicationContext().getSharedPreferences("SAMPLEDEV_LOVE_PHOTO_FRAMES"
							, Context.MODE_PRIVATE)
							.edit().putInt("RUN_TIMES",0).commit();
		            rateDialog.dismiss();
		        }
		    }).create();
			rateDialog.show();
		}
		
		//ad with fullscreen ad
		myAdsLauncher = new AdsLauncher();
		// Created last in onCreate; the click handlers that use it run only after onCreate has
		// returned.
		myAdsLauncher.initAd_F(this);
	}
	/**
	 * Draws text in white on a transparent 800x480 bitmap at textSize, baseline at y = 120; text
	 * past the right edge is clipped.
	 */
	private  Bitmap createBitmap(String text, int textSize)
	{
	    Log.d("createBitmap", "create a new bitmap");
	    int w = 800;
	    int h = 480;
	    
	    Bitmap newb = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
	    Canvas cv = new Canvas( newb );

	    Paint p = new Paint();
	    p.setTextSize(textSize);
	    p.setColor(Color.WHITE);
	    cv.drawText(text, 0, 120, p);
	    cv.save( Canvas.ALL_SAVE_FLAG );
	    cv.restore();

	    return newb;
	}
	/**
	 * Used by the rate dialog's own buttons to close it; it stays null when the prompt is not
	 * built.
	 */
	AlertDialog rateDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result launches nothing.
        if (resultCode != RESULT_OK) return;
        
        final Intent intent = new Intent(
				"android.intent.action.EDIT_IMAGE");
		// Every successful result opens the editor with frame id -1; a request code other than 1
		// or 2 opens it without changing the selected image.
		app.setFrameId(-1);
		
        switch (requestCode) {           
        	case 1:{
	        	app.setSelectedImageUri(mImageCaptureUri);
				app.setFromCamera(true);
	        	break;
	        }            
            case 2:{
            	// The gallery returns a content Uri in the result intent, stored as the selected
            	// image with the from-camera flag cleared.
            	mImageCaptureUri = data.getData();            	
            	app.setSelectedImageUri(mImageCaptureUri);
            	app.setFromCamera(false);
            	break;
            }
        }
        
        // go to edit screen
        
    	startActivity(intent);	
    }
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back opens MyLoveFramesActivity with CLEAR_TOP; every key, including back, returns
		 // false and so is reported as not handled here.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 Intent intent = new Intent(ResultActivity.this, MyLoveFramesActivity.class);
			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(intent);
		 }
		 return false; 
	 }
	 /**
	  * Scales b to exactly w x h with separate horizontal and vertical factors, so the aspect
	  * ratio can change: 400x200 to 100x100 gives factors 0.25 and 0.5; the true argument turns on
	  * bitmap filtering.
	  */
	 public static Bitmap sBitmap(Bitmap b, int w, int h)
		{
		int width = b.getWidth();
		int height = b.getHeight();
		
		// calculate the scale
		float scaleWidth = ((float) w)/width;
		float scaleHeight = ((float) h)/height;
		
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(b, 0, 0,
		width, height, matrix, true);
		
		return resizedBitmap;
		}
}
