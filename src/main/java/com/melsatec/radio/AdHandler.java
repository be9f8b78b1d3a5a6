package com.melsatec.radio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's ad handlers. The ad networks behind it are not part of this build: the only
 * handlers are the stand-ins NoOpBannerHandler and NoOpInterstitialHandler, which show nothing.
 */
public abstract class AdHandler {

	protected abstract boolean attach(Activity activity, View contentView);

	/**
	 * The base class calls none of these steps itself. Each step reports through its boolean
	 * whether it took place.
	 */
	public abstract boolean initialize(Activity activity);

	public abstract boolean show(Activity activity, ViewGroup viewGroup, HostView hostView);

	protected abstract boolean isAvailable();

	protected abstract int getWidth();

	protected abstract int getHeight();
}
