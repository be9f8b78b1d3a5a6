/*
 * Walks every item of the Radio115591 playlist in the background and brings the cache service's
 * per-item state in line with the preferences and with the audio service. It needs both the
 * playlist and the cache service; without either it returns false. With a bound audio service it
 * can also requeue downloads and reset stale PLAYING or STREAMING entries to STOPPED, and it marks
 * the current item as PLAYING, STREAMING or PAUSED. Without the audio service it only clears
 * availability. The returned flag tells onPostExecute whether the list must be redrawn.
 */
package com.melsatec.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Async task to evaluate cache state for each item in playlist.
 */
final class CacheSyncTask4 extends AsyncTask {
    /**
     * Set by the caller before execute(); doInBackground dereferences it with no null check.
     */
    Radio115591 radio;

    @Override
    protected final Object doInBackground(Object... params) {
        if ((radio.playlist != null) && (radio.audioCacheService != null)) {
            // Both flags are read once per run, so a change during the loop takes effect only on
            // the next run.
            final boolean pref_enableDiskCaching = NetworkUtils.canUseCache();
            final boolean networkUnavailable = NetworkUtils.isAvailable();
            boolean refreshAdapterView = false;

            if (radio.audioService != null) {
                // servicePlaying is true only when the service holds this same playlist; otherwise
                // AudioItem.empty() is compared against each entry instead.
                final boolean servicePlaying = radio.playlist.matches(radio.audioService.getPlaylist());
                final AudioItem servicePlayingItem = servicePlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
                final int len = radio.playlist.size();
                AudioItem item;
                CacheItem cache;
                CacheState cacheState;
                String itemKey;

                // isCancelled() is checked before each item, so a cancelled run stops between
                // items; the work already done stays in the cache service.
                for (int i = 0; (i < len) && !isCancelled(); i++) {
                    if ((item = radio.playlist.getItem(i)) != null) {
                        // The item's URI is the key for every cache service call below.
                        itemKey = item.getUri();
                        final boolean itemPlaying = item.isSame(servicePlayingItem);

                        if (radio.audioCacheService.isTracked(itemKey)) {
                            cache = radio.audioCacheService.getItem(itemKey);

                            // Remove caching if disk caching is disabled or the item is filtered out
                            if (cache.isAvailable()
                                    && (!pref_enableDiskCaching || !Radio115591.isCached(radio, itemKey))) {
                                radio.audioCacheService.setAvailable(itemKey, false);
                                refreshAdapterView = true;
                            }

                            // Queued items while offline
                            cacheState = cache.getState();

                            // A queued item is downloaded again only when storage can be written,
                            // and never when its source is a stream.
                            if (networkUnavailable && (cacheState == CacheState.QUEUED)) {
                                // Even when the branch is entered, the download is requested only
                                // for a cacheable item whose source type is not live; otherwise
                                // the item stays QUEUED.
                                if (item.isCacheable()
                                        && !item.getSourceType().isLive()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
                                    && (!servicePlaying || !itemPlaying)) {
                                // Example: the service moved from item 2 to item 3; item 2 still
                                // records PLAYING, is no longer the playing item, and is set to
                                // STOPPED here, while item 3 is set below.
                                radio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
                                refreshAdapterView = true;
                            }
                        }

                        // Runs whether or not the item is tracked. A service that is neither
                        // playing nor paused leaves the status unchanged.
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
                // With no audio service, no entry can be known to be playing, so only the
                // availability check runs.
                final int len = radio.playlist.size();
                for (int i = 0; (i < len) && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String itemKey = item.getUri();
                        if (radio.audioCacheService.isTracked(itemKey)) {
                            // Remove caching if disk caching is disabled or the item is filtered out
                            final CacheItem cache = radio.audioCacheService.getItem(itemKey);
                            if (cache.isAvailable()
                                    && (!pref_enableDiskCaching || !Radio115591.isCached(radio, itemKey))) {
                                radio.audioCacheService.setAvailable(itemKey, false);
                                refreshAdapterView = true;
                            }
                        }
                    }
                }
            }
            // Any single change sets the flag, so the adapter is notified at most once per run,
            // however many items changed.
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
        // A task cancelled after its work finished still skips the redraw here.
        if (!isCancelled() && refreshAdapterView.booleanValue()) {
            final BaseAdapter baseAdapter = (BaseAdapter) radio
                    .getListAdapter();
            if (baseAdapter != null)
                baseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing is rolled back on cancel: states already sent to the cache service remain and the
     * list is not refreshed.
     */
    @Override
    protected final void onCancelled() {
    }
}
