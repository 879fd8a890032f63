/*
 * Holds two package-visible counters, single score and multi wins, both starting at zero.
 */
package com.evvolia.ttt_gg;

public class AchiveProgressServerData {
	public final static String TAG = "AchiveProgressServerData";
	public final static boolean DEBUG_ON = false;
	int single_score = 0;
	int multi_win = 0;
	
	AchiveProgressServerData() {

	}
}
