package com.melsatec.radio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds AudioCacheMap instances from a Parcel and sizes arrays of them.
 */
final class AudioCacheMapCreator implements Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new AudioCacheMap(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new AudioCacheMap[i];
    }
}
