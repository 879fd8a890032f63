/*
 * Stand-in for Google Play Games services' listener of a room's connection state.
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RoomStatusUpdateListener {
	void onConnectedToRoom(Room room);
	void onP2PDisconnected(String participantId);
}
