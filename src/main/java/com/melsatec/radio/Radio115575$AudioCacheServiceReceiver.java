/*
 * Receives audio cache broadcasts for the radio activity but takes no action on any of them, so
 * registering it changes nothing on screen.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio115575$AudioCacheServiceReceiver extends BroadcastReceiver
{
        Radio115575 radio;

        @Override
        public void onReceive(Context context, Intent intent)
        {
                // cache broadcasts are currently ignored
        }
}
