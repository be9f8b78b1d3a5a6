/*
 * Gives each thread its own soft reference to an empty HashMap, as the starting value for the
 * per-thread format cache.
 */
package com.melsatec.radio;

import java.lang.ref.SoftReference;
import java.util.HashMap;

final class SoftMapThreadLocal extends ThreadLocal {

	SoftMapThreadLocal() {
	}

	@Override
	protected final Object initialValue() {
		// Under memory pressure the map can be cleared, after which the reference's get returns
		// null.
		return new SoftReference(new HashMap());
	}
	
}
