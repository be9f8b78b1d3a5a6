package com.melsatec.radio;

import android.os.Binder;

import java.lang.ref.WeakReference;

/** Local binder that holds its target only weakly. */
public final class WeakLocalBinder<T> extends Binder {
	private String tag = "LocalBinder";
	/**
	 * Weak reference lets the target be collected while a client still holds this binder;
	 * getTarget may then return null.
	 */
	private WeakReference<T> target = null;

	public WeakLocalBinder(T target) {
		this.target = new WeakReference<T>(target);
	}

	public final T getTarget() {
		return this.target.get();
	}
}
