package com.melsatec.radio;

/**
 * The owner that ListRanker and WeightedResolveInfo keep a reference to; no member of it is used.
 */
interface RankOwner {
}
