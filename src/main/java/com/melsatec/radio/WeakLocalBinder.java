package com.melsatec.radio;

import android.os.Binder;

import java.lang.ref.WeakReference;

/** Local binder that holds its target only weakly. */
public final class WeakLocalBinder extends Binder {
	private String tag = "LocalBinder";
	/**
	 * Weak reference lets the target be collected while a client still holds this binder;
	 * getTarget may then return null.
	 */
	private WeakReference<Object> target = null;

	public WeakLocalBinder(Object target) {
		this.target = new WeakReference<Object>(target);
	}

	public final Object getTarget() {
		return this.target.get();
	}
}
