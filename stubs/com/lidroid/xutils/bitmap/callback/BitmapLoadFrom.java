/*
 * Stand-in for xUtils 2's BitmapLoadFrom, which no registry here serves: where a bitmap came
 * from. BitmapUtils here always decodes the file at the uri.
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	URI
}
