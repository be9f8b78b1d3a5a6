package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service; they are ignored.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * Never set or read here.
	 */
	Radio115593 radio;

	/**
	 * Intentionally does nothing; broadcasts are received and dropped.
	 */
	@Override
	public void onReceive( final Context context, final Intent intent )
	{
	}
}
