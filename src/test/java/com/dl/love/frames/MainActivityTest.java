/*
 * Opens the start screen once and clicks through each of its buttons, checking which activity each
 * one starts and what the application and preferences record.
 */
package com.dl.love.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixvoro.JewelryPhotoFrame.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

public class MainActivityTest extends AppTestCase {

	/** Also the start of the README's run: the start screen is written to target/start-screen.png. */
	@Test
	public void startScreenOpensEachJob() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = main.getWindow().getDecorView();
		// setup has laid out the decor view, so its width and height size the screenshot bitmap.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(new File("target", "start-screen.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// One launch counts as run 1 in the preferences the rate prompt reads.
		assertEquals(1, main.getSharedPreferences("SAMPLEDEV_LOVE_PHOTO_FRAMES", Context.MODE_PRIVATE)
				.getInt("RUN_TIMES", 0));

		LoveFramesApplication app = (LoveFramesApplication) main.getApplication();
		takePhoto(main, R.id.take_phone);
		assertTrue(app.isFromCamera());
		// A camera photo's file goes in the temp folder under Love Photo Frames.
		assertTrue(new File(app.getSelectedImageUri().getPath()).getParent().endsWith("Love Photo Frames/temp"));
		next(SelectFrameActivity.class);

		assertEquals(selectPhoto(main, R.id.select_photo), app.getSelectedImageUri());
		assertFalse(app.isFromCamera());
		// A newly chosen photo opens frame selection with reSelect false.
		assertFalse(next(SelectFrameActivity.class).reSelect);

		main.findViewById(R.id.my_photo).performClick();
		next(MyLoveFramesActivity.class);
		main.findViewById(R.id.down_load).performClick();
		next(FrameOnlineActivity.class);
		main.findViewById(R.id.more).performClick();
		// The more button must start no activity at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
