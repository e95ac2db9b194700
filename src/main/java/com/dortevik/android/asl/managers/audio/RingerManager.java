package com.dortevik.android.asl.managers.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import com.birbit.android.jobqueue.JobManager;
import com.dortevik.android.asl.executor.JobRunnable;
import com.dortevik.android.asl.executor.WorkerJob;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IContactsManager;
import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.SystemUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * {@link RingerManager} class used to manage ringing process
 */
public final class RingerManager {

    private static final String LOG_TAG = "RingerManager: ";

    // one element of the vibration pattern:
    private static final long VIBRATE_LENGTH = 1000; // ms
    private static final long VIBRATE_PAUSE = 1000; // ms

    /**
     * Relative volumes for ToneGenerator, on its 0 to 100 scale; the multiline value is used
     * whenever needTonePlay is set.
     */
    private static final int TONE_RELATIVE_VOLUME_HEADSET = 80;
    private static final int TONE_RELATIVE_VOLUME_MULTILINE = 60;

    /**
     * Passed as the lookup job's timeout, in milliseconds.
     */
    private static final int REQUEST_RINGER_URI_TIMEOUT_MS = 1000;

    private final AudioManager mAudioManager;
    private ToneGenerator mToneGenerator = null;

    /**
     * Guards mRingingStarted and the tone generator. mToneRunning is volatile so updateTonePlay
     * can read it without taking the lock.
     */
    private final Object mStateLock = new Object();
    private Vibrator mVibrator = null;
    private MediaPlayer mMediaPlayer = null;

    private Uri mRingtoneUri = null;
    private Uri mFallbackRingtoneUri = null;
    private boolean mNeedTonePlay = false;
    private boolean mToneEnabled = true;
    private boolean mVibrateEnabled = true;
    private boolean mRingEnabled = true;
    private boolean mBluetoothEnabled = false;
    private boolean mRingingStarted = false;
    private boolean mIsAudioAllowed = true;
    private boolean mHasFocus = false;

    private boolean mVibrateRunning = false;
    private volatile boolean mToneRunning = false;

    private final Context mContext;
    private int mCurrentRingingMode;

