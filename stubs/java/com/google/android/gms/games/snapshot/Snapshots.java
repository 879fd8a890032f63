/*
 * Stand-in for Google Play Games services' saved games. A saved game opens as a copy, and a commit
 * stores it. While a conflicting version waits in the client, opening its name answers
 * STATUS_SNAPSHOT_CONFLICT until resolveConflict stores the chosen version.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.Map;

/**
 * Saved games live in the client's maps, and each open hands out copies, so edits reach the store
 * only through commitAndClose, which stamps the current time, keeps only the description and,
 * unlike the real call, returns no result. Conflicts come only from versions placed in the client,
 * never from a commit; resolveConflict stores the given version even if its conflict id is
 * unknown, then answers the next conflict on that name.
 */
public class Snapshots {
	public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
	public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

	public static class OpenSnapshotResult {
		private final Status status;
		private final Snapshot snapshot;
		private final Snapshot conflictingSnapshot;
		private final String conflictId;

		public OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot, String conflictId) {
			this.status = new Status(statusCode);
			this.snapshot = snapshot;
			this.conflictingSnapshot = conflictingSnapshot;
			this.conflictId = conflictId;
		}

		public Status getStatus() {
			return status;
		}

		public Snapshot getSnapshot() {
			return snapshot;
		}

		public Snapshot getConflictingSnapshot() {
			return conflictingSnapshot;
		}

		public String getConflictId() {
			return conflictId;
		}
	}

	private static PendingResult<OpenSnapshotResult> answer(int statusCode, Snapshot snapshot, Snapshot conflicting, String conflictId) {
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(statusCode, copy(snapshot), copy(conflicting), conflictId));
	}

	private static Snapshot copy(Snapshot snapshot) {
		return snapshot == null ? null : new Snapshot(snapshot.getMetadata(), snapshot.getSnapshotContents().readFully());
	}

	/** Answers the first conflict waiting on name, or OK with the stored version. */
	private static PendingResult<OpenSnapshotResult> stored(GoogleApiClient client, String name, Snapshot snapshot) {
		for (Map.Entry<String, Snapshot> conflict : client.conflicts.entrySet())
			if (conflict.getValue().getMetadata().getUniqueName().equals(name))
				return answer(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, snapshot, conflict.getValue(), conflict.getKey());
		return answer(GamesStatusCodes.STATUS_OK, snapshot, null, null);
	}

	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
		Snapshot snapshot = client.snapshots.get(name);
		if (snapshot == null && !createIfNotFound)
			return answer(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null, null);
		return stored(client, name, snapshot != null ? snapshot : new Snapshot(new SnapshotMetadata(name, 0, ""), new byte[0]));
	}

	/** Opens the very version the metadata describes, stored or conflicting, else by its name. */
	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, SnapshotMetadata metadata) {
		for (Snapshot version : client.conflicts.values())
			if (sameVersion(version, metadata))
				return answer(GamesStatusCodes.STATUS_OK, version, null, null);
		Snapshot snapshot = client.snapshots.get(metadata.getUniqueName());
		if (snapshot != null && sameVersion(snapshot, metadata))
			return answer(GamesStatusCodes.STATUS_OK, snapshot, null, null);
		return open(client, metadata.getUniqueName(), false);
	}

	private static boolean sameVersion(Snapshot snapshot, SnapshotMetadata metadata) {
		return snapshot.getMetadata().getUniqueName().equals(metadata.getUniqueName())
				&& snapshot.getMetadata().getLastModifiedTimestamp() == metadata.getLastModifiedTimestamp();
	}

	public void commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		String name = snapshot.getMetadata().getUniqueName();
		SnapshotMetadata metadata = new SnapshotMetadata(name, System.currentTimeMillis(), change.description);
		client.snapshots.put(name, new Snapshot(metadata, snapshot.getSnapshotContents().readFully()));
	}

	/** Stores the chosen version; a further conflict on its name is answered next. */
	public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		client.conflicts.remove(conflictId);
		String name = snapshot.getMetadata().getUniqueName();
		client.snapshots.put(name, copy(snapshot));
		return stored(client, name, snapshot);
	}
}
