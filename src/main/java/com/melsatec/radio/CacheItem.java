package com.melsatec.radio;

import android.os.Parcel;
import android.os.Parcelable;

/** One cached URI: its playback progress (ms), state, availability and file path. */
public final class CacheItem implements Parcelable {

	public static final Parcelable.Creator CREATOR = new CacheItemCreator();

	private static final CacheItem EMPTY = new CacheItemBuilder().build();

	/** The playback progress in milliseconds. */
	final int id;
	final CacheState status;
	final boolean enabled;
	final String path;

	CacheItem(CacheItemBuilder builder, byte unused) {
		id = builder.id;
		status = builder.status != null ? builder.status : CacheState.NONE;
		enabled = builder.enabled;
		path = builder.path;
	}

	CacheItem(Parcel parcel, byte unused) {
		id = parcel.readInt();
		status = CacheState.valueOf(parcel.readString());
		enabled = parcel.readInt() != 0;
		path = parcel.readString();
	}

	static CacheItem empty() {
		return EMPTY;
	}

	int getProgress() {
		return id;
	}

	CacheState getState() {
		return status;
	}

	boolean isAvailable() {
		return enabled;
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
		parcel.writeInt(id);
		parcel.writeString(status.name());
		parcel.writeInt(enabled ? 1 : 0);
		parcel.writeString(path);
	}
}
