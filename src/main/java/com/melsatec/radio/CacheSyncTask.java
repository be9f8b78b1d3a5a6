package com.melsatec.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cached item states in line with network reachability and the
 * player state. The result tells whether the list needs redrawing.
 */
final class CacheSyncTask extends AsyncTask {

	Radio115573 radio;

	@Override
	protected final Object doInBackground(Object[] arrayOfParams) {
		// Assume that no changes have been made.
		boolean itemsChanged = false;

		// The pass is skipped unless both a playlist and the cache service exist, and it then
		// returns false.
		if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
			// Check that the cache's storage can be read and written.
			final boolean dataAvailable = NetworkUtils.canUseCache();
			final boolean wifiAvailable = NetworkUtils.isAvailable();

			if (this.radio.audioService != null) {
				// When a different playlist is loaded in the player, the empty item is used as the
				// current one, so no item counts as current.
				final boolean thisPlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
				final AudioItem current = thisPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
				final int itemCount = this.radio.playlist.size();

				// The cancellation check stops the scan between items, leaving any updates already
				// made in place.
				for (int i = 0; (i < itemCount) && !this.isCancelled(); i++) {
					final AudioItem playlistItem = this.radio.playlist.getItem(i);
					if (playlistItem != null) {
						final String identifier = playlistItem.getUri();
						final boolean thisItem = playlistItem.isSame(current);

						// Check if the item belongs to cache.
						if (this.radio.audioCacheService.isTracked(identifier)) {
							final CacheItem cacheItem = this.radio.audioCacheService.getItem(identifier);

							// If an available item cannot be reached, set the item as unavailable.
							if (cacheItem.isAvailable()) {
								// Unreadable storage makes every tracked item unreachable without
								// probing it.
								final boolean reachable = dataAvailable && this.radio.isCached(identifier);
								if (!reachable) {
									this.radio.audioCacheService.setAvailable(identifier, false);
									itemsChanged = true;
								}
							}

							// If the item is stuck in 'queued' status, request for download.
							// If the item is stuck in 'playing' or 'streaming' status, change the item to 'stopped'.
							final CacheState status = cacheItem.getState();
							// A queued item is downloaded only when storage can be written, and
							// never when its source is a stream.
							if (wifiAvailable && (status == CacheState.QUEUED)) {
								// Start downloading the required items (if available).
								if (playlistItem.isCacheable()) {
									if (!playlistItem.getSourceType().isLive()) {
										this.radio.audioCacheService.download(playlistItem.getUri(), false, false);
									}
								}
							} else if ((status == CacheState.PLAYING) || (status == CacheState.STREAMING)) {
								// If this item is not loaded in player or is not currently playing, change
								// its status to 'stopped'.
								if (!thisPlaylist || !thisItem) {
									this.radio.audioCacheService.setStatus(identifier, CacheState.STOPPED);
									itemsChanged = true;
								}
							}
						}

						// When the playlist is loaded in player, adjust the current item
						// status to match the current player status.
						if (thisPlaylist && thisItem) {
							if (this.radio.audioService.isPlaying()) {
								// When the player is playing, set the current item status to 'streaming' or 'playing'.
								if (this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.setStatus(identifier, CacheState.STREAMING);
									itemsChanged = true;
								} else {
									this.radio.audioCacheService.setStatus(identifier, CacheState.PLAYING);
									itemsChanged = true;
								}
							} else if (this.radio.audioService.isPaused()) {
								// When the player is paused, set the current item status to 'paused'.
								this.radio.audioCacheService.setStatus(identifier, CacheState.PAUSED);
								itemsChanged = true;
							}
						}
					}
				}
			} else {
				// Without audio player, any available items present at cache that cannot be reached
				// must be set as unavailable.
				final int itemCount = this.radio.playlist.size();

				for (int i = 0; (i < itemCount) && !this.isCancelled(); i++) {
					final AudioItem playlistItem = this.radio.playlist.getItem(i);
					if (playlistItem != null) {
						final String identifier = playlistItem.getUri();

						if (this.radio.audioCacheService.isTracked(identifier)) {
							final CacheItem cacheItem = this.radio.audioCacheService.getItem(identifier);
							if (cacheItem.isAvailable()) {
								final boolean reachable = dataAvailable && this.radio.isCached(identifier);
								if (!reachable) {
									this.radio.audioCacheService.setAvailable(identifier, false);
									itemsChanged = true;
								}
							}
						}
					}
				}
			}
		}

		// The result is boxed because the task uses raw AsyncTask types.
		return new Boolean(itemsChanged);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		final boolean modified = ((Boolean)result).booleanValue();

		// The adapter is notified only when something changed and the task was not cancelled.
		if (!this.isCancelled() && modified) {
			final BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
