/*
 * Answers every broadcast by calling Radio115574.audioCacheEnabled, which returns false, and
 * discards that result.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio115574$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio115574 activity;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Radio115574.audioCacheEnabled();
	}
}
