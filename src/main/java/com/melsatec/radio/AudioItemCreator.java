/*
 * Parcelable creator that rebuilds AudioItem objects from a Parcel and makes AudioItem arrays of
 * the requested size.
 */
package com.melsatec.radio;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new AudioItem(parcel);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new AudioItem[size];
    }
}