    public RingerManager(Context context) {
        // Only the application context is kept, so the manager does not hold on to a caller's
        // Activity.
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isRunning() {
        synchronized (mStateLock) {
            return mRingingStarted;
        }
    }

    private void setRunning(boolean isRingingStarted) {
        synchronized (mStateLock) {
            mRingingStarted = isRingingStarted;
            ASLog.d(LOG_TAG + "setRunning: isRingingStarted = " + isRingingStarted);
        }
    }

    public void updateBluetoothState(Context context, boolean isBluetoothEnabled) {
        ASLog.d(LOG_TAG + "update Bluetooth State bluetooth: " + isBluetoothEnabled);
        // Uses the system ringer mode (vibrate instead of ringing when audio is not allowed) and
        // the Uris saved by start(); does nothing unless ringing is running with audio focus.
        if (mHasFocus) {
            configureForRingerMode(getRingerMode(mIsAudioAllowed), context, mRingtoneUri,
                    mFallbackRingtoneUri, isBluetoothEnabled, mNeedTonePlay);
        }
    }

    /**
     * Callbacks the ringer uses to read headset state and get audio focus when the lookup job
     * ends.
     */
    public interface Bridge {

        /**
         * Called after ringing has been started.
         */
        void onRingingStarted(boolean isAudioAllowed);

        /**
         * Provides <code>true</code> if bluetooth headset connected
         * to the device.
         */
        boolean isBluetoothScoEnabled();

        /**
         * Should provide an instance of {@link AudioFocusHelper}.
         */
        AudioFocusHelper getAudioFocusHelper();
    }

    /**
     * Looks up the caller's ringtone as a background job, then starts ringing when the job
     * finishes or is cancelled.
     */
    private final class RingerJobRunnable extends JobRunnable {

        private final Bridge mBridge;
        private final String mRemoteNumber;

        private Uri mRingtoneUri;
        private final Uri mFallbackRingtoneUri;
        private final boolean mNeedTonePlay;
        private final boolean mIsAudioAllowed;

        RingerJobRunnable(Bridge bridge, String remoteNumber,
                          boolean isAudioAllowed, boolean needTonePlay) {
            mBridge = bridge;
            mRemoteNumber = remoteNumber;
            mIsAudioAllowed = isAudioAllowed;

            // The ringtone starts as the system default, so an empty number, a cancelled lookup or
            // a contact without a ringtone all ring with it. The same default is the fallback if
            // the chosen Uri cannot be prepared.
            mFallbackRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mRingtoneUri = mFallbackRingtoneUri;

            mNeedTonePlay = needTonePlay;
        }

        @Override
        public void onJobRun() {
            if (!TextUtils.isEmpty(mRemoteNumber)) {
                mRingtoneUri = RingerManager.this.getRingtoneUri(mRemoteNumber);
            }
        }

        @Override
        public void onJobFinish() {
            onJobEnded();
        }

        @Override
        public void onJobCancel() {
            // A cancelled lookup still starts ringing. mRingtoneUri then keeps the default set in
            // the constructor, unless onJobRun already replaced it.
            onJobEnded();
        }

        private void onJobEnded() {
            // stop() may run while the contact lookup is still pending; without this check ringing
            // would start after the call was already stopped.
            if (!RingerManager.this.isRunning()) {
                ASLog.d(LOG_TAG
                        + "RingerJobRunnable: onJobEnded: No need to start ringer, it was stopped.");
                return;
            }
            ASLog.d(LOG_TAG + "starting ringing, isAudioAllowed is " + mIsAudioAllowed);
            RingerManager.this.start(RingerManager.this.mContext,
                    mRingtoneUri,
                    mFallbackRingtoneUri,
                    mBridge.getAudioFocusHelper(),
                    mBridge.isBluetoothScoEnabled(),
                    mIsAudioAllowed,
                    mNeedTonePlay);
            mBridge.onRingingStarted(mIsAudioAllowed);
        }
    }

    private JobManager getJobManager() {
        return ServiceManager.getInstance().getJobManager();
    }

    /**
     * Starts the ringtone and/or vibrator.
     *
     * @param caller -
     *            The number of the remote party.
     */
    public void start(String caller,
                      boolean isAudioAllowed,
                      boolean needTonePlay,
                      Bridge bridge) {
        if (isRunning()) {
            return;
        }

        // The flag is set before the job is queued, so onJobEnded and configureForRingerMode see
        // ringing as started. A second call while running returns at the check above without
        // queuing another job.
        setRunning(true);

        SystemUtils.registerReceiver(
                mContext,
                mRingerModeChangeReceiver,
                new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION),
                true);
        getJobManager().addJobInBackground(new WorkerJob.Builder(1)
                .runnable(new RingerJobRunnable(bridge, caller, isAudioAllowed, needTonePlay))
                .timeoutInMs(REQUEST_RINGER_URI_TIMEOUT_MS)
                .build());
    }

    private void start(final Context context, final Uri ringtoneUri,
                       final Uri fallbackRingtoneUri, AudioFocusHelper audioFocusHelper,
                       final boolean isBluetoothScoEnabled, boolean isAudioAllowed,
                       boolean needTonePlay){
            ASLog.d(LOG_TAG + "Start ringing with bluetooth: " + isBluetoothScoEnabled);
            mRingtoneUri = ringtoneUri;
            mFallbackRingtoneUri = fallbackRingtoneUri;
            mNeedTonePlay = needTonePlay;
            mIsAudioAllowed = isAudioAllowed;
            // Without focus no ringtone, vibration or tone is started, while the running flag and
            // the receiver stay as they are until stop().
            setAudioManagerMode(AudioManager.MODE_RINGTONE);
            final boolean hasFocus = audioFocusHelper.requestFocus(context);
            mHasFocus = hasFocus;
            if(hasFocus){
                ringIncoming(context,
                        mRingtoneUri,
                        mFallbackRingtoneUri,
                        isBluetoothScoEnabled,
                        isAudioAllowed,
                        needTonePlay);
            }
    }

