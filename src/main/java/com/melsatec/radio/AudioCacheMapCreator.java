/*
 * Parcelable creator that rebuilds AudioCacheMap objects from a Parcel and makes typed arrays for
 * the Android parcel framework.
 */
package com.melsatec.radio;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new AudioCacheMap(parcel);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new AudioCacheMap[size];
    }
}
