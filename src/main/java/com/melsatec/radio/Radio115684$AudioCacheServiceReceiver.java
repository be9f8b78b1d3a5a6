package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Defined but not registered by the activity above.
 */
public class Radio115684$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio115684 radio;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Cache broadcasts need no handling on this screen
	}

}
