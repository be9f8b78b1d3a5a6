/*
 * Playback's audio focus states: no focus, a ducked state where playback may go on quietly, and
 * full focus.
 */
package com.melsatec.radio;

enum AudioFocusState
{

    NoFocusNoDuck, NoFocusCanDuck, Focused;

    private AudioFocusState()
    {
    }
}
