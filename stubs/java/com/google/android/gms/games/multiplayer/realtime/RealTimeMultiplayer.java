/*
 * Stand-in for Google Play Games services' real-time multiplayer: a room is made at once, holding
 * the player, and sent messages are kept in the client.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;

/**
 * Rooms are made at once holding only the player, so invited players and auto-match are ignored
 * and joining opens a fresh room; messages are only logged as text on the client, and the
 * reliable-send callback is never called.
 */
public class RealTimeMultiplayer {
	public static final String ACTION_SHOW_WAITING_ROOM = "com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM";
	public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS_REAL_TIME";

	public interface ReliableMessageSentCallback {
	}

	private int roomCount = 0;

	private Room enter(GoogleApiClient client, RoomConfig config) {
		Room room = new Room("room" + (++roomCount), config);
		Player me = client.player;
		room.getParticipants().add(new Participant("p_" + me.getPlayerId(), me.getDisplayName(), me, Participant.STATUS_JOINED));
		client.rooms.put(room.getRoomId(), room);
		return room;
	}

	public void create(GoogleApiClient client, RoomConfig config) {
		config.roomUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, enter(client, config));
	}

	public void join(GoogleApiClient client, RoomConfig config) {
		config.roomUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, enter(client, config));
	}

	public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
		client.rooms.remove(roomId);
		listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
	}

	public void sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] data, String roomId, String participantId) {
		client.sent.add("reliable to " + participantId + ": " + new String(data));
	}

	public void sendUnreliableMessage(GoogleApiClient client, byte[] data, String roomId, String participantId) {
		client.sent.add("unreliable to " + participantId + ": " + new String(data));
	}

	public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
		return new Intent(ACTION_SHOW_WAITING_ROOM);
	}

	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
		return new Intent(ACTION_SELECT_OPPONENTS);
	}
}
