/*
 * An immutable record of one cached URI that can be passed between Android components as a
 * Parcelable. It is made by CacheItemBuilder or rebuilt from a Parcel, and writeToParcel must
 * write the fields in the same order the Parcel constructor reads them.
 */
package com.melsatec.radio;

import android.os.Parcel;
import android.os.Parcelable;

/** One cached URI: its playback progress (ms), state, availability and file path. */
public final class CacheItem implements Parcelable {

	public static final Parcelable.Creator CREATOR = new CacheItemCreator();

	private static final CacheItem EMPTY = new CacheItemBuilder().build();

	/** The playback progress in milliseconds. */
	final int progress;
	final CacheState status;
	final boolean available;
	final String path;

	CacheItem(CacheItemBuilder builder) {
		progress = builder.progress;
		// A builder without a state gives NONE, so status is never null when writeToParcel calls
		// name() on it.
		status = builder.status != null ? builder.status : CacheState.NONE;
		available = builder.available;
		path = builder.path;
	}

	CacheItem(Parcel parcel) {
		progress = parcel.readInt();
		status = CacheState.valueOf(parcel.readString());
		available = parcel.readInt() != 0;
		path = parcel.readString();
	}

	static CacheItem empty() {
		return EMPTY;
	}

	int getProgress() {
		return progress;
	}

	CacheState getState() {
		return status;
	}

	boolean isAvailable() {
		return available;
	}

	String getFilePath() {
		return path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(progress);
		parcel.writeString(status.name());
		parcel.writeInt(available ? 1 : 0);
		parcel.writeString(path);
	}
}
