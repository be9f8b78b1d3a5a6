package com.melsatec.radio;

final class PlaybackRetryListener implements MetadataListener {

    final AudioService service;

    PlaybackRetryListener(AudioService audioservice) {
        service = audioservice;
    }

    /**
     * url is the preferred url and alternateUrl the alternate; null, empty or "unspecified" values
     * count as missing.
     */
    @Override
    public final void onMetadata(String url, String alternateUrl) {
        boolean wifi = NetworkCheck.isWifiConnected(service);
        long delay;
        if (wifi) {
            delay = AudioService.RETRY_DELAY_WIFI;
        } else {
            delay = AudioService.RETRY_DELAY_MOBILE;
        }
        /*
         * Minimum wait before next retry is 10 seconds.
         */
        long retryDelay = delay >= 10000L ? delay : 10000L;
        // A usable primary url counts as success: retryCount stays the same and the non-failure
        // delay in retryDelay is kept.
        if (url != null && !"".equals(url) && !"unspecified".equalsIgnoreCase(url)) {
            if (service.currentItem == null || !url.equals(service.currentItem.getUri())) {
                AudioItemBuilder audioitembuilder = service.currentItem != null ? new AudioItemBuilder(service.currentItem) : new AudioItemBuilder();
                audioitembuilder.uri = url;
                service.currentItem = audioitembuilder.build();
                service.updateStatus(service.getStatus());
                service.broadcastItemChanged();
            }
            service.onRetrySucceeded();
        } else {
            /*
             * Try the alternate url if we got it and it's
             * different than the URL we currently have.
             */
            if (alternateUrl != null && !"".equals(alternateUrl) && !"unspecified".equalsIgnoreCase(alternateUrl) &&
                    (service.currentItem == null || !alternateUrl.equals(service.currentItem.getUri()))) {
                AudioItemBuilder audioitembuilder = service.currentItem != null ? new AudioItemBuilder(service.currentItem) : new AudioItemBuilder();
                audioitembuilder.uri = alternateUrl;
                service.currentItem = audioitembuilder.build();
                service.updateStatus(service.getStatus());
                service.broadcastItemChanged();
            }

            /*
             * Increase the retry counter and use the failure wait time, at most 60 seconds
             */
            service.retryCount++;
            // The failure delay replaces retryDelay; for example, a configured 90000 ms is capped to
            // 60000 ms.
            if (wifi) {
                retryDelay = AudioService.FAILED_RETRY_DELAY_WIFI;
            } else {
                retryDelay = AudioService.FAILED_RETRY_DELAY_MOBILE;
            }

            if (retryDelay > 60000L)
                retryDelay = 60000L;
        }

        // Any queued retry is cancelled first; a new one is scheduled only while retryCount is
        // below the limit for the current connection type.
        service.cancelPendingRetry();
        if (service.retryCount < (wifi ? AudioService.MAX_RETRIES_WIFI : AudioService.MAX_RETRIES_MOBILE)) {
            service.retry(service.currentItem.getPlayUri(), retryDelay);
        }

        // Runs whether or not another retry was scheduled.
        service.onRetryFinished();
    }
}
