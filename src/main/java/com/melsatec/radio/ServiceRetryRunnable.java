package com.melsatec.radio;

final class ServiceUrlRunnable implements Runnable {

	final AudioService service;
	final String url;

	ServiceUrlRunnable(AudioService audioservice, String s) {
		service = audioservice;
		url = s;
	}

	@Override
	public final void run() {
		service.retry(url);
	}
}
