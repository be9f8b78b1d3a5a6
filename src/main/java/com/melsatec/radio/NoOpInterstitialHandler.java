/*
 * Interstitial ad handler with no effect: attaching, initializing and showing all return false,
 * availability is false, and width and height are zero, so nothing is ever displayed through it.
 */
package com.melsatec.radio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpInterstitialHandler extends AdHandler {

    /**
     * The activity's content view is left untouched.
     */
    @Override
    protected final boolean attach(Activity activity, View contentView) {
        return false;
    }

    @Override
    public final boolean initialize(Activity activity) {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup viewGroup, HostView hostView) {
        return false;
    }

    @Override
    protected final int getWidth() {
        return 0;
    }

    @Override
    protected final int getHeight() {
        return 0;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
    }
}
