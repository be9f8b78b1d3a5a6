/*
 * Runs each request on the IntentService worker thread: reads the whole file into memory,
 * unmarshalls it as a Parcel into an AudioCacheMap and reports the outcome by broadcast.
 */
package com.melsatec.radio;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the cache map from the named file in the app's files directory and broadcasts LOADED
 * with it (extra AUDIO_CACHE), or ERROR. A missing file loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.melsatec.radio.extra.FILENAME");
		AudioCacheMap cache = null;
		try {
			cache = read(filename);
		} catch (FileNotFoundException e) {
			// With no saved file yet, the broadcast is LOADED with an empty map.
			cache = new AudioCacheMap();
		} catch (IOException | RuntimeException e) {
			// Any other read or parse failure leaves cache null, which picks the ERROR action; the
			// cache extra then holds null.
			e.printStackTrace();
		}
		Intent broadcast = new Intent("com.melsatec.radio.AudioCacheLoader.broadcast." + (cache != null ? "LOADED" : "ERROR"));
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.melsatec.radio.extra.FILENAME", filename);
		broadcast.putExtra("com.melsatec.radio.extra.AUDIO_CACHE", cache);
		sendBroadcast(broadcast);
	}

	private AudioCacheMap read(String filename) throws IOException {
		InputStream in = openFileInput(filename);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at end of file.
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		Parcel parcel = Parcel.obtain();
		try {
			byte[] data = bytes.toByteArray();
			parcel.unmarshall(data, 0, data.length);
			// unmarshall leaves the position at the end of the data; rewinding to 0 lets the
			// constructor read from the start.
			parcel.setDataPosition(0);
			return new AudioCacheMap(parcel);
		} finally {
			// The map has been read in full before the parcel is recycled.
			parcel.recycle();
		}
	}
}
