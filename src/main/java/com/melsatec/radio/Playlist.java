package com.melsatec.radio;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of audio items with its cursor, modes and the player state its rows show.
 * Its id (the owning screen's class name) stays the same whether the list was built from the
 * screen's arrays, loaded from its file or expanded by its playlist manager.
 */
public final class Playlist {

	/**
	 * Shared by all playlists for shuffle picks.
	 */
	private static final Random random = new Random();

	final String id;
	final String name;
	final String folder;
	final String ownerClassName;
	final PlaylistLoadMode loadMode;
	private PlaylistMode playlistMode;
	private RepeatMode repeatMode;
	final List<AudioItem> items;
	/**
	 * -1 before a track is chosen; setCurrentIndex does not check the range.
	 */
	private int currentIndex = -1;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(String id, String name, String folder, String ownerClassName, PlaylistLoadMode loadMode,
			PlaylistMode playlistMode, RepeatMode repeatMode, List<AudioItem> items) {
		this.id = id;
		this.name = name;
		this.folder = folder;
		this.ownerClassName = ownerClassName;
		this.loadMode = loadMode;
		this.playlistMode = playlistMode;
		this.repeatMode = repeatMode;
		// Copied, so later changes to the caller's list do not change this playlist.
		this.items = new ArrayList<AudioItem>(items);
	}

	/**
	 * True when the types array marks an entry with a file as a playlist to expand.
	 */
	static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesResId);
		String[] files = resources.getStringArray(filesResId);
		// Stops at the shorter array, so extra entries in either are ignored.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (SourceType.fromTrackType(types[i]) == SourceType.PLAYLIST && files[i].length() > 0) {
				return true;
			}
		}
		return false;
	}

	/** The same object. */
	boolean isIdentical(Object other) {
		return this == other;
	}

	/** The same screen's list, however it was built; false for null. */
	boolean matches(Playlist other) {
		return other != null && id.equals(other.id);
	}

	String getId() {
		return id;
	}

	String getName() {
		return name;
	}

	String getFolder() {
		return folder;
	}

	String getOwnerClassName() {
		return ownerClassName;
	}

	int size() {
		return items.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	String getUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	int indexOf(AudioItem item) {
		return items.indexOf(item);
	}

	int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// First exact match; a null uri matches nothing.
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/** -1 when there is no current track. */
	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int index) {
		currentIndex = index;
	}

	boolean isCurrentIndex(int index) {
		// -1 is never current, even when currentIndex is -1 too.
		return index != -1 && index == currentIndex;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	void setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	PlayerState getPlayerState() {
		return playerState;
	}

	void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	/**
	 * Moves to the next track: a random other one in shuffle mode, else the following one, back
	 * to the first only when repeating all tracks. When a track ends while one track repeats, the
	 * cursor stays. Returns false when there is no next track; the cursor then stays.
	 */
	boolean advance(AdvanceReason reason) {
		int size = items.size();
		if (size == 0) {
			return false;
		}
		// Only a natural end repeats the track; any other reason moves on.
		if (reason == AdvanceReason.TRACK_ENDED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			return true;
		}
		int next;
		// With one item, shuffle falls back to the sequential step and its repeat rule.
		if (playlistMode == PlaylistMode.SHUFFLE && size > 1) {
			// Picks among size - 1 slots and skips past the current one, so the same track never
			// repeats. Example: size 4, current 1: 0 stays 0, 1 becomes 2, 2 becomes 3.
			next = random.nextInt(size - 1);
			if (next >= currentIndex && currentIndex >= 0) {
				next++;
			}
		} else {
			// From -1 this starts at the first track.
			next = currentIndex + 1;
			if (next >= size) {
				if (repeatMode != RepeatMode.ALL_TRACKS) {
					return false;
				}
				next = 0;
			}
		}
		currentIndex = next;
		return true;
	}

	/**
	 * Moves to the track before; before the first only when repeating all tracks (to the last).
	 * Returns false when there is none.
	 */
	boolean previous() {
		int size = items.size();
		// Shuffle is ignored here; this always steps back one position, below zero from the first
		// track or with none current.
		int previous = currentIndex - 1;
		if (previous < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS || size == 0) {
				return false;
			}
			previous = size - 1;
		}
		currentIndex = previous;
		return true;
	}
}
