/*
 * Brings the cache service's records for Radio115576's playlist in line with the player and the
 * disk cache in the background, then refreshes the list when something changed. One loop clears
 * availability that no longer holds, starts queued downloads, stops leftover play states and
 * copies the current track's live state; every change except a download makes the returned flag
 * true. Assign radio before execute, since nothing else sets it and both callbacks dereference it.
 */
package com.melsatec.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
	Radio115576 radio;

	@Override
	protected final Object doInBackground(final Object[] params) {
		boolean updated = false;
		if (radio.playlist != null && radio.audioCacheService != null) {
			final boolean cachingEnabled = NetworkUtils.canUseCache();
			final boolean autoCaching = NetworkUtils.isAvailable();
			if (radio.audioService != null) {
				final boolean sameList = radio.playlist.matches(radio.audioService
						.getPlaylist());
				// playerItem only counts when sameList is true; for another list it is
				// AudioItem.empty().
				final AudioItem playerItem;
				if (sameList)
					playerItem = radio.audioService.getCurrentItem();
				else
					playerItem = AudioItem.empty();
				final int count = radio.playlist.size();
				for (int i = 0; i < count; i++) {
					if (isCancelled())
						break;
					final AudioItem item = radio.playlist.getItem(i);
					if (item == null)
						continue;
					final String key = item.getUri();
					final boolean currentItem = item.isSame(playerItem);
					if (radio.audioCacheService.isTracked(key)) {
						final CacheItem cacheItem = radio.audioCacheService
								.getItem(key);
						// Example: a record marked available whose file is not on disk gets
						// setAvailable(false) even though caching is enabled.
						if (cacheItem.isAvailable()
								&& (!cachingEnabled || !radio.isCachedOnDisk(key))) {
							radio.audioCacheService.setAvailable(key, false);
							updated = true;
						}
						final CacheState cacheState = cacheItem.getState();
						// Downloads need the network, a cacheable item and a non-live source, and
						// they leave updated unchanged.
						if (autoCaching && cacheState == CacheState.QUEUED) {
							if (item.isCacheable()
									&& !item.getSourceType().isLive())
								radio.audioCacheService.download(item.getUri(),
										false, false);
						} else if (cacheState == CacheState.PLAYING
								|| cacheState == CacheState.STREAMING) {
							// Any PLAYING or STREAMING record other than the current item of this
							// same list is reset to STOPPED.
							if (!sameList || !currentItem) {
								radio.audioCacheService.setStatus(key,
										CacheState.STOPPED);
								updated = true;
							}
						}
					}
					// Runs whether or not the key is tracked; a service neither playing nor paused
					// leaves the status as it was.
					if (sameList && currentItem) {
						if (radio.audioService.isPlaying()) {
							if (radio.audioService.isStreaming()) {
								radio.audioCacheService.setStatus(key,
										CacheState.STREAMING);
								updated = true;
							} else {
								radio.audioCacheService.setStatus(key,
										CacheState.PLAYING);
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
				// Without an audio service only availability is checked; the && chain skips
				// getItem for untracked keys.
				final int count = radio.playlist.size();
				for (int i = 0; i < count; i++) {
					if (isCancelled())
						break;
					final AudioItem item = radio.playlist.getItem(i);
					if (item == null)
						continue;
					final String key = item.getUri();
					if (radio.audioCacheService.isTracked(key)
							&& radio.audioCacheService.getItem(key)
									.isAvailable()
							&& (!cachingEnabled || !radio.isCachedOnDisk(key))) {
						radio.audioCacheService.setAvailable(key, false);
						updated = true;
					}
				}
			}
		}
		return new Boolean(updated);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean updated = (Boolean) obj;
		// doInBackground always returns a Boolean, so null never reaches this cast.
		if (!isCancelled() && updated.booleanValue()) {
			BaseAdapter baseadapter = (BaseAdapter) radio.getListAdapter();
			if (baseadapter != null)
				baseadapter.notifyDataSetChanged();
		}
	}
}
