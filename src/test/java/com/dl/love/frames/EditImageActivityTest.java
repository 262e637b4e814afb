/*
 * Drives the editor end to end from the start screen and checks the saved PNG's pixels: the picked
 * frame's colour at the edge, the photo with its effect inside, and transparency outside. It also
 * checks the photo's drag and pinch through editor.matrixs, each effect kind through
 * editor.filter, and the rotate buttons' tap and hold. AppTestCase's helpers open each screen as
 * the system would and wait for the worker threads that load the photo.
 */
package com.dl.love.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixvoro.JewelryPhotoFrame.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

public class EditImageActivityTest extends AppTestCase {
	/**
	 * These are the colours the tests expect at pixel (5,150) of a picture saved under frame 5 and
	 * under frame 8.
	 */
	static final int FRM5 = 0xFF00ACC1;
	static final int FRM8 = 0xFFD81B60;

	/**
	 * Draws one pixel of color through filter onto a blank pixel and reads it back; a null filter
	 * leaves the colour as it is.
	 */
	static int through(ColorFilter filter, int color) {
		Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		pixel.eraseColor(color);
		Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(filter);
		new Canvas(out).drawBitmap(pixel, 0, 0, paint);
		return out.getPixel(0, 0);
	}

	@Test
	public void galleryPhotoIsSavedUnderThePickedFrameWithItsEffect() throws Exception {
		EditImageActivity editor = openEditor(false, 4);
		touch(editor.selectImage, MotionEvent.ACTION_DOWN, 10, 10);
		touch(editor.selectImage, MotionEvent.ACTION_MOVE, 50, 30);
		touch(editor.selectImage, MotionEvent.ACTION_UP, 50, 30);
		float[] values = new float[9];
		editor.matrixs.getValues(values);
		// A finger move of 40,20 is expected to shift the photo by 20,10.
		assertEquals(20, values[Matrix.MTRANS_X], 0.01);
		assertEquals(10, values[Matrix.MTRANS_Y], 0.01);
		editor.effectBtn.performClick();
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 1, 1);

		String path = saveEdit(editor);
		// saveToGallery records the written path in the media table, which here is the test's
		// MediaProvider.
		assertTrue(media.paths.contains(path));
		Bitmap saved = decode(path);
		assertColor(FRM5, saved.getPixel(5, 150));
		int inside = saved.getPixel(50, 60);
		assertColor(through(editor.filter, PHOTO), inside);
		// Effect kind 1 gives equal red and blue, which shows the effect reached the photo's
		// pixels.
		assertEquals(Color.red(inside), Color.blue(inside));
		assertEquals(0, Color.alpha(saved.getPixel(200, 200)));
	}

	@Test
	public void cameraPhotoTakesTheReselectedAndTheStripFrames() throws Exception {
		EditImageActivity editor = openEditor(true, 0);
		editor.selectFrameBtn.performClick();
		SelectFrameActivity grid = next(SelectFrameActivity.class);
		assertTrue(grid.reSelect);
		pickFrame(grid, 2);
		// In reselect mode the grid is expected to finish without starting a new editor.
		assertNull(shadowOf(editor.getApplication()).getNextStartedActivity());
		// Called by hand so the editor takes up the frame chosen in the grid; position 2 should
		// give frm3.
		editor.onResume();
		assertEquals(R.drawable.frm3, editor.frameId);
		editor.container.getChildAt(7).performClick();
		touch(editor.selectImage, MotionEvent.ACTION_DOWN, 10, 10);
		// The second finger goes down at (30,10), 20 px from the first. Moving it to (50,10) makes
		// the gap 40, so the scale is expected to double.
		touch(editor.selectImage, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 30, 10);
		touch(editor.selectImage, MotionEvent.ACTION_MOVE, 10, 10, 50, 10);
		float[] values = new float[9];
		editor.matrixs.getValues(values);
		assertEquals(2, values[Matrix.MSCALE_X], 0.01);

		Bitmap saved = decode(saveEdit(editor));
		assertColor(FRM8, saved.getPixel(5, 150));
		assertColor(PHOTO, saved.getPixel(50, 60));
	}

	@Test
	public void aPhotoThatCannotBeReadEndsTheLoadWithAMessage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Uri photo = selectPhoto(main, R.id.select_photo);
		// A single byte overwrites the picked photo so it can no longer be decoded.
		try (FileOutputStream out = new FileOutputStream(media.paths.get((int) ContentUris.parseId(photo)))) {
			out.write(1);
		}
		pickFrame(next(SelectFrameActivity.class), 0);
		EditImageActivity editor = next(EditImageActivity.class);
		settle(() -> "Load image failed!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(editor.progress.isShowing());
	}

	@Test
	public void effectKindsAndHueAmounts() throws Exception {
		EditImageActivity editor = openEditor(false, 0);
		int red = 0xFFE02020;
		int[] seen = new int[4];
		// Counts down so the last pick is kind 0, which is expected to clear the filter; only kind
		// 3 shows the hue bar.
		for (int kind = 3; kind >= 0; kind--) {
			editor.effectBtn.performClick();
			((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, kind, kind);
			seen[kind] = through(editor.filter, red);
			assertEquals(kind == 3, editor.effectLayout.getVisibility() == View.VISIBLE);
		}
		assertNull(editor.filter);
		assertEquals(Color.red(seen[1]), Color.blue(seen[1]));
		assertTrue(Color.red(seen[2]) > Color.green(seen[2]) && Color.green(seen[2]) > Color.blue(seen[2]));
		// The hue filter starts at its middle setting, which leaves red unchanged.
		assertColor(red, seen[3]);

		editor.effectBtn.performClick();
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 3, 3);
		assertEquals(510, editor.seekbar.getMax());
		// Progress 375 lies 120 above the middle, 255, of 0..510, which should make red mostly
		// green. Progress 135 turns it the other way, to mostly blue.
		editor.seekbar.setProgress(255 + 120);
		int turned = through(editor.filter, red);
		assertTrue(Color.green(turned) > Color.red(turned) && Color.green(turned) > Color.blue(turned));
		editor.seekbar.setProgress(255 - 120);
		turned = through(editor.filter, red);
		assertTrue(Color.blue(turned) > Color.red(turned) && Color.blue(turned) > Color.green(turned));
		editor.effectOk.performClick();
		assertEquals(View.GONE, editor.effectLayout.getVisibility());
	}

	@Test
	public void rotateTurnsOncePerTapAndKeepsTurningWhileHeld() throws Exception {
		EditImageActivity editor = openEditor(false, 0);
		touch(editor.leftRotateBtn, MotionEvent.ACTION_DOWN, 5, 5);
		touch(editor.leftRotateBtn, MotionEvent.ACTION_UP, 5, 5);
		shadowOf(Looper.getMainLooper()).idle();
		// A quick tap is one plain click, which turns the photo 5 degrees to the left.
		assertEquals(-5, angle(editor.matrixs), 0.01);

		touch(editor.rightRotateBtn, MotionEvent.ACTION_DOWN, 5, 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		touch(editor.rightRotateBtn, MotionEvent.ACTION_UP, 5, 5);
		// Held for 350 ms and then released, right rotate is expected to reach 10 degrees. After
		// repeats the release is turned into a cancel, so it adds no click, and the 500 ms idle
		// checks that repeating has stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(10, angle(editor.matrixs), 0.01);
	}

	static double angle(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		return Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
	}
}
