package com.dl.love.frames;

import android.app.Application;
import android.net.Uri;

/**
 * Holds what the screens hand on to each other: the chosen frame, the last saved image, the
 * photo to edit and whether the edit is of typed text.
 */
public class LoveFramesApplication extends Application {
	/**
	 * A drawable id, such as ImageAdapter's item ids.
	 */
	private long frameId;
	private String imageUrl;
	private Uri selectedImageUri;
	/**
	 * True when selectedImageUri is the camera's file Uri and false for a gallery content Uri.
	 * These fields live only as long as the process does.
	 */
	private boolean fromCamera;
	private boolean text;

	public long getFrameId() {
		return frameId;
	}

	public void setFrameId(long frameId) {
		this.frameId = frameId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Uri getSelectedImageUri() {
		return selectedImageUri;
	}

	public void setSelectedImageUri(Uri selectedImageUri) {
		this.selectedImageUri = selectedImageUri;
	}

	public boolean isFromCamera() {
		return fromCamera;
	}

	public void setFromCamera(boolean fromCamera) {
		this.fromCamera = fromCamera;
	}

	public boolean isText() {
		return text;
	}

	public void setText(boolean text) {
		this.text = text;
	}
}