    /**
     * Stops the ringtone and/or vibrator.
     *
     * @param context
     *            Application context.
     */
    public void stop(final Context context, AudioFocusHelper audioFocusHelper, boolean focusFlag) {
        ASLog.d(LOG_TAG + "Stop ringing");
        ASLog.d(LOG_TAG + "Audio mode: " + mAudioManager.getMode());

        // Cleared first, so a lookup job ending or a ringer-mode broadcast arriving during
        // teardown returns early instead of starting sound again.
        setRunning(false);

        releaseVibrator();
        releaseTone();
        releaseRing();

        try {
            // Throws IllegalArgumentException when the receiver is not registered, for example
            // when stop() is called twice or without start(); this is logged and ignored.
            context.unregisterReceiver(mRingerModeChangeReceiver);
        }catch (IllegalArgumentException e){
            ASLog.e(LOG_TAG + "unregister receiver exception", e);
        }

        if (focusFlag) {
            final boolean hasAbandon = audioFocusHelper.abandonFocus(context);
            ASLog.d(LOG_TAG + "abandon focus result: " + hasAbandon);
        }
    }

    private Uri getRingtoneUri(String remoteNumber) {
        // Only the first contact matching the number is consulted; no match or a blank ringtone
        // keeps the system default.
        Uri uri =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        if (!TextUtils.isEmpty(remoteNumber)) {
            final IContactsManager contactsManager = (IContactsManager) ServiceManager
                    .getInstance().getManager("contacts");
            final ArrayList<ContactModel> contacts = contactsManager.getContactsByNumber(
                    remoteNumber, true);
            if (!contacts.isEmpty()) {
                ContactModel contact = contacts.get(0);
                if (contact != null && !TextUtils.isEmpty(contact.getRingtone())) {
                    uri = Uri.parse(contact.getRingtone());
                }
            }
        }
        return uri;
    }

    /**
     * Last mode applied by configureForRingerMode; 0, the value of RINGER_MODE_SILENT, until the
     * first configuration.
     */
    public int getRingingMode(){
        return mCurrentRingingMode;
    }

