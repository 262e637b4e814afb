package com.dl.love.frames;

import java.io.Serializable;

/**
 * A frame as the server lists it in frames.json: file names under the server's upload folder.
 */
public class Frame implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bigPreUri;
	private String downloadUri;

	/**
	 * Both values are relative to Utils.getUploadUrl(); a preview is fetched as that prefix plus
	 * bigPreUri.
	 */
	public Frame(String bigPreUri, String downloadUri) {
		this.bigPreUri = bigPreUri;
		this.downloadUri = downloadUri;
	}

	public String getBigPreUri() {
		return bigPreUri;
	}

	public String getDownloadUri() {
		return downloadUri;
	}
}
