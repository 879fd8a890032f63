/*
 * Serves as the static bridge that native game code calls into: the host activity, mute flag, ad
 * manager and +1 button live in static fields shared by every caller. Almost every method reads
 * activity, so it must be assigned before any call; the ad methods also need init_admob to have
 * run first. The network checks ask ConnectivityManager for the active network, and checkNet also
 * shows a toast when there is none. init_plusBtn builds the +1 button and points it at the app's
 * store page, and onActivityResult refreshes it when its screen returns.
 */
package com.evvolia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;

import java.util.Locale;

public class JniMethods {
	public static Activity activity;
	public static boolean bMute = false;
	public static MxAdmob mxAdmob;
	public static PlusOneButton plusBtn;

	// Request code the +1 button starts its screen with.
	public final static int RC_PLUS_ONE = 9101;

	/**
	 * A null active network, as when the device is offline, counts as not connected.
	 */
	public static boolean checkNetSilent() {
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean checkNet() {
		boolean bConnected = checkNetSilent();
		if( !bConnected )
			Toast.makeText(activity, "No network connection.", Toast.LENGTH_SHORT).show();
		return bConnected;
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static void init_admob() {
		mxAdmob = new MxAdmob(activity);
	}

	public static void createAd() {
		mxAdmob.createAd();
	}

	public static void createMidAd() {
		mxAdmob.createMidAd();
	}

	public static void createFullAD() {
		mxAdmob.createFullAD();
	}

	public static void init_plusBtn() {
		plusBtn = new PlusOneButton();
		refresh_plusBtn();
	}

	// The button is set up on sign-in; before that there is nothing to refresh.
	public static void refresh_plusBtn() {
		if( plusBtn != null )
			plusBtn.initialize("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), RC_PLUS_ONE);
	}

	/**
	 * Only results for RC_PLUS_ONE trigger a refresh; every other request code is ignored here.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( requestCode == RC_PLUS_ONE )
			refresh_plusBtn();
	}
}
