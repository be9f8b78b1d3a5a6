package com.melsatec.radio;

/**
 * A task that can be cancelled.
 */
public interface CancelableTask extends TrackInfoTask
{
}
