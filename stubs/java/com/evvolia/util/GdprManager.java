/*
 * Stand-in for the maker's consent (GDPR) service: it keeps the activity it was set up for.
 */
package com.evvolia.util;

import android.app.Activity;

public class GdprManager {
	public Activity activity;

	public void init(Activity activity) {
		this.activity = activity;
	}
}
