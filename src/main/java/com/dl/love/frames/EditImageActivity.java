/*
 * Lets the user place a photo under a decorative frame, move, zoom and rotate it, tint it with a
 * colour effect, and save the composed picture to the gallery. onCreate reads the chosen photo URI
 * and flags from the application object, builds the views, and loads the photo once layout has
 * given the preview a size. Touch gestures and the rotate buttons all change one shared Matrix,
 * which drives both the on-screen preview and the canvas when saving. The frame strip lists ten
 * bundled drawables followed by PNG files found on external storage, and it is rebuilt when a
 * "download_ok" broadcast arrives. onResume shows the frame chosen on another screen, and OK draws
 * the photo and the frame into one bitmap, saves it and opens ResultActivity.
 */
package com.dl.love.frames;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ad.AdsLauncher;
import com.ixvoro.JewelryPhotoFrame.R;
import com.dl.love.frames.utils.CommonUtils;
import com.dl.love.frames.utils.EffectUtils;
import com.dl.love.frames.utils.RepeatingImageButton;
import com.dl.love.frames.utils.RepeatingImageButton.RepeatListener;
import com.dl.love.frames.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the editor state on the UI thread; worker threads read it when thumbnails are decoded and
 * when the result is composed.
 */
public class EditImageActivity extends Activity {

	/**
	 * Gesture states kept in mode; every finger lift resets it to NONE, so further moves do
	 * nothing until a new touch begins.
	 */
	static final int NONE = 0;
	/** one point */
	static final int DRAG = 1;
	/** two finger */
	static final int ZOOM = 2;
	/**
	 * Effect codes equal the row positions in EffectAdapter, because applyEffect receives the
	 * clicked row index directly.
	 */
	static final int NO_EFFECT = 0;
	static final int BLACK_WHITE = 1;
	static final int SEPIA = 2;
	static final int HUE = 3;
	static final int MAX_FILE_SIZE = 512;
	ProgressDialog progress;

	/**
	 * Chooses what the slider does; only HUE makes slider changes alter the image.
	 */
	int effectMode = NO_EFFECT;
	/**
	 * Slider progress in 0..510, where 255 is the neutral midpoint; it reaches
	 * EffectUtils.adjustHue as progress - 255, so 300 becomes 45 and 0 becomes -255.
	 */
	int hue = 255;

	Button selectFrameBtn;
	Button okBtn;
	Button effectBtn;
	ImageView selectImage;
	ImageView frameImage;
	RepeatingImageButton leftRotateBtn;
	RepeatingImageButton rightRotateBtn;
	Dialog effectDialog;
	LinearLayout container;
	EffectAdapter effectApdapter;
	LinearLayout effectLayout;
	Button effectOk;
	SeekBar seekbar;
	LoveFramesApplication app;

	/**
	 * Colour filter currently on the preview, reused when saving so the output matches what was
	 * shown; null means no effect.
	 */
	ColorFilter filter;
	private Uri selectedImageUri; 
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig bigPicDisplayConfig;
	/**
	 * When true, the URI's path is used directly as a file path; otherwise the path is looked up
	 * through MediaStore.
	 */
	boolean fromCamera;

	/**
	 * Both bitmaps are filled in by load callbacks, and OK does nothing until both exist.
	 */
	Bitmap selectedBitmap;
	Bitmap selectedFrameBmp;
	/**
	 * Resource id of a bundled frame; -1 selects the online frame at app.getImageUrl(), and 0
	 * marks a local file frame (showFrameImage turns 0 into the first bundled frame).
	 */
	int frameId;
	AdsLauncher myAdsLauncher;
	/**
	 * Single transform for the photo, shared by dragging, pinching, rotating, the preview and the
	 * saved canvas.
	 */
	Matrix matrixs = new Matrix();

