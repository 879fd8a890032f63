/*
 * Stand-in for the maker's cross-promotion server: it keeps the arguments it was set up with.
 */
package com.evvolia.util;

import android.app.Activity;

public class CrossManager {
	public Activity activity;
	public String packageKey;
	public String imageFormat;
	public String imageSize;
	public int kind;

	public void init(Activity activity, String packageKey, String imageFormat, String imageSize, int kind) {
		this.activity = activity;
		this.packageKey = packageKey;
		this.imageFormat = imageFormat;
		this.imageSize = imageSize;
		this.kind = kind;
	}

	public static String cross_getCountry() {
		return JniMethods.getCountry();
	}
}
