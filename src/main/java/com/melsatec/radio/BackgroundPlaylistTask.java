/*
 * Keeps the cache service's records for Radio115577's playlist in step with the player and the
 * cache files, off the UI thread, and refreshes the list only when a record changed. One pass over
 * the playlist clears availability flags that no longer hold, starts downloads for queued items,
 * resets stale play states to STOPPED and writes the current track's live state. The radio field
 * is set by no constructor and must be assigned before execute, because both callbacks dereference
 * it.
 */
package com.melsatec.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class BackgroundPlaylistTask extends AsyncTask {
	Radio115577 radio;

	@Override
	protected final Object doInBackground(final Object[] params) {
		boolean updated = false;
		if (radio.playlist != null && radio.audioCacheService != null) {
			final boolean caching_enabled = NetworkUtils.canUseCache();
			final boolean auto_caching = NetworkUtils.isAvailable();
			if (radio.audioService != null) {
				AudioItem player_item;
				// current_item is only ever used together with same_list; for a different list
				// player_item is AudioItem.empty().
				boolean same_list = radio.playlist.matches(radio.audioService
						.getPlaylist());
				if (same_list)
					player_item = radio.audioService.getCurrentItem();
				else
					player_item = AudioItem.empty();
				final int count = radio.playlist.size();
				for (int i = 0; i < count; i++) {
					if (isCancelled())
						break;
					final AudioItem item = radio.playlist.getItem(i);
					if (item == null)
						continue;
					final String key = item.getUri();
					final boolean current_item = item.isSame(player_item);
					if (radio.audioCacheService.isTracked(key)) {
						final CacheItem cache_item = radio.audioCacheService
								.getItem(key);
						// Example: with caching enabled but the file not cached, a record flagged
						// available gets setAvailable(false) and updated becomes true.
						if (cache_item.isAvailable() == true
								&& (caching_enabled == false
								|| !radio.isCached(key))) {
							radio.audioCacheService.setAvailable(key, false);
							updated = true;
						}
						final CacheState cache_state = cache_item.getState();
						// A download needs a working network, a cacheable item and a non-live
						// source; starting one does not set updated.
						if (auto_caching == true
								&& cache_state == CacheState.QUEUED) {
							if (item.isCacheable()
									&& item.getSourceType().isLive() == false)
								radio.audioCacheService.download(item
										.getUri(), false, false);
						} else if (cache_state == CacheState.PLAYING
								|| cache_state == CacheState.STREAMING) {
							// Only the player's current item on this same list may keep PLAYING or
							// STREAMING.
							if (!same_list || !current_item) {
								radio.audioCacheService.setStatus(key,
										CacheState.STOPPED);
								updated = true;
							}
						}
					}
					// This runs even when the cache does not track the key; a service that is
					// neither playing nor paused leaves the status unchanged.
					if (same_list && current_item) {
						if (radio.audioService.isPlaying()) {
							if (radio.audioService.isStreaming()) {
								radio.audioCacheService.setStatus(
										key, CacheState.STREAMING);
								updated = true;
							} else {
								radio.audioCacheService.setStatus(
										key, CacheState.PLAYING);
								updated = true;
							}
						} else if (radio.audioService.isPaused()) {
							radio.audioCacheService.setStatus(key,
									CacheState.PAUSED);
							updated = true;
						}
					}
				}
			} else {
				// With no bound audio service only the availability check runs, and no status
				// changes.
				final int count = radio.playlist.size();
				for (int i = 0; i < count; i++) {
					if (isCancelled())
						break;
					final AudioItem item = radio.playlist.getItem(i);
					if (item == null)
						continue;
					final String key = item.getUri();
					if (radio.audioCacheService.isTracked(key)) {
						final CacheItem cache_item = radio.audioCacheService
								.getItem(key);
						if (cache_item.isAvailable() == true
								&& (caching_enabled == false
								|| !radio.isCached(key))) {
							radio.audioCacheService.setAvailable(key, false);
							updated = true;
						}
					}
				}
			}
		}
		// Always a non-null Boolean, even after a cancelled loop, so the cast in onPostExecute
		// never sees null.
		return new Boolean(updated);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean updated = (Boolean) result;
		if (isCancelled() || !updated.booleanValue())
			return;
		final BaseAdapter adapter = (BaseAdapter) radio
				.getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
}
