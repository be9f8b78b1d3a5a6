/*
 * Holds a context and an intent so that launching the activity can be handed off as a Runnable and
 * run later.
 */
package com.melsatec.radio;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
	private final Context context;
	private final Intent intent;

	public StartActivityRunnable(Context context, Intent intent) {
	    this.context = context;
	    this.intent = intent;
	}
	@Override
	public final void run() {
	    context.startActivity(intent);
	}

}
