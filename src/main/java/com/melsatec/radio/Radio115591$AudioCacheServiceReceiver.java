/*
 * Broadcast receiver for cache events that holds an activity reference and ignores every broadcast
 * it receives.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio115591$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio115591 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}
	
}
