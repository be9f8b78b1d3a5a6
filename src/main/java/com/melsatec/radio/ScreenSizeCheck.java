/*
 * Classifies a screen as large when its display height exceeds 500 pixels, taking metrics from an
 * activity's window or from the context's resources.
 */
package com.melsatec.radio;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenSizeCheck
{

    public static boolean isLargeScreen(Context context)
    {
        int height;
        DisplayMetrics metrics;

        metrics = new DisplayMetrics();
        // Activities report their window's display metrics, while other contexts fall back to
        // resource metrics.
        if (context != null)
        if (!(context instanceof Activity))
        {
            Resources resources = context.getResources();
            metrics = new DisplayMetrics();
            if (resources != null)
                metrics = resources.getDisplayMetrics();
        } else
        {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        // A null context returns true, so an unknown screen counts as large; a height of 480
        // returns false.
        if (context != null && metrics != null)
        {
            height = metrics.heightPixels;
            return height > 500;
        } else
        return true;
    }
}
