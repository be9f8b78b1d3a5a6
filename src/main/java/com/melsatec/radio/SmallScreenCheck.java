/*
 * Negates the large-screen test, so a null context counts as not small.
 */
package com.melsatec.radio;

import android.content.Context;

public final class SmallScreenCheck
{

    public static boolean isSmallScreen(Context context)
    {
        return !ScreenSizeCheck.isLargeScreen(context);
    }
}
