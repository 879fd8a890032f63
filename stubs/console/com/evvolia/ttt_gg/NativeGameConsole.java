/*
 * Stand-in for the native game (C++ on the cocos2d-x engine), which is not part of this project.
 * Robolectric hosts TicTacToe as a device would (create, start, resume); this console then reads
 * a file of native commands, one JSON object a line, hands each to TicTacToe.mxPlayGameMessage,
 * lets the main looper and any background save run, and prints the returned string, every message
 * handed to native code and every screen started for a result.
 */
package com.evvolia.ttt_gg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvolia.util.NativeMethods;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class NativeGameConsole {
	public static void main(String[] args) {
		// Robolectric loads this class again in its sandbox, where only system properties carry over.
		System.setProperty("console.file", args[0]);
		Result result = JUnitCore.runClasses(NativeGameConsole.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		// The listener's spinner timers would keep the JVM alive.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		// Background saves run in turn, so that their answers print beside their command.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TicTacToe activity = Robolectric.buildActivity(TicTacToe.class).setup().get();
		settle(activity);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("console.file")))) {
			if (line.trim().isEmpty())
				continue;
			System.out.println("native> " + line);
			System.out.println("returned: " + TicTacToe.mxPlayGameMessage(line));
			settle(activity);
		}
	}

	private static void settle(TicTacToe activity) {
		shadowOf(Looper.getMainLooper()).idle();
		while (!NativeMethods.messages.isEmpty())
			System.out.println("to native: " + NativeMethods.messages.remove(0));
		IntentForResult screen;
		while ((screen = shadowOf(activity).getNextStartedActivityForResult()) != null)
			System.out.println("screen started: " + screen.intent.getAction() + " (request " + screen.requestCode + ")");
	}
}
