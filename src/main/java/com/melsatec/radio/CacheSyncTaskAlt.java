/*
 * Background task that reconciles the cache service's per-item state with the Radio115593
 * playlist. If either the playlist or the cache service is missing, it returns false at once. When
 * the audio service is bound, it also requeues downloads, stops stale playing states and marks the
 * current entry's status. Otherwise it only withdraws availability that the cache preference or
 * radio.isCached no longer allows. onPostExecute redraws the list only when something changed.
 */
package com.melsatec.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask {
    /**
     * Must be assigned before execute(); it is read without a null check.
     */
    Radio115593 radio;

    @Override
    protected final Object doInBackground(Object... params) {
        if ((radio.playlist != null) && (radio.audioCacheService != null)) {
            // Read once at the start, so changes made while the loop runs are seen only by the
            // next run.
            final boolean pref_enableDiskCaching = NetworkUtils.canUseCache();
            final boolean networkUnavailable = NetworkUtils.isAvailable();
            boolean refreshAdapterView = false;

            if (radio.audioService != null) {
                // Only when the service's playlist matches this one can any entry count as
                // playing; otherwise each entry is compared against AudioItem.empty().
                final boolean servicePlaying = radio.playlist.matches(radio.audioService.getPlaylist());
                final AudioItem servicePlayingItem = servicePlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
                final int len = radio.playlist.size();
                AudioItem item;
                CacheItem cache;
                CacheState cacheState;
                String itemKey;

                // The cancellation check before each item lets a cancelled run end early with the
                // changes made so far kept.
                for (int i = 0; (i < len) && !isCancelled(); i++) {
                    if ((item = radio.playlist.getItem(i)) != null) {
                        itemKey = item.getUri();
                        final boolean itemPlaying = item.isSame(servicePlayingItem);

                        if (radio.audioCacheService.isTracked(itemKey)) {
                            cache = radio.audioCacheService.getItem(itemKey);

                            if (cache.isAvailable()
                                    && (!pref_enableDiskCaching || !radio.isCached(itemKey))) {
                                radio.audioCacheService.setAvailable(itemKey, false);
                                refreshAdapterView = true;
                            }

                            cacheState = cache.getState();

                            // A queued item is downloaded again only when storage can be written,
                            // and never when its source is a stream.
                            if (networkUnavailable && (cacheState == CacheState.QUEUED)) {
                                if (item.isCacheable()
                                        && !item.getSourceType().isLive()) {
                                    // Requested only for cacheable, non-live items; any other
                                    // QUEUED item keeps its state.
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
                                    && (!servicePlaying || !itemPlaying)) {
                                // Example: after a switch from track 1 to track 2, track 1 still
                                // records STREAMING and is reset to STOPPED here; track 2 gets its
                                // new status below.
                                radio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
                                refreshAdapterView = true;
                            }
                        }

                        // Not tied to isTracked, so the current item gets a status even before it
                        // is tracked; when the service is neither playing nor paused, nothing is
                        // set.
                        if (servicePlaying && itemPlaying) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
                                    refreshAdapterView = true;
                                } else {
                                    radio.audioCacheService
                                            .setStatus(itemKey, CacheState.PLAYING);
                                    refreshAdapterView = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
                                refreshAdapterView = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service, nothing is known about playback, so only the availability
                // check is applied.
                final int len = radio.playlist.size();
                for (int i = 0; (i < len) && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String itemKey = item.getUri();
                        if (radio.audioCacheService.isTracked(itemKey)) {
                            final CacheItem cache = radio.audioCacheService.getItem(itemKey);
                            if (cache.isAvailable()
                                    && (!pref_enableDiskCaching || !radio.isCached(itemKey))) {
                                radio.audioCacheService.setAvailable(itemKey, false);
                                refreshAdapterView = true;
                            }
                        }
                    }
                }
            }
            // True if at least one setAvailable or setStatus call happened in this run.
            return new Boolean(refreshAdapterView);
        } else {
            if (radio.playlist != null) {
                final AudioCacheService service = radio.audioCacheService;
            }
            return new Boolean(false);
        }
    }

    @Override
    protected final void onPostExecute(Object param) {
        final Boolean refreshAdapterView = (Boolean) param;
        // A cancelled run is not redrawn; notifyDataSetChanged is called at most once per run.
        if (!isCancelled() && refreshAdapterView.booleanValue()) {
            final BaseAdapter baseAdapter = (BaseAdapter) radio
                    .getListAdapter();
            if (baseAdapter != null)
                baseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty: changes already sent to the cache service remain.
     */
    @Override
    protected final void onCancelled() {
    }
}
