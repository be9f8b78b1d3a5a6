/*
 * Receives the ringtone service's success and error broadcasts for the radio activity but does
 * nothing with either. The activity registers it in onStart and unregisters it in onStop.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio115575$SetRingtoneReceiver extends BroadcastReceiver
{
    public Radio115575$SetRingtoneReceiver(Radio115575 activity)
    {
        super();
        this.radio = activity;
    }

    final Radio115575 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.melsatec.radio.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // ringtone results are not shown
        }
        else if ("com.melsatec.radio.SetRingtoneService.ERROR".equals(action))
        {
            // errors are not shown
        }
    }
}
