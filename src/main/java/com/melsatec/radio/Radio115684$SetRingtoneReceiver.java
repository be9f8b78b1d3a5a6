/*
 * Registered by the activity in onStart and unregistered in onStop for the ringtone service's
 * success and error broadcasts; it keeps the activity in radio but changes no state.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio115684$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio115684 radio;

	public Radio115684$SetRingtoneReceiver(final Radio115684 activity) {
		super();
		radio = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Neither the success nor the error broadcast is acted on here
		if ("com.melsatec.radio.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.melsatec.radio.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
