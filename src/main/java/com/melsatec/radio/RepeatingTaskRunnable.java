package com.melsatec.radio;

/**
 * Runs the ticker's task and schedules the next run.
 */
final class RepeatingTaskRunnable implements Runnable {

	final PositionTicker positionTicker;

	RepeatingTaskRunnable(PositionTicker positionticker) {
		positionTicker = positionticker;
	}

	@Override
	public final void run() {
		// Each run reposts itself after the task, so ticks repeat until stop removes the callback.
		if (positionTicker.task != null) {
			positionTicker.task.run();
			positionTicker.handler.postDelayed(positionTicker.runnable, positionTicker.interval);
		}
	}
}
