/*
 * Registered by the activity in onStart for the ringtone service's two result actions and
 * unregistered in onStop; neither branch changes any state.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of the ringtone service; no action is taken.
 */
public class SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio115593 radio;
	public SetRingtoneReceiver( final Radio115593 radio )
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive( final Context context, final Intent intent )
	{
        String action = intent.getAction();
    	// Each constant is compared with equals on the action, so a null action matches neither
    	// branch.
    	if ( "com.melsatec.radio.SetRingtoneService.RINGTONE_SET".equals( action ) )
    	{
		}
		else if ( "com.melsatec.radio.SetRingtoneService.ERROR".equals( action ) )
		{
		}
    }
}