	FrameLayout fl;
	/**
	 * Screen size in pixels: the height is the target height when frames are scaled, and half of
	 * each side is the rotation pivot.
	 */
	private int heightScreen;
	private int widthScreen;
	/**
	 * Pinch centre, finger spacing at the second touch, and a matrix snapshot at gesture start;
	 * moves are applied to the snapshot rather than added up event by event.
	 */
	PointF mid = new PointF();
	int mode = NONE;
	float oldDist = 1f;
	Matrix savedMatrix = new Matrix();
	PointF start = new PointF();
	String imgUrl;
	/**
	 * Bundled frames take strip positions 0 to 9; local frames follow from position 10.
	 */
	private int[] appFrames = { R.drawable.frm1, R.drawable.frm2, R.drawable.frm3, R.drawable.frm4, R.drawable.frm5,
			R.drawable.frm6, R.drawable.frm7, R.drawable.frm8, R.drawable.frm9, R.drawable.frm10, };
	/**
	 * Absolute paths of the PNG frames found on storage, in strip order after the bundled frames.
	 */
	private List<String> localFrames = new ArrayList<String>();

	/**
	 * Index into the strip's children across both groups, used for the highlight and by OK to pick
	 * the frame to decode.
	 */
	private int selectPosition = 0;// application frames default

	/**
	 * Shows the slider with a 0..510 range, restores the last hue so re-entering keeps the
	 * previous tint, and switches the slider into hue mode.
	 */
	private void adjustHue() {

		effectLayout.setVisibility(View.VISIBLE);
		seekbar.setMax(510);
		seekbar.setProgress(hue);
		effectMode = HUE;
	}

	/**
	 * Grayscale and sepia reset hue to the neutral 255 and hide the slider; clear also drops the
	 * filter so saving draws the photo untinted.
	 */
	private void applyEffect(int index) {
		System.gc();
		switch (index) {
		case NO_EFFECT:
			selectImage.setColorFilter(null);
			hue = 255;
			effectLayout.setVisibility(View.GONE);
			filter = null;
			break;
		case BLACK_WHITE:
			applyGrayScale();
			hue = 255;

			effectLayout.setVisibility(View.GONE);
			break;
		case SEPIA:
			applySepia();
			hue = 255;
			effectLayout.setVisibility(View.GONE);
			break;
		case HUE:
			adjustHue();
			break;
		default:
			System.gc();
		}
	}

	/**
	 * Saturation 0 removes all colour; the filter is kept in the field for the save step.
	 */
	private void applyGrayScale() {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		filter = new ColorMatrixColorFilter(matrix);
		selectImage.setColorFilter(filter);
	}

	/**
	 * Desaturates and then scales the channels to R 1, G 0.95, B 0.82; setConcat(matrix2, matrix)
	 * applies the gray step first, so a gray level of 200 becomes roughly (200, 190, 164).
	 */
	private void applySepia() {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);

		ColorMatrix matrix2 = new ColorMatrix();
		matrix2.setScale(1f, .95f, .82f, 1.0f);

		matrix.setConcat(matrix2, matrix);

