package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
		
		final AudioCacheService service;
		
		public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service){
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( "com.melsatec.radio.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String filename = intent.getStringExtra("com.melsatec.radio.extra.FILENAME");
				if( filename != null && filename.equals( service.savingFile ) ){
					service.broadcastSaved(filename);
					service.saving = false;
					service.savingFile = "";
					if( service.pendingFile != null && service.pendingFile.length() > 0 ){
						service.loadCache( service.pendingFile );
						service.pendingFile = "";
					}
				}
			}
			else if ( "com.melsatec.radio.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.melsatec.radio.extra.FILENAME");
				if( filename != null && filename.equals( service.savingFile ) ){
					service.broadcastCancelled(filename);
					service.saving = false;
					service.savingFile = "";
					if( service.pendingFile != null && service.pendingFile.length() > 0 ){
						service.loadCache( service.pendingFile );
						service.pendingFile = "";
					}
				}
			}
			else if ( "com.melsatec.radio.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.melsatec.radio.extra.FILENAME");
				if( filename != null && filename.equals( service.savingFile ) ){
					service.broadcastError();
					service.saving = false;
					service.savingFile = "";
					if( service.pendingFile != null && service.pendingFile.length()>0 ){
						service.loadCache( service.pendingFile );
						service.pendingFile = "";
					}
				}
			}
		}
	}
