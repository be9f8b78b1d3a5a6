package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
		
		final AudioCacheService service;
		
		public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service){
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( "com.melsatec.radio.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.melsatec.radio.extra.FILENAME");
				if( filename != null && filename.equals( service.loadingFile ) ){
					service.loadedFile = filename;
					service.cache = (AudioCacheMap)intent.getParcelableExtra("com.melsatec.radio.extra.AUDIO_CACHE");
					if( filename.equals( service.pendingFile )) service.pendingFile = "";
					service.cache.setListener(new LoaderCacheListener(this));
					service.broadcastLoaded(filename);
					service.loading = false;
					service.loadingFile = "";
				}
			}
			else if ( "com.melsatec.radio.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.melsatec.radio.extra.FILENAME");
				if( filename != null && filename.equals( service.loadingFile ) ){
					service.broadcastCancelled(filename);
					service.loading = false;
					service.loadingFile = "";
				}
			}
			else if ( "com.melsatec.radio.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.melsatec.radio.extra.FILENAME");
				if( filename != null && filename.equals( service.loadingFile ) ){
					service.broadcastError();
					service.loading = false;
					service.loadingFile = "";
				}
			}

		}
		
	}
