/*
 * Follows Bluetooth headset connection and the SCO audio link through two broadcast receivers and
 * reports changes to one IBluetoothListener. The constructor registers both receivers and the
 * media button component only when the device supports SCO off call, and release undoes this.
 * mCurrentScoState mirrors the last reported SCO state, and mRequestedScoState remembers a start
 * or stop that is still pending. startBluetoothSco and stopBluetoothSco check both fields to avoid
 * repeat requests, and the SCO receiver settles a pending request when the link state changes.
 */
package com.dortevik.android.asl.managers.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.PermissionsChecker;
import com.dortevik.android.asl.utils.SystemUtils;

@SuppressWarnings("WeakerAccess")
public class BluetoothHelper {
    private static final String LOG_TAG = "BluetoothHelper".concat(": ");

    /**
     * Milliseconds that startBluetoothSco blocks the calling thread after switching SCO routing on
     * and before starting the SCO link.
     */
    private final static int BLUETOOTH_SCO_ON_WAITING_INTERVAL = 500;

    /**
     * Local view of the SCO link, filled in by getScoState from broadcast values. STARTING stands
     * for a connecting link.
     */
    private enum ScoAudioState {
        STARTING,
        CONNECTED,
        DISCONNECTED,
        UNKNOWN
    }

    /**
     * A request still waiting for a SCO broadcast to settle it. NONE means no start or stop is
     * outstanding.
     */
    private enum RequestedScoState {
        CONNECTED,
        DISCONNECTED,
        NONE
    }

    private final Context mContext;
    private final IBluetoothListener mListener;
    private final BluetoothAdapter mBluetoothAdapter;

    /**
     * Starts as DISCONNECTED, so a stop made before any broadcast does nothing and a start goes
     * ahead.
     */
    private ScoAudioState mCurrentScoState = ScoAudioState.DISCONNECTED;
    private RequestedScoState mRequestedScoState = RequestedScoState.NONE;

    /**
     * Set only when registerEvents registers the media button receiver, so it stays null when
     * off-call SCO is unavailable.
     */
    private ComponentName mMediaBtnReceiverComponent;

