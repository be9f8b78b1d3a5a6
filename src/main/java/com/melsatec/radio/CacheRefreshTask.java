/*
 * Walks every item of the radio's playlist on a background thread and brings each tracked URL's
 * cache record in line with network state and with what the audio service is playing. Afterwards,
 * on the UI thread, it refreshes the list adapter if any record changed. The radio field is read
 * without a null check, so it must be assigned before the task is executed. When no audio service
 * is bound, only the availability flags are checked.
 */
package com.melsatec.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask for cache refresh operations
 */
final class CacheRefreshTask extends AsyncTask<Object, Integer, Object> {
	
	/** Parent Radio activity reference */
	Radio115574 radio;
	
	/**
	 * Background cache refresh operation
	 */
	@Override
	protected final Object doInBackground(final Object[] params) {
		// Set only by setAvailable and setStatus calls; starting a download leaves it false.
		boolean modified = false;
		
		if(radio.playlist != null && radio.audioCacheService != null) {
			// Both network checks are taken once per run, so a change during the loop is not seen.
			final boolean networkAvail = NetworkUtils.canUseCache();
			final boolean wifiAvail = NetworkUtils.isAvailable();
			
			if(radio.audioService != null) {
				// When the service holds a different playlist, serviceItem is the empty item, so
				// equal is judged against that.
				final boolean servicePlaying = radio.playlist.matches(radio.audioService.getPlaylist());
				final AudioItem serviceItem = servicePlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
				
				final int count = radio.playlist.size();
				for(int i=0; i<count; i++) {
					// Cancellation is checked once per item; breaking out still returns whatever
					// was modified so far.
					if(isCancelled()) {
						break;
					}
					
					final AudioItem item = radio.playlist.getItem(i);
					if(item != null) {
						final String url = item.getUri();
						final boolean equal = item.isSame(serviceItem);
						
						if(radio.audioCacheService.isTracked(url)) {
							final CacheItem cacheItem = radio.audioCacheService.getItem(url);
							
							// The availability flag is cleared when canUseCache was false or the
							// isCached check fails for this URL.
							if(cacheItem.isAvailable() && (!networkAvail || !Radio115574.isCached(radio, url))) {
								radio.audioCacheService.setAvailable(url, false);
								modified = true;
							}
							
							final CacheState cacheState = cacheItem.getState();
							if(wifiAvail && cacheState == CacheState.QUEUED) {
								if(item.isCacheable() && !item.getSourceType().isLive()) {
									radio.audioCacheService.download(item.getUri(), false, false);
								}
							} else if(cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								if(!servicePlaying || !equal) {
									radio.audioCacheService.setStatus(url, CacheState.STOPPED);
									modified = true;
								}
							}
						}
						
						// Runs after the reset above, so the current item ends as PLAYING,
						// STREAMING or PAUSED; if the service is neither playing nor paused, its
						// status stays as it was.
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
				}
			} else {
				final int count = radio.playlist.size();
				for(int i=0; i<count; i++) {
					if(isCancelled()) {
						break;
					}
					
					final AudioItem item = radio.playlist.getItem(i);
					if(item != null) {
						final String url = item.getUri();
						
						if(radio.audioCacheService.isTracked(url)) {
							final CacheItem cacheItem = radio.audioCacheService.getItem(url);
							
							if(cacheItem.isAvailable() && (!networkAvail || !Radio115574.isCached(radio, url))) {
								radio.audioCacheService.setAvailable(url, false);
								modified = true;
							}
						}
					}
				}
			}
		}
		
		return new Boolean(modified);
	}
	
	/**
	 * Nothing to do on cancellation
	 */
	@Override
	protected final void onCancelled() {
	}
	
	/**
	 * Handle post-refresh operations
	 * @param result Result object from doInBackground
	 */
	@Override
	protected final void onPostExecute(final Object result) {
		final boolean modified = ((Boolean)result).booleanValue();
		
		if(!isCancelled() && modified) {
			final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
