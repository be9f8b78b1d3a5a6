/*
 * On any broadcast it only calls Radio115578.isCacheEnabled and changes no state of its own.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio115578$AudioCacheServiceReceiver extends BroadcastReceiver
{

    Radio115578 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio115578.isCacheEnabled();
    }
}
