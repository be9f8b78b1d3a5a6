package com.melsatec.radio;

final class ServiceNameRunnable implements Runnable {

	final AudioService service;
	final String name;

	ServiceNameRunnable(AudioService audioservice, String s) {
		service = audioservice;
		name = s;
	}

	@Override
	public final void run() {
		service.play(name);
	}
}
