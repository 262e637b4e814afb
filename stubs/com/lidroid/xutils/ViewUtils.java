/*
 * Stand-in for xUtils 2's ViewUtils, which no registry here serves. inject() fills an activity's
 * annotated view fields; this app declares none, so there is nothing for it to do.
 */
package com.lidroid.xutils;

import android.app.Activity;

public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
	}
}