    private final BroadcastReceiver mBroadcastReceiverHeadset = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // A missing extra reads as -1. It is logged as UNKNOWN (-1) and the switch below
                // ignores it.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                int previousState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, -1);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                ASLog.d(LOG_TAG + "Headset previous state: "
                        + getBluetoothHeadsetStateDescriptionBy(previousState));
                ASLog.d(LOG_TAG + "Headset current state: "
                        + getBluetoothHeadsetStateDescriptionBy(state));
                ASLog.d(LOG_TAG + "Headset object: " + device);

                switch (state) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        // A headset drop resets both SCO fields, so a start or stop left pending
                        // cannot block the next request after the headset reconnects.
                        mCurrentScoState = ScoAudioState.DISCONNECTED;
                        mRequestedScoState = RequestedScoState.NONE;
                        notifyHeadsetDisconnected();
                        break;

                    case BluetoothProfile.STATE_CONNECTED:
                        notifyHeadsetConnected();
                        break;

                    default:
                        break;
                }
            }
        }
    };

    private final BroadcastReceiver mBroadcastReceiverSco = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                int previousState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1);
                // The state is stored before acting on it. As a result, the stopBluetoothSco call
                // in the CONNECTED branch sees CONNECTED rather than STARTING and goes on to the
                // platform stop.
                mCurrentScoState = getScoState(state);

                ASLog.d(LOG_TAG + "SCO previous state: "
                        + getScoState(previousState));
                ASLog.d(LOG_TAG + "SCO current state: "
                        + getScoState(state));

                // A STARTING report has no case here, so a pending request survives the connecting
                // phase. It is settled by the next CONNECTED, DISCONNECTED or unknown report.
                switch (mCurrentScoState) {
                    case UNKNOWN:
                        mRequestedScoState = RequestedScoState.NONE;
                        break;

                    case DISCONNECTED:
                        notifyScoDisconnected();
                        mRequestedScoState = RequestedScoState.NONE;
                        break;

                    case CONNECTED:
                        // This handles a stop that was deferred while the link was starting. The
                        // request is cleared first because stopBluetoothSco skips when a
                        // disconnect is already requested. For example, with DISCONNECTED
                        // requested and the state now CONNECTED: the request is cleared to NONE,
                        // stopBluetoothSco records DISCONNECTED again and calls the platform stop,
                        // and the listener hears no connect.
                        if (mRequestedScoState == RequestedScoState.DISCONNECTED) {
                            mRequestedScoState = RequestedScoState.NONE;
                            stopBluetoothSco();
                        } else {
                            notifyScoConnected();
                            mRequestedScoState = RequestedScoState.NONE;
                        }
                        break;
                }
            }
        }
    };

    public BluetoothHelper(Context context, IBluetoothListener listener) {
        mContext = context;
        mBluetoothAdapter = getAdapter(context);
        mListener = listener;
        registerEvents();
    }

    private void registerEvents() {
        final AudioManager audioManager =
                (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // When off-call SCO is unavailable nothing is registered, and the receiver removal in
        // release then throws the IllegalArgumentException that release catches.
        if (audioManager.isBluetoothScoAvailableOffCall()) {
            ASLog.d(LOG_TAG + "Add receivers");

            SystemUtils.registerReceiver(
                    mContext,
                    mBroadcastReceiverHeadset,
                    new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED),
                    true);

            SystemUtils.registerReceiver(
                    mContext,
                    mBroadcastReceiverSco,
                    new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED),
                    true);

            mMediaBtnReceiverComponent = new ComponentName(mContext.getPackageName(),
                    MediaButtonIntentReceiver.class.getName());
            audioManager.registerMediaButtonEventReceiver(mMediaBtnReceiverComponent);
        }
    }

    @SuppressWarnings("deprecation")
    public void release() {
        ASLog.d(LOG_TAG + "release");
        final AudioManager audioManager =
                (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // Routing and the link are turned off only while routing is on. stopBluetoothSco also
        // checks the tracked state, so it may issue no platform stop.
        if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            stopBluetoothSco();
        }

        audioManager.unregisterMediaButtonEventReceiver(mMediaBtnReceiverComponent);

        // Both removals share one try block, so an exception from the headset receiver also skips
        // removal of the SCO receiver. The failure is only logged.
        try {
            mContext.unregisterReceiver(mBroadcastReceiverHeadset);
            mContext.unregisterReceiver(mBroadcastReceiverSco);
        } catch (IllegalArgumentException ex) {
            ASLog.e(LOG_TAG + "Remove receivers error", ex);
        }
    }

    @SuppressWarnings("deprecation")
    public boolean startBluetoothSco() {
        ASLog.d(LOG_TAG + "startBluetoothSco() current SCO state: "
                + mCurrentScoState);

        // Goes ahead only when the link is neither connected nor starting and no start is pending,
        // so repeated calls issue one platform start until a broadcast clears the request. The
        // method returns true either way.
        if ((mCurrentScoState != ScoAudioState.CONNECTED)
                && (mCurrentScoState != ScoAudioState.STARTING)
                && (mRequestedScoState != RequestedScoState.CONNECTED)) {
            mRequestedScoState = RequestedScoState.CONNECTED;

            final AudioManager audioManager =
                    (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

            final boolean isBluetoothSco = audioManager.isBluetoothScoOn();
            ASLog.d(LOG_TAG + "startBluetoothSco() isBluetoothSco: " + isBluetoothSco);

            // Routing is switched on first and the thread blocks for the wait interval, but the
            // outcome is only logged. The start below runs whether routing took effect or not.
            if (!isBluetoothSco) {
                audioManager.setBluetoothScoOn(true);
                try {
                    Thread.sleep(BLUETOOTH_SCO_ON_WAITING_INTERVAL);
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }
                ASLog.d(LOG_TAG + "startBluetoothSco() isBluetoothSco result: "
                        + audioManager.isBluetoothScoOn());
            }

            ASLog.d(LOG_TAG + "startBluetoothSco() startBluetoothSco");
            audioManager.startBluetoothSco();
        }
        return true;
    }

    /**
     * Only switches SCO routing back on when it is off. Unlike startBluetoothSco, it neither
     * starts the SCO link nor changes the tracked states.
     */
    @SuppressWarnings("deprecation")
    public void resumeBluetoothSco() {
        final AudioManager audioManager =
                (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        final boolean isBluetoothSco = audioManager.isBluetoothScoOn();
        ASLog.d(LOG_TAG + "resumeBluetoothSco (bluetooth sco): " + isBluetoothSco);

        if (!isBluetoothSco) {
            audioManager.setBluetoothScoOn(true);
        }
    }

    @SuppressWarnings("deprecation")
    public void stopBluetoothSco() {
        ASLog.d(LOG_TAG + "stopBluetoothSco() current SCO state: "
                + mCurrentScoState);

        // Skips when the link is already disconnected or a stop is pending. While the link is
        // STARTING, the stop is only recorded and the method returns early; the SCO receiver
        // carries it out when CONNECTED arrives.
        if ((mCurrentScoState != ScoAudioState.DISCONNECTED)
                && (mRequestedScoState != RequestedScoState.DISCONNECTED)) {
            mRequestedScoState = RequestedScoState.DISCONNECTED;

            if (mCurrentScoState == ScoAudioState.STARTING) {
                return;
            }

            final AudioManager audioManager =
                    (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.stopBluetoothSco();
        }
    }

    /**
     * Counterpart of resumeBluetoothSco: turns SCO routing off if it is on and leaves the link and
     * the tracked states untouched.
     */
    @SuppressWarnings("deprecation")
    public void pauseBluetoothSco() {
        final AudioManager am =
                (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        final boolean isBluetoothSco = am.isBluetoothScoOn();

        if (isBluetoothSco) {
            am.setBluetoothScoOn(false);
        }
    }

    /**
     * Reflects only the last SCO broadcast, so it stays false until the receiver has seen a
     * CONNECTED report.
     */
    public boolean isOnHeadsetSco() {
        return mCurrentScoState == ScoAudioState.CONNECTED;
    }

    /**
     * Prefers the adapter from BluetoothManager and falls back to the default adapter when that
     * service is absent. A SecurityException is logged and yields null, which isBTHeadsetConnected
     * checks for.
     */
    private BluetoothAdapter getAdapter(Context context) {
        BluetoothAdapter adapter = null;

        try {
            final BluetoothManager manager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                adapter = manager.getAdapter();
            } else {
                adapter = BluetoothAdapter.getDefaultAdapter();
            }

        } catch (SecurityException sex) {
            ASLog.e(LOG_TAG + "SecurityException: ", sex);
        }

        return adapter;
    }

    /**
     * Checks for a null adapter and for the Bluetooth permission before querying the headset
     * profile, so the query is skipped when either is missing.
     */
    public boolean isBTHeadsetConnected() {
        return mBluetoothAdapter != null
                && isBluetoothPermissionGranted()
                && BluetoothHeadset.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(
                BluetoothHeadset.HEADSET);
    }

    public boolean isBluetoothPermissionGranted() {
        return PermissionsChecker.isBluetoothPermissionsGranted(mContext);
    }

    private String getBluetoothHeadsetStateDescriptionBy(int state) {
        final String status;
        switch (state) {
            case BluetoothHeadset.STATE_DISCONNECTED:
                status = "DISCONNECTED";
                break;

            case BluetoothHeadset.STATE_DISCONNECTING:
                status = "DISCONNECTING";
                break;

            case BluetoothHeadset.STATE_CONNECTED:
                status = "CONNECTED";
                break;

            case BluetoothHeadset.STATE_CONNECTING:
                status = "CONNECTING";
                break;

            default:
                status = "UNKNOWN";
        }
        return status + " (" + state + ")";
    }

    /**
     * SCO errors count as DISCONNECTED, so the receiver reports a disconnect for them. The -1 from
     * a missing extra, and any other value, becomes UNKNOWN.
     */
    private ScoAudioState getScoState(int state) {
        switch (state) {
            case AudioManager.SCO_AUDIO_STATE_ERROR:
            case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                return ScoAudioState.DISCONNECTED;

            case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                return ScoAudioState.CONNECTED;

            case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                return ScoAudioState.STARTING;

            default:
                return ScoAudioState.UNKNOWN;
        }
    }

    /**
     * Each notify method skips the call when the constructor received a null listener.
     */
    private void notifyHeadsetConnected() {
        if (mListener != null) {
            mListener.onHeadsetConnected();
        }
    }

    private void notifyHeadsetDisconnected() {
        if (mListener != null) {
            mListener.onHeadsetDisconnected();
        }
    }

    private void notifyScoConnected() {
        if (mListener != null) {
            mListener.onScoAudioConnected();
        }
    }

    private void notifyScoDisconnected() {
        if (mListener != null) {
            mListener.onScoAudioDisconnected();
        }
    }
}
