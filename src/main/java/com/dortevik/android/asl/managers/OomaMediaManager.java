/*
 * Manages audio for ringing, a player stream and calls. setAudioStream first stops the current
 * stream through unsetAudioStream and stopCall, then starts the ringer or InCallManager. Before it
 * starts anything, it saves the AudioManager mode to preferences, and it restores that mode when a
 * stream is destroyed. For STREAM_PLAYER, setMediaOutput applies the chosen output directly
 * through AudioManager, InCallManager and the Bluetooth helper. For any other stream it converts
 * the output to an AudioRoute and passes it to the "call" manager. Bluetooth callbacks,
 * audio-focus callbacks and a wired-headset broadcast receiver feed back into setMediaOutput and
 * the event bus, and release nulls the helpers that later calls check.
 */
package com.dortevik.android.asl.managers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.dortevik.android.asl.events.MediaGainedFocusEvent;
import com.dortevik.android.asl.events.MediaLostFocusEvent;
import com.dortevik.android.asl.events.MediaStateChangedEvent;
import com.dortevik.android.asl.managers.audio.AudioFocusHelper;
import com.dortevik.android.asl.managers.audio.AudioModeChangedHelper;
import com.dortevik.android.asl.managers.audio.AudioRoute;
import com.dortevik.android.asl.managers.audio.BluetoothHelper;
import com.dortevik.android.asl.managers.audio.IAudioFocusListener;
import com.dortevik.android.asl.managers.audio.IBluetoothListener;
import com.dortevik.android.asl.managers.audio.IInCallEventsListener;
import com.dortevik.android.asl.managers.audio.IMediaManager;
import com.dortevik.android.asl.managers.audio.InCallManager;
import com.dortevik.android.asl.managers.audio.RingerManager;
import com.dortevik.android.asl.managers.interfaces.ICallManager;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.SystemUtils;

/**
 * Registers itself as the listener for in-call, Bluetooth and audio-focus events. The constructor
 * adds it to InCallManager and BluetoothHelper, and startStream and startStreamRing add it to
 * AudioFocusHelper.
 */
class OomaMediaManager extends AbsManager implements IMediaManager, IAudioFocusListener, IInCallEventsListener, IBluetoothListener {
	private static final String LOG_TAG = "OomaMediaManager: ";
    /**
     * Extra key of the ACTION_HEADSET_PLUG broadcast that holds the plug state. The receiver
     * switches on the two int values below and ignores any other value.
     */
    private static final String WIRE_HEADSET_PLUG_STATE = "state";
	private static final int WIRE_HEADSET_PLUG_STATE_CONNECTED = 1;
	private static final int WIRE_HEADSET_PLUG_STATE_DISCONNECTED = 0;

    /**
     * Selects which routing path setMediaOutput and getMediaOutput use: the local AudioManager
     * path for STREAM_PLAYER, and the call manager's AudioRoute for every other value.
     * unsetAudioStream resets it to STREAM_NONE.
     */
    private IMediaManager.MediaStream mCurrentAudioStream = IMediaManager.MediaStream.STREAM_NONE;

	private RingerManager mRingerManager;
    private InCallManager mInCallManager;
    private PreferencesManager mPreferencesManager;
	private BluetoothHelper mInternalBluetoothHelper;

    /**
     * Keeps the tone flag from setAudioStream so that onGainedAudioFocus can restart the ringer
     * the same way. It is cleared together with the stream in unsetAudioStream.
     */
    private boolean mNeedTonePlay = false;

	private AudioFocusHelper mAudioFocusHelper;
    private AudioModeChangedHelper audioModeChangedHelper;

