package com.melsatec.radio;

final class FileDeleteListener implements DeleteResultListener {

    final AudioCacheService service;
    final String path;
    final String uri;

    FileDeleteListener(AudioCacheService audiocacheservice, String s, String s1) {
        service = audiocacheservice;
        path = s;
        uri = s1;
    }

    @Override
    public final void onDeleteResult(boolean flag) {
        if (flag) {
            service.cache.setAvailable(path, false);
            service.cache.setStatus(path, CacheState.READY);
            service.broadcastDeleted(path, uri);
        } else {
            service.broadcastErrorMessage(path, service.getString(R.string.unable_to_delete_file, new Object[]{
                uri
            }));
        }
    }
}
