/*
 * Banner ad handler that does nothing: each override returns false or zero, so it never attaches,
 * initializes or shows anything and always reports itself unavailable with no size.
 */
package com.melsatec.radio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpBannerHandler extends AdHandler {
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
    protected final boolean isAvailable() {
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
}