    private void configureForRingerMode(final int ringerMode,
                                        final Context context, final Uri ringtoneUri,
                                        final Uri fallbackRingtoneUri, final boolean isHeadsetConnected,
                                        final boolean needTonePlay) {
        if (!isRunning()) {
            ASLog.d(LOG_TAG
                    + "configureForRingerMode: No need to start ringer, it was stopped.");
            return;
        }
        // Records the effective mode, which may be VIBRATE put in place by getRingerMode. A mode
        // matching no case updates these fields and leaves the current sound as it is.
        mCurrentRingingMode = ringerMode;
        mBluetoothEnabled = isHeadsetConnected;
        // Vibration is re-enabled on every reconfiguration; updateVibration still suppresses it
        // when needTonePlay is set.
        mVibrateEnabled = true;
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                ASLog.d(LOG_TAG + "A device's in silent mode");
                startSilentMode(isHeadsetConnected, needTonePlay);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                ASLog.d(LOG_TAG + "A device's in vibrate mode");
                startVibrateMode(context, isHeadsetConnected, needTonePlay);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                ASLog.d(LOG_TAG + "A device's in normal mode");
                startNormalMode(context, ringtoneUri, fallbackRingtoneUri,
                        isHeadsetConnected, needTonePlay);
                break;
        }
    }

    private int getRingerMode(boolean isAudioAllowed) {
        int mode = mAudioManager.getRingerMode();
        ASLog.d(LOG_TAG + "::getRingerMode : isAudioAllowed is " + isAudioAllowed + " system ringer mode is " + mode);
        // When audio is not allowed, normal ringing becomes vibration; silent and vibrate modes
        // pass through unchanged.
        if (!isAudioAllowed && mode == AudioManager.RINGER_MODE_NORMAL) {
            ASLog.d(LOG_TAG + "returning VIBRATE");
            return AudioManager.RINGER_MODE_VIBRATE;
        }
        ASLog.d(LOG_TAG + "returning " + mode);
        return mode;
    }

    /**
     * Start ringing an incoming call, with a mode corresponding to the system's
     * ringer mode.
     *
     * @param context
     *            The application's context.
     * @param ringtoneUri
     *            The regular system ringtone. {@code null} for default.
     * @param fallbackRingtoneUri
     *            Fallback ringtone, that should be used if ringtoneUri is not
     *            available.{@code null} for default.
     * @param isHeadsetConnected
     *            {@code True} if headset is connected.
     */
    private void ringIncoming(final Context context, final Uri ringtoneUri,
                              final Uri fallbackRingtoneUri, final boolean isHeadsetConnected, final boolean isAudioAllowed,
                              final boolean needTonePlay) {
        ASLog.d(LOG_TAG + "Ring incoming call!");
        ASLog.d(LOG_TAG + "Audio mode: " + mAudioManager.getMode());
        int ringerMode = getRingerMode(isAudioAllowed);
        configureForRingerMode(ringerMode, context, ringtoneUri,
                fallbackRingtoneUri, isHeadsetConnected, needTonePlay);
    }

    // Switches bluetooth SCO only when its current state differs from the requested one
    private void setBluetoothScoOn(boolean on) {
        // Checks the current state first, so no redundant set call is made.
        if (!mAudioManager.isBluetoothScoOn() && on) {
            mAudioManager.setBluetoothScoOn(true);
        } else if (mAudioManager.isBluetoothScoOn() && !on) {
            mAudioManager.setBluetoothScoOn(false);
        }
    }

    /**
     * Start ringing the call in the normal mode.
     *
     * @param context
     *            The application's context.
     * @param ringtoneUri
     *            The regular system ringtone Uri. {@code null} for default.
     * @param fallbackRingtoneUri
     *            Fallback ringtone Uri, that should be used if ringtoneUri is
     *            not available. {@code null} for default.
     * @param isHeadsetConnected
     *            {@code True} if headset is connected.
     */
    private void startNormalMode(final Context context, final Uri ringtoneUri,
                                 final Uri fallbackRingtoneUri, final boolean isHeadsetConnected,
                                 final boolean needTonePlay) {
        ASLog.d(LOG_TAG + "Start normal mode");
        ASLog.d(LOG_TAG + "Start normal mode (Audio mode): " + mAudioManager.getMode());
        ASLog.d(LOG_TAG + "Start normal mode (isSpeakerphoneOn): " + mAudioManager.isSpeakerphoneOn());
        ASLog.d(LOG_TAG + "Start normal mode (isBluetoothScoOn): " + mAudioManager.isBluetoothScoOn());

        // The tone step may switch SCO on for a headset, then updateRing switches SCO off before
        // it starts a ringtone. With needTonePlay the ringtone is not started and vibration is
        // released, so only the tone plays.
        updateTonePlay(isHeadsetConnected, needTonePlay);
        updateRing(context, ringtoneUri, fallbackRingtoneUri, needTonePlay);
        updateVibration(context, needTonePlay);
    }

    /**
     * Start ringing the call in the vibrate mode.
     *
     * @param context
     *            The application's context.
     * @param isHeadsetConnected
     *            {@code True} if headset is connected.
     */
    private void startVibrateMode(final Context context,
                                  final boolean isHeadsetConnected, final boolean needTonePlay) {
        ASLog.d(LOG_TAG + "Start vibrate mode");
        // A player left over from normal mode is stopped and released when switching to vibrate.
        releaseRing();
        updateTonePlay(isHeadsetConnected, needTonePlay);
        updateVibration(context, needTonePlay);
    }

    /**
     * Do not ringing the call in silent mode.
     *
     * @param isHeadsetConnected
     *            {@code True} if headset is connected.
     */
    private void startSilentMode(final boolean isHeadsetConnected,
                                 final boolean needTonePlay) {
        ASLog.d(LOG_TAG
                + "Silent mode is ON - no ringtone will be playing, isHeadsetConnected = "
                + isHeadsetConnected + ", needTonePlay = " + needTonePlay);
        // Silent mode stops the ringtone and vibration, but a tone may still play for a headset or
        // when needTonePlay is set.
        releaseRing();
        releaseVibrator();
        updateTonePlay(isHeadsetConnected, needTonePlay);
    }

    /**
     * Create, start if needed or release ringtone player.
     *
     * @param context
     *            The application's context.
     * @param ringtoneUri
     *            The regular system ringtone Uri. {@code null} for default.
     * @param fallbackRingtoneUri
     *            Fallback ringtone Uri, that should be used if ringtoneUri is
     *            not available. {@code null} for default.
     * @param needTonePlay
     *            {@code True} if there is need in tone for a call.
     */
    private void updateRing(final Context context, final Uri ringtoneUri,
                            final Uri fallbackRingtoneUri, final boolean needTonePlay) {
        ASLog.d(LOG_TAG + "updateRingPlay: needTonePlay = " + needTonePlay);

        // Returns without releasing a player that is already playing; this only keeps a new one
        // from starting.
        if (needTonePlay) {
            ASLog.d(LOG_TAG
                    + "updateRingPlay: There is no need to start ring, because of mandatory tone playing!");
            return;
        }

        // The player is created once and reused across reconfigurations until releaseRing() clears
        // it.
        if (mMediaPlayer == null) {
            createRing(context, ringtoneUri, fallbackRingtoneUri);
        }
        try {
            // Only a player that is not already playing is started, so repeated reconfiguration
            // leaves a playing ringtone and the SCO state alone.
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                setBluetoothScoOn(false);
                startRing();
            }
        } catch (IllegalStateException e) {
            ASLog.e(LOG_TAG + "Start normal mode: Start ringtone exception", e);
        }
    }

    /**
     * Start or stop tone playing.
     *
     * @param isHeadsetConnected
     *            {@code True} if there is a headset connected to a device.
     * @param needTonePlay
     *            {@code True} if there is need in tone for a call.
     */
    private void updateTonePlay(final boolean isHeadsetConnected,
                                final boolean needTonePlay) {
        ASLog.d(LOG_TAG + "updateTonePlay: isHeadsetConnected = " + isHeadsetConnected
                + ", needTonePlay = " + needTonePlay);

        // Volume is fixed when the generator is created: 60 when needTonePlay is set, even with a
        // headset, otherwise 80 for a headset. A running tone keeps its volume if these flags
        // change later, because it is only recreated after releaseTone().
        if (!mToneRunning) {
            if (isHeadsetConnected) {
                setBluetoothScoOn(true);
            }
            if (isHeadsetConnected || needTonePlay) {
                createTone(AudioManager.STREAM_VOICE_CALL,
                        needTonePlay ? TONE_RELATIVE_VOLUME_MULTILINE
                                : TONE_RELATIVE_VOLUME_HEADSET);
                startTone();
            }
        }

        // The tone stops only when neither a headset nor a mandatory tone needs it, and SCO is
        // switched off with it.
        if (mToneRunning && !isHeadsetConnected && !needTonePlay) {
            setBluetoothScoOn(false);
            releaseTone();
        }
    }

    /**
     * Enable or stop vibration for a call.
     *
     * @param context
     *            The application's context in case of we need to create a
     *            vibrator.
     */
    private void updateVibration(final Context context,
                                 final boolean needTonePlay) {
        ASLog.d(LOG_TAG + "updateVibration: needTonePlay = " + needTonePlay);

        // createVibrator fetches the service only once, and mVibrateRunning keeps the pattern from
        // restarting on each reconfiguration.
        if (mVibrateEnabled && !needTonePlay) {
            createVibrator(context);
            if (!mVibrateRunning) {
                startVibrate();
            }
        } else {
            releaseVibrator();
        }
    }

    /**
     * Set audio mode for AudioManager.
     *
     * @param newMode
     *            The new audio mode to set.
     */
    private void setAudioManagerMode(final int newMode) {
        final int currentMode = mAudioManager.getMode();
        // The mode is set only when it differs, which avoids a redundant setMode call.
        if (currentMode == newMode) {
            ASLog.w(LOG_TAG + "AudioManager already in " + newMode + ", skipping...");
            return;
        }

        ASLog.d(LOG_TAG + "AudioManager set mode to " + newMode);
        mAudioManager.setMode(newMode);
    }

    /**
     * Creates new {@link MediaPlayer} instance and prepares it.
     *
     * @param context
     *            The application context.
     * @param ringtoneUri
     *            The audio file Uri to play a music in a {@link MediaPlayer}.
     *
     * @return Prepared {@link MediaPlayer} instance, or {@code null} if it could not be created.
     */
    private MediaPlayer createRingPlayer(Context context, Uri ringtoneUri) {
        MediaPlayer mediaPlayer = null;
        try {
            ASLog.d(LOG_TAG + "Create ringtone!");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, ringtoneUri);
            mediaPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                            .build()
            );
            // Looping keeps the ringtone going until releaseRing() stops it.
            mediaPlayer.setLooping(true);

            mediaPlayer.prepare();
        } catch (IOException|IllegalArgumentException|SecurityException|IllegalStateException e) {
            ASLog.e(LOG_TAG + "Create ringtone exception", e);
            mediaPlayer = null;
        }
        return mediaPlayer;
    }

    /**
     * Create sound ringtone.
     *
     * @param context
     *            The application context.
     * @param ringtoneUri
     *            The regular system ringtone Uri. {@code null} for default.
     * @param fallbackRingtoneUri
     *            Fallback ringtone Uri, that should be used if ringtoneUri is
     *            not available. {@code null} for default.
     */
    private void createRing(final Context context, final Uri ringtoneUri,
                            final Uri fallbackRingtoneUri) {
        if (!mRingEnabled) {
            return;
        }
        // Tries the contact or default Uri first, then the fallback. If both are null or both
        // fail, mMediaPlayer stays null and no ringtone plays.
        if (mMediaPlayer == null && ringtoneUri != null) {
            ASLog.d(LOG_TAG + "Create normal ringtone!");
            mMediaPlayer = createRingPlayer(context, ringtoneUri);
        }
        if (mMediaPlayer == null && fallbackRingtoneUri != null) {
            ASLog.d(LOG_TAG + "Create fallback ringtone!");
            mMediaPlayer = createRingPlayer(context, fallbackRingtoneUri);
        }
    }

    /**
     * Start ringing using identified {@link MediaPlayer} instance.
     */
    private void startRing() {
        if (!mRingEnabled) {
            return;
        }
        try {
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                ASLog.d(LOG_TAG + "Start ringtone!");
                mMediaPlayer.start();
            }
        } catch (IllegalStateException e) {
            ASLog.e(LOG_TAG + "Start ringtone exception", e);
        }
    }

    /**
     * Release sound ringtone.
     */
    private void releaseRing() {
        if (mMediaPlayer == null) {
            return;
        }

        try {
            ASLog.d(LOG_TAG + "Release ringtone!");
            ASLog.d(LOG_TAG + "Audio mode: " + mAudioManager.getMode());
            // If stop() throws, the exception is logged and the player is still released.
            mMediaPlayer.stop();
        }catch (IllegalStateException e) {
            ASLog.e(LOG_TAG + "Stop ringtone exception", e);
        }
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    private final BroadcastReceiver mRingerModeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            ASLog.d(LOG_TAG + "Receive RINGER_MODE_CHANGED_ACTION");

            // Registering for this sticky broadcast delivers the current ringer mode at once; that
            // first delivery is skipped so the initial setup is left to the lookup job queued in
            // start().
            if (isInitialStickyBroadcast()) {
                return;
            }

            final int extraRingerMode = intent.getIntExtra(
                    AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
            final int ringerMode = !mIsAudioAllowed
                    && extraRingerMode == AudioManager.RINGER_MODE_NORMAL
                    ? AudioManager.RINGER_MODE_VIBRATE : extraRingerMode;

            ASLog.d(LOG_TAG + "Receive RINGER_MODE_CHANGED_ACTION"
                    + " ringerMode: " + ringerMode);

            // reconfigure ringing for the new ringer mode
            if (context != null && mHasFocus) {
                // Reuses the Uris saved by start() and the headset state and needTonePlay from the
                // last configuration.
                configureForRingerMode(ringerMode, context, mRingtoneUri,
                        mFallbackRingtoneUri, mBluetoothEnabled, mNeedTonePlay);
            }
        }
    };

    /**
     * Create {@link Vibrator} instance.
     *
     * @param context
     *            The application context.
     */
    private void createVibrator(final Context context) {
        if (!mVibrateEnabled) {
            return;
        }
        ASLog.d(LOG_TAG + "run Create vibrator!");
        if (mVibrator == null && context != null) {
            ASLog.d(LOG_TAG + "Create vibrator!");
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    /**
     * Starting vibrator.
     */
    private void startVibrate() {
        if (mVibrator != null) {
            if (mVibrateEnabled && !mVibrateRunning) {
                ASLog.d(LOG_TAG + "A device starts vibrate");
                // The first timing is the initial off period, so the pattern is 0 ms wait, 1000 ms
                // on, 1000 ms off; repeat index 0 repeats it until cancel().
                long[] timings = {0, VIBRATE_LENGTH, VIBRATE_PAUSE};
                mVibrator.vibrate(VibrationEffect.createWaveform(timings, 0));
                mVibrateRunning = true;
            }
        } else {
            ASLog.e(LOG_TAG
                    + "A device doesn't have vibrator. No vibrate will be used for incoming call");
        }
    }

    /**
     * Stops vibrator.
     */
    private void releaseVibrator() {
        if (mVibrator != null) {
            ASLog.d(LOG_TAG + "Release vibrator!");
            mVibrator.cancel();
            // Cleared so the next createVibrator fetches the service again and startVibrate can
            // restart the pattern.
            mVibrator = null;
            mVibrateRunning = false;
        }
    }

    /**
     * Creates {@link ToneGenerator} instance.
     *
     * @param planarType
     *            Stream type for a {@link ToneGenerator}
     * @param toneVolume
     *            Volume for the tone.
     */
    private void createTone(int planarType, int toneVolume) {
        if (!mToneEnabled) {
            return;
        }
        synchronized (mStateLock) {
            if (mToneGenerator == null) {
                try {
                    ASLog.d(LOG_TAG + "Create tone generator!");
                    // ToneGenerator construction can throw RuntimeException. The generator then
                    // stays null, startTone does nothing and mToneRunning stays false, so the next
                    // updateTonePlay tries again.
                    mToneGenerator = new ToneGenerator(planarType, toneVolume);
                } catch (RuntimeException e) {
                    mToneGenerator = null;
                }
            }
        }
    }

    /**
     * Start tone from the current {@link ToneGenerator} instance.
     */
    private void startTone() {
        if (!mToneEnabled) {
            return;
        }
        synchronized (mStateLock) {
            if (mToneGenerator != null && !mToneRunning) {
                mToneGenerator.startTone(75);
                mToneRunning = true;
                ASLog.d(LOG_TAG + "Start tone generator!");
            }
        }
    }

    /**
     * Stops currently running tone and release {@link ToneGenerator} instance.
     */
    private void releaseTone() {
        synchronized (mStateLock) {
            if (mToneGenerator != null) {
                ASLog.d(LOG_TAG + "Release tone generator!");
                mToneGenerator.stopTone();
                mToneGenerator.release();
                mToneGenerator = null;
                // Clearing the flag lets the next updateTonePlay create a new generator.
                mToneRunning = false;
            }
        }
    }
}
