/*
 * Supplies an array of class name strings for a given Context.
 */
package com.melsatec.radio;

import android.content.Context;

public interface ClassNamesProvider
{

    public abstract String[] getClassNamesArray(Context context);
}
