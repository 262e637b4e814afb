package com.dl.love.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.ixvoro.JewelryPhotoFrame.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives the app as the system would: activities it starts are opened, pickers answered. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Opaque colour that fills every test photo, so saved pixels can be matched against it.
	 */
	static final int PHOTO = 0xFF4060A0;
	/**
	 * The folder CommonUtils.saveToGallery writes to and MyLoveFramesActivity lists.
	 */
	protected final File folder = new File(Environment.getExternalStorageDirectory(), "Love Photo Frames");
	protected MediaProvider media;

	@Before
	public void setUpDevice() {
		// Robolectric's native graphics set up their JNI class references on first use, and two
		// threads doing that at once abort the JVM: the main thread does it first.
		BitmapFactory.decodeFile("src/main/res/drawable/frm1.png");
		// no test reaches the frame server's fixed address: unless the run names one, a closed port
		if (System.getProperty("frames.upload.url") == null)
			System.setProperty("frames.upload.url", "http://127.0.0.1:9/hr/upload/");
		// Built under MediaStore's authority "media", so the app's resolver reaches this provider
		// for media Uris.
		media = Robolectric.buildContentProvider(MediaProvider.class).create("media").get();
	}

	/** Runs the main looper until done holds, while the app's worker threads finish. */
	static void settle(Callable<Boolean> done) throws Exception {
		// Gives the worker threads 10 s to finish before the test fails.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs whatever the workers posted, so each check sees their results.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Lets the worker threads get on between idles.
			Thread.sleep(20);
		}
	}

	/** Opens the activity that the app started last, found as the system finds it. */
	static <T extends Activity> T next(Class<T> type) throws Exception {
		return next(type, 0);
	}

	/** As next, with a tap on clickId as soon as the screen is created, before its loads are back. */
	static <T extends Activity> T next(Class<T> type, int clickId) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] intent = new Intent[1];
		// Loops because the start can come from a callback a worker posts later.
		settle(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
		// Cleared so the next call sees only starts made after this one.
		shadowOf(app).clearNextStartedActivities();
		// Resolved through the package manager, so an implicit action such as
		// "android.intent.action.SELECT_FRAME" must match the manifest.
		assertEquals(type.getName(), app.getPackageManager().resolveActivity(intent[0], 0).activityInfo.name);
		ActivityController<T> screen = Robolectric.buildActivity(type, intent[0]);
		if (clickId != 0)
			new Handler(Looper.getMainLooper()).post(() -> screen.get().findViewById(clickId).performClick());
		return screen.setup().get();
	}

	/** Answers the picker the activity opened last; the photo's intent carries data. */
	static void answer(Activity activity, String action, Intent data) {
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The gallery request is wrapped in a chooser, and the real request is its EXTRA_INTENT.
		Intent asked = request.intent.getAction().equals(Intent.ACTION_CHOOSER)
				? (Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT) : request.intent;
		assertEquals(action, asked.getAction());
		shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, data);
	}

	/** Takes a photo with the camera the app asks for: the photo lands in the file it names. */
	void takePhoto(Activity activity, int clickId) throws Exception {
		activity.findViewById(clickId).performClick();
		// Peeked, not taken, because answer takes the same request next.
		IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// parseId reads the row id from the output Uri, and the photo is written to the path that
		// row holds.
		save(photo(), new File(media.paths.get((int) ContentUris.parseId(output))));
		answer(activity, MediaStore.ACTION_IMAGE_CAPTURE, new Intent());
	}

	/** Picks a photo from the gallery: a content Uri that the media provider resolves. */
	Uri selectPhoto(Activity activity, int clickId) throws Exception {
		activity.findViewById(clickId).performClick();
		// Each call rewrites the same file but adds a new row, so every returned Uri is distinct.
		File file = save(photo(), new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png"));
		Uri uri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values(file));
		answer(activity, Intent.ACTION_GET_CONTENT, new Intent().setData(uri));
		return uri;
	}

	/** From the start screen: a photo (camera or gallery) and a frame from the grid, in the editor. */
	EditImageActivity openEditor(boolean camera, int position) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (camera)
			takePhoto(main, R.id.take_phone);
		else
			selectPhoto(main, R.id.select_photo);
		pickFrame(next(SelectFrameActivity.class), position);
		EditImageActivity editor = next(EditImageActivity.class);
		// The editor loads its bitmap off the main thread.
		settle(() -> editor.selectedBitmap != null);
		return editor;
	}

	static void pickFrame(SelectFrameActivity grid, int position) throws Exception {
		GridView gridView = (GridView) grid.findViewById(R.id.gridview);
		// Passes the adapter's item id, as a real tap does.
		gridView.performItemClick(null, position, gridView.getItemIdAtPosition(position));
		// The grid finishes itself once a frame is picked.
		settle(() -> grid.isFinishing());
	}

	/** OK's picture, as the result screen it opens has it. */
	static String saveEdit(EditImageActivity editor) throws Exception {
		editor.okBtn.performClick();
		return next(ResultActivity.class).imageUrl;
	}

	static void assertColor(int expected, int actual) {
		// Compares each 8-bit channel, alpha included, within 8 to allow for rounding. For
		// example, 0xFF4060A0 against 0xFF4062A0 passes.
		for (int shift = 0; shift < 32; shift += 8)
			assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 8);
	}

	static void touch(View view, int action, float... xy) {
		// xy holds one x,y pair per pointer, and the pointer ids are 0, 1 and so on in that order.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static Bitmap photo() {
		Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		photo.eraseColor(PHOTO);
		return photo;
	}

	static File save(Bitmap bitmap, File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	static Bitmap decode(String path) {
		return BitmapFactory.decodeFile(path);
	}

	static ContentValues values(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		return values;
	}

	/** Stands in for the system's media provider: the DATA column of the image table, by row id. */
	public static class MediaProvider extends ContentProvider {
		final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.Images.Media.DATA));
			// The row id is the list index, so ids start at 0, and query and parseId map them
			// back.
			return ContentUris.withAppendedId(uri, paths.size() - 1);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns one row holding the path, whatever the projection names.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { paths.get((int) ContentUris.parseId(uri)) });
			return cursor;
		}

		/** "scan_file": the system records a file handed to the camera and gives its content Uri. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values(new File(arg))));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
