/*
 * Stand-in for Google Play Games services' achievements: unlocked ones are held, incremental ones
 * with the steps added so far.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;

/**
 * Achievements are kept per client, and load lists only those unlocked or incremented, with steps
 * never capped at a total, unlike the real service.
 */
public class Achievements {
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	public static class LoadAchievementsResult {
		private final AchievementBuffer achievements;

		public LoadAchievementsResult(AchievementBuffer achievements) {
			this.achievements = achievements;
		}

		public AchievementBuffer getAchievements() {
			return achievements;
		}
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	public void unlock(GoogleApiClient client, String id) {
		if (!client.achievements.containsKey(id))
			client.achievements.put(id, new Achievement(id, Achievement.TYPE_STANDARD, 0));
	}

	public void increment(GoogleApiClient client, String id, int numSteps) {
		Achievement held = client.achievements.get(id);
		int steps = (held == null ? 0 : held.getCurrentSteps()) + numSteps;
		client.achievements.put(id, new Achievement(id, Achievement.TYPE_INCREMENTAL, steps));
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		AchievementBuffer buffer = new AchievementBuffer(new ArrayList<Achievement>(client.achievements.values()));
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(buffer));
	}
}
