/*
 * Stand-in for a participant of a Google Play Games services room or invitation.
 */
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

/**
 * Only invited and joined statuses exist here; the real service also defines others, such as
 * declined and left.
 */
public class Participant {
	public static final int STATUS_INVITED = 1;
	public static final int STATUS_JOINED = 2;

	private final String participantId;
	private final String displayName;
	private final Player player;
	private final int status;

	public Participant(String participantId, String displayName, Player player, int status) {
		this.participantId = participantId;
		this.displayName = displayName;
		this.player = player;
		this.status = status;
	}

	public String getParticipantId() {
		return participantId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Player getPlayer() {
		return player;
	}

	public int getStatus() {
		return status;
	}
}
