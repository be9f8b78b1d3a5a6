package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for ringtone service results. Both the success and error broadcasts are accepted and
 * then ignored.
 */
public class Radio115591$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio115591 radio;
	
	public Radio115591$SetRingtoneReceiver(Radio115591 owner) {
		this.radio = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if ("com.melsatec.radio.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	// Nothing to do when the ringtone is set
        } else if ("com.melsatec.radio.SetRingtoneService.ERROR".equals(action)) {
        	// Errors are not shown here
		}
     }
	
}
