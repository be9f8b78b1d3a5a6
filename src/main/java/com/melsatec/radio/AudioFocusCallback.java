package com.melsatec.radio;

public interface AudioFocusCallback {

    void onFocusGained();

    /**
     * flag is true when playback may continue at a lowered volume.
     */
    void onFocusLost(boolean flag);
}