		filter = new ColorMatrixColorFilter(matrix);
		selectImage.setColorFilter(filter);

	}

	/**
	 * Shows a busy dialog, resolves the photo path and asks BitmapUtils to load it into the
	 * preview, decoded as RGB_565 and bounded by the given size. The load callback stores the
	 * bitmap for OK and closes the dialog; a failure closes it and shows a toast.
	 */
	private void displaySelectedImage(final int bitmapWidth, final int bitmapHeight) {
		progress = ProgressDialog.show(this, "", "Processing...", true);

		try {
			ViewUtils.inject(this);
			new Thread(new Runnable() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
		
							// Camera photos come as file URIs whose path is usable as is; gallery
							// picks go through getPath.
							if(fromCamera)
								imgUrl = selectedImageUri.getPath();
							else
								imgUrl = getPath(selectedImageUri);
							bitmapUtils = new BitmapUtils(EditImageActivity.this);
							if (bitmapUtils == null) {
								bitmapUtils = new BitmapUtils(EditImageActivity.this);
							}

							bigPicDisplayConfig = new BitmapDisplayConfig();
							bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
							// Caps the decoded size; onCreate passes two-thirds of the preview's
							// size.
							bigPicDisplayConfig.setBitmapMaxSize(new BitmapSize(bitmapWidth, bitmapHeight));
							SimpleBitmapLoadCallBack<ImageView> callback = new SimpleBitmapLoadCallBack<ImageView>() {
								@Override
								public void onLoadStarted(ImageView container, String uri,
										BitmapDisplayConfig config) {
									super.onLoadStarted(container, uri, config);
									Log.i("msg", "onLoadStarted=");
								}

								@Override
								public void onLoadCompleted(ImageView container, String url, Bitmap bitmap,
										BitmapDisplayConfig config, BitmapLoadFrom from) {

									Log.i("msg", "onLoadCompleted=");

									// Kept before super displays it, because OK composes from this
									// field rather than from the view.
									selectedBitmap = bitmap;
									super.onLoadCompleted(container, url, selectedBitmap, config, from);
									progress.cancel();
								}

								@Override
								public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
									progress.cancel();
									Toast.makeText(EditImageActivity.this, "Load image failed!", Toast.LENGTH_LONG).show();
								}

							};
							bitmapUtils.display(selectImage, imgUrl, bigPicDisplayConfig, callback);

						}
					});
				}
			}).start();

		} catch (Exception ex) {
			Toast.makeText(this, "Load image failed!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Averages the first two pointers; fingers at (100,200) and (300,400) give (200,300).
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Loads the frame named by frameId into the overlay view. Bundled frames are decoded and
	 * scaled to screen height with aspect kept; -1 loads the online image, bounded to the screen
	 * size.
	 */
	private void showFrameImage() {
		System.gc();
		if (frameId == 0) {
			frameId = appFrames[0];
		}
		if (frameId != -1) {
			System.out.println("111");
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			Bitmap bf = BitmapFactory.decodeResource(getResources(), frameId, opt);
			// Width follows the aspect ratio: a 600x800 frame on a 1280-pixel-high screen becomes
			// 960x1280.
			selectedFrameBmp = Bitmap.createScaledBitmap(bf, heightScreen * bf.getWidth() / bf.getHeight(),
					heightScreen, false);
			frameImage.setImageBitmap(selectedFrameBmp);
			// The scaled copy is what the view shows, so the decoded source is released.
			bf.recycle();
		} else {
			System.out.println("222");
			BitmapUtils mbitmapUtils = new BitmapUtils(this);
			if (mbitmapUtils == null) {
				mbitmapUtils = new BitmapUtils(this);
			}
			BitmapDisplayConfig mbigPicDisplayConfig = new BitmapDisplayConfig();
			mbigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			mbigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));

			SimpleBitmapLoadCallBack<ImageView> mcallback = new SimpleBitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
					super.onLoadStarted(container, uri, config);
					Log.i("msg", "onLoadStarted=");
				}

				@Override
				public void onLoadCompleted(ImageView container, String url, Bitmap bitmap,
						BitmapDisplayConfig config, BitmapLoadFrom from) {
					super.onLoadCompleted(container, url, bitmap, config, from);
					Log.i("msg", "onLoadCompleted=");
					try {
						// Releases the previous frame bitmap before replacing it; an exception,
						// such as a null field, is ignored so the new bitmap is still stored.
						selectedFrameBmp.recycle();
						selectedFrameBmp = null;
					} catch (Exception e) {
					}
					System.out.println("333");
					selectedFrameBmp = bitmap;
				}

			};
			mbitmapUtils.display(frameImage, app.getImageUrl(), mbigPicDisplayConfig, mcallback);
		}
	}

	/**
	 * Euclidean distance between the first two pointers; (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * Reads the MediaStore DATA column of the first row for a content URI, giving a file path that
	 * BitmapUtils can load.
	 */
	public String getPath(Uri uri) {

		String[] projection = { MediaStore.Images.Media.DATA };

		Cursor cursor = managedQuery(uri, projection, null, null, null);

		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		cursor.moveToFirst();

		return cursor.getString(column_index);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 32-bit window format with dithering for smoother gradients in the frames.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		app = (LoveFramesApplication) getApplication();
		selectedImageUri = app.getSelectedImageUri();
		fromCamera = app.isFromCamera();
		setContentView(R.layout.edit_image);
		fl = (FrameLayout) findViewById(R.id.framePhotoGallery);

		// Text mode reverses the stacking of the layout's first two children, matching the draw
		// order OK uses in that mode.
		if (app.isText()) {// text
			View v = fl.getChildAt(0);
			View v1 = fl.getChildAt(1);
			fl.removeAllViews();
			fl.addView(v1);
			fl.addView(v);
		}
		// The local list has to be filled before addView at the end of onCreate builds the strip
		// from it.
		getLocalFrame();
		selectImage = (ImageView) findViewById(R.id.image);
		frameImage = (ImageView) findViewById(R.id.frameImage);
		selectFrameBtn = (Button) findViewById(R.id.selectFrameBtn);
		leftRotateBtn = (RepeatingImageButton) findViewById(R.id.leftRotateBtn);
		rightRotateBtn = (RepeatingImageButton) findViewById(R.id.rightRotateBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		container = (LinearLayout) findViewById(R.id.container);
		effectBtn = (Button) findViewById(R.id.effectBtn);

		effectLayout = (LinearLayout) findViewById(R.id.effectLayout);

		seekbar = (SeekBar) findViewById(R.id.seekbar);
		effectOk = (Button) findViewById(R.id.effectOkBtn);

		effectLayout.setVisibility(View.GONE);
	
		findViewById(R.id.download).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(EditImageActivity.this, FrameOnlineActivity.class);
				startActivity(i);
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        heightScreen=dm.heightPixels;
        widthScreen=dm.widthPixels;

		// Show selectedimage in realtime
		ViewTreeObserver vto2 = selectImage.getViewTreeObserver();
		// The preview only has a size after layout; the listener removes itself so the photo loads
		// once, at two-thirds size (a 900x1200 view gives 600x800).
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				selectImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				displaySelectedImage(selectImage.getWidth() * 2 / 3,
						selectImage.getHeight() * 2 / 3);
			}
		});
		effectApdapter = new EffectAdapter(getApplicationContext());

		selectImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				// Masking strips the pointer index bits, so a second finger down matches
				// ACTION_POINTER_DOWN.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrixs);
					start.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// Zoom only starts if the fingers are more than 10 pixels apart, which keeps
					// the later newDist / oldDist ratio away from tiny divisors.
					oldDist = spacing(event);
					if (oldDist > 10f) {
						savedMatrix.set(matrixs);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						matrixs.set(savedMatrix);
						// Translates from the snapshot by half the finger travel: a 100-pixel drag
						// moves the photo 50 pixels.
						matrixs.postTranslate((event.getX() - start.x) / 2, (event.getY() - start.y) / 2); 
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrixs.set(savedMatrix);
							// Scale is relative to the start of the pinch: fingers 100 apart
							// growing to 150 give 1.5 about the pinch centre.
							float scale = newDist / oldDist;
							matrixs.postScale(scale, scale, mid.x, mid.y);
						}
					}
					break;
				}
				view.setImageMatrix(matrixs);
				return true;
			}
		});
		selectFrameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reopens frame selection with RE_SELECT; the choice comes back through the
				// application object, which onResume reads.
				Intent intent = new Intent("android.intent.action.SELECT_FRAME");
				intent.putExtra("RE_SELECT", true);
				startActivity(intent);
			}
		});
		leftRotateBtn.setRepeatListener(new RepeatListener() {
			@Override
			public void onRepeat(View view, long arg1, int repeatcount) {
				// Each repeat, every 100 ms while held, turns the photo 5 degrees about the screen
				// centre rather than the view centre.
				matrixs.postRotate(-5, widthScreen / 2, heightScreen / 2);
				selectImage.setImageMatrix(matrixs);
			}
		}, 100);
		leftRotateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				matrixs.postRotate(-5, widthScreen / 2, heightScreen / 2);
				selectImage.setImageMatrix(matrixs);
				myAdsLauncher.radToShowAd_FF();
			}
		});

		rightRotateBtn.setRepeatListener(new RepeatListener() {
			@Override
			public void onRepeat(View view, long arg1, int repeatcount) {
				matrixs.postRotate(5, widthScreen / 2, heightScreen / 2);
				selectImage.setImageMatrix(matrixs);
			}
		}, 100);
		rightRotateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				matrixs.postRotate(5, widthScreen / 2, heightScreen / 2);
				selectImage.setImageMatrix(matrixs);
				myAdsLauncher.radToShowAd_FF();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// nothing to compose until the photo and the frame have loaded
				if (selectedBitmap == null || selectedFrameBmp == null)
					return;
				progress = ProgressDialog.show(EditImageActivity.this, "", "Processing...", true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Bundled and local frames are decoded again at full size from the strip
						// selection; for an online frame (-1) the bitmap already loaded is used.
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inPurgeable = true;
						opt.inInputShareable = true;
						if (frameId != -1) {
							Bitmap bf;
							// Positions below 10 are resources; otherwise the local index is
							// selectPosition - 10, so position 12 uses localFrames[2].
							if (selectPosition < appFrames.length) {
								bf = BitmapFactory.decodeResource(getResources(), appFrames[selectPosition], opt);
							} else {
								bf = BitmapFactory.decodeFile(localFrames.get(selectPosition - appFrames.length), opt);
							}
							selectedFrameBmp = Bitmap.createScaledBitmap(bf, heightScreen * bf.getWidth()
									/ bf.getHeight(), heightScreen, false);
						}
						// Output matches the overlay view's size so the on-screen photo matrix
						// stays valid; ma stretches the frame to the view, each axis separately.
						Bitmap result = Bitmap.createBitmap(frameImage.getWidth(), frameImage.getHeight(),
								Config.ARGB_8888);
						Canvas canvas = new Canvas(result);
						Paint p = new Paint();
						p.setFilterBitmap(true);
						// The effect applies only to the photo; the frame is drawn with a fresh
						// paint that has no colour filter.
						p.setColorFilter(filter);
						Matrix ma = new Matrix();
						ma.setScale((float) frameImage.getWidth() / selectedFrameBmp.getWidth(), (float) frameImage.getHeight()/ selectedFrameBmp.getHeight());
						// In text mode the frame layer lies below the photo, matching the child
						// order swapped in onCreate, and is drawn without the photo's colour
						// effect. Otherwise the photo is drawn first and the frame covers it.
						if (app.isText()) {// draw Text first
							canvas.drawBitmap(selectedFrameBmp, ma, new Paint(Paint.FILTER_BITMAP_FLAG));
							canvas.drawBitmap(selectedBitmap, matrixs, p);
							p = new Paint();
							p.setFilterBitmap(true);
							// Text mode applies to a single save.
							app.setText(false);
						} else {
							canvas.drawBitmap(selectedBitmap, matrixs, p);
							p = new Paint();
							p.setFilterBitmap(true);
							canvas.drawBitmap(selectedFrameBmp, ma, p);
						}

						// Saved under a second-resolution timestamp name, e.g.
						// LoveFrames_20240101_120000 for that moment.
						String path = CommonUtils.saveToGallery(
								result,
								"LoveFrames_"
										+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()).toString(),
								getContentResolver());
						Intent intent = new Intent(EditImageActivity.this, ResultActivity.class);
						intent.putExtra("IMAGE_DATA", path);
						// CLEAR_TOP removes activities above an existing ResultActivity in the
						// task, so the result screen does not stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						progress.cancel();
						// Both bitmaps are released and the editor closed only after the result
						// screen has been started with the saved path.
						selectedFrameBmp.recycle();
						selectedBitmap.recycle();
						EditImageActivity.this.finish();
					}
				}).start();
				// Runs on the UI thread while the composition continues in the background.
				myAdsLauncher.radToShowAd_FF();
			}
		});

		effectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replaced by the builder's dialog before it is shown, so the row listener
				// dismisses the dialog actually on screen.
				effectDialog = new Dialog(EditImageActivity.this);
				Builder bui = new AlertDialog.Builder(EditImageActivity.this);
				bui.setTitle("Select Effect");
				ListView listView = new ListView(EditImageActivity.this);
				listView.setBackgroundColor(0xeeffffff);
				listView.setCacheColorHint(0);
				listView.setDrawSelectorOnTop(true);
				listView.setAdapter(effectApdapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int index, long itemId) {
						effectDialog.dismiss();
						applyEffect(index);
					}
				});
				bui.setView(listView);
				effectDialog = bui.create();
				effectDialog.show();
				myAdsLauncher.radToShowAd_FF();
			}
		});

		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only hue mode reacts; grayscale and sepia have fixed filters.
				switch (effectMode) {

				case BLACK_WHITE:
					break;
				case HUE:
					hue = progress;
					filter = EffectUtils.adjustHue(progress - 255);
					selectImage.setColorFilter(filter);
					break;
				case SEPIA:

					break;
				}
			}
		});
		effectOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the slider but keeps the current filter on the preview and for saving.
				effectLayout.setVisibility(View.GONE);
			}
		});
		addView();
		// This local filter is the broadcast filter for the receiver, not the colour filter field.
		IntentFilter filter = new IntentFilter();
		filter.addAction("download_ok");
		// Registered here and unregistered in onDestroy, so the strip refreshes while the editor
		// exists.
		registerReceiver(rec, filter);
		myAdsLauncher = new AdsLauncher();
		myAdsLauncher.initAd_F(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read again on each resume so a frame picked on the selection screen replaces the current
		// one.
		frameId = (int) app.getFrameId();
		showFrameImage();
		// An app frame picked in the grid is also selected in the strip, which OK composes from.
		for (int i = 0; i < appFrames.length; i++)
			if (appFrames[i] == frameId)
				container.getChildAt(i).performClick();
	}

	/**
	 * When a download finishes, rescans the folder and rebuilds the strip so the new frame
	 * appears.
	 */
	BroadcastReceiver rec = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getLocalFrame();
			addView();
		}

	};

	/**
	 * Rebuilds the list from the localframes folder, creating it if missing, and keeps files
	 * ending in .png in any letter case. Paths listed in Utils.downloadTaskPath are skipped; on
	 * model GT-N7000 each file is inserted at the front, which reverses the listing order.
	 */
	private void getLocalFrame() {
		String models= Build.MODEL;
		localFrames = new ArrayList<String>();
		File parent = new File(Environment.getExternalStorageDirectory(), "Love Photo Frames");
		File dir = new File(parent, "localframes");
		if (!dir.exists())
			dir.mkdirs();
		File[] localF = dir.listFiles();
		if (localF != null && localF.length > 0) {
			for (File f : localF) {
				String path = f.getAbsolutePath();
				if (path.toUpperCase().endsWith(".PNG")) {
					if (!Utils.downloadTaskPath.contains(path)){
						if("GT-N7000".equals(models)){
							localFrames.add(0,path);
						}else{
							localFrames.add(path);
						}
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the strip: ten bundled frames, then local ones, with position 0 highlighted. Each
	 * click moves the highlight and records frameId and selectPosition for the preview and for OK.
	 */
	private void addView() {
		container.removeAllViews();
		for (int i = 0; i < appFrames.length; i++) {
			final int temp = i;
			final View view = View.inflate(this, R.layout.edit_photo_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.pre_view);
			// The tag is set before the load starts so the background decode can check it still
			// refers to this key.
			iv.setTag(String.valueOf(appFrames[i]));
			setBitmaps(appFrames[i], null, iv);
			if (i == 0) {
				view.setBackgroundResource(R.drawable.select_bg);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (temp != selectPosition) {
						// Clears the highlight on the previous selection, found by its strip
						// index.
						container.getChildAt(selectPosition).setBackgroundDrawable(null);
						view.setBackgroundResource(R.drawable.select_bg);
					}
					frameImage.setImageResource(appFrames[temp]);
					frameId = appFrames[temp];
					selectPosition = temp;
				}
			});
			container.addView(view);
		}
		for (int i = 0; i < localFrames.size(); i++) {
			final int temp = i;
			final String path = localFrames.get(i);
			final View view = View.inflate(this, R.layout.edit_photo_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.pre_view);
			setBitmaps(0, path, iv);
			iv.setTag(path);
			container.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (temp + appFrames.length != selectPosition) {
						container.getChildAt(selectPosition).setBackgroundDrawable(null);
						view.setBackgroundResource(R.drawable.select_bg);
					}
					frameImage.setImageURI(Uri.parse(path));
					// 0 means a local frame, so OK decodes the file from localFrames by position.
					frameId = 0;
					selectPosition = temp + appFrames.length;
				}
			});
		}

		// After a rebuild, moves the highlight from position 0 back to the previous selection.
		if (selectPosition != 0) {
			container.getChildAt(0).setBackgroundDrawable(null);
			container.getChildAt(selectPosition).setBackgroundResource(R.drawable.select_bg);
		}

	}

	/**
	 * Thumbnail cache keyed by resource id as text or by file path, synchronized because the
	 * decode threads write to it.
	 */
	private Map<String, Bitmap> bps = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	/**
	 * A cached thumbnail is shown at once; otherwise it is decoded subsampled on a new thread,
	 * cached, and posted to the view only if the view's tag still matches the key.
	 */
	private void setBitmaps(final int id, final String paths, final ImageView iv) {
		final String path = paths == null ? String.valueOf(id) : paths;
		Bitmap bp = bps.get(path);
		if (bp != null) {
			iv.setImageBitmap(bp);
		} else {
			new Thread() {
				Bitmap bitmap;

				@Override
				public void run() {

					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = 5;
					if (paths != null) {
						bitmap = BitmapFactory.decodeFile(paths, opt);
					} else
						bitmap = BitmapFactory.decodeResource(getResources(), id, opt);
					bps.put(path, bitmap);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String tag = (String) iv.getTag();
							if (tag.equals(path)) {
								iv.setImageBitmap(bitmap);
							}
						}
					});
				}

			}.start();
		}
	}

	/**
	 * Four effect rows whose positions equal the effect constants applied by applyEffect.
	 */
	public class EffectAdapter extends BaseAdapter {
		private String[] effectNames = { "Clear effect", "Grayscale", "Sepia", "Color Effect" };
		private int[] imgIds = { R.drawable.clear_effect, R.drawable.black_white, R.drawable.sepia,
				R.drawable.hue };
		private Context mContext;

		public EffectAdapter(Context context) {
			mContext = context;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.effect_item, null);
			}

			ImageView icon = (ImageView) convertView.findViewById(R.id.effectIcon);
			TextView name = (TextView) convertView.findViewById(R.id.effectName);
			icon.setImageResource(imgIds[pos]);
			name.setText(effectNames[pos]);

			return convertView;
		}

		@Override
		public int getCount() {
			return effectNames.length;
		}

		@Override
		public Object getItem(int pos) {

			// Clicks use the row position, not the item, so no item object is needed.
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs the registration made in onCreate.
		unregisterReceiver(rec);
		super.onDestroy();
	}

}
