/*
 * Runs an Android service that holds a partial wake lock while it lives and passes call-control
 * requests (start, dial, answer, hang up, hold, resume, mute, DTMF, transfer, merge) on to a
 * LibraryCallManager. Each request that changes state is wrapped in a JobRunnable and queued on a
 * persistent JobManager. That manager is built with one consumer, and every job carries the same
 * tag and group id, so the work runs off the caller's thread, one job at a time. Read-only queries
 * call the manager directly on the caller's thread. Connectivity broadcasts are debounced through
 * a Handler before a network-change job is queued. Clients bind, get the service through
 * LocalBinder, and call initializeStack, which queues the manager's init behind any jobs already
 * waiting.
 */
package com.dortevik.android.asl.sip;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.birbit.android.jobqueue.JobManager;
import com.dortevik.android.asl.account.managers.IAccountManager;
import com.dortevik.android.asl.events.StartSipFailedEvent;
import com.dortevik.android.asl.executor.JobRunnable;
import com.dortevik.android.asl.executor.WorkerJob;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.ConfigurationModel;
import com.dortevik.android.asl.network.ConnectivityManager;
import com.dortevik.android.asl.sip.models.CallInfoContaiter;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.JobManagerUtils;
import com.dortevik.android.asl.utils.SystemUtils;
import com.dortevik.jcc.types.CLTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SipService extends Service implements ISipService {

    /**
     * Broadcast actions sent to report service and call state; StateBroadcastHelper builds the
     * intents that carry them.
     */
    public static final String ACTION_ONLINE_STATE_CHANGED = "com.voxter.mobile.ONLINE_STATE_CHANGED";
    public static final String ACTION_CALL_STARTED = "com.voxter.mobile.CALL_STARTED";
    public static final String ACTION_CALL_STATE_CHANGED = "com.voxter.mobile.CALL_STATE_CHANGED";
    public static final String ACTION_CALL_MEDIA_CHANGED = "com.voxter.mobile.CALL_MEDIA_CHANGED";
    public static final String ACTION_CALL_TRANSFER_CHANGED = "com.voxter.mobile.CALL_TRANSFER_CHANGED";
    public static final String ACTION_PKG_LOSS = "com.voxter.mobile.PKG_LOSS";
    public static final String ACTION_SIP_STACK_DESTROYED = "com.voxter.mobile.SIP_STACK_DESTROYED";
    public static final String SCHEME_CALL_STARTED = "call";
    public static final String HOST_CALL_STARTED = "ooma";
    public static final String HOST_CALL_STARTED_V2 = "ooma_v2";
    /**
     * Built as the scheme, then "://", then the host; the call-started broadcast uses the V2 form
     * as its intent data.
     */
    public static final String URI_CALL_STARTED  = SCHEME_CALL_STARTED + "://" + HOST_CALL_STARTED;
    public static final String URI_CALL_STARTED_V2  = SCHEME_CALL_STARTED + "://" + HOST_CALL_STARTED_V2;
    public static final String EXTRA_IS_ONLINE = "is_online";
    public static final String EXTRA_MEDIA_INFO = "media_info";
    public static final String EXTRA_CALL_INFO = "call_info";
    /**
     * Prefix put in front of most log lines in this class.
     */
    private static final String LOG_TAG = "SipService: ";
    /**
     * Asset name that getBadAudioSignalFilePath copies into the cache directory under the same
     * file name.
     */
    private static final String BAD_AUDIO_SIGNAL = "bad_audio.wav";
    /**
     * Debounce window for connectivity changes: a newer change within this time replaces the
     * pending one.
     */
    private static final int NETWORK_CHANGED_DELAY = 1000; // in milliseconds
    private static final float DEFAULT_TX_LEVEL = 1.0f;
    /**
     * Intent extra key that onBind only logs.
     */
    private static final String EXTRA_CONFIG = "config";
    private static final float EXTRA_TX_LEVEL = 4.0f;
    /**
     * One consumer, so SIP jobs run one after another on the job manager's worker.
     */
    private static final int SIP_JOBS_MAX_CONSUMERS = 1;
    private static final String JOB_TAG = "SipJob";
    private static final String JOB_GROUP_ID = "sip_group";
    // service class initializers
    private LocalBinder mBinder = new LocalBinder();
    /**
     * Created in onCreate; every call operation below is handed to this object, either inside a
     * queued job or directly.
     */
    private LibraryCallManager mLibraryCallManager;

    // android specific variables
    private BroadcastReceiver mNetworkReceiver;
    /**
     * Bound to the thread that runs onCreate; it holds only the pending debounced network-change
     * runnable.
     */
    private Handler mPostponedHandler;
    private JobManager mJobManager;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Marks the first initializeStack call so that later calls return early; volatile so a write
     * on one thread is seen by callers on others.
     */
    private volatile boolean mIsStackInitialized = false;

    /**
     * The order matters: the job manager and handler must exist before the network receiver is
     * registered, because its callback goes through onNetworkChanged, which uses both. The wake
     * lock acquired here is released only in onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ASLog.d(LOG_TAG + "onCreate()" + toString());
        StateBroadcastHelper.sendOnlineStatusBroadcast(getApplicationContext(), true);
        mJobManager = JobManagerUtils.getPersistentJobManager(getApplicationContext(), getClass().getName(), SIP_JOBS_MAX_CONSUMERS);
        mPostponedHandler = new Handler();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SipService");
        mWakeLock.acquire();
        mLibraryCallManager = new LibraryCallManager(SipService.this);
        registerNetworkReceiver();
    }

    /**
     * stopSipService only queues a stop job, so the stack may still be stopping on the job worker
     * while the rest of this method runs straight away. Removing handler callbacks drops any
     * network-change job that has not been queued yet. The offline broadcast is sent last, after
     * the wake lock is released.
     */
    @Override
    public void onDestroy() {
        ASLog.d(LOG_TAG + "onDestroy()");
        stopSipService();
        mLibraryCallManager.generateFakeDisconnectedState();
        unregisterNetworkReceiver();
        mPostponedHandler.removeCallbacksAndMessages(null);
        mWakeLock.release();
        super.onDestroy();
        StateBroadcastHelper.sendOnlineStatusBroadcast(getApplicationContext(), false);
    }

    /**
     * Queues the same stop work as stopSip, without the log line before queueing.
     */
    private void stopSipService() {
        mJobManager.addJobInBackground(createSipJobBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        stopSipStack();
                        ASLog.d(LOG_TAG + "call stopSip() completed");
                    }
                    @Override
                    public void onJobFinish() {}
                })
                .build());
    }

    /**
     * Every client gets the same binder instance; the intent is read only for logging.
     */
    @Override
    public IBinder onBind(Intent intent) {
        ASLog.d(LOG_TAG + "SipService.onBind()");
        ASLog.d(LOG_TAG + "BIND Intent has config extra: " + intent.hasExtra(EXTRA_CONFIG));
        ASLog.d(LOG_TAG + "Intent config is: " + intent.getParcelableExtra(EXTRA_CONFIG));
        return mBinder;
    }

    /**
     * Runs when the app's task is removed. It stops the stack at once on the calling thread
     * instead of through the job queue, switches the speakerphone off and logs a system-stop
     * event.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ASLog.d(LOG_TAG + " onTaskRemoved");

        stopSipStack();

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);

        ((ILoggerManager) ServiceManager.getInstance().getManager("logger")).logCSLEventSystemStop();

        super.onTaskRemoved(rootIntent);
    }

    /**
     * The account and network checks happen when the job runs, not when it is queued. With no
     * current account the job does nothing and posts no event. With NOT_REACHABLE it posts
     * StartSipFailedEvent instead of handling the incoming call. Any other status lets
     * handleIncomingCall proceed.
     */
    @Override
    public void startSip(final String callId, final String toUserName) {
        ASLog.d(LOG_TAG + "call startSip() callId = " + callId);
        mJobManager.addJobInBackground(createSipJobBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        // Prevent the incoming call handling if no account present
                        IAccountManager accountManager = (IAccountManager) ServiceManager.getInstance().getManager("account");
                        if (accountManager.getCurrentAccount() != null) {
                            CLTypes.NetworkStatus networkStatus = getCurrentNetworkStatus();
                            if (networkStatus != CLTypes.NetworkStatus.NOT_REACHABLE) {
                                ASLog.d(LOG_TAG + "Started handleIncomingCall callId = " + callId + " network status: " + networkStatus.name());
                                mLibraryCallManager.handleIncomingCall(callId, toUserName);
                            } else {
                                ASLog.d(LOG_TAG + "Cannot start: network status: " + networkStatus.name());
                                ServiceManager.getInstance().getEventBus().post(new StartSipFailedEvent());
                            }
                        }
                    }

                    @Override
                    public void onJobFinish() {}
                }).build());
    }

    @Override
    public void stopSip() {
        ASLog.d(LOG_TAG + "call stopSip()");
        mJobManager.addJobInBackground(createSipJobBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        stopSipStack();
                        ASLog.d(LOG_TAG + "call stopSip() completed");
                    }

                    @Override
                    public void onJobFinish() {}
                })
                .build());
    }

    /**
     * Answered directly on the caller's thread, so a job queued just before may not have run yet
     * and the result can predate it.
     */
    @Override
    public boolean isStarted() {
        ASLog.d(LOG_TAG + "call isStarted()");
        boolean result = mLibraryCallManager.isStarted();
        ASLog.d(LOG_TAG + "call isStarted: " + result);
        return result;
    }

    /**
     * Also synchronous and not ordered with queued jobs.
     */
    @Override
    public boolean isRegistered() {
        ASLog.d(LOG_TAG + "call isRegistered()");
        boolean result = mLibraryCallManager.isRegistered();
        ASLog.d(LOG_TAG + "call isRegistered: " + result);
        return result;
    }

    /**
     * The call is placed later by the job, but the battery level is logged right away on the
     * caller's thread.
     */
    @Override
    public void makeCall(final String callId, final String phoneNumber, final boolean isAnonymous) {
        mJobManager.addJobInBackground(createSipJobBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        ASLog.d(LOG_TAG + "calling make call callId = " + callId);
                        mLibraryCallManager.makeCall(callId, phoneNumber, isAnonymous);
                        ASLog.d(LOG_TAG + "call makeCall() completed callId = " + callId);
                    }

                    @Override
                    public void onJobFinish() {}
                })
                .build());
        logCLBatteryState("Call is started");
    }

    /**
     * doDecline is passed through unchanged to hangUp.
     */
    @Override
    public void hangupCall(final String callId, final boolean doDecline) {
        ASLog.d(LOG_TAG + "call hangupCall(" + doDecline + ") callId = " + callId);
        mJobManager.addJobInBackground(createSipJobBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        mLibraryCallManager.hangUp(callId, doDecline);
                        ASLog.d(LOG_TAG + "call hangupCall() completed callId = " + callId);
                    }

                    @Override
                    public void onJobFinish() {}
                })
                .build());
    }

    @Override
    public void hangupAllCalls() {
        ASLog.d(LOG_TAG + "call hangupAllCalls()");
        mJobManager.addJobInBackground(createSipJobBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        mLibraryCallManager.hangUpAllCalls();
                        ASLog.d(LOG_TAG + "call hangupAllCalls() completed");
                    }

                    @Override
                    public void onJobFinish() {}
                })
                .build());
    }

    /**
     * Logs the same battery message as makeCall, again before the queued answer has run.
     */
    @Override
    public void answerCall(final String callId) {
        ASLog.d(LOG_TAG + "call answerCall() callId " + callId);
        mJobManager.addJobInBackground(createSipJobBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        mLibraryCallManager.answer(callId);
                        ASLog.d(LOG_TAG + "call answerCall() completed callId = " + callId);
                    }

                    @Override
                    public void onJobFinish() {}
                })
                .build());
        logCLBatteryState("Call is started");
    }

    @Override
    public void holdCall(final String callId) {
        ASLog.d(LOG_TAG + "call holdCall() callId = " + callId);
        mJobManager.addJobInBackground(createSipJobBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        mLibraryCallManager.hold(callId);
                        ASLog.d(LOG_TAG + "call holdCall() completed callId = " + callId);
                    }

                    @Override
                    public void onJobFinish() {}
                })
                .build());
    }

    @Override
    public void resumeCall(final String callId) {
        ASLog.d(LOG_TAG + "call resumeCall() callId = " + callId);
        mJobManager.addJobInBackground(createSipJobBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        mLibraryCallManager.unhold(callId);
                        ASLog.d(LOG_TAG + "call resumeCall() completed callId = " + callId);
                    }

                    @Override
                    public void onJobFinish() {}
                })
                .build());
    }

    @Override
    public void muteMicrophone(final boolean isMute) {
        ASLog.d(LOG_TAG + "call muteMicrophone(" + isMute + ")");
        mJobManager.addJobInBackground(createSipJobBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        mLibraryCallManager.mute(isMute);
                        ASLog.d(LOG_TAG + "call muteMicrophone() completed");
                    }

                    @Override
                    public void onJobFinish() {}
                })
                .build());
    }

    /**
     * The DTMF value is passed through as an int, unchanged, to the manager.
     */
    @Override
    public void sendDtmf(final String callId, final int dtmf) {
        ASLog.d(LOG_TAG + "call sendDtmf(" + dtmf + ") callId = " + callId);
        mJobManager.addJobInBackground(createSipJobBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        mLibraryCallManager.sendDtmf(callId, dtmf);
                        ASLog.d(LOG_TAG + "call sendDtmf() completed " + dtmf + " callId = " + callId);
                    }

                    @Override
                    public void onJobFinish() {}
                })
                .build());
    }

    @Override
    public void transferCall(final String callId, final String extension) {
        ASLog.d(LOG_TAG + "call transferCall(" + callId + ", " + extension + ")");
        mJobManager.addJobInBackground(createSipJobBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        mLibraryCallManager.transferCall(callId, extension);
                        ASLog.d(LOG_TAG + "call transferCallRunnable() completed callId = " + callId);
                    }

                    @Override
                    public void onJobFinish() {}
                })
                .build());
    }

    /**
     * activeId and inactiveId are passed to the manager in this order; the completion log names
     * only activeId.
     */
    @Override
    public void transferCallAttended(final String activeId, final String inactiveId) {
        ASLog.d(LOG_TAG + "call transferCallAttended(" + activeId + ", " + inactiveId + ")");
        mJobManager.addJobInBackground(createSipJobBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        mLibraryCallManager.transferCallAttended(activeId, inactiveId);
                        ASLog.d(LOG_TAG + "call transferCallAttendedRunnable() completed callId = " + activeId);
                    }

                    @Override
                    public void onJobFinish() {}
                })
                .build());
    }

    /**
     * The completion log names resumedId, not activeId.
     */
    @Override
    public void mergeCall(final String activeId, final String resumedId) {
        ASLog.d(LOG_TAG + "call mergeCall(" + activeId + ", " + resumedId + ")");
        mJobManager.addJobInBackground(createSipJobBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        mLibraryCallManager.mergeCall(activeId, resumedId);
                        ASLog.d(LOG_TAG + "call mergeCallRunnable() completed callId = " + resumedId);
                    }

                    @Override
                    public void onJobFinish() {}
                })
                .build());
    }

    /**
     * Maps the int through Transport.fromValue before logging; for example, 1 logs "TLS:1" and 5
     * logs "AUTO:0".
     */
    @Override
    public void changeTransport(int transportValue) {
        final Transport transport = Transport.fromValue(transportValue);
        ASLog.d(LOG_TAG + "call changeTransport(" + transport.name() + ":" + transport.ordinal() + ")");
        mJobManager.addJobInBackground(createSipJobBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        ASLog.d(LOG_TAG + "call changeTransport() completed");
                    }

                    @Override
                    public void onJobFinish() {
                    }
                })
                .build());
    }

    @Override
    public void setSoundDeviceEnabled(final boolean enabled) {
        ASLog.d(LOG_TAG + "call setSoundDeviceEnabled(" + enabled + ");");
        mJobManager.addJobInBackground(createSipJobBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        mLibraryCallManager.setSoundDeviceEnabled(enabled);
                        ASLog.d(LOG_TAG + "call setSoundDeviceEnabled() completed");
                    }

                    @Override
                    public void onJobFinish() {}
                })
                .build());
    }

    /**
     * This getter and the ones below skip the job queue and read the manager on the caller's
     * thread.
     */
    @Override
    public String getRemoteDtmf() {
        return mLibraryCallManager.getRemoteDtmf();
    }

    @Override
    public double getCallIncomingPacketLoss() {
        return mLibraryCallManager.getCallIncomingPacketLoss();
    }

    @Override
    public String getCurrentCodecName() {
        return mLibraryCallManager.getCurrentCodecName();
    }

    @Override
    public String getCallStatistics() {
        ASLog.d(LOG_TAG + "call getCallStatistics()");
        return mLibraryCallManager.getCallStatistics();
    }

    @Override
    public CallInfoContaiter getCallState(String callId) {
        return mLibraryCallManager.getCallState(callId);
    }

    @Override
    public List<CallInfoContaiter> getAllCalls() {
        return mLibraryCallManager.getAllCalls();
    }

    @Override
    public String getSipCallId(String callId) {
        return mLibraryCallManager.getSipCallId(callId);
    }

    /**
     * Reads the status fresh from the project's own ConnectivityManager, which is looked up by key
     * in the ServiceManager registry.
     */
    private CLTypes.NetworkStatus getCurrentNetworkStatus() {
        ConnectivityManager connManager = (ConnectivityManager) ServiceManager.getInstance().getManagerV2("connectivityManager");
        return connManager.getNetworkStatus();
    }

    /**
     * The status is captured when the broadcast arrives, not when the job runs. For example,
     * changes at 0 ms and 400 ms leave a single job queued at about 1400 ms, carrying the second
     * status. When it runs, the job does nothing unless the stack is started, and it treats any
     * status except NOT_REACHABLE as available.
     */
    private void onNetworkChanged(final CLTypes.NetworkStatus networkStatus) {
        final JobRunnable jobRunnable = new JobRunnable() {
            @Override
            public void onJobRun() {
                if (mLibraryCallManager.isStarted()) {
                    boolean isAvailable = networkStatus != CLTypes.NetworkStatus.NOT_REACHABLE;
                    ASLog.d(LOG_TAG + "Calling onNetworkChanged() networkAvailable = " + isAvailable);
                    mLibraryCallManager.onNetworkChanged(isAvailable);
                }
            }

            @Override
            public void onJobFinish() {
            }
        };

        mPostponedHandler.removeCallbacksAndMessages(null); // remove all previous postponed network changed events
        // The delayed runnable queues a job instead of calling the manager itself, so the network
        // change is ordered with the other SIP jobs.
        Runnable postponedRunnable = () -> mJobManager
                .addJobInBackground(createSipJobBuilder()
                .runnable(jobRunnable)
                .build());
        mPostponedHandler.postDelayed(postponedRunnable, NETWORK_CHANGED_DELAY);
    }

    /**
     * The destroyed broadcast goes out only if the stack was started; stopForeground(true) runs
     * either way and removes any foreground notification.
     */
    private void stopSipStackInternal() {
        if (mLibraryCallManager.isStarted()) {
            mLibraryCallManager.stop();
            sendBroadcast(new Intent(ACTION_SIP_STACK_DESTROYED));
        }

        stopForeground(true);
    }

    /**
     * stopSelf() ends the service no matter which start request came last.
     */
    private void stopSipStack() {
        stopSipStackInternal();
        stopSelf();
    }

    /**
     * stopSelf(startId) stops only if startId matches the most recent start request, so a newer
     * start keeps the service alive.
     */
    private void stopSipStack(int startId) {
        stopSipStackInternal();
        stopSelf(startId);
    }

    /**
     * Listens for the connectivity-change action; the receiver object is kept so that onDestroy
     * can unregister the same instance.
     */
    private void registerNetworkReceiver() {
        ASLog.d("Registering network receiver.");

        mNetworkReceiver = new NetworkStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        SystemUtils.registerReceiver(this, mNetworkReceiver, filter, true);
    }

    /**
     * Android's unregisterReceiver throws IllegalArgumentException if this receiver is not
     * registered, so this call relies on onCreate having registered it.
     */
    private void unregisterNetworkReceiver() {
        ASLog.d("Unregistering network receiver.");
        unregisterReceiver(mNetworkReceiver);
    }

    /**
     * The flag is set before the job is queued, so a second call returns early even while the
     * first init is still waiting. The manager is initialised with the application context and
     * appConfig.
     */
    public void initializeStack(Context context, AccountModel accountModel, final ConfigurationModel appConfig) {
        if(mIsStackInitialized){
            return;
        }
        mIsStackInitialized = true;
        mJobManager.addJobInBackground(createSipJobBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        mLibraryCallManager.init(getApplicationContext(), appConfig);
                    }

                    @Override
                    public void onJobFinish() {}
                })
                .build());
    }

    /**
     * Copies the asset into the cache directory the first time; later calls find the file and
     * reuse it. The copy uses one read() into a buffer sized by available(), and writes the file
     * only if at least one byte arrived. An IOException is logged, not thrown. An empty string is
     * returned when the file still does not exist.
     */
    private static String getBadAudioSignalFilePath(Context context){
        File badAudioSignalFile = new File(context.getCacheDir() + "/" + BAD_AUDIO_SIGNAL);
        if (!badAudioSignalFile.exists()) {
            try {
                InputStream assetStream = context.getAssets().open(BAD_AUDIO_SIGNAL);
                byte[] buffer = new byte[assetStream.available()];
                int received = assetStream.read(buffer);
                assetStream.close();
                if (received > 0) {
                    FileOutputStream outStream = new FileOutputStream(badAudioSignalFile);
                    outStream.write(buffer);
                    outStream.close();
                }
            } catch (IOException e) {
                ASLog.d("getBadAudioWavFilePath, Can't open file: " + BAD_AUDIO_SIGNAL + " : " + e.getMessage());
            }
        }
        String filePath = badAudioSignalFile.exists() ? badAudioSignalFile.getAbsolutePath() : "";
        ASLog.d("getBadAudioWavFilePath, file path: " + filePath);
        return filePath;
    }

    /**
     * Logs a battery-level event only when SystemUtils.isDebugOrAlpha() returns true.
     */
    private void logCLBatteryState(String message) {
        if (SystemUtils.isDebugOrAlpha()) {
            ((ILoggerManager) ServiceManager.getInstance().getManager("logger")).logCSLEventRuntimeBatteryLevel(message);
        }
    }

    /**
     * Every SIP job is built here, so all of them share JOB_TAG and JOB_GROUP_ID.
     */
    private static WorkerJob.Builder createSipJobBuilder() {
        return WorkerJob.Builder.networkBuilder().tags(JOB_TAG).groupId(JOB_GROUP_ID);
    }

    /**
     * Constant order matches the codes fromValue accepts: AUTO is 0, TLS is 1, TCP is 2.
     */
    public enum Transport {
        AUTO,
        TLS,
        TCP;

        /**
         * Any code other than 1 or 2, including 0 and negative values, falls back to AUTO.
         */
        public static Transport fromValue(int value) {
            switch (value) {
                case 1:
                    return TLS;
                case 2:
                    return TCP;
                default:
                    return AUTO;
            }
        }
    }

    /**
     * Clients in the same process cast the IBinder returned by onBind to this class and call the
     * service's methods directly.
     */
    public class LocalBinder extends Binder {
        public SipService getService() {
            return SipService.this;
        }
    }

    /**
     * Reads the status from the connectivity manager instead of from the intent's extras.
     */
    public class NetworkStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ASLog.d(LOG_TAG + "Connectivity intent has been received.");

            // A sticky connectivity broadcast is delivered as soon as the receiver is registered;
            // skipping it keeps registration from triggering a network-change job.
            if (isInitialStickyBroadcast()) {
                ASLog.d(LOG_TAG + "This intent is sticky... Ignore it.");
                return;
            }

            final String action = intent.getAction();
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                CLTypes.NetworkStatus networkStatus = getCurrentNetworkStatus();
                ASLog.d(LOG_TAG + "Connectivity action received, networkStatus = " + networkStatus.name());
                onNetworkChanged(networkStatus);
            }
        }
    }
}
