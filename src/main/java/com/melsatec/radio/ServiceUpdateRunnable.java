/*
 * Runnable that calls AudioService.update when posted.
 */
package com.melsatec.radio;

final class ServiceUpdateRunnable implements Runnable {

	final AudioService service;

	ServiceUpdateRunnable(AudioService audioservice) {
		service = audioservice;
	}

	@Override
	public final void run() {
		service.update();
	}
}
