/*
 * Pairs a ResolveInfo with a float weight for ranking; comparison, equality and hashing all use
 * the weight alone.
 */
package com.melsatec.radio;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {

	final RankOwner owner;

	public final ResolveInfo resolveInfo;

	public float weight;

	public WeightedResolveInfo(RankOwner owner, ResolveInfo info) {
		this.owner = owner;
		this.resolveInfo = info;
	}

	@Override
	public int compareTo(Object o) {
		WeightedResolveInfo other = (WeightedResolveInfo)o;

		// Subtracting raw bits orders non-negative weights descending: 2.0 against 1.0 gives a
		// negative result, so the 2.0 entry sorts first.
		return Float.floatToIntBits(other.weight) - Float.floatToIntBits(this.weight);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (this.getClass() != o.getClass())
			return false;

		WeightedResolveInfo other = (WeightedResolveInfo)o;
		// Only the weight is compared, so entries holding different ResolveInfo objects but equal
		// weights are equal.
		if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return 31 + Float.floatToIntBits(this.weight);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("[");
		builder.append("resolveInfo:").append(this.resolveInfo.toString());
		// BigDecimal prints the float's exact binary value, so 0.1 shows as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(this.weight));
		builder.append("]");

		return builder.toString();
	}
}
