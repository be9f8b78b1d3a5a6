package com.melsatec.radio;

public interface AudioFocusCallback {

    void onFocusGained();

    /**
     * canDuck is true when playback may continue at a lowered volume.
     */
    void onFocusLost(boolean canDuck);
}
