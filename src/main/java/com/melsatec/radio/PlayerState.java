/*
 * Playback lifecycle states: stopped, preparing, playing and paused.
 */
package com.melsatec.radio;

enum PlayerState
{

    Stopped, Preparing, Playing, Paused;

    private PlayerState()
    {
    }
}
