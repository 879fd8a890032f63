/*
 * Base class for Robolectric tests of TicTacToe. Before each test it resets NativeMethods' static
 * record, runs AsyncTasks inline, and creates the activity only as far as onCreate, keeping its
 * multiplayer listener and API client. Because of that, a test can set client fields such as
 * connection hints, errors or saved games before start() runs the rest of the lifecycle. send()
 * passes one native command and lets the main looper drain. natives() then returns and clears what
 * was handed to native code.
 */
package com.evvolia.ttt_gg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evvolia.util.NativeMethods;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Creates TicTacToe under Robolectric; start() then runs it as a device would. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<TicTacToe> controller;
	protected TicTacToe activity;
	protected MxPlayGameMultiListener listener;
	protected GoogleApiClient service;

	@Before
	public void create() {
		// NativeMethods keeps its record in static fields, so without this reset a test would see
		// messages and counters left by earlier tests.
		NativeMethods.messages.clear();
		NativeMethods.pauses = 0;
		NativeMethods.soundResumes = 0;
		NativeMethods.cloudReset = false;
		// Background saves run in turn, so each test sees them finished.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The activity goes only as far as create here, so that tests can prepare the client
		// before start() connects it.
		controller = Robolectric.buildActivity(TicTacToe.class).create();
		activity = controller.get();
		listener = activity.mxPlayGameMultiListener;
		service = activity.getApiClient();
	}

	protected void start() {
		// postCreate(null) stands for a first launch with no saved state; idle() then runs
		// whatever the lifecycle posted, such as the sign-in answers.
		controller.start().postCreate(null).resume().visible();
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String send(String json) {
		String answer = TicTacToe.mxPlayGameMessage(json);
		idle();
		return answer;
	}

	protected void offline() {
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, JniMethods.checkNetSilent returns false for this activity.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** What native code got since the last call: "command ret_code [ret_msg]", or the setdatacom of onsetdata. */
	protected List<String> natives() throws JSONException {
		List<String> got = new ArrayList<String>();
		for (String message : NativeMethods.messages) {
			JSONObject json = new JSONObject(message);
			// An onsetdata message is reduced to its setdatacom, for example "setmy". Any other
			// message becomes its command and codes, so {"command":"googlelogin","ret_code":"0"}
			// reads "googlelogin 0". optString gives an empty text when ret_msg is missing, and
			// trim drops the trailing space that leaves.
			if (json.getString("command").equals("onsetdata"))
				got.add(setData(message).getString("setdatacom"));
			else
				got.add((json.getString("command") + " " + json.getString("ret_code") + " " + json.optString("ret_msg")).trim());
		}
		NativeMethods.messages.clear();
		return got;
	}

	protected static JSONObject setData(String message) throws JSONException {
		return new JSONObject(new JSONObject(message).getString("ret_msg"));
	}

	protected void assertScreen(String action, int requestCode) {
		// This consumes the next recorded launch, so repeated calls check screens in the order
		// they were started. A null result, when no screen was started, fails with a
		// NullPointerException rather than an assertion.
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, screen.intent.getAction());
		assertEquals(requestCode, screen.requestCode);
	}
}
