/*
 * Stand-in for the contents of a Google Play Games services saved game.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
	byte[] data;

	SnapshotContents(byte[] data) {
		this.data = data;
	}

	public byte[] readFully() {
		return data.clone();
	}

	public boolean writeBytes(byte[] content) {
		data = content.clone();
		return true;
	}
}
