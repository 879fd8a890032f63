/*
 * Stand-in for Google Play Games services' leaderboards: each keeps the player's best score.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Leaderboards {
	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent(ACTION_SHOW_LEADERBOARDS);
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		Long best = client.bestScores.get(leaderboardId);
		// The higher score always wins here, even on Play Games boards that rank lower scores
		// first.
		if (best == null || score > best)
			client.bestScores.put(leaderboardId, score);
	}
}
