package com.melsatec.radio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a playlist: a station, a remote file, an asset or a playlist file to expand.
 * Built by AudioItemBuilder; parcelled through AudioItemCreator.
 */
public final class AudioItem implements Parcelable {

	public static final Parcelable.Creator CREATOR = new AudioItemCreator();

	/**
	 * Built once from an empty builder, so every caller of empty() shares this instance.
	 */
	private static final AudioItem EMPTY = new AudioItemBuilder().build();

	final String name;
	final String artist;
	final String uri;
	final SourceType sourceType;
	final String album;
	final String artwork;
	final String genre;
	final int duration;
	final String description;
	final String year;

	AudioItem(AudioItemBuilder builder) {
		name = builder.name;
		artist = builder.artist;
		uri = builder.uri;
		sourceType = builder.sourceType;
		album = builder.album;
		artwork = builder.artwork;
		genre = builder.genre;
		duration = builder.duration;
		description = builder.description;
		year = builder.year;
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them, so changing either method
	 * means changing both.
	 */
	AudioItem(Parcel parcel) {
		name = parcel.readString();
		artist = parcel.readString();
		uri = parcel.readString();
		// The type travels as its name. A name with no matching constant makes valueOf throw.
		sourceType = SourceType.valueOf(parcel.readString());
		album = parcel.readString();
		artwork = parcel.readString();
		genre = parcel.readString();
		duration = parcel.readInt();
		description = parcel.readString();
		year = parcel.readString();
	}

	/** The shared item that matches no row. */
	static AudioItem empty() {
		return EMPTY;
	}

	/** Null-safe: two nulls are the same, a null and an item are not. */
	static boolean isSame(AudioItem a, AudioItem b) {
		return a == null ? b == null : a.isSame(b);
	}

	boolean isSame(AudioItem other) {
		// Artist, album, duration and the other fields do not count. This item's uri and name must
		// not be null.
		return other != null && uri.equals(other.uri) && name.equals(other.name) && sourceType == other.sourceType;
	}

	String getUri() {
		return uri;
	}

	/** The URI the player opens. */
	String getPlayUri() {
		return uri;
	}

	String getTitle() {
		return name;
	}

	String getDescription() {
		return description;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}

	SourceType getSourceType() {
		return sourceType;
	}

	boolean isAsset() {
		return sourceType == SourceType.ASSET;
	}

	/** Remote files can be downloaded into the cache; streams and assets cannot. */
	boolean isCacheable() {
		return sourceType == SourceType.URI;
	}

	/** Whether the share text carries the item's URI: every item but a packaged asset. */
	boolean showsUri() {
		return sourceType != SourceType.ASSET;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(name);
		parcel.writeString(artist);
		parcel.writeString(uri);
		// sourceType must be set before parcelling, and writing it by name keeps reading
		// independent of constant order.
		parcel.writeString(sourceType.name());
		parcel.writeString(album);
		parcel.writeString(artwork);
		parcel.writeString(genre);
		parcel.writeInt(duration);
		parcel.writeString(description);
		parcel.writeString(year);
	}
}
