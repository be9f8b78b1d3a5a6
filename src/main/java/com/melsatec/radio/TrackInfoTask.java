package com.melsatec.radio;

/**
 * A task that can be cancelled.
 */
public interface TrackInfoTask
{

    /**
     * FileDeleteTask satisfies this through AsyncTask.cancel, where mayInterruptIfRunning allows
     * interrupting a running task.
     */
    public abstract boolean cancel(boolean mayInterruptIfRunning);
}
