/*
 * Downloads a URL to a local file on the worker thread of an IntentService and reports each stage
 * by broadcast intents carrying the source URI. onHandleIntent reads the request extras and calls
 * downloadFile, which sends the downloading and error broadcasts itself; onHandleIntent then sends
 * the downloaded or cancelled broadcast. A cancel request is handled in onStartCommand on the main
 * thread, so currentUri, cancelled and the progress listener's flag are the state shared between
 * the two threads.
 */
package com.melsatec.radio;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader
	extends IntentService
{
	/**
	 * Written by the worker thread for each request and read by onStartCommand on the main thread,
	 * hence volatile.
	 */
	private volatile String currentUri;
	/**
	 * Never reset once set, so it stays true for the rest of this service instance.
	 */
	private volatile boolean cancelled;

	public static final String ACTION_CANCEL = "com.melsatec.radio.FileDownloader.action.CANCEL";
	
	public static final String BROADCAST_PROGRESS = "com.melsatec.radio.FileDownloader.broadcast.PROGRESS";
	public static final String BROADCAST_DOWNLOADING = "com.melsatec.radio.FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED = "com.melsatec.radio.FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_CANCELLED = "com.melsatec.radio.FileDownloader.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR = "com.melsatec.radio.FileDownloader.broadcast.ERROR";

	public static final String EXTRA_FROM_URI = "com.melsatec.radio.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.melsatec.radio.extra.TO_PATH";
	public static final String EXTRA_AUTOPLAY = "com.melsatec.radio.extra.AUTOPLAY";
	public static final String EXTRA_PROGRESS_BYTES = "com.melsatec.radio.extra.PROGRESS_BYTES";
	public static final String EXTRA_TOTAL_BYTES = "com.melsatec.radio.extra.TOTAL_BYTES";
	public static final String EXTRA_ERROR_MESSAGE = "com.melsatec.radio.extra.ERROR_MESSAGE";
	public static final String EXTRA_ACCEPT_HEADER = "com.melsatec.radio.extra.ACCEPT_HEADER";
	public static final String EXTRA_OVERWRITE = "com.melsatec.radio.extra.OVERWRITE";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.melsatec.radio.extra.UNACCEPTABLE_MIME_TYPES";

	/**
	 * Replaced at the start of every download so that cancel paths can flag the transfer in
	 * progress.
	 */
	ProgressListener progressListener;
	
	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Returns the target file on success or when it already exists and overwrite is off. Returns
	 * null on null arguments or on an IOException, after broadcasting the error. The
	 * IllegalArgumentException for an unnamed file is not caught here.
	 */
	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite)
	{
		if (fromUri == null || toPath == null)
			return null;
		
		File f = new File(toPath);

		// When toPath is an existing directory, the file name comes from the URL, so a request
		// into a music folder ends up as a file inside that folder.
		if (f.isDirectory()) {
			// Name the file after the source URL when only a target directory is given
			String filename = URLUtil.guessFileName(fromUri, null, null);
			if (filename == null)
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			
			f = new File(f, filename);
		}

		// No broadcast is sent here, yet onHandleIntent still reports the existing file as
		// downloaded.
		if (!overwrite && f.exists())
			return f;

		// Holding a full Wi-Fi lock keeps the radio active for the whole transfer. Without
		// reference counting, the single release in finally frees it, and a failed acquire is only
		// logged, so the download still goes ahead.
		WifiLock wl = ((WifiManager)getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
		try {
			if (wl != null) {
				wl.setReferenceCounted(false);
				try {
					wl.acquire();
				}
				catch(UnsupportedOperationException x) {
					x.printStackTrace();
				}
			}
		
			String tmpFile = f.getAbsolutePath();
			// Listeners learn the final absolute path before any bytes arrive.
			broadcastDownloading(fromUri, tmpFile);
			
			progressListener = new ProgressListener(this, fromUri);
			ProgressListener listener = progressListener;
			if (fromUri == null)
				throw new IllegalArgumentException("spec cannot be null");
			HttpURLConnection con = HttpHelper.getResponseBody(fromUri, acceptHeader, null, 30000, 60000);
			
			if (con != null) {
			
				// Check if content-type is acceptable
				if (unacceptableMimeTypes != null && HttpHelper.hasContentType(con, unacceptableMimeTypes)) {
					con.disconnect();
					throw new FileNotFoundException("Unacceptable content-type.");
				}
				
				HttpHelper.saveToFile(con, f, listener);
			}
			
		}
		catch(IOException e) {
			e.printStackTrace();
			broadcastError(fromUri, e.getMessage());
			return null;
		}
		finally {
			// The lock is checked before release because acquire may have failed, and this runs on
			// every exit path.
			if (wl != null && wl.isHeld())
				wl.release();
		}

		return f;
	}
	
	private void broadcastCancelled(String fromUri) {
		Intent i = new Intent();
		i.setAction(BROADCAST_CANCELLED);
		i.putExtra(EXTRA_FROM_URI, fromUri);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(i);
	}

	private void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent i = new Intent();
		i.setAction(BROADCAST_DOWNLOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FROM_URI, fromUri);
		i.putExtra(EXTRA_TO_PATH, toPath);
		i.putExtra(EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(i);
	}
	
	private void broadcastDownloading(String fromUri, String toPath) {
		Intent i = new Intent();
		i.setAction(BROADCAST_DOWNLOADING);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FROM_URI, fromUri);
		i.putExtra(EXTRA_TO_PATH, toPath);
		sendBroadcast(i);
	}

	private void broadcastError(String fromUri, String message) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FROM_URI, fromUri);
		i.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(i);
	}
	
	/**
	 * Package-visible, unlike the other broadcast helpers, so that code outside this class can
	 * report progress.
	 */
	final void broadcastProgress(String fromUri, long current, long max) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PROGRESS);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FROM_URI, fromUri);
		i.putExtra(EXTRA_PROGRESS_BYTES, current);
		i.putExtra(EXTRA_TOTAL_BYTES, max);
		sendBroadcast(i);
	}
	
	@Override
	public void onDestroy() {
		// Sets the same flags as a cancel request, so a download still running when the service is
		// destroyed sees them.
		cancelled = true;
		if (progressListener != null)
			progressListener.cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		currentUri = intent.getStringExtra(EXTRA_FROM_URI);
		String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		// Defaults to true, so an existing file is replaced unless the sender asks otherwise.
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
		
		if (currentUri != null && toPath != null) {
			// Download
			File f = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
			
			// Tested before the result, so a cancelled request reports cancellation even if
			// downloadFile returned a file.
			if (cancelled)
				broadcastCancelled(currentUri);
			else if (f != null) {
				boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
				broadcastDownloaded(currentUri, f.getAbsolutePath(), autoplay);
			}			
		}
		else {
			// currentUri may be null here, so the error broadcast can carry a null source URI.
			broadcastError(currentUri, getString(R.string.error_invalid_parameters));
		}
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		String action = intent.getAction();
    		
    		if (action != null) {
    			if (action.equals(ACTION_CANCEL)) {
    	    		String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
    				// A null URI cancels whatever is running. An empty URI never matches, and any
    				// other URI must equal the current download. A cancel that does not match
    				// falls through to super and is queued like any other intent.
    				if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(currentUri))) {
    					cancelled = true;
    					if (progressListener != null)
    						progressListener.cancelled = true;
    					// Sent at once from the main thread, without waiting for the worker to
    					// notice the flag.
    					broadcastCancelled(currentUri);
    					stopSelf();
    					// The cancel intent is not queued for onHandleIntent, which would take it
    					// for a download without a target path and report an error.
    					return START_NOT_STICKY;
    				}
    			}
    		}
    	}
    	return super.onStartCommand(intent, flags, startId);
    }
}
