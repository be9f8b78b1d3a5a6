/*
 * Runs a task on a Handler every interval milliseconds until it is stopped. RepeatingTaskRunnable
 * runs the task and reposts itself, so only the first post comes from start.
 */
package com.melsatec.radio;

import android.os.Handler;

/**
 * Calls a Runnable at a regular interval.
 */
public final class PositionTicker
{

	Handler handler;
	Runnable runnable;
	Runnable task;
	int interval;
	private boolean scheduled;

	public PositionTicker(Runnable ticker)
	{
		// The interval is 500 ms, so the task runs about twice a second.
		interval = 500;
		
		// When ticker is null, task and runnable both stay null.
		if (ticker != null) {
			task = ticker;
			runnable = new RepeatingTaskRunnable(this);
		}
		
		// The Handler is bound to the looper of the thread that builds the ticker.
		handler = new Handler();
	}

	public final void start()
	{
		// The scheduled flag stops repeated start calls from queueing parallel chains.
		if (!scheduled) {
			handler.postDelayed(runnable, interval);
			scheduled = true;
		}
	}

	public final void stop()
	{
		handler.removeCallbacks(runnable);
		scheduled = false;
	}
}
