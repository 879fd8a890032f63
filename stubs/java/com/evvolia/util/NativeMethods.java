/*
 * Stand-in for the native game library (C++ on the cocos2d-x engine), which is not part of this
 * project. It keeps what Java hands to native code, where the console and the tests read it.
 */
package com.evvolia.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeMethods {
	/** Every message handed to native code, in order; cloud saves send theirs from a background thread. */
	public static final List<String> messages = new CopyOnWriteArrayList<String>();
	public static int pauses = 0;
	public static int soundResumes = 0;
	/** The native game's answer to NativeGetCloudReset; only the console and the tests set it. */
	public static boolean cloudReset = false;

	public static void NativeSetSoundResume() {
		soundResumes++;
	}

	public static void NativeSetPause() {
		pauses++;
	}

	public static void NativeMxPlayGameMessageEnd(String message) {
		messages.add(message);
	}

	public static boolean NativeGetCloudReset() {
		return cloudReset;
	}
}
