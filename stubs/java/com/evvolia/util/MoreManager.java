/*
 * Stand-in for the maker's more-games server: it keeps the arguments it was set up with.
 */
package com.evvolia.util;

import android.app.Activity;

public class MoreManager {
	public Activity activity;
	public String packageKey;
	public String imageFormat;
	public int kind;
	public String country;

	public void init(Activity activity, String packageKey, String imageFormat, int kind, String country) {
		this.activity = activity;
		this.packageKey = packageKey;
		this.imageFormat = imageFormat;
		this.kind = kind;
		this.country = country;
	}
}
