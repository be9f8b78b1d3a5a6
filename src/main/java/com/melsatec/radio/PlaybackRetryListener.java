package com.melsatec.radio;

final class PlaybackRetryListener implements MetadataListener {

    final AudioService service;

    PlaybackRetryListener(AudioService audioservice) {
        service = audioservice;
    }

    /**
     * s is the preferred url and s1 the alternate; null, empty or "unspecified" values count as
     * missing.
     */
    @Override
    public final void onMetadata(String s, String s1) {
        boolean flag = NetworkCheck.isWifiConnected(service);
        long l;
        if (flag) {
            l = AudioService.RETRY_DELAY_WIFI;
        } else {
            l = AudioService.RETRY_DELAY_MOBILE;
        }
        /*
         * Minimum wait before next retry is 10 seconds.
         */
        long l1 = l >= 10000L ? l : 10000L;
        // A usable primary url counts as success: retryCount stays the same and the non-failure
        // delay in l1 is kept.
        if (s != null && !"".equals(s) && !"unspecified".equalsIgnoreCase(s)) {
            if (service.currentItem == null || !s.equals(service.currentItem.getUri())) {
                AudioItemBuilder audioitembuilder = service.currentItem != null ? new AudioItemBuilder(service.currentItem) : new AudioItemBuilder();
                audioitembuilder.uri = s;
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
            if (s1 != null && !"".equals(s1) && !"unspecified".equalsIgnoreCase(s1) &&
                    (service.currentItem == null || !s1.equals(service.currentItem.getUri()))) {
                AudioItemBuilder audioitembuilder = service.currentItem != null ? new AudioItemBuilder(service.currentItem) : new AudioItemBuilder();
                audioitembuilder.uri = s1;
                service.currentItem = audioitembuilder.build();
                service.updateStatus(service.getStatus());
                service.broadcastItemChanged();
            }

            /*
             * Increase the retry counter and use the failure wait time, at most 60 seconds
             */
            service.retryCount++;
            // The failure delay replaces l1; for example, a configured 90000 ms is capped to 60000
            // ms.
            if (flag) {
                l1 = AudioService.FAILED_RETRY_DELAY_WIFI;
            } else {
                l1 = AudioService.FAILED_RETRY_DELAY_MOBILE;
            }

            if (l1 > 60000L)
                l1 = 60000L;
        }

        // Any queued retry is cancelled first; a new one is scheduled only while retryCount is
        // below the limit for the current connection type.
        service.cancelPendingRetry();
        if (service.retryCount < (flag ? AudioService.MAX_RETRIES_WIFI : AudioService.MAX_RETRIES_MOBILE)) {
            service.retry(service.currentItem.getPlayUri(), l1);
        }

        // Runs whether or not another retry was scheduled.
        service.onRetryFinished();
    }
}
