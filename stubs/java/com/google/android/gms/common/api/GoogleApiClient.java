/*
 * Stand-in for Google Play services' API client, connected to an in-memory Play Games service that
 * holds one player's scores, achievements, saved games, rooms and sent messages. The console and
 * the tests read that state, and may set what the next connection brings.
 */
package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.snapshot.Snapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(int errorCode);
	}

	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private boolean connected = false;

	/** Handed to the next connection, as an invitation the player accepted outside the game. */
	public Bundle connectionHint;
	/** The error the next connections fail with; 0 lets them succeed. */
	public int connectionError = 0;

	public final Player player = new Player("player_me", "Me");
	public final Map<String, Long> bestScores = new HashMap<String, Long>();
	public final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();
	public final Map<String, Snapshot> snapshots = new HashMap<String, Snapshot>();
	/** Versions of saved games written elsewhere, not yet resolved, by conflict id. */
	public final Map<String, Snapshot> conflicts = new LinkedHashMap<String, Snapshot>();
	public final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	/** Each message sent, as "reliable to PARTICIPANT: TEXT" or "unreliable to ...". */
	public final List<String> sent = new ArrayList<String>();
	public OnInvitationReceivedListener invitationListener;

	public GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	/**
	 * Callbacks run inside connect() and failures pass a bare code. Play services' connect()
	 * returns at once, reports later, and passes failures as a ConnectionResult.
	 */
	public void connect() {
		if (connected)
			return;
		if (connectionError != 0) {
			failedListener.onConnectionFailed(connectionError);
			return;
		}
		connected = true;
		callbacks.onConnected(connectionHint);
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
