package com.melsatec.radio;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Sets an item's audio as the ringtone, notification or alarm sound (extras AUDIO_ITEM,
 * AUDIO_FOLDER, RINGTONE_TYPE): copies the packaged asset, the cached file or the download into
 * the type's folder on external storage through the MediaStore, with the type's flag, makes it
 * the default for the type, and broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

	private static final String PREFIX = "com.melsatec.radio.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// No type means ringtone; a type that is neither notification nor alarm also goes to the
		// ringtones folder.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// Stays ERROR unless the sound was stored and made the default; a null item or a live
		// stream ends here.
		String result = "ERROR";
		try {
			if (item != null && !item.getSourceType().isLive()) {
				Uri uri = store(item, folder, type);
				if (uri != null) {
					RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
					result = "RINGTONE_SET";
				}
			}
		} catch (IOException | RuntimeException e) {
			// Failures are only logged; callers learn of them from the ERROR broadcast.
			e.printStackTrace();
		}
		Intent broadcast = new Intent(PREFIX + result);
		// A receiver's filter must list the DEFAULT category too, or this broadcast will not match
		// it.
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}

	/** Copies the item's audio into the MediaStore, by relative path from Android 10 on, else as a file. */
	private Uri store(AudioItem item, String folder, int type) throws IOException {
		String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
		// The last segment of the item's uri, e.g. "a/b/tone.mp3" gives "tone.mp3".
		String name = new File(item.getUri()).getName();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		// Every copy is declared audio/mpeg, whatever the source's format.
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		Uri uri;
		OutputStream out;
		// From API 29 the store places the file by RELATIVE_PATH and gives the stream; before, the
		// file is written directly and registered by its DATA path.
		if (Build.VERSION.SDK_INT >= 29) {
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			// A failed insert leaves out null, so nothing is copied and null is returned.
			out = uri != null ? getContentResolver().openOutputStream(uri) : null;
		} else {
			File target = new File(Environment.getExternalStoragePublicDirectory(directory), name);
			target.getParentFile().mkdirs();
			values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
			uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
			out = new FileOutputStream(target);
		}
		try {
			if (out != null) {
				// copy closes out itself, on success and on failure.
				copy(item, folder, out);
			}
		} catch (IOException | RuntimeException e) {
			// A failed copy leaves no sound behind, empty or cut short, and no open stream.
			out.close();
			if (uri != null) {
				getContentResolver().delete(uri, null, null);
			}
			// Rethrown so that onHandleIntent broadcasts ERROR.
			throw e;
		}
		return uri;
	}

	private void copy(AudioItem item, String folder, OutputStream out) throws IOException {
		HttpURLConnection connection = null;
		InputStream in;
		// Computed for every item, but checked only for items that are not assets.
		File cached = new File(new AudioCacheMap().generateFilePath(item.getUri()));
		// Order: packaged asset, then the cached file, then a download.
		if (item.isAsset()) {
			in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
		} else if (cached.exists()) {
			in = new FileInputStream(cached);
		} else {
			// Only reached when the item is neither an asset nor in the cache.
			connection = HttpHelper.getResponseBody(item.getUri(), "audio/*", null, 30000, 60000);
			in = connection.getInputStream();
		}
		try {
			// Copies in 8 KiB chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Closed even on failure; store's catch may close it a second time.
			out.close();
			in.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
