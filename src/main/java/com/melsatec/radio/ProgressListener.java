package com.melsatec.radio;

/** Reports a download's progress for FileDownloader; setting cancelled stops the download. */
final class ProgressListener {
	final FileDownloader downloader;
	final String fromUri;
	/**
	 * volatile, since the thread that sets it is not the one that reads it during the download.
	 */
	volatile boolean cancelled;

	ProgressListener(FileDownloader downloader, String fromUri) {
		this.downloader = downloader;
		this.fromUri = fromUri;
	}

	void onProgress(long current, long total) {
		downloader.broadcastProgress(fromUri, current, total);
	}
}
