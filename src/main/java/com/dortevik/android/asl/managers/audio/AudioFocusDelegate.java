/*
 * Picks, by platform version, how transient voice-call audio focus is requested and released, and
 * hides that choice behind one small API. Callers get a delegate from the factory once, then pair
 * each requestFocus with an abandonFocus on that same delegate. The newer delegate keeps its
 * listener inside the stored request, while the legacy delegate is handed the listener on every
 * call.
 */
package com.dortevik.android.asl.managers.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Requests and abandons transient voice-communication audio focus. From Android 8 the request goes
 * through an AudioFocusRequest, which must be kept to abandon the same request later; earlier
 * versions use the listener-based calls. Both return the AudioManager result code.
 */
abstract class AudioFocusDelegate {

    abstract int requestFocus(Context context, AudioManager.OnAudioFocusChangeListener listener);

    abstract int abandonFocus(Context context, AudioManager.OnAudioFocusChangeListener listener);

    /**
     * The listener is only kept by the Android 8+ delegate, which bakes it into its request; the
     * legacy delegate instead relies on callers passing it to each method.
     */
    static AudioFocusDelegate createFocusDelegate(AudioManager.OnAudioFocusChangeListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new AudioFocusRequestDelegate(listener);
        }
        return new LegacyAudioFocusDelegate();
    }

    private static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static final class AudioFocusRequestDelegate extends AudioFocusDelegate {
        private final AudioFocusRequest focusRequest;

        AudioFocusRequestDelegate(AudioManager.OnAudioFocusChangeListener listener) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(attributes)
                    .setOnAudioFocusChangeListener(listener)
                    .build();
        }

        @Override
        int requestFocus(Context context, AudioManager.OnAudioFocusChangeListener listener) {
            // The listener argument is ignored here; focus changes go to the listener given at
            // construction.
            return getAudioManager(context).requestAudioFocus(focusRequest);
        }

        @Override
        int abandonFocus(Context context, AudioManager.OnAudioFocusChangeListener listener) {
            return getAudioManager(context).abandonAudioFocusRequest(focusRequest);
        }
    }

    @SuppressWarnings("deprecation")
    private static final class LegacyAudioFocusDelegate extends AudioFocusDelegate {

        @Override
        int requestFocus(Context context, AudioManager.OnAudioFocusChangeListener listener) {
            // Focus is tied to the voice call stream, the legacy counterpart of the
            // voice-communication usage and speech content type set in the newer path.
            return getAudioManager(context).requestAudioFocus(listener,
                    AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        @Override
        int abandonFocus(Context context, AudioManager.OnAudioFocusChangeListener listener) {
            // The legacy abandon is matched by listener, so callers must pass the same instance
            // they gave to requestFocus or the focus stays held.
            return getAudioManager(context).abandonAudioFocus(listener);
        }
    }
}
