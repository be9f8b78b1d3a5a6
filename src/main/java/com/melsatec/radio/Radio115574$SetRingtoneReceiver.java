/*
 * Listens for the ringtone service's result broadcasts. onReceive reads the action and compares it
 * with the RINGTONE_SET and ERROR actions, but changes nothing on the activity and shows nothing.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio115574$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio115574 activity;

	public Radio115574$SetRingtoneReceiver(Radio115574 radio) {
		super();
		activity = radio;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		if (!"com.melsatec.radio.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.melsatec.radio.SetRingtoneService.ERROR".equals(action);
		}
	}
}
