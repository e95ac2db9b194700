package com.dortevik.android.asl.managers.audio;

import android.content.Context;
import android.media.AudioManager;

import com.dortevik.android.asl.utils.ASLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the local audio session of the media manager's own streams (the player): whether it runs,
 * whether it holds audio focus, whether a focus loss put it on hold, and which output it plays to.
 * Calls themselves are routed by Telecom; this class only covers audio the app plays itself.
 */
public class InCallManager {
    private static final String LOG_TAG = "InCallManager: ";

    private final List<IInCallEventsListener> mListeners = new CopyOnWriteArrayList<>();

    private volatile boolean mIsRunning = false;
    private volatile boolean mIsHold = false;
    private volatile boolean mIsWiredHeadsetOn = false;
    private volatile IMediaManager.MediaOutput mOutputState = IMediaManager.MediaOutput.OUTPUT_PHONE;

    public void addListener(IInCallEventsListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(IInCallEventsListener listener) {
        mListeners.remove(listener);
    }

    public void clearAllListeners() {
        mListeners.clear();
    }

    /**
     * Starts the session once audio focus is granted. The wired headset state is read from the
     * system at this point, since plug broadcasts are only seen while the receiver is registered.
     * An output other than OUTPUT_NONE becomes the current one.
     *
     * @return true if focus was granted and the session runs
     */
    @SuppressWarnings("deprecation")
    public boolean start(Context context, AudioFocusHelper audioFocusHelper, IMediaManager.MediaOutput output) {
        ASLog.d(LOG_TAG + "start (output): " + output);
        if (!audioFocusHelper.requestFocus(context)) {
            ASLog.w(LOG_TAG + "start: audio focus was not granted");
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mIsWiredHeadsetOn = audioManager.isWiredHeadsetOn();
        mIsRunning = true;
        if (output != null && output != IMediaManager.MediaOutput.OUTPUT_NONE) {
            setCurrentState(output);
        } else if (mIsWiredHeadsetOn && mOutputState == IMediaManager.MediaOutput.OUTPUT_PHONE) {
            setCurrentState(IMediaManager.MediaOutput.OUTPUT_WIRE_HEADSET);
        }
        return true;
    }

    /**
     * A full stop (isDestroy) gives audio focus back and clears the hold flag. A pause keeps both,
     * so the session can be resumed when focus comes back.
     */
    public void stop(Context context, AudioFocusHelper audioFocusHelper, boolean isDestroy) {
        ASLog.d(LOG_TAG + "stop isDestroy = " + isDestroy);
        mIsRunning = false;
        if (isDestroy) {
            audioFocusHelper.abandonFocus(context);
            mIsHold = false;
        }
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * @return true if the hold state changed
     */
    public boolean setHold(boolean hold) {
        ASLog.d(LOG_TAG + "setHold: " + hold);
        if (mIsHold == hold) {
            return false;
        }
        mIsHold = hold;
        return true;
    }

    public boolean isHold() {
        return mIsHold;
    }

    public IMediaManager.MediaOutput getOutputState() {
        return mOutputState;
    }

    public void setCurrentState(IMediaManager.MediaOutput output) {
        if (output == null || output == mOutputState) {
            return;
        }
        ASLog.d(LOG_TAG + "output changed: " + mOutputState + " -> " + output);
        mOutputState = output;
        for (IInCallEventsListener listener : mListeners) {
            listener.onMediaOutputChanged();
        }
    }

    /**
     * Turning the speaker off falls back to the wired headset when one is plugged in.
     */
    public void setSpeakerphone(boolean enabled) {
        setCurrentState(enabled ? IMediaManager.MediaOutput.OUTPUT_SPEAKER : getHandsetOutput());
    }

    public void setBluetooth(boolean enabled) {
        setCurrentState(enabled ? IMediaManager.MediaOutput.OUTPUT_BLUETOOTH_HEADSET : getHandsetOutput());
    }

    public boolean isWiredHeadsetOn() {
        return mIsWiredHeadsetOn;
    }

    /**
     * Plugging a headset moves earpiece audio to it; unplugging moves headset audio back to the
     * earpiece. Speaker and Bluetooth outputs stay as they are.
     */
    public void setWiredHeadset(boolean connected) {
        mIsWiredHeadsetOn = connected;
        if (connected && mOutputState == IMediaManager.MediaOutput.OUTPUT_PHONE) {
            setCurrentState(IMediaManager.MediaOutput.OUTPUT_WIRE_HEADSET);
        } else if (!connected && mOutputState == IMediaManager.MediaOutput.OUTPUT_WIRE_HEADSET) {
            setCurrentState(IMediaManager.MediaOutput.OUTPUT_PHONE);
        }
    }

    private IMediaManager.MediaOutput getHandsetOutput() {
        return mIsWiredHeadsetOn ? IMediaManager.MediaOutput.OUTPUT_WIRE_HEADSET : IMediaManager.MediaOutput.OUTPUT_PHONE;
    }
}
