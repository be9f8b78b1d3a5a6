/*
 * Background pass that reconciles the cache service's per-URL records with the screen's playlist
 * and the player's current state. It marks unusable cached entries unavailable and restarts queued
 * downloads when the network allows. It resets stale playing or streaming states and sets the
 * current item's state. The result reports whether anything changed, and only then is the list
 * adapter refreshed on the UI thread.
 */
package com.melsatec.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {

	Radio115578 radio;

	@Override
	protected final Object doInBackground(Object aobj[]) {
		boolean changed;
		// With no playlist or no cache service there is nothing to reconcile, and the result is
		// false.
		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean cacheUsable = NetworkUtils.canUseCache();
			boolean downloadAllowed = NetworkUtils.isAvailable();
			if (radio.audioService != null) {
				boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
				AudioItem currentItem;
				// When the service is playing a different playlist, an empty item stands in, so no
				// entry counts as current.
				if (samePlaylist)
					currentItem = radio.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();
				int count = radio.playlist.size();
				changed = false;
				// Cancellation is checked before each entry, so a cancelled task stops part way
				// and reports only what it changed so far.
				for (int j = 0; j < count && !isCancelled(); j++) {
					AudioItem entry = radio.playlist.getItem(j);
					if (entry == null)
						continue;
					String url = entry.getUri();
					boolean isCurrent = entry.isSame(currentItem);
					if (radio.audioCacheService.isTracked(url)) {
						CacheItem cacheitem = radio.audioCacheService.getItem(url);
						// a cached entry whose file can no longer be used is marked unavailable
						if (cacheitem.isAvailable() && (!cacheUsable || !Radio115578.isCached(radio, url))) {
							radio.audioCacheService.setAvailable(url, false);
							changed = true;
						}
						CacheState cachestate = cacheitem.getState();
						// A queued entry is downloaded only when the network is available, the
						// entry is cacheable and its source is not live.
						if (downloadAllowed && cachestate == CacheState.QUEUED) {
							if (entry.isCacheable() && !entry.getSourceType().isLive()) {
								radio.audioCacheService.download(entry.getUri(), false, false);
							}
						} else
						if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
							radio.audioCacheService.setStatus(url, CacheState.STOPPED);
							changed = true;
						}
					}
					// The current item's state follows the player: streaming, playing or paused.
					// This runs even for a URL the cache service does not track.
					if (samePlaylist && isCurrent)
						if (radio.audioService.isPlaying()) {
							if (radio.audioService.isStreaming()) {
								radio.audioCacheService.setStatus(url, CacheState.STREAMING);
								changed = true;
							} else {
								radio.audioCacheService.setStatus(url, CacheState.PLAYING);
								changed = true;
							}
						} else
						if (radio.audioService.isPaused()) {
							radio.audioCacheService.setStatus(url, CacheState.PAUSED);
							changed = true;
						}
				}

			} else
			{
				// Without an audio service no entry can be current, so only the availability check
				// runs.
				int count = radio.playlist.size();
				changed = false;
				for (int j = 0; j < count && !isCancelled(); j++) {
					AudioItem entry = radio.playlist.getItem(j);
					if (entry == null)
						continue;
					String url = entry.getUri();
					if (radio.audioCacheService.isTracked(url) && radio.audioCacheService.getItem(url).isAvailable() && (!cacheUsable || !Radio115578.isCached(radio, url))) {
						radio.audioCacheService.setAvailable(url, false);
						changed = true;
					}
				}

			}
		} else {
			changed = false;
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean result = (Boolean) obj;
		// A cancelled task leaves the list alone even if entries changed.
		if (!isCancelled() && result) {
			BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
	}
}
