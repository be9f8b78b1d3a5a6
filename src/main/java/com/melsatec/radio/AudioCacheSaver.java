package com.melsatec.radio;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the parcelled cache map (extra AUDIO_CACHE) to the named file in the app's files
 * directory and broadcasts SAVED, or ERROR, with the file name.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.melsatec.radio.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.melsatec.radio.extra.AUDIO_CACHE");
		String result = "ERROR";
		// Without a name or a map nothing is written, and ERROR is sent.
		if (filename != null && cache != null) {
			Parcel parcel = Parcel.obtain();
			try {
				cache.writeToParcel(parcel, 0);
				// MODE_PRIVATE replaces any earlier file of that name.
				OutputStream out = openFileOutput(filename, MODE_PRIVATE);
				try {
					out.write(parcel.marshall());
					// The result is set only after write returns without throwing.
					result = "SAVED";
				} finally {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				parcel.recycle();
			}
		}
		Intent broadcast = new Intent("com.melsatec.radio.AudioCacheSaver.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Only the file name goes back, not the map.
		broadcast.putExtra("com.melsatec.radio.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}
}
