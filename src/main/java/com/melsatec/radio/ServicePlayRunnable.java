/*
 * Posts a deferred call to AudioService.play for a fixed uri.
 */
package com.melsatec.radio;

final class ServicePlayRunnable implements Runnable {

	final AudioService service;
	final String uri;

	ServicePlayRunnable(AudioService service, String uri) {
		this.service = service;
		this.uri = uri;
	}

	@Override
	public final void run() {
		service.play(uri);
	}
}
