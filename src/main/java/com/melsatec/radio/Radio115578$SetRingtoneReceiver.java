/*
 * Receives the ringtone service's two result broadcasts for Radio115578 and tells success
 * (RINGTONE_SET) from failure (ERROR) by the action; neither branch changes the activity or shows
 * anything.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio115578$SetRingtoneReceiver extends BroadcastReceiver
{

    /**
     * Activity handed in by onStart, which registers this receiver.
     */
    final Radio115578 activity;

    public Radio115578$SetRingtoneReceiver(Radio115578 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.melsatec.radio.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        } else
        if("com.melsatec.radio.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