    /**
     * Expects ServiceManager to already hold the "preference" manager here, and the "call" manager
     * for the setMediaOutput call at the end. The Bluetooth helper is created before that call
     * because setMediaOutput queries it.
     */
    OomaMediaManager(Context context, AudioModeChangedHelper audioModeChangedHelper) {
        super(context);
		ServiceManager serviceManager = ServiceManager.getInstance();
		mPreferencesManager = (PreferencesManager) serviceManager.getManager("preference");
		mAudioFocusHelper = new AudioFocusHelper();
        this.audioModeChangedHelper = audioModeChangedHelper;

		mRingerManager = new RingerManager(context);
        mInCallManager = new InCallManager();
		mInCallManager.addListener(this);

		mInternalBluetoothHelper = new BluetoothHelper(context, this);
		// The wired-headset receiver registered here is unregistered in release.
		SystemUtils.registerReceiver(context, mWiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG), true);
		// The stream is still STREAM_NONE at this point, so this asks the call manager for
		// ROUTE_BLUETOOTH when a headset is connected and for ROUTE_WIRED_OR_EARPIECE otherwise.
		setMediaOutput(MediaOutput.OUTPUT_NONE);
	}

    @Override
    public boolean release() {
        ASLog.d(LOG_TAG + "release. Set audio stream to NONE");
        // Unless the current stream is STREAM_CALL or STREAM_OUTGOING_CALL, this runs stopCall
        // with isDestroy true. That stops SCO, removes the focus listener and restores the saved
        // mode, and it must happen before the helpers are nulled below.
        unsetAudioStream(mCurrentAudioStream, true);
        try {
            getContext().unregisterReceiver(mWiredHeadsetReceiver);
        } catch (IllegalArgumentException e) {
            ASLog.e(LOG_TAG + " release. IllegalArgumentException: ", e);
        } finally {
            // After this block, stopCall, updateBluetoothState, the isBluetooth* queries and the
            // headset receiver find null fields and return early. Methods without such checks,
            // such as setAudioStream and stopRinger, expect release not to have been called.
            mRingerManager = null;
            mInCallManager.clearAllListeners();
            mInCallManager = null;
            mInternalBluetoothHelper.release();
            mInternalBluetoothHelper = null;
            mAudioFocusHelper.clearAllListeners();
            mAudioFocusHelper = null;
            audioModeChangedHelper.release();
            audioModeChangedHelper = null;
        }
        super.release();
        return true;
    }

    /**
	 * Start call stream
	 *
	 * @param output - {@code MediaOutput} choose media output before start
	 */
	private void startStream(MediaOutput output) {
		ASLog.d(LOG_TAG + "startStream (output): " + output);
        // Does nothing while the saved flag is set, so the first mode captured before any stream
        // is the one restoreMediaSettings puts back later.
        saveMediaSettings();
		// Focus changes reach onLostAudioFocus and onGainedAudioFocus only after this
		// registration. stopCall removes the listener when it destroys the stream.
		mAudioFocusHelper.addListener(this);
        startCaller(output);
	}

    /**
     * Start ringing when VOIP call is comming
     *
     * @param output - {@code MediaOutput} choose media output before start
     * @param ringtone ringtone to be used during ringing
     * @param needTonePlay if should play the tone after ringing
     */
    private void startStreamRing(MediaOutput output, String ringtone, boolean needTonePlay) {
        ASLog.d(LOG_TAG + "setStreamRing (output): " + output + ", needTonePlay = " + needTonePlay);
        saveMediaSettings();
        mAudioFocusHelper.addListener(this);
        startRinger(ringtone, needTonePlay);
    }

    private void startRinger(String ringtone, boolean needTonePlay) {
        // Uses the default ringer only when no call, outgoing-call or player stream is current.
        // Example: when reached from setAudioStream(STREAM_RING, ...), the stream has already been
        // set to STREAM_RING, so this is true.
        boolean useDefaultRinger = mCurrentAudioStream != IMediaManager.MediaStream.STREAM_OUTGOING_CALL
                && mCurrentAudioStream != IMediaManager.MediaStream.STREAM_CALL
                && mCurrentAudioStream != IMediaManager.MediaStream.STREAM_PLAYER;

        // The bridge gives RingerManager the shared focus helper and the SCO state. When ringing
        // starts with isFISBTWork true, SCO is started or resumed, and the ringer is then told
        // whether SCO is actually on.
        mRingerManager.start(ringtone, useDefaultRinger, needTonePlay, new RingerManager.Bridge() {
            @Override
            public AudioFocusHelper getAudioFocusHelper() {
                return mAudioFocusHelper;
            }

            @Override
            @SuppressLint("MissingPermission")
            public void onRingingStarted(boolean isFISBTWork) {
                if (isFISBTWork) {
                    startBluetooth();
                    mRingerManager.updateBluetoothState(getContext(), isBluetoothScoEnabled());
                }
            }

            @Override
            public boolean isBluetoothScoEnabled() {
                return mInternalBluetoothHelper.isOnHeadsetSco();
            }
        });
    }

    private void startCaller(MediaOutput output) {
        // Output is applied only if InCallManager.start reports success. For a Bluetooth target,
        // SCO is started before setMediaOutput routes audio to it.
        if (mInCallManager.start(getContext(), mAudioFocusHelper, output)) {
            if (output == IMediaManager.MediaOutput.OUTPUT_BLUETOOTH_HEADSET) {
                startBluetooth();
            }
            setMediaOutput(output);
        }
    }

    /**
     * Stop call stream
     */
    private void stopCall(boolean isDestroy) {
        // Does nothing once release has nulled any helper. isDestroy true is a full teardown: SCO
        // is stopped, the speaker is turned off, the focus listener is removed and the saved mode
        // is restored. isDestroy false only pauses SCO, as when one stream replaces another.
        if (mInternalBluetoothHelper != null && mAudioFocusHelper != null && mRingerManager != null && mInCallManager != null) {
            ASLog.d(LOG_TAG + "stop Call isDestroy = " + isDestroy);
            ASLog.d(LOG_TAG +"stop Call (output): " + mCurrentAudioStream);
            ASLog.d(LOG_TAG +"stop Call (isRinging): " + mRingerManager.isRunning());

            // The ringer and the in-call manager are checked independently, so both blocks run if
            // both are running.
            if (mRingerManager.isRunning()) {
                if (isDestroy) {
                    mInternalBluetoothHelper.stopBluetoothSco();
                } else {
                    mInternalBluetoothHelper.pauseBluetoothSco();
                }
                mRingerManager.stop(getContext(), mAudioFocusHelper, isDestroy);
            }

            ASLog.d(LOG_TAG + "stop Call (Call is Ringing): " + mInCallManager.isRunning());
            if (mInCallManager.isRunning()) {
				if (isDestroy) {
					AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

                    // Stop bluetooth sco and reset the speaker when the call is torn down
                    ASLog.d(LOG_TAG + "stop (bluetooth sco): " + audioManager.isBluetoothScoOn());
                    ASLog.d(LOG_TAG + "stop (speaker): " + audioManager.isSpeakerphoneOn());
                    mInternalBluetoothHelper.stopBluetoothSco();
                    // The speaker is only switched off if it is on, so a call that ends on the
                    // earpiece leaves AudioManager alone.
                    if (audioManager.isSpeakerphoneOn()) {
                        audioManager.setSpeakerphoneOn(false);
                    }
                } else {
                    mInternalBluetoothHelper.pauseBluetoothSco();
                }
                mInCallManager.stop(getContext(), mAudioFocusHelper, isDestroy);
            }

			// Restoring only on destroy keeps the first saved mode across stream switches.
			// Example: RING then PLAYER then NONE. The PLAYER switch calls stopCall(false) and
			// leaves the mode saved; saveMediaSettings finds the flag set; the mode is restored
			// once, when NONE arrives.
			if (isDestroy) {
				mAudioFocusHelper.removeListener(this);
				restoreMediaSettings();
			}
		}
	}

	/**
	 * @param hold true if call should be hold
	 * @return true if success
	 */
	private boolean hold(boolean hold) {
		// Called by the focus callbacks: true when focus is lost, false after focus is regained.
		return mInCallManager.setHold(hold);
	}

    /**
     * Ringer volume was changed handler. Stops the ringer.
     */
    @Override
    public boolean onRingerVolumeChanged() {
        ASLog.d(LOG_TAG + "onRingerVolumeChanged");
        // Any ringer volume change ends ringing. The return value says whether a ringer was
        // running.
        return stopRinger();
    }

	/**
	 * Stop ringer
	 */
	@Override
	public boolean stopRinger() {
		ASLog.d(LOG_TAG + "stopRinger");
		// Stops a running ringer with destroy set. It does not touch SCO, the focus listener or
		// mCurrentAudioStream, which stays STREAM_RING.
		if (mRingerManager.isRunning()) {
			mRingerManager.stop(getContext(), mAudioFocusHelper, true);
			return true;
		}
		return false;
	}

    private void sendEventMediaChanged() {
        // These events carry no data, so subscribers read the new state through getMediaOutput,
        // getAudioStream and the Bluetooth queries.
        getEventBus().post(new MediaStateChangedEvent());
    }

	private void sendEventLostFocus() {
		getEventBus().post(new MediaLostFocusEvent());
	}

	private void sendEventGainedFocus() {
		getEventBus().post(new MediaGainedFocusEvent());
	}

    private boolean saveMediaSettings() {
        // Returns false and changes nothing if a mode is already saved. This is why the first
        // captured mode is kept until restoreMediaSettings clears the flag.
        boolean isSaved = mPreferencesManager.getBoolean("key_mm_did_save_media_settings", false);

        if (isSaved) {
            return false;
        }

        ASLog.d(LOG_TAG + "Save media settings");
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Batch mode writes the mode and the saved flag together.
        mPreferencesManager.startBatchMode();
        mPreferencesManager.putInteger("key_mm_saved_current_audio_mode", audioManager.getMode());
        mPreferencesManager.putBoolean("key_mm_did_save_media_settings", true);
        mPreferencesManager.endBatchMode();
        return true;
    }

    private boolean restoreMediaSettings() {
        boolean isSaved = mPreferencesManager.getBoolean("key_mm_did_save_media_settings", false);

        if (!isSaved) {
            return false;
        }

        ASLog.d(LOG_TAG + "Restore media settings");
        // Falls back to MODE_NORMAL if no mode is stored, and setAudioManagerMode skips the change
        // when the device is already in that mode. Clearing the flag afterwards lets the next
        // stream save a fresh mode.
        setAudioManagerMode(mPreferencesManager.getInteger("key_mm_saved_current_audio_mode", AudioManager.MODE_NORMAL));
        mPreferencesManager.putBoolean("key_mm_did_save_media_settings", false);
        ASLog.d(LOG_TAG + "Media settings was restored");
        return true;
    }

    @Override
	public void onGainedAudioFocus(boolean canDuck) {
		ASLog.d(LOG_TAG + "gained audio focus : unmute the call");
        // Resumes only if onLostAudioFocus put the call on hold. What restarts depends on the
        // current stream, and STREAM_NONE or STREAM_OUTGOING_CALL only release the hold.
        if (mInCallManager.isHold()) {
            switch (mCurrentAudioStream) {
                // The players should resume
                // hold(false) will be invoked at the end
                case STREAM_PLAYER:
                case STREAM_CALL:
                    // Restarts with the output getMediaOutput reports and then re-applies it. For
                    // STREAM_PLAYER that is InCallManager's output state; for STREAM_CALL it is
                    // the call manager's route.
                    mInCallManager.start(getContext(), mAudioFocusHelper, getMediaOutput());
                    setMediaOutput(getMediaOutput());
                    sendEventGainedFocus();
                    break;

                case STREAM_RING:
                    // No ringtone is passed on resume. mNeedTonePlay carries the tone flag from
                    // the original setAudioStream call.
                    startRinger(null, mNeedTonePlay);
                    sendEventGainedFocus();
                    break;

                default:
                    break;
            }

            hold(false);
        }
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		ASLog.d(LOG_TAG + "lost audio focus canDuck = " + canDuck);

		// Mute the call for the time being.
		hold(true);
        // Hold is set first so that onGainedAudioFocus knows to resume. Because of the else, a
        // running ringer takes precedence: at most one manager is stopped, with destroy false, and
        // one lost-focus event is posted.
        if (mRingerManager.isRunning()) {
            mRingerManager.stop(getContext(), mAudioFocusHelper, false);
            sendEventLostFocus();
        } else if (mInCallManager.isRunning()) {
            mInCallManager.stop(getContext(), mAudioFocusHelper, false);
            sendEventLostFocus();
        }
	}

    @Override
    public void onMediaOutputChanged() {
        // Posted when InCallManager reports an output change.
        sendEventMediaChanged();
    }

    /**
     * Return current audio output type
     *
     * @return {@code MediaOutput} - audio output type
     */
    @Override
    public MediaOutput getMediaOutput() {
        // STREAM_PLAYER reads the output from InCallManager. Every other stream reads the route
        // the call manager reports.
        if (mCurrentAudioStream == IMediaManager.MediaStream.STREAM_PLAYER) {
            return mInCallManager.getOutputState();
        } else {
            ICallManager callManager = (ICallManager) ServiceManager.getInstance().getManager("call");
            AudioRoute audioRoute = callManager.getAudioRoute();

            // OUTPUT_NONE is returned for a null or INVALID route and for any route not listed
            // below, such as ROUTE_WIRED_OR_EARPIECE.
            MediaOutput mediaOutput = IMediaManager.MediaOutput.OUTPUT_NONE;
            // Telecom reports no route for a call until it has set one up.
            switch (audioRoute == null ? AudioRoute.INVALID : audioRoute) {
                case ROUTE_EARPIECE:
                    mediaOutput = IMediaManager.MediaOutput.OUTPUT_PHONE;
                    break;

                case ROUTE_SPEAKER:
                    mediaOutput = IMediaManager.MediaOutput.OUTPUT_SPEAKER;
                    break;

                case ROUTE_BLUETOOTH:
                    mediaOutput = IMediaManager.MediaOutput.OUTPUT_BLUETOOTH_HEADSET;
                    break;

                case ROUTE_WIRED_HEADSET:
                    mediaOutput = IMediaManager.MediaOutput.OUTPUT_WIRE_HEADSET;
                    break;
            }
            return mediaOutput;
        }
    }

	@Override
	public boolean isBluetoothHeadsetConnected() {
		// Returns false after release instead of failing.
		return mInternalBluetoothHelper != null && mInternalBluetoothHelper.isBTHeadsetConnected();
	}

	@Override
	public boolean isBluetoothAudioConnected() {
		// Audio counts as connected only when the headset is connected and SCO is on. A connected
		// headset without SCO gives false.
		return mInternalBluetoothHelper != null && mInternalBluetoothHelper.isBTHeadsetConnected() && mInternalBluetoothHelper.isOnHeadsetSco();
	}

	@Override
	public boolean isBluetoothPermissionGranted() {
		return mInternalBluetoothHelper != null && mInternalBluetoothHelper.isBluetoothPermissionGranted();
	}

	/**
	 * Set audio stream to {@code NONE} or {@code STREAM_CALL} or {@code STREAM_PLAYER}
	 *
	 * @param stream current stream
	 * @param output - {@code MediaOutput} choose media output before start
	 * @param ringtone ringtone to be used during ringing
	 */
	@Override
	public void setAudioStream(MediaStream stream, MediaOutput output, String ringtone) {
		// Uses needTonePlay false.
		setAudioStream(stream, output, ringtone, false);
	}

    /**
     * Set audio stream to {@code NONE} or {@code STREAM_CALL} or {@code STREAM_PLAYER}
     *
     * @param stream current stream
     * @param output - {@code MediaOutput} choose media output before start
     * @param ringtone ringtone to be used during ringing
     * @param needTonePlay defines if tone should be played
     */
    @Override
    public void setAudioStream(MediaStream stream, MediaOutput output, String ringtone, boolean needTonePlay) {
        ASLog.d(LOG_TAG + "setAudioStream: current stream = " + mCurrentAudioStream + ", new stream = " + stream);
        // Cleared on every call and set again only when STREAM_PLAYER is started, so
        // AudioModeChangedHelper restores MODE_IN_COMMUNICATION only while the player stream runs.
        audioModeChangedHelper.setNeedToRestoreModeInCommunicationMode(false);
        // The old stream is stopped first, with isDestroy true only when the new stream is
        // STREAM_NONE. Switching from RING to PLAYER therefore pauses SCO and keeps the saved
        // mode.
        unsetAudioStream(mCurrentAudioStream, stream == MediaStream.STREAM_NONE);

        // Only STREAM_NONE, STREAM_RING and STREAM_PLAYER are stored and started. For STREAM_CALL
        // and STREAM_OUTGOING_CALL the method ends after the unset above, leaving the stream as
        // unsetAudioStream set it.
        if (!isCallingStream(stream)) {
            ASLog.d(LOG_TAG + "setAudioStream: Set new audio stream: " + stream);
            mCurrentAudioStream = stream;
            mNeedTonePlay = needTonePlay;

            switch (stream) {
                case STREAM_NONE:
                    // With STREAM_NONE the output goes to the call manager as an AudioRoute.
                    // OUTPUT_NONE picks Bluetooth when a headset is connected.
                    setMediaOutput(output);
                    sendEventMediaChanged();
                    break;

                case STREAM_RING:
                    ASLog.d(LOG_TAG + "Start audio stream: STREAM_RING");
                    startStreamRing(output, ringtone, needTonePlay);
                    break;

                case STREAM_CALL:
                    ASLog.d(LOG_TAG + "Start audio stream: STREAM_CALL");
                    startStream(output);
                    break;

                case STREAM_OUTGOING_CALL:
                    ASLog.d(LOG_TAG + "Start audio stream: STREAM_OUTGOING_CALL");
                    startStream(output);
                    break;

                case STREAM_PLAYER:
                    ASLog.d(LOG_TAG + "Start audio stream: STREAM_PLAYER");

                    startStream(output);

                    // Tell the helper class to restore MODE_IN_COMMUNICATION while the player stream is active.
                    audioModeChangedHelper.setNeedToRestoreModeInCommunicationMode(true);
                    break;
            }
        }
    }

	@Override
	public MediaStream getAudioStream() {
		return mCurrentAudioStream;
	}

    @Override
	public boolean isSpeakerphoneOn() {
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		// Reads the system speakerphone state directly, not InCallManager's view of it.
		return audioManager.isSpeakerphoneOn();
	}

    /**
     * Unset audio stream to {@code NONE}
     */
	private void unsetAudioStream(MediaStream currentStream, boolean isDestroy) {
        ASLog.d(LOG_TAG + "unsetAudioStream: currentStream = " + currentStream + ", isDestroy = " + isDestroy);

        // A current STREAM_CALL or STREAM_OUTGOING_CALL is left running and is not reset to
        // STREAM_NONE. Every other stream goes through the same stopCall; the separate cases
        // differ only in their log line.
        if (!isCallingStream(currentStream)) {
            ASLog.d(LOG_TAG + "unsetAudioStream: !isCallingStream, stopCall...");
            switch (currentStream) {
                case STREAM_NONE:
                    stopCall(isDestroy);
                    break;

                case STREAM_RING:
                    ASLog.d(LOG_TAG + "Stop audio stream: STREAM_RING");
                    stopCall(isDestroy);
                    break;

                case STREAM_CALL:
                    ASLog.d(LOG_TAG + "Stop audio stream: STREAM_CALL");
                    stopCall(isDestroy);
                    break;

                case STREAM_OUTGOING_CALL:
                    ASLog.d(LOG_TAG + "Stop audio stream: STREAM_OUTGOING_CALL");
                    stopCall(isDestroy);
                    break;

                case STREAM_PLAYER:
                    ASLog.d(LOG_TAG + "Stop audio stream: STREAM_PLAYER");
                    stopCall(isDestroy);
                    break;
            }

            ASLog.d(LOG_TAG + "unsetAudioStream: set to STREAM_NONE");
            // Runs before setAudioStream stores the new stream, so every stream change briefly
            // passes through STREAM_NONE.
            mCurrentAudioStream = MediaStream.STREAM_NONE;
            mNeedTonePlay = false;
        }
	}

	/**
	 * Set audio output. Depends on bluetoothState
	 *
	 * @param output - {@code MediaOutput}
	 */
	@Override
	public void setMediaOutput(MediaOutput output) {
        ASLog.d(LOG_TAG + "Set media output (type): " + output);

        // The player stream applies routing itself. Other streams only map the output to an
        // AudioRoute for the call manager.
        if (mCurrentAudioStream == MediaStream.STREAM_PLAYER) {
            if (mInCallManager == null) {
                ASLog.d(LOG_TAG + "Set media output InCallManager is null");
                return;
            }

            // OUTPUT_NONE means choose automatically, in the order Bluetooth headset, wired
            // headset, earpiece. Example: no Bluetooth headset and a wired headset plugged in
            // gives OUTPUT_WIRE_HEADSET.
            if (output == IMediaManager.MediaOutput.OUTPUT_NONE) {
                if (isBluetoothHeadsetConnected()) {
                    output = IMediaManager.MediaOutput.OUTPUT_BLUETOOTH_HEADSET;
                } else if (mInCallManager.isWiredHeadsetOn()) {
                    output = IMediaManager.MediaOutput.OUTPUT_WIRE_HEADSET;
                } else {
                    output = IMediaManager.MediaOutput.OUTPUT_PHONE;
                }
            }

            // AudioManager is changed only while InCallManager runs. Otherwise the choice is only
            // stored in InCallManager.
            if (mInCallManager.isRunning()) {
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

                ASLog.d(LOG_TAG + "Apply output (type): " + output);
                switch (output) {
                    case OUTPUT_SPEAKER:
                        ASLog.d(LOG_TAG + "SPEAKER (bluetooth sco): " + audioManager.isBluetoothScoOn());

                        // Each branch switches to MODE_IN_COMMUNICATION before changing the
                        // speaker or SCO.
                        setAudioManagerMode(AudioManager.MODE_IN_COMMUNICATION);
                        // Select speakers
                        mInCallManager.setSpeakerphone(true);
                        audioManager.setSpeakerphoneOn(true);

                        // Pause bluetooth sco because the audio goes to the speaker
                        mInternalBluetoothHelper.pauseBluetoothSco();

                        ASLog.d(LOG_TAG + "SPEAKER (bluetooth sco): " + audioManager.isBluetoothScoOn());
                        ASLog.d(LOG_TAG + "SPEAKER (speaker): " + audioManager.isSpeakerphoneOn());
                        break;

                    case OUTPUT_BLUETOOTH_HEADSET:
                        ASLog.d(LOG_TAG + "BLUETOOTHHEADSET before set mode (bluetooth sco): " + audioManager.isBluetoothScoOn());

                        setAudioManagerMode(AudioManager.MODE_IN_COMMUNICATION);
                        ASLog.d(LOG_TAG + "BLUETOOTHHEADSET (bluetooth sco): " + audioManager.isBluetoothScoOn());
                        ASLog.d(LOG_TAG + "BLUETOOTHHEADSET (speaker): " + audioManager.isSpeakerphoneOn());

                        // Resumes SCO if it is already up, or starts it if only the headset is
                        // connected. InCallManager is marked as using Bluetooth even when no
                        // headset is present.
                        startBluetooth();
                        mInCallManager.setBluetooth(true);
                        if (audioManager.isSpeakerphoneOn()) {
                            audioManager.setSpeakerphoneOn(false);
                        }
                        break;

                    // Wired headset and earpiece share one path: MODE_IN_COMMUNICATION, speaker
                    // off, SCO paused.
                    case OUTPUT_WIRE_HEADSET:
                    case OUTPUT_PHONE:
                        ASLog.d(LOG_TAG + "PHONE (bluetooth sco): " + audioManager.isBluetoothScoOn());

                        setAudioManagerMode(AudioManager.MODE_IN_COMMUNICATION);
                        // Select earpiece
                        mInCallManager.setSpeakerphone(false);
                        audioManager.setSpeakerphoneOn(false);
                        mInternalBluetoothHelper.pauseBluetoothSco();

                        ASLog.d(LOG_TAG + "PHONE (bluetooth sco): " + audioManager.isBluetoothScoOn());
                        ASLog.d(LOG_TAG + "PHONE (speaker): " + audioManager.isSpeakerphoneOn());
                        break;
                }
            } else {
                mInCallManager.setCurrentState(output);
            }
        } else {
            ICallManager callManager = (ICallManager)ServiceManager.getInstance().getManager("call");
            AudioRoute route;
            // Phone, wired headset and any unlisted output all map to the single
            // ROUTE_WIRED_OR_EARPIECE route.
            switch (output) {
                case OUTPUT_SPEAKER:
                    route = AudioRoute.ROUTE_SPEAKER;
                    break;
                case OUTPUT_BLUETOOTH_HEADSET:
                    route = AudioRoute.ROUTE_BLUETOOTH;
                    break;
                case OUTPUT_NONE:
                    route = isBluetoothHeadsetConnected() ? AudioRoute.ROUTE_BLUETOOTH : AudioRoute.ROUTE_WIRED_OR_EARPIECE;
                    break;
                case OUTPUT_PHONE:
                case OUTPUT_WIRE_HEADSET:
                default:
                    route = AudioRoute.ROUTE_WIRED_OR_EARPIECE;
                    break;
            }
            callManager.setAudioRoute(route);
        }
	}

    @SuppressLint("MissingPermission")
    private void startBluetooth() {
        // With no connected headset, neither branch runs and SCO is left as it is.
        if (isBluetoothAudioConnected()) {
            ASLog.d(LOG_TAG + "startBluetooth resumeBluetoothSco");
            mInternalBluetoothHelper.resumeBluetoothSco();
        } else if (isBluetoothHeadsetConnected()) {
            ASLog.d(LOG_TAG + "startBluetooth startBluetoothSco");
            mInternalBluetoothHelper.startBluetoothSco();
        }
    }

	/**
	 * Handle bluetooth actions
	 */
    @SuppressLint("MissingPermission")
	private void updateBluetoothState(boolean isAudioUpdate) {
        ASLog.d(LOG_TAG + "updateBluetoothState thread = " + Thread.currentThread().getName());
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // Bluetooth callbacks can arrive after release, so this returns once any helper is null.
        if (mInternalBluetoothHelper == null ||
                audioManager == null ||
                mRingerManager == null ||
                mInCallManager == null) {
			return;
		}

		boolean connected = isBluetoothHeadsetConnected();
		boolean onSco = isBluetoothAudioConnected();

        ASLog.d(LOG_TAG + "Update bluetooth state isAudioUpdate " + isAudioUpdate);
        ASLog.d(LOG_TAG + "Update bluetooth state (connected): " + connected);
        ASLog.d(LOG_TAG + "Update bluetooth audio (connected): " + onSco);
        ASLog.d(LOG_TAG + "Update bluetooth state (speaker enabled): " + audioManager.isSpeakerphoneOn());

        // While ringing, SCO up resumes it and tells the ringer it is on, and a disconnected
        // headset tells the ringer it is off. A connected headset without SCO changes nothing
        // here.
        if (mRingerManager.isRunning()) {
            if (onSco) {
                ASLog.d(LOG_TAG + "Update Ringer start Bluetooth Sco");
                mInternalBluetoothHelper.resumeBluetoothSco();
                mRingerManager.updateBluetoothState(getContext(), true);
            } else if (!connected) {
                mRingerManager.updateBluetoothState(getContext(), false);
            }
        }

        // Every caller in this class passes true, so routing is re-evaluated on each Bluetooth
        // event.
        if (!mInCallManager.isRunning()
                || (mInCallManager.isRunning() && isAudioUpdate)) {
            if (connected) {
                setMediaOutput(IMediaManager.MediaOutput.OUTPUT_BLUETOOTH_HEADSET);
            } else {
                // Example: the headset drops while routed to Bluetooth and a wired headset is
                // plugged in, giving OUTPUT_WIRE_HEADSET. If the route was not Bluetooth, an
                // active speakerphone is kept as OUTPUT_SPEAKER.
                if (getMediaOutput() == IMediaManager.MediaOutput.OUTPUT_BLUETOOTH_HEADSET) {
                    setMediaOutput(mInCallManager.isWiredHeadsetOn() ? IMediaManager.MediaOutput.OUTPUT_WIRE_HEADSET : IMediaManager.MediaOutput.OUTPUT_PHONE);
                } else {
                    setMediaOutput(audioManager.isSpeakerphoneOn() ? IMediaManager.MediaOutput.OUTPUT_SPEAKER : mInCallManager.isWiredHeadsetOn() ? IMediaManager.MediaOutput.OUTPUT_WIRE_HEADSET : IMediaManager.MediaOutput.OUTPUT_PHONE);
                }
            }
        }
	}

	/**
	 * Called when the BluetoothHeadset is disconnected.
	 */
	@Override
	public void onHeadsetDisconnected() {
		ASLog.d(LOG_TAG + "onHeadsetDisconnected thread = " + Thread.currentThread().getName());
		updateBluetoothState(true);
	}

	/**
	 * Called when the BluetoothHeadset is connected.  Though there may not be any audio
	 * connected yet.
	 */
	@Override
	public void onHeadsetConnected() {
		ASLog.d(LOG_TAG + "onHeadsetConnected thread = " + Thread.currentThread().getName());
		updateBluetoothState(true);
	}

	/**
	 * Called when the BluetoothHeadset disconnects the audio.  The headset may still be connected
	 * but audio is not being routed through the headset.
	 */
	@Override
	public void onScoAudioDisconnected() {
        ASLog.d(LOG_TAG + "onScoAudioDisconnected thread = " + Thread.currentThread().getName());
        ASLog.d(LOG_TAG + "onScoAudioDisconnected current stream is " + mCurrentAudioStream);

        MediaOutput output = getMediaOutput();

        ASLog.d(LOG_TAG + "onScoAudioDisconnected Media Output: " + output);

        // If the output is no longer Bluetooth, the method returns before updateBluetoothState, so
        // routing is left as it is.
        if (output != MediaOutput.OUTPUT_BLUETOOTH_HEADSET) {
            return;
        }
        boolean isHeadsetConnected = isBluetoothHeadsetConnected();
        ASLog.d(LOG_TAG + " onScoAudioDisconnected isHeadsetConnected is " + isHeadsetConnected);
        boolean needRestartBtSCO = false;
        switch (mCurrentAudioStream) {
            case STREAM_CALL:
            case STREAM_RING:
            case STREAM_OUTGOING_CALL:
                ICallManager callManager = (ICallManager)ServiceManager.getInstance().getManager("call");

                boolean hasOomaCall = callManager.isActiveOomaCall();
                boolean hasGsmCall = callManager.isActiveGSMCall();

                        ASLog.d(LOG_TAG + "onScoAudioDisconnected activeOomaCall: " + hasOomaCall + "  activeGsmCall: " + hasGsmCall);

                // For call and ring streams, SCO is restarted only when isActiveOomaCall is true,
                // isActiveGSMCall is false and the headset is still connected.
                if (!hasGsmCall && hasOomaCall && isHeadsetConnected) {
                    needRestartBtSCO = true;
                }
                break;

            case STREAM_PLAYER:
                // The player stream restarts SCO whenever the headset is still connected.
                needRestartBtSCO = isHeadsetConnected;
                break;

            case STREAM_NONE:
            default:
                break;
        }

        ASLog.d(LOG_TAG + "onScoAudioDisconnected needRestartBtSCO: " + needRestartBtSCO);

		// Re-establish the SCO channel while the headset is still connected
        if (needRestartBtSCO) {
            mInternalBluetoothHelper.startBluetoothSco();
        }
		updateBluetoothState(true);
	}

	/**
	 * Called when the BluetoothHeadset connects the audio.
	 */
	@Override
	public void onScoAudioConnected() {
		ASLog.d(LOG_TAG + "onScoAudioConnected thread = " + Thread.currentThread().getName());
		updateBluetoothState(true);
	}

    private void setAudioManagerMode(int mode) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Skipping a mode that is already set avoids a redundant setMode call, with only a warning
        // logged.
        if (audioManager.getMode() == mode) {
            ASLog.w(LOG_TAG + "AudioManager already in " + mode + ", skipping...");
            return;
        }

        ASLog.d(LOG_TAG + "AudioManager set mode to " + mode);
        audioManager.setMode(mode);
    }

    /**
     * Receives wired headset plug updates.
     */
	private final BroadcastReceiver mWiredHeadsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mInCallManager == null) {
				return;
			}

			if (intent != null && Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				ASLog.d(LOG_TAG + "ACTION_HEADSET_PLUG received");
				if (intent.hasExtra(WIRE_HEADSET_PLUG_STATE)) {
					// hasExtra is checked first, so a broadcast without the state extra changes
					// nothing.
					int state = intent.getIntExtra(WIRE_HEADSET_PLUG_STATE, WIRE_HEADSET_PLUG_STATE_DISCONNECTED);
					switch (state) {
						case WIRE_HEADSET_PLUG_STATE_DISCONNECTED:
							ASLog.d(LOG_TAG + "Wired headset state is DISCONNECTED");
							mInCallManager.setWiredHeadset(false);
							break;

						case WIRE_HEADSET_PLUG_STATE_CONNECTED:
							ASLog.d(LOG_TAG + "Wired headset state is CONNECTED");
							mInCallManager.setWiredHeadset(true);
							break;
					}
				}
			}
		}
	};

    private boolean isCallingStream(MediaStream stream) {
        // STREAM_NONE, STREAM_RING and STREAM_PLAYER count as non-calling, and setAudioStream and
        // unsetAudioStream act only on those.
        return stream == MediaStream.STREAM_CALL || stream == MediaStream.STREAM_OUTGOING_CALL;
    }
}
