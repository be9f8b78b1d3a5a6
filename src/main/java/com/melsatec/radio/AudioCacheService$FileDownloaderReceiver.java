package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
		
		final AudioCacheService service;
		
		public AudioCacheService$FileDownloaderReceiver(AudioCacheService service){
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.melsatec.radio.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String uri = intent.getStringExtra("com.melsatec.radio.extra.FROM_URI");
				if( uri != null && uri.length()>0 && service.cache.isTracked(uri) ){
					String path = intent.getStringExtra("com.melsatec.radio.extra.TO_PATH");
					service.cache.setStatus(uri, CacheState.DOWNLOADING );
					service.broadcastDownloading(uri, path);
				}
			}
			if ("com.melsatec.radio.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String uri = intent.getStringExtra("com.melsatec.radio.extra.FROM_URI");
				if( uri != null && uri.length()>0 && service.cache.isTracked(uri) ){
					String path = intent.getStringExtra("com.melsatec.radio.extra.TO_PATH");
					service.cache.setAvailable(uri, true);
					service.cache.setStatus(uri, CacheState.DOWNLOADED );
					boolean autoplay = intent.getBooleanExtra("com.melsatec.radio.extra.AUTOPLAY", false);
					service.broadcastDownloaded(uri, path, autoplay);
				}
			}
			else if ("com.melsatec.radio.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.melsatec.radio.extra.FROM_URI");
				if( uri != null && uri.length()>0  && service.cache.isTracked(uri) ) {
					service.cache.setStatus(uri, CacheState.CANCELLED);
				}
			}else if ("com.melsatec.radio.FileDownloader.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.melsatec.radio.extra.FROM_URI");
				if( uri != null && uri.length()>0 && service.cache.isTracked(uri) ){
					service.cache.setStatus(uri, CacheState.ERROR);
					String error = intent.getStringExtra("com.melsatec.radio.extra.ERROR_MESSAGE");
					if( error != null && error.length()>0 ){
						service.broadcastErrorMessage(uri, error);
					} else {
						service.broadcastError();
					}
				}
			}
		}			
	}
