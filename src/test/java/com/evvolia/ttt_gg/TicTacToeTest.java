/*
 * Checks what TicTacToe itself sets up and tears down across its lifecycle: the engine view and
 * web layout, wake lock, ads, mute state, the partner managers, sound resume on unlock, the power
 * key, the in-place WebView and the key hash. Most tests call start() so the activity is fully
 * resumed. The ones about muting, unlocking and the key hash first change system or package state,
 * then create or start the activity so that it reads the new state.
 */
package com.evvolia.ttt_gg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.PowerManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.evvolia.util.JniMethods;
import com.evvolia.util.NativeMethods;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.security.MessageDigest;
import java.util.Arrays;

public class TicTacToeTest extends GameTestBase {

	@Test
	public void startSignsInAndLoadsTheCloudSave() throws Exception {
		start();

		// The first message is compared as raw JSON, including field order and ret_code as a
		// string; natives() afterwards reduces both messages.
		assertEquals("{\"command\":\"googlelogin\",\"ret_code\":\"0\"}", NativeMethods.messages.get(0));
		assertEquals(Arrays.asList("googlelogin 0", "checksavedata"), natives());
	}

	@Test
	public void startShowsTheEngineAndSetsUpTheServices() {
		start();

		ViewGroup content = activity.findViewById(android.R.id.content);
		// The engine's surface view is the first child of the content view and has focus; the
		// layout that later holds the WebView is the second child.
		assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
		assertTrue(Cocos2dxGLSurfaceView.getInstance().isFocused());
		assertTrue(content.getChildAt(1) instanceof LinearLayout);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The three ad kinds are requested during startup in this order: banner, then mid, then
		// full.
		assertEquals(Arrays.asList("banner", "mid", "full"), JniMethods.mxAdmob.ads);
		assertFalse(JniMethods.bMute);
		assertSame(activity, activity.gdprManager.activity);
		// The cross-promotion manager is set up with image size "480", and the more-games manager
		// with the country from the default locale.
		assertEquals("480", activity.crossManager.imageSize);
		assertEquals(JniMethods.getCountry(), activity.moreManager.country);
	}

	@Test
	public void aSilentRingerStartsMuted() {
		AudioManager am = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		// create() builds a new activity, so the silent ringer set on the first one is read at
		// startup and mutes the game.
		am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		create();

		assertTrue(JniMethods.bMute);
	}

	@Test
	public void aLockedScreenResumesTheSoundOnceOnUnlock() {
		KeyguardManager keyguard = (KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE);
		// With the keyguard restricting input, start() does not resume the sound. The first
		// ACTION_USER_PRESENT broadcast resumes it, and the second adds nothing, so the count
		// stays at 1.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		start();
		assertEquals(0, NativeMethods.soundResumes);

		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();

		assertEquals(1, NativeMethods.soundResumes);
	}

	@Test
	public void pauseAndDestroyReleaseTheWakeLockAndTheAds() {
		start();
		// When the screen is unlocked, resuming the activity resumes the sound once.
		assertEquals(1, NativeMethods.soundResumes);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();

		// Pause releases the wake lock and pauses the ads, and resume takes the lock again.
		// Destroy leaves the lock released and destroys the ads.
		controller.pause();
		assertFalse(lock.isHeld());
		assertTrue(JniMethods.mxAdmob.paused);
		controller.resume();
		assertTrue(lock.isHeld());

		controller.pause().stop().destroy();
		assertFalse(lock.isHeld());
		assertTrue(JniMethods.mxAdmob.destroyed);
	}

	@Test
	public void thePowerKeyPausesTheGame() {
		start();

		// Android's KeyEvent defines 26 as KEYCODE_POWER. That key is consumed and pauses the
		// native game; other keys, such as A, are not consumed and cause no pause.
		assertTrue(activity.onKeyDown(26, new KeyEvent(KeyEvent.ACTION_DOWN, 26)));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals(1, NativeMethods.pauses);
	}

	@Test
	public void theWebViewShowsAPageInPlace() {
		start();
		LinearLayout webLayout = (LinearLayout)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(1);

		// The arguments become the WebView's left margin, top margin, width and height, in that
		// order, and its background is transparent (0). idle() runs the work these calls leave on
		// the main looper.
		activity.displayWebView(10, 20, 300, 200);
		activity.updateURL("https://example.com/news");
		idle();
		WebView web = (WebView)webLayout.getChildAt(0);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)web.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
		assertEquals(0, shadowOf(web).getBackgroundColor());
		assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());

		// Removing the WebView empties the layout, but the layout itself stays in place for the
		// next page.
		activity.removeWebView();
		idle();
		assertEquals(0, webLayout.getChildCount());
	}

	@Test
	public void theKeyHashIsTheAppsOwnCertificateHash() throws Exception {
		// A known signature is installed for the app. The expected hash is the SHA digest of its
		// bytes in Base64 with default flags, which end the text in a newline. getKeyHash must
		// return that text and also log it under the tag "MY KEY HASH:".
		Signature signature = new Signature("0123456789abcdef");
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] { signature };
		String expected = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(signature.toByteArray()), Base64.DEFAULT);

		assertEquals(expected, TicTacToe.getKeyHash(activity));
		assertEquals(expected, ShadowLog.getLogsForTag("MY KEY HASH:").get(0).msg);
	}
}
