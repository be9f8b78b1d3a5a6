package com.melsatec.radio;

/**
 * The view an ad handler shows its ad in; the ad networks are not part of this build, so it has
 * no members.
 */
public interface HostView {
}
