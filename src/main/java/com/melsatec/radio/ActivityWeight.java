/*
 * Immutable value pairing an activity's ComponentName with a long time and a float weight.
 * Equality and hashing cover all three fields, so instances can serve as keys in hash-based
 * collections.
 */
package com.melsatec.radio;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityWeight {

	public final ComponentName activity;
	public final long time;
	public final float weight;

	public ActivityWeight(ComponentName activity, long time, float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}

	/**
	 * Parses a flattened component name; a name that cannot be parsed may leave activity null,
	 * which equals and hashCode both accept.
	 */
	public ActivityWeight(String activityName, long time, float weight) {
		this(ComponentName.unflattenFromString(activityName), time, weight);
	}

	/**
	 * Weights are compared by their int bit patterns, so NaN equals NaN but 0.0f and -0.0f differ,
	 * matching hashCode.
	 */
	@Override
	public final boolean equals(Object obj) {
		boolean equal = true;
		if (this != obj) {
			if (obj == null) {
				equal = false;
			} else if (getClass() != obj.getClass()) {
				equal = false;
			} else {
				ActivityWeight other = (ActivityWeight) obj;
				if (activity == null) {
					if (other.activity != null)
						return false;
				} else
				if (!activity.equals(other.activity)) {
					return false;
				}
				if (time != other.time)
					equal = false;
				else
				if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
					equal = false;
			}
		}
		return equal;
	}

	@Override
	public final int hashCode() {
		int activityHash;
		if (activity == null)
			activityHash = 0;
		else
			activityHash = activity.hashCode();
		// Worked case: null activity, time 0, weight 0.0f gives 31 * (31 * 31 + 0) + 0 = 29791.
		return 31 * (31 * (activityHash + 31) + (int)(time ^ time >>> 32)) + Float.floatToIntBits(weight);
	}

	@Override
	public final String toString() {
		StringBuilder stringbuilder = new StringBuilder();
		stringbuilder.append("[");
		stringbuilder.append("; activity:").append(activity);
		stringbuilder.append("; time:").append(time);
		// BigDecimal prints the float's exact binary value, so 0.1f appears as
		// 0.100000001490116119384765625.
		stringbuilder.append("; weight:").append(new BigDecimal(weight));
		stringbuilder.append("]");
		return stringbuilder.toString();
	}
}
