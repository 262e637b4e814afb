/*
 * Drives the online frame list and frame download screens against a local HTTP server from
 * FrameServer, whose base URL reaches the app through the frames.upload.url system property. serve
 * must run before a list is opened, and stopServer stops the server after each test. openList and
 * openFrame chain a click on a start-screen or editor button into the list activity, then into one
 * frame's download activity.
 */
package com.dl.love.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.dl.love.frames.utils.Utils;
import com.ixvoro.JewelryPhotoFrame.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import frameserver.FrameServer;

public class FrameOnlineActivityTest extends AppTestCase {
	/**
	 * Expected color at (5, 150) of the saved edit once the frame downloaded from src/test/frames
	 * is applied.
	 */
	static final int LIME = 0xFF76FF03;
	HttpServer server;

	/** Points the app at the stand-in frame server, serving folder. */
	void serve(File folder) throws Exception {
		// Port 0 lets the server take a free port; the URL below reads the chosen port back from
		// the server's address.
		server = FrameServer.start(folder, 0);
		System.setProperty("frames.upload.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/hr/upload/");
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	static FrameOnlineActivity openList(int clickId, android.app.Activity from) throws Exception {
		from.findViewById(clickId).performClick();
		return next(FrameOnlineActivity.class);
	}

	static DownloadFrameActivity openFrame(FrameOnlineActivity list, int position) throws Exception {
		GridView grid = (GridView) list.findViewById(R.id.grid_view);
		// Waits until the grid holds two items, both laid out, and the chosen item's icon has a
		// drawable, so the click lands on a loaded row; the count of 2 ties this helper to a
		// folder listing two frames.
		settle(() -> grid.getCount() == 2 && grid.getChildCount() == 2
				&& ((ImageView) grid.getChildAt(position).findViewById(R.id.icon)).getDrawable() != null);
		grid.performItemClick(null, position, position);
		return next(DownloadFrameActivity.class);
	}

	@Test
	public void downloadedFrameIsUsedInTheEditor() throws Exception {
		serve(new File("src/test/frames"));
		EditImageActivity editor = openEditor(false, 0);
		DownloadFrameActivity download = openFrame(openList(R.id.download, editor), 0);
		settle(() -> ((ImageView) download.findViewById(R.id.icon)).getDrawable() != null);
		Button button = (Button) download.findViewById(R.id.download);
		button.performClick();
		File saved = new File(folder, "localframes/lime.png");
		// The file is checked only after the button reads completed, since the download runs in
		// the background.
		settle(() -> "completed".equals(button.getText().toString()));
		assertTrue(saved.exists());
		// A completed download must leave Utils.downloadTaskPath empty.
		assertTrue(Utils.downloadTaskPath.isEmpty());

		// The list reopened from the start screen must show the same frame as already downloaded:
		// its button reads completed and can't be clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Button again = (Button) openFrame(openList(R.id.down_load, main), 0).findViewById(R.id.download);
		assertEquals("completed", again.getText().toString());
		assertFalse(again.isClickable());

		// The editor, still open, gains the downloaded frame as its eleventh strip entry, index
		// 10; applying it must put LIME into the saved image's border.
		settle(() -> editor.container.getChildCount() == 11);
		editor.container.getChildAt(10).performClick();
		assertColor(LIME, decode(saveEdit(editor)).getPixel(5, 150));
	}

	@Test
	public void unreachableServerBadListAndMissingFilesAreSaid() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		serve(new File("src/test/frames"));
		// Stopping the server right after it starts leaves its port with nothing listening, so
		// loading the list fails.
		server.stop(0);
		openList(R.id.down_load, main);
		settle(() -> "Load image failed!".equals(ShadowToast.getTextOfLatestToast()));

		File folder = Files.createTempDirectory("frames").toFile();
		// A frames.json that is not a JSON list must also give the failure toast and leave the
		// grid empty.
		Files.write(new File(folder, "frames.json").toPath(), "not a list".getBytes());
		serve(folder);
		// Clears the earlier toast so it can't satisfy the next wait.
		ShadowToast.reset();
		FrameOnlineActivity list = openList(R.id.down_load, main);
		settle(() -> "Load image failed!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((GridView) list.findViewById(R.id.grid_view)).getCount());

		// The list now names files the folder lacks, so the download gets a 404; it must fail
		// without leaving a file and put the button back to a clickable Download.
		Files.write(new File(folder, "frames.json").toPath(),
				"[{\"bigPreUri\":\"gone_pre.png\",\"downloadUri\":\"gone.png\"}]".getBytes());
		main.findViewById(R.id.down_load).performClick();
		GridView grid = (GridView) next(FrameOnlineActivity.class).findViewById(R.id.grid_view);
		settle(() -> grid.getCount() == 1);
		grid.performItemClick(null, 0, 0);
		Button button = (Button) next(DownloadFrameActivity.class).findViewById(R.id.download);
		button.performClick();
		settle(() -> "Download failed!".equals(ShadowToast.getTextOfLatestToast()));
		// this.folder is the test base's folder, not the temporary folder this method declares.
		assertFalse(new File(this.folder, "localframes/gone.png").exists());
		assertEquals("Download", button.getText().toString());
		assertTrue(button.isClickable());
	}
}
