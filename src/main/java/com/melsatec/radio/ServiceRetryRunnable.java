/*
 * Posts a deferred call to AudioService.retry for a fixed uri.
 */
package com.melsatec.radio;

final class ServiceRetryRunnable implements Runnable {

	final AudioService service;
	final String uri;

	ServiceRetryRunnable(AudioService service, String uri) {
		this.service = service;
		this.uri = uri;
	}

	@Override
	public final void run() {
		service.retry(uri);
	}
}
