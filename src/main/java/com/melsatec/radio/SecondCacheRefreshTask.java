package com.melsatec.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Second cache refresh task for audio caching operations
 */
final class SecondCacheRefreshTask extends AsyncTask<Object, Integer, Object> {
	
	/** Radio activity instance reference */
	Radio115575 radio;
	
	/**
	 * Background cache refresh task execution
	 * @param arg0 Variable arguments passed to task
	 * @return Boolean indicating if cache was modified
	 */
	@Override
	protected final Object doInBackground(final Object[] arg0) {
		// Stays false unless some cache entry is changed, which decides whether onPostExecute
		// redraws the list.
		boolean modified = false;
		
		// Nothing to refresh without a playlist and cache service
		if(radio.playlist == null || radio.audioCacheService == null) return new Boolean(false);
		
		final boolean networkAvail = NetworkUtils.canUseCache();
		final boolean wifiAvail = NetworkUtils.isAvailable();
		
		if(radio.audioService != null) {
			// The current item only counts when the service holds this same playlist; otherwise an
			// empty item is used, which matches no row.
			final boolean servicePlaying = radio.playlist.matches(radio.audioService.getPlaylist());
			final AudioItem serviceItem = servicePlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
			
			// Iterate through playlist items for cache operations
			final int count = radio.playlist.size();
			for(int i = 0; i < count; i++) {
				// Checked once per item, so cancellation stops between entries and keeps the
				// result gathered so far.
				if(isCancelled()) break;
				
				final AudioItem item = radio.playlist.getItem(i);
				// Null entries are skipped and do not end the loop.
				if(item == null) continue;
				
				final String url = item.getUri();
				final boolean equal = item.isSame(serviceItem);
				
				// Process cached items
				if(radio.audioCacheService.isTracked(url)) {
					final CacheItem cacheItem = radio.audioCacheService.getItem(url);
					
					// Clear the downloaded flag unless the network is available and the check passes
					if(cacheItem.isAvailable()) {
						// With no network the check is not run at all and the flag is cleared.
						if(!networkAvail || !radio.isCached(url)) {
							radio.audioCacheService.setAvailable(url, false);
							modified = true;
						}
					}
					
					// Update cache status based on current state
					final CacheState cacheState = cacheItem.getState();
					if(wifiAvail && cacheState == CacheState.QUEUED) {
						// Enqueue queued items while WiFi is available
						if(item.isCacheable() && !item.getSourceType().isLive()) {
							radio.audioCacheService.download(item.getUri(), false, false);
						}
					} else if(cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
						// Stop playing cache items if no longer playing
						if(!servicePlaying || !equal) {
							radio.audioCacheService.setStatus(url, CacheState.STOPPED);
							modified = true;
						}
					}
				}
				
				// Update current playing item status
				if(servicePlaying && equal) {
					if(radio.audioService.isPlaying()) {
						if(radio.audioService.isStreaming()) {
							radio.audioCacheService.setStatus(url, CacheState.STREAMING);
							modified = true;
						} else {
							radio.audioCacheService.setStatus(url, CacheState.PLAYING);
							modified = true;
						}
					} else if(radio.audioService.isPaused()) {
						radio.audioCacheService.setStatus(url, CacheState.PAUSED);
						modified = true;
					}
				}
			}
		} else {
			// No service connected - only check downloaded flags
			final int count = radio.playlist.size();
			// Same downloaded-flag check as above, without any play-state updates.
			for(int i = 0; i < count; i++) {
				if(isCancelled()) break;
				
				final AudioItem item = radio.playlist.getItem(i);
				if(item == null) continue;
				
				final String url = item.getUri();
				if(radio.audioCacheService.isTracked(url)) {
					final CacheItem cacheItem = radio.audioCacheService.getItem(url);
					if(cacheItem.isAvailable() && (!networkAvail || !radio.isCached(url))) {
						radio.audioCacheService.setAvailable(url, false);
						modified = true;
					}
				}
			}
		}
		
		return new Boolean(modified);
	}
	
	/**
	 * Called when task is cancelled
	 */
	@Override
	protected final void onCancelled() {
		// Task was cancelled - no cleanup needed
	}
	
	/**
	 * Called after background task completes
	 * @param result Result from background execution
	 */
	@Override
	protected final void onPostExecute(final Object result) {
		final boolean modified = ((Boolean)result).booleanValue();
		
		// Update UI if cache was modified
		if(!isCancelled() && modified) {
			final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
