/*
 * Stand-in for the ad service: it only records which ads were asked for and the lifecycle calls.
 * No ad is requested or shown.
 */
package com.evvolia.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MxAdmob {
	public final Activity activity;
	public final List<String> ads = new ArrayList<String>();
	public boolean paused = false;
	public boolean destroyed = false;

	public MxAdmob(Activity activity) {
		this.activity = activity;
	}

	public void createAd() {
		ads.add("banner");
	}

	public void createMidAd() {
		ads.add("mid");
	}

	public void createFullAD() {
		ads.add("full");
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void destroy() {
		destroyed = true;
	}
}
