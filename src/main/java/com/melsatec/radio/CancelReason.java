/*
 * Any non-null value in PlaylistFile.cancelReason cancels its load.
 */
package com.melsatec.radio;

enum CancelReason {
	CANCELLED
}
