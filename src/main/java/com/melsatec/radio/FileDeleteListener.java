/*
 * Handles the result of an async file delete for one cache path.
 */
package com.melsatec.radio;

final class FileDeleteListener implements DeleteResultListener {

    final AudioCacheService service;
    final String path;
    final String uri;

    FileDeleteListener(AudioCacheService audiocacheservice, String path, String uri) {
        service = audiocacheservice;
        this.path = path;
        this.uri = uri;
    }

    @Override
    public final void onDeleteResult(boolean deleted) {
        // On success, the entry is marked unavailable and READY, and a deletion is broadcast. On
        // failure, only an error message naming the uri is broadcast.
        if (deleted) {
            service.cache.setAvailable(path, false);
            service.cache.setStatus(path, CacheState.READY);
            service.broadcastDeleted(path, uri);
        } else {
            service.broadcastErrorMessage(path, service.getString(R.string.unable_to_delete_file, uri));
        }
    }
}
