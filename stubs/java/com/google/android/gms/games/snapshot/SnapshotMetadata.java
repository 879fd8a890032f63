/*
 * Stand-in for a Google Play Games services saved game's metadata; intents carry it.
 */
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only name, modification time and description, all written to a parcel; the real metadata
 * carries more, such as cover image and played time.
 */
public class SnapshotMetadata implements Parcelable {
	private final String uniqueName;
	private final long lastModifiedTimestamp;
	private final String description;

	public SnapshotMetadata(String uniqueName, long lastModifiedTimestamp, String description) {
		this.uniqueName = uniqueName;
		this.lastModifiedTimestamp = lastModifiedTimestamp;
		this.description = description;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public long getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}

	public String getDescription() {
		return description;
	}

	/** Already immutable. */
	public SnapshotMetadata freeze() {
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uniqueName);
		out.writeLong(lastModifiedTimestamp);
		out.writeString(description);
	}

	public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>() {
		@Override
		public SnapshotMetadata createFromParcel(Parcel in) {
			return new SnapshotMetadata(in.readString(), in.readLong(), in.readString());
		}

		@Override
		public SnapshotMetadata[] newArray(int size) {
			return new SnapshotMetadata[size];
		}
	};
}
