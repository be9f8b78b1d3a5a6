/*
 * Wraps the platform AudioManager focus calls for the music stream and turns focus changes into
 * the simpler AudioFocusCallback events. A caller requests focus with a duration hint and later
 * abandons it. In between, the system calls onAudioFocusChange on this object, which forwards to
 * the listener. Both request and abandon report success only when the manager answers
 * AUDIOFOCUS_REQUEST_GRANTED.
 */
package com.melsatec.radio;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper
    implements AudioManager.OnAudioFocusChangeListener {

    AudioManager audioManager;
    AudioFocusCallback listener;

    public AudioFocusHelper(Context context, AudioFocusCallback audiofocuscallback) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        listener = audiofocuscallback;
    }

    public final boolean abandonFocus() {
        // Abandoning uses this same listener object, so it releases the focus that requestFocus
        // took.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * Requests focus for the music stream, with the caller's duration hint.
     */
    public final boolean requestFocus(int durationHint) {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (listener != null) {
            // Any other change code is ignored, such as a transient gain, and so is every change
            // when the listener is null.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent and transient loss are both reported as canDuck false, so the callback
                // cannot tell them apart.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    listener.onFocusLost(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    listener.onFocusLost(true);
                    break;
            }
        }
    }
}
