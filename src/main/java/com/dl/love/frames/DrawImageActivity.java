/*
 * Loads a frame image from the application's URL, lets the user draw on a CustomView, and on OK
 * composes the frame and the drawing into one bitmap saved to the gallery. The frame bitmap
 * arrives asynchronously in the BitmapUtils callback and is kept in selectedFrameBmp, and the OK
 * handler returns early until it is set. Composition runs on a new thread: it scales the frame to
 * frameImage's size, draws the view's bitmap with matrix on top, opens ResultActivity with the
 * saved path and finishes.
 */
package com.dl.love.frames;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvoro.JewelryPhotoFrame.R;
import com.dl.love.frames.utils.CommonUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DrawImageActivity extends Activity {
	private int widthScreen;
	private int heightScreen;
	ProgressDialog progress;

	static final int MAX_FILE_SIZE = 512;

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int NO_EFFECT = 0;
	static final int BLACK_WHITE = 1;
	static final int SEPIA = 2;
	static final int HUE = 3;
	int effectMode = NO_EFFECT;
	int hue = 255;

	LoveFramesApplication app;
	FrameLayout fl;
	ImageView frameImage;
	CustomView selectImage;
	/**
	 * Transform applied to the drawing bitmap when it is drawn onto the composed result.
	 */
	Matrix matrix = new Matrix();
	Bitmap selectedBitmap;
	/**
	 * Frame bitmap decoded by BitmapUtils; set in the load callback and recycled after
	 * composition.
	 */
	Bitmap selectedFrameBmp;
	PointF mid = new PointF();
	private BitmapUtils bitmapUtils;

	int mode = NONE;
	float oldDist = 1f;
	Matrix savedMatrix = new Matrix();
	private Uri selectedImageUri;
	ColorFilter filter;
	PointF start = new PointF();
	Button okBtn;

	Button effectBtn;
	private BitmapDisplayConfig bigPicDisplayConfig;
	int frameId;
	boolean fromCamera;

	/**
	 * Averages the first two pointers and needs at least two of them; for example, (100,200) and
	 * (300,400) give (200,300).
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private void showFrameImage() {
		BitmapUtils mbitmapUtils = new BitmapUtils(this);
		if (mbitmapUtils == null) {
			mbitmapUtils = new BitmapUtils(this);
		}
		// RGB_565 uses two bytes per pixel instead of ARGB_8888's four, and the decode is capped
		// at screen size.
		BitmapDisplayConfig mbigPicDisplayConfig = new BitmapDisplayConfig();
		mbigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		mbigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(this));

		SimpleBitmapLoadCallBack<ImageView> mcallback1 = new SimpleBitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadCompleted(ImageView container, String url,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				super.onLoadCompleted(container, url, bitmap, config, from);
				Log.i("msg", "onLoadCompleted=");
				
				// Recycles the previous frame bitmap when a later load completes; on the first
				// load the field is null and the resulting exception is swallowed.
				try {
					selectedFrameBmp.recycle();
					selectedFrameBmp = null;
				} catch (Exception e) {
				}
				// From here on, the OK handler can compose.
				selectedFrameBmp = bitmap;

			}

			@Override
			public void onLoadStarted(ImageView container, String uri,
					BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);
				Log.i("msg", "onLoadStarted=");
			}

		};
		// Loads app.getImageUrl() into frameImage and also hands the decoded bitmap to the
		// callback above.
		mbitmapUtils.display(frameImage, app.getImageUrl(),
				mbigPicDisplayConfig, mcallback1);

	}

	/**
	 * Distance between the first two pointers; for example, dx 30 and dy 40 give 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Queries the MediaStore DATA column for the uri and returns the first row's value;
	 * managedQuery ties the cursor to this activity's lifecycle.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests a 32-bit window format with dithering for drawing the images.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		app = (LoveFramesApplication) getApplication();
		selectedImageUri = app.getSelectedImageUri();
		fromCamera = app.isFromCamera();
		setContentView(R.layout.draw_image);
		// The drawing surface; its accumulated bitmap is what gets composed over the frame.
		selectImage = (CustomView) findViewById(R.id.image);
		frameImage = (ImageView) findViewById(R.id.frameImage);
		okBtn = (Button) findViewById(R.id.okBtn);
		effectBtn = (Button) findViewById(R.id.effectBtn);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		heightScreen = metrics.heightPixels;
		widthScreen = metrics.widthPixels;
		showFrameImage();
		effectBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				// Re-running onCreate inflates the layout again, which replaces the views, so the
				// drawing is cleared and the frame reloads.
				onCreate(null);

			}
		});

		okBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// nothing to compose until the frame has loaded
				if (selectedFrameBmp == null)
					return;
				// The dialog is indeterminate and is cancelled from the worker thread after
				// ResultActivity is started.
				progress = ProgressDialog.show(DrawImageActivity.this, "",
						"Processing...", true);
				new Thread(new Runnable() {
					public void run() {
						// The result takes frameImage's on-screen size rather than the frame
						// bitmap's size, and ARGB_8888 keeps transparency.
						Bitmap result = Bitmap.createBitmap(
								frameImage.getWidth(), frameImage.getHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(result);
						Paint newPaint = new Paint();
						newPaint.setFilterBitmap(true);
						newPaint.setColorFilter(filter);
						Matrix ma = new Matrix();
						// Maps the frame bitmap onto the view size; for example, a 480x800 bitmap
						// in a 720x1200 view gives 1.5 on both axes.
						ma.setScale(
								(float) frameImage.getWidth()
										/ selectedFrameBmp.getWidth(),
								(float) frameImage.getHeight()
										/ selectedFrameBmp.getHeight());
						// In text mode the drawing is drawn over the frame as well, and the text
						// flag is reset.
						if (app.isText()) {
							canvas.drawBitmap(selectedFrameBmp, ma, newPaint);
							// The text branch also stores the drawing in the selectedBitmap field.
							selectedBitmap = selectImage.getbmp();
							if (selectedBitmap != null) {
								canvas.drawBitmap(selectedBitmap, matrix, newPaint);
							}
							newPaint = new Paint();
							newPaint.setFilterBitmap(true);
							app.setText(false);
						} else {
							canvas.drawBitmap(selectedFrameBmp, ma, newPaint);
							// nothing has been drawn yet if the view was never touched
							Bitmap drawing = selectImage.getbmp();
							if (drawing != null) {
								canvas.drawBitmap(drawing, matrix, newPaint);
							}
							newPaint = new Paint();
							newPaint.setFilterBitmap(true);
						}
						SimpleDateFormat sdFormat = new SimpleDateFormat(
								"yyyyMMdd_HHmmss");
						// The name carries the current time to the second, so two saves within the
						// same second get the same name.
						String imageName = "LoveFrames_"
								+ sdFormat.format(new Date()).toString();
						// The returned path goes to ResultActivity as IMAGE_DATA, together with
						// the nopath flag.
						String path = CommonUtils.saveToGallery(result,
								imageName, getContentResolver());
						Intent intent = new Intent(DrawImageActivity.this,
								ResultActivity.class);
						intent.putExtra("IMAGE_DATA", path);
						intent.putExtra("nopath", true);
						// If ResultActivity is already in the task, the activities above it are
						// cleared and it is brought to the front.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						progress.cancel();
						// The frame bitmap is recycled only after the result has been saved, and
						// the activity finishes right after.
						selectedFrameBmp.recycle();
						finish();
					}
				}).start();
			}
		});

	}

	protected void onResume() {
		super.onResume();
	}

}
