/*
 * Stand-in for a Google Play Games services real-time room, made from the config it was asked
 * for. The console and the tests add the participants that join it.
 */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room {
	private final String roomId;
	private final ArrayList<Participant> participants = new ArrayList<Participant>();
	public final RoomConfig config;

	public Room(String roomId, RoomConfig config) {
		this.roomId = roomId;
		this.config = config;
	}

	public String getRoomId() {
		return roomId;
	}

	public ArrayList<Participant> getParticipants() {
		return participants;
	}

	public String getParticipantId(String playerId) {
		for (Participant p : participants)
			if (p.getPlayer() != null && p.getPlayer().getPlayerId().equals(playerId))
				return p.getParticipantId();
		return null;
	}

	public Participant getParticipant(String participantId) {
		for (Participant p : participants)
			if (p.getParticipantId().equals(participantId))
				return p;
		return null;
	}
}
