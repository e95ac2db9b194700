/*
 * Tracks whether audio focus is held and passes platform focus changes on to registered listeners.
 * requestFocus and abandonFocus hand the platform work to an AudioFocusDelegate, passing this
 * object as the change listener, and store the result code in mFocusState. onAudioFocusChange
 * forwards each gain or loss to every queued IAudioFocusListener but never updates mFocusState, so
 * callers use notifyFocusLoss to clear it and make the next requestFocus ask the delegate again.
 */
package com.dortevik.android.asl.managers.audio;

import android.content.Context;
import android.media.AudioManager;

import com.dortevik.android.asl.utils.ASLog;

import java.util.Iterator;
import java.util.LinkedList;

@SuppressWarnings({"WeakerAccess", "unused"})
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private static final String LOG_TAG = "AudioFocus : ";
    private final static int AUDIO_FOCUS_GRANTED = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    private final static int AUDIO_FOCUS_ABANDONED = 0;

    private final AudioFocusDelegate mAudioFocusDelegate;

    // Listeners are kept in the order they were added. addListener skips any listener already
    // present by equals, so each listener is notified once per change.
    private LinkedList<IAudioFocusListener> mListenersQueue = new LinkedList<>();

    // Holds the last code returned by the delegate's requestFocus. Only the granted code counts as
    // held; any other value is treated as abandoned.
    private int mFocusState = AUDIO_FOCUS_ABANDONED;

    public AudioFocusHelper() {
        mAudioFocusDelegate = AudioFocusDelegate.createFocusDelegate(this);
    }

    public void addListener(IAudioFocusListener listener) {
        ASLog.d(LOG_TAG + " add listener: " + listener.getClass().getSimpleName());
        if (!mListenersQueue.contains(listener)) {
            mListenersQueue.add(listener);
            ASLog.d(LOG_TAG + " listener was added");
        }
    }

    public void removeListener(IAudioFocusListener listener) {
        ASLog.d(LOG_TAG + " try remove listener: " + listener.getClass().getSimpleName());
        if (mListenersQueue.contains(listener)) {
            mListenersQueue.remove(listener);
            ASLog.d(LOG_TAG + " listener was removed");
        }
    }

    public void clearAllListeners() {
        ASLog.d(LOG_TAG + " clear all listeners");
        mListenersQueue.clear();
    }

    private boolean isGranted() {
        return mFocusState == AUDIO_FOCUS_GRANTED;
    }

    private String focusStateToString() {
        return isGranted() ? "GRANTED" : "ABANDONED";
    }

    public final void notifyFocusLoss() {
        mFocusState = AUDIO_FOCUS_ABANDONED;
    }

    // While the stored state is granted, this returns true at once without calling the delegate.
    // Otherwise it stores the delegate's result, so a refused request leaves the state not granted
    // and a later call tries again.
    public boolean requestFocus(Context context) {
        ASLog.d(LOG_TAG + "::requestFocus, current state is " + focusStateToString());
        ASLog.d(LOG_TAG + "::requestFocus, is already granted is " + isGranted());

        if (isGranted()) {
            ASLog.d(LOG_TAG + "::requestFocus, focus already granted, return true");
            return true;
        }

        mFocusState = mAudioFocusDelegate.requestFocus(context, this);
        return AUDIO_FOCUS_GRANTED == mFocusState;
    }

    public boolean abandonFocus(Context context) {
        ASLog.d(LOG_TAG + " abandon focus");
        // The state is cleared before the delegate call, so it reads abandoned even when the
        // delegate does not answer with the granted code. That code alone makes the method return
        // true.
        mFocusState = AUDIO_FOCUS_ABANDONED;
        return AUDIO_FOCUS_GRANTED == mAudioFocusDelegate.abandonFocus(context, this);
    }

    public void onAudioFocusChange(int focusChange) {
        ASLog.d(LOG_TAG + "Audio focus change: " + focusChange);

        Iterator<IAudioFocusListener> iterator = mListenersQueue.iterator();
        // The plain and transient gains pass false to onGainedAudioFocus, and the may-duck gain
        // passes true. Full and transient losses pass false to onLostAudioFocus, and the can-duck
        // loss passes true. Any other code reaches no listener.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                while (iterator.hasNext())
                    iterator.next().onGainedAudioFocus(false);
                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                while (iterator.hasNext())
                    iterator.next().onGainedAudioFocus(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                while (iterator.hasNext())
                    iterator.next().onLostAudioFocus(false);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                while (iterator.hasNext())
                    iterator.next().onLostAudioFocus(true);
                break;

            default:
                break;
        }
    }
}
