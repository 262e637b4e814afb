/*
 * Covers the saved-pictures list and the result screen: viewing, sharing, wallpaper, deletion,
 * adding a photo or text, painting over a result, and the rate prompt. Each test starts from a 320
 * by 400 picture with a BORDER-colored edge round a transparent inside, reached through the start
 * screen and the my photos grid by openResult. The CurrentWallpaper shadow gives WallpaperManager
 * a drawable, and click presses a button of the latest alert dialog and then runs the main looper
 * so the button's work is done before the next assertion.
 */
package com.dl.love.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixvoro.JewelryPhotoFrame.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;

@Config(shadows = ResultActivityTest.CurrentWallpaper.class)
public class ResultActivityTest extends AppTestCase {
	/**
	 * Color of the 20-pixel border savePicture paints; sampled at (5, 150), inside the left
	 * border, to show which result or frame ended up around a photo.
	 */
	static final int BORDER = 0xFF8E24AA;
	File picture;

	/** A device's current wallpaper, which WallpaperManager.getDrawable gives there and not here. */
	@Implements(WallpaperManager.class)
	public static class CurrentWallpaper extends ShadowWallpaperManager {
		@Implementation
		protected Drawable getDrawable() {
			return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), photo());
		}
	}

	/** A saved picture: a border round a transparent inside, as the editor saves them. */
	@Before
	public void savePicture() throws Exception {
		Bitmap framed = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
		// Pixels within 20 of any edge get BORDER: x below 20 or from 300, y below 20 or from 380,
		// leaving a 280 by 360 transparent inside.
		for (int x = 0; x < 320; x++)
			for (int y = 0; y < 400; y++)
				if (x < 20 || y < 20 || x >= 300 || y >= 380)
					framed.setPixel(x, y, BORDER);
		picture = save(framed, new File(folder, "LoveFrames_1.png"));
	}

	/** Start screen, my photos, the picture. */
	ResultActivity openResult() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.my_photo).performClick();
		GridView grid = (GridView) next(MyLoveFramesActivity.class).findViewById(R.id.grid_view);
		// Clicks the row whose item equals the picture, so other files in the folder don't change
		// which row is opened.
		for (int i = 0; i < grid.getCount(); i++)
			if (picture.equals(grid.getItemAtPosition(i)))
				grid.performItemClick(null, i, i);
		return next(ResultActivity.class);
	}

	static void click(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling the main looper lets the button's handler and anything it posts finish before the
		// caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myPhotosListsTheFolderNewestFirst() throws Exception {
		File newer = save(photo(), new File(folder, "LoveFrames_2.png"));
		// A modified time one second later makes this file the newest; the temp photo must stay
		// out of the list, so the count is 2.
		newer.setLastModified(picture.lastModified() + 1000);
		save(photo(), new File(folder, "temp/love_frames_photo_1.jpg"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.my_photo).performClick();
		GridView grid = (GridView) next(MyLoveFramesActivity.class).findViewById(R.id.grid_view);
		assertEquals(2, grid.getCount());
		settle(() -> ((ImageView) grid.getChildAt(1)).getDrawable() != null);
		grid.performItemClick(null, 0, 0);
		// Row 0 must be the newest file.
		assertEquals(newer.getAbsolutePath(), next(ResultActivity.class).imageUrl);
	}

	@Test
	public void resultHandsTheFileToTheSystem() throws Exception {
		ResultActivity result = openResult();
		int height = result.getResources().getDisplayMetrics().heightPixels;
		// The image fills the screen height and keeps the picture's 320:400 ratio, in integer
		// pixels: at 800 high it is 800 * 320 / 400 = 640 wide.
		assertEquals(height, result.image.getLayoutParams().height);
		assertEquals(height * 320 / 400, result.image.getLayoutParams().width);
		Uri file = Uri.fromFile(picture);
		result.viewBtn.performClick();
		Intent view = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(file, view.getData());
		result.shareBtn.performClick();
		Intent share = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(file, share.getParcelableExtra(Intent.EXTRA_STREAM));
		result.viewAddWallpaper.performClick();
		// Confirming the wallpaper dialog starts ACTION_ATTACH_DATA on the picture's file.
		click(DialogInterface.BUTTON_POSITIVE);
		Intent wallpaper = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_ATTACH_DATA, wallpaper.getAction());
		assertEquals(file, wallpaper.getData());

		result.deleteBtn.performClick();
		// The negative button keeps the file; only the positive one deletes it, after which my
		// photos opens again, now empty.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(picture.exists());
		result.deleteBtn.performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(picture.exists());
		assertEquals(0, ((GridView) next(MyLoveFramesActivity.class).findViewById(R.id.grid_view)).getCount());
		// Back from the result returns to my photos.
		result.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		next(MyLoveFramesActivity.class);
	}

	@Test
	public void addPhotoGoesUnderTheLastResultOrTheStripFrame() throws Exception {
		// -1 keeps the last result as the frame, so (5, 150) shows BORDER; 7 clicks strip entry 7,
		// so it shows FRM8.
		for (int strip : new int[] { -1, 7 }) {
			ResultActivity result = openResult();
			result.viewAddBtn.performClick();
			click(DialogInterface.BUTTON_NEGATIVE);
			selectPhoto(result, R.id.viewAddBtn);
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			// OK before the photo and the last result have loaded
			EditImageActivity editor = next(EditImageActivity.class, R.id.okBtn);
			assertEquals(-1, editor.frameId);
			settle(() -> editor.selectedBitmap != null && editor.selectedFrameBmp != null);
			// Once both bitmaps have loaded, no dialog shown while loading may still be showing.
			for (Dialog shown : ShadowDialog.getShownDialogs())
				assertFalse(shown.isShowing());
			if (strip >= 0)
				editor.container.getChildAt(strip).performClick();
			Bitmap saved = decode(saveEdit(editor));
			assertColor(strip < 0 ? BORDER : EditImageActivityTest.FRM8, saved.getPixel(5, 150));
			// (50, 60) lies in the picture's transparent inside, where the photo must show.
			assertColor(PHOTO, saved.getPixel(50, 60));
		}
	}

	@Test
	public void addTextPutsTheWordsOverTheLastResult() throws Exception {
		// Empty words must leave no white pixel in the top-left 60 by 40 area, while Love must
		// leave at least one.
		for (String words : new String[] { "", "Love" }) {
			ResultActivity result = openResult();
			result.viewAddTextBtn.performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(words);
			click(DialogInterface.BUTTON_POSITIVE);
			EditImageActivity editor = next(EditImageActivity.class);
			assertTrue(editor.app.isText());
			settle(() -> editor.selectedBitmap != null && editor.selectedFrameBmp != null);
			Bitmap saved = decode(saveEdit(editor));
			// Saving clears the text mode the editor was opened in.
			assertFalse(editor.app.isText());
			assertColor(BORDER, saved.getPixel(5, 150));
			int white = 0;
			for (int x = 0; x < 60; x++)
				for (int y = 0; y < 40; y++)
					if (saved.getPixel(x, y) == Color.WHITE)
						white++;
			assertEquals(words.isEmpty(), white == 0);
		}
	}

	@Test
	public void byPaintDrawsWhiteStrokesOnTheLastResult() throws Exception {
		ResultActivity result = openResult();
		result.viewAddTextBtn.performClick();
		// Taking the negative button in the text dialog opens the paint screen.
		click(DialogInterface.BUTTON_NEGATIVE);
		DrawImageActivity draw = next(DrawImageActivity.class);
		settle(() -> draw.selectedFrameBmp != null);
		stroke(draw.selectImage, 100);
		Bitmap before = draw.selectedFrameBmp;
		// The effect button must empty the view's stroke bitmap and replace selectedFrameBmp; the
		// wait compares against the old reference.
		draw.effectBtn.performClick();
		assertNull(draw.selectImage.getbmp());
		settle(() -> draw.selectedFrameBmp != before);
		stroke(draw.selectImage, 150);

		draw.okBtn.performClick();
		ResultActivity drawn = next(ResultActivity.class);
		Bitmap saved = decode(drawn.imageUrl);
		// Only the stroke at y 150, drawn after the effect button, reaches the file; (100, 100) on
		// the first stroke stays transparent.
		assertEquals(Color.WHITE, saved.getPixel(100, 150));
		assertEquals(0, Color.alpha(saved.getPixel(100, 100)));
		assertColor(BORDER, saved.getPixel(5, 150));
		// The app's image url still names the picture that was opened.
		assertEquals(picture.getAbsolutePath(), drawn.app.getImageUrl());
	}

	@Test
	public void byPaintAfterLeavingTheTextEditorKeepsAFastStroke() throws Exception {
		ResultActivity result = openResult();
		result.viewAddTextBtn.performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Love");
		click(DialogInterface.BUTTON_POSITIVE);
		next(EditImageActivity.class).finish();
		result.viewAddTextBtn.performClick();
		click(DialogInterface.BUTTON_NEGATIVE);
		// OK before the last result has loaded
		DrawImageActivity draw = next(DrawImageActivity.class, R.id.okBtn);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Text mode set when the text editor opened is still on, since that editor finished
		// without saving.
		assertTrue(draw.app.isText());
		settle(() -> draw.selectedFrameBmp != null);
		// every move arrives before any segment is drawn
		touch(draw.selectImage, MotionEvent.ACTION_DOWN, 40, 100);
		touch(draw.selectImage, MotionEvent.ACTION_MOVE, 120, 100);
		touch(draw.selectImage, MotionEvent.ACTION_MOVE, 120, 180);
		// Both segments must appear: (80, 100) lies on the one from (40, 100) to (120, 100), and
		// (120, 140) on the one down to (120, 180).
		settle(() -> draw.selectImage.getbmp() != null && draw.selectImage.getbmp().getPixel(80, 100) == Color.WHITE
				&& draw.selectImage.getbmp().getPixel(120, 140) == Color.WHITE);

		draw.okBtn.performClick();
		Bitmap saved = decode(next(ResultActivity.class).imageUrl);
		assertEquals(Color.WHITE, saved.getPixel(80, 100));
		assertEquals(Color.WHITE, saved.getPixel(120, 140));
		// Saving the painted result clears text mode.
		assertFalse(draw.app.isText());
	}

	/** A finger drawn across the view at height y, each segment drawn before the next move. */
	static void stroke(CustomView view, int y) throws Exception {
		touch(view, MotionEvent.ACTION_DOWN, 40, y);
		settle(() -> view.getbmp() != null);
		// x takes 120 then 200, each move drawing an 80-pixel segment; middle is its midpoint, 80
		// for the first and 160 for the second.
		for (int x = 120; x <= 200; x += 80) {
			touch(view, MotionEvent.ACTION_MOVE, x, y);
			int middle = x - 40;
			settle(() -> view.getbmp().getPixel(middle, y) == Color.WHITE);
		}
	}

	@Test
	public void ratePromptFromTheThirdRun() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("SAMPLEDEV_LOVE_PHOTO_FRAMES", Context.MODE_PRIVATE);
		// Each openResult builds MainActivity, raising RUN_TIMES: runs 1 and 2 give no prompt, run
		// 3 does.
		openResult();
		assertNull(openResult().rateDialog);
		ResultActivity third = openResult();
		assertTrue(third.rateDialog.isShowing());
		click(DialogInterface.BUTTON_NEGATIVE);
		// Declining resets the count to 0, so two launches plus openResult's own reach three
		// again.
		assertEquals(0, prefs.getInt("RUN_TIMES", -1));

		for (int run = 1; run < 3; run++)
			Robolectric.buildActivity(MainActivity.class).setup();
		ResultActivity again = openResult();
		assertTrue(again.rateDialog.isShowing());
		click(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(again).getNextStartedActivity();
		assertEquals("market://details?id=com.ixvoro.JewelryPhotoFrame", store.getDataString());
		// RATE_IT of 1 stops any later prompt, as the final openResult shows with a null
		// rateDialog.
		assertEquals(1, prefs.getInt("RATE_IT", 0));
		assertFalse(again.rateDialog.isShowing());
		assertNull(openResult().rateDialog);
	}
}
