package com.melsatec.radio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and releases audio focus, and maps focus changes onto AudioFocusCallback.
 */
public final class AudioFocusHelper
    implements android.media.AudioManager.OnAudioFocusChangeListener {

    AudioManager audioManager;
    AudioFocusCallback listener;

    public AudioFocusHelper(Context context, AudioFocusCallback audiofocuscallback) {
        audioManager = (AudioManager) context.getSystemService("audio");
        listener = audiofocuscallback;
    }

    public final boolean abandonFocus() {
        // True only when the platform reports the granted result, 1.
        return 1 == audioManager.abandonAudioFocus(this);
    }

    /**
     * Requests focus for stream type 3, with the caller's duration hint.
     */
    public final boolean requestFocus(int i) {
        return 1 == audioManager.requestAudioFocus(this, 3, i);
    }

    @Override
    public final void onAudioFocusChange(int soundSource) {
        if (listener != null) {
            // Permanent and transient loss both report no ducking; only the can-duck loss passes
            // true. Other values are ignored.
            switch (soundSource) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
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
