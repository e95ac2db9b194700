package com.dortevik.android.asl.managers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import com.dortevik.android.asl.events.CSLLogsUploadedEvent;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.ConfigurationModel;
import com.dortevik.android.asl.models.DidsWithStatus;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.ClPreferencesSettings;
import com.dortevik.android.asl.utils.CrashHandler;
import com.dortevik.android.asl.utils.ICrashHandler;
import com.dortevik.jcc.ClientLogger;
import com.dortevik.jcc.IClientLoggerListener;
import com.dortevik.jcc.types.CLConfig;
import com.dortevik.jcc.types.CLDeviceSettings;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.jcc.uploader.UploaderListener;
import com.dortevik.jcc.utils.CLLog;
import com.dortevik.jcc.utils.SharedLibUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The "logger" manager: writes the app's events and debug messages through the native client
 * logger (com.dortevik.jcc). AbsManagerFactory builds it only once the native library is loaded;
 * otherwise EmptyLoggerManager stands in. The constructor calls no native code, because
 * EmptyLoggerManager runs it too.
 *
 * Records and the debug log live under files/cl. They are uploaded when the user asks (Help),
 * when the native store asks, on the first start and then once a day; never while a call runs
 * (setUploadDisabled): an upload wanted meanwhile waits until uploads are allowed again.
 */
public class LoggerManager extends AbsManager implements ILoggerManager {

    private static final String CL_FOLDER = "cl";
    private static final String LOG_FILE = "cl_debug.log";
    private static final String DB_FILE = "cl_records.db";
    private static final String OS_NAME = "Android";
    private static final double BYTES_IN_MB = 1024.0 * 1024.0;

    private final Object mLock = new Object();

    private CLConfig mConfig;
    private ICrashHandler mCrashHandler;
    private ExecutorService mExecutor;
    private volatile boolean mUploadDisabled;
    /**
     * Set by stopGALogging when the user leaves the app with Back; UI views, events and alerts
     * are dropped until the app comes to the foreground again.
     */
    private volatile boolean mUiLoggingStopped;

    public LoggerManager(final Context context) {
        super(context);
    }

    /**
     * The logger lives as long as the app: initCL runs once, in the Application.
     */
    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void initCL(ICrashHandler crashHandler) {
        Context context = getContext();
        CLConfig config = new CLConfig();
        File folder = new File(context.getFilesDir(), CL_FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            ASLog.e("LoggerManager: unable to create " + folder);
        }
        int logLevel = getConfiguredLogLevel();
        config.setDevId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        config.setOsName(OS_NAME);
        config.setOsVersion(Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        config.setHwInfo(Build.MODEL);
        config.setDevManufacturer(Build.MANUFACTURER);
        config.setAppVersion(getAppVersion(context));
        config.setAppName(String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        config.setLogin(ClPreferencesSettings.getLogin(context));
        config.setExt(ClPreferencesSettings.getExtension(context));
        config.setCustomerPk(ClPreferencesSettings.getCustomerPk(context));
        config.setUserDialPlan(ClPreferencesSettings.getDialPlan(context));
        config.setLogLevel(logLevel);
        config.setLocalIp(SharedLibUtils.getIPAddress());
        config.setClFolderPath(folder.getAbsolutePath());
        config.setLogFilePath(new File(folder, LOG_FILE).getAbsolutePath());
        config.setDbFilePath(new File(folder, DB_FILE).getAbsolutePath());
        config.setShouldClearDebugLogFile(false);
        config.setAppLocale(context.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
        config.setSysLocale(Resources.getSystem().getConfiguration().getLocales().get(0).toLanguageTag());

        synchronized (mLock) {
            mConfig = config;
            initNative();
        }
        CLLog.setLogLevel(logLevel);

        if (mCrashHandler != null && mCrashHandler != crashHandler) {
            mCrashHandler.unregister();
        }
        mCrashHandler = crashHandler;
        if (crashHandler != null) {
            crashHandler.register(crashData -> logCSLEventSystemCrash(crashData, false));
        }
    }

    /**
     * Caller holds mLock.
     */
    private void initNative() {
        int result = ClientLogger.init(mConfig, mUploaderListener, mClientLoggerListener);
        if (result != 0) {
            ASLog.e("LoggerManager: client logger init failed: " + result);
        }
    }

    /**
     * Keeps the identity the logger starts with (login, extension, customer and dial plan) and
     * restarts the native logger with it, since it takes these only through its configuration.
     * They are also stored, so the next run starts with them before any login.
     */
    @Override
    public void setUserData(String login, String extension, String customerPk, String dialPlan) {
        ClPreferencesSettings.saveUserData(getContext(), login, extension, customerPk, dialPlan);
        synchronized (mLock) {
            if (mConfig == null) {
                return;
            }
            mConfig.setLogin(login);
            mConfig.setExt(extension);
            mConfig.setCustomerPk(customerPk);
            mConfig.setUserDialPlan(dialPlan);
            initNative();
        }
    }

    /**
     * The SIP identity of the account: its domain (SIP realm), login, account id and owner (user)
     * id.
     */
    @Override
    public void setupAccount(AccountModel accountModel) {
        if (accountModel == null) {
            return;
        }
        int result = ClientLogger.setUserData(accountModel.getSipRealm(), accountModel.getLogin(),
                accountModel.getAccountId(), accountModel.getOwnerId());
        if (result != 0) {
            ASLog.e("LoggerManager: setUserData failed: " + result);
        }
    }

    /**
     * Writes out what was logged for the user, then forgets the user both in the native logger
     * and in the stored data.
     */
    @Override
    public void clearUserData() {
        ClientLogger.flushAndClearUserData();
        ClPreferencesSettings.clearUserData(getContext());
        synchronized (mLock) {
            if (mConfig != null) {
                mConfig.setLogin(null);
                mConfig.setExt(null);
                mConfig.setCustomerPk(null);
                mConfig.setUserDialPlan(null);
            }
        }
    }

    @Override
    public void setLogLevel(int level) {
        ClientLogger.setLogLevel(level);
        CLLog.setLogLevel(level);
        synchronized (mLock) {
            if (mConfig != null) {
                mConfig.setLogLevel(level);
            }
        }
    }

    @Override
    public boolean isDetailedLogsEnabled() {
        return ClientLogger.isDetailedLogs();
    }

    @Override
    public boolean isDebugBuild() {
        return ClientLogger.isDebugBuild();
    }

    @Override
    public String getVersion() {
        return ClientLogger.getVersion();
    }

    @Override
    public void setLoggingFileEnabled(boolean enable) {
        ClientLogger.setFileLoggingEnabled(enable);
    }

    @Override
    public void setAppLocale(String locale) {
        ClientLogger.setAppLocale(locale);
        synchronized (mLock) {
            if (mConfig != null) {
                mConfig.setAppLocale(locale);
            }
        }
    }

    @Override
    public void setSysLocale(String locale) {
        ClientLogger.setSysLocale(locale);
        synchronized (mLock) {
            if (mConfig != null) {
                mConfig.setSysLocale(locale);
            }
        }
    }

    @Override
    public void logMessage(CLTypes.LogLevel logLevel, String message) {
        ClientLogger.logMessage(logLevel, message);
    }

    /**
     * For the call manager: event is the native address of the NUL-terminated UTF-8 line, read
     * during this call.
     */
    @Override
    public void logNativeMessage(int level, String tag, long event) {
        ClientLogger.logNativeMessage(level, tag, event);
    }

    /**
     * For the messaging library: eventType is the native address of a NUL-terminated UTF-8 JSON
     * event, read during this call.
     */
    @Override
    public void addNativeLogEvent(long eventType) {
        ClientLogger.logCustomEvent(eventType);
    }

    @Override
    public String getLastRecords(int countOfRecords) {
        return ClientLogger.getLastRecords(countOfRecords);
    }

    @Override
    public void clearLogFile() {
        ClientLogger.clearLogFile();
    }

    @Override
    public void clearLogFileAsync() {
        getExecutor().execute(ClientLogger::clearLogFile);
    }

    // Upload

    /**
     * The user asked for it: the upload runs now, or as soon as uploads are allowed again. The
     * result comes as a CSLLogsUploadedEvent.
     */
    @Override
    public void uploadLogs() {
        SharedLibUtils.setForcefully(getContext(), true);
        requestUpload();
    }

    /**
     * While disabled (a call is running) no upload starts; one wanted meanwhile runs when uploads
     * are enabled again.
     */
    @Override
    public void setUploadDisabled(boolean disabled) {
        mUploadDisabled = disabled;
        if (!disabled && SharedLibUtils.isForcefully(getContext())) {
            requestUpload();
        }
    }

    private void requestUpload() {
        if (mUploadDisabled) {
            SharedLibUtils.setForcefully(getContext(), true);
            return;
        }
        getExecutor().execute(() -> {
            if (mUploadDisabled) {
                SharedLibUtils.setForcefully(getContext(), true);
                return;
            }
            ClientLogger.logUploadingStart();
            ClientLogger.uploadAllRecords();
        });
    }

    private final UploaderListener mUploaderListener = new UploaderListener() {
        @Override
        public void onUploadFinished(boolean success, String message) {
            ClientLogger.logUploadingResult(success, message);
            // Lets the native logger drop the sent batch, or keep it for the next upload.
            ClientLogger.uploaded(success);
            Context context = getContext();
            if (success) {
                SharedLibUtils.setLastUploadTime(context);
                SharedLibUtils.setForcefully(context, false);
            } else {
                ASLog.w("LoggerManager: upload failed: " + message);
                SharedLibUtils.setForcefully(context, true);
            }
            ServiceManager.getInstance().getEventBus().post(new CSLLogsUploadedEvent(success));
        }
    };

    private final IClientLoggerListener mClientLoggerListener = pendingRecords -> {
        ASLog.d("LoggerManager: " + pendingRecords + " records wait, uploading");
        requestUpload();
    };

    // System events

    /**
     * Logs the start with the network and the time of the previous start, trims the record
     * store, and starts the daily upload when one is due.
     */
    @Override
    public void logCSLEventSystemStart() {
        Context context = getContext();
        long lastStart = ClPreferencesSettings.getLastStartTimestamp(context);
        CLTypes.NetworkStatus status = SharedLibUtils.getNetworkStatus(context);
        ClientLogger.logAppStart(status, getSsid(context, status), lastStart);
        ClPreferencesSettings.setLastStartTimestamp(context, System.currentTimeMillis());
        getExecutor().execute(ClientLogger::checkDbSizeAndCleanUpIfNeeded);
        if (SharedLibUtils.isForcefully(context) || SharedLibUtils.needToUploadLogsByTimeout(context)) {
            requestUpload();
        }
    }

    @Override
    public void logCSLEventSystemStop() {
        ClientLogger.logAppTerminated();
        ClientLogger.flush();
    }

    @Override
    public void logCSLEventSystemActive() {
        ClientLogger.logActive();
    }

    @Override
    public void logCSLEventSystemInactive() {
        ClientLogger.logInactive();
    }

    /**
     * The process may be killed in the background without notice, so the file is written out.
     */
    @Override
    public void logCSLEventSystemBackground() {
        ClientLogger.logBackground();
        ClientLogger.flush();
    }

    @Override
    public void logCSLEventSystemForeground() {
        mUiLoggingStopped = false;
        ClientLogger.logForeground();
    }

    @Override
    public void logCSLEventSystemAudioIntStart() {
        ClientLogger.logAudioInterruptionStart();
    }

    @Override
    public void logCSLEventSystemAudioIntStop() {
        ClientLogger.logAudioInterruptionStop();
    }

    /**
     * Total and available memory of the device, in MB.
     */
    @Override
    public void logCSLEventSystemLowMemory() {
        ActivityManager activityManager =
                (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        ClientLogger.logLowMemory(memoryInfo.totalMem / BYTES_IN_MB, memoryInfo.availMem / BYTES_IN_MB);
    }

    /**
     * Size of the installed package plus the app's data, in MB.
     */
    @Override
    public void logCSLEventSystemAppSize() {
        Context context = getContext();
        long bytes = new File(context.getApplicationInfo().sourceDir).length()
                + sizeOf(new File(context.getApplicationInfo().dataDir));
        ClientLogger.logAppSize(bytes / BYTES_IN_MB);
    }

    /**
     * Logs the change from the network status saved last time to the current one, which is saved
     * in turn.
     */
    @Override
    public void logCSLEventSystemNetworkChanged() {
        Context context = getContext();
        CLTypes.NetworkStatus previous = SharedLibUtils.getOldNetworkStatus(context);
        CLTypes.NetworkStatus current = SharedLibUtils.getNetworkStatus(context);
        ClientLogger.logNetworkChange(previous, current, getSsid(context, current),
                SharedLibUtils.getCarrierName(context));
    }

    @Override
    public void logCSLEventSystemCrash(CrashHandler.CrashData crashData, boolean sendIfAppIsAlive) {
        ClientLogger.logCrash(crashData.getName(), crashData.getReason(), crashData.getCallStack(),
                crashData.getTimestamp(), crashData.isHandled());
        ClientLogger.flush();
        if (sendIfAppIsAlive) {
            uploadLogs();
        } else {
            // The app is going down: the crash goes out with the upload of the next start.
            SharedLibUtils.setForcefully(getContext(), true);
        }
    }

    @Override
    public void logCSLEventSystemRemoteNotification(String owner, String topic, String pushData) {
        ClientLogger.logRemoteNotification(owner, topic, pushData);
    }

    @Override
    public void logCSLEventSystemLocalNotification(String alertValue) {
        ClientLogger.logLocalNotification(alertValue);
    }

    @Override
    public void logAppDeviceSettingsChanged(final CLDeviceSettings deviceSettings) {
        ClientLogger.logDeviceSettingsChanged(deviceSettings);
    }

    @Override
    public void logDataSaverModeIfApplicable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && connectivityManager.isActiveNetworkMetered()
                && connectivityManager.getRestrictBackgroundStatus()
                == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
            ClientLogger.logWarning("Data Saver is on: background data is restricted on the metered network");
        }
    }

    @Override
    public void logPowerSaveModeIfEnabled() {
        if (SharedLibUtils.isPowerSaverActive(getContext())) {
            ClientLogger.logWarning("Power save mode is on");
        }
    }

    // Runtime events

    @Override
    public void logCSLEventRuntimeError(String message) {
        ClientLogger.logError(message);
    }

    @Override
    public void logCSLEventRuntimeWarning(String err) {
        ClientLogger.logWarning(err);
    }

    /**
     * The battery level in percent and whether the charger is plugged, with the caller's message.
     */
    @Override
    public void logCSLEventRuntimeBatteryLevel(String message) {
        Context context = getContext();
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean pluggedIn = battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        ClientLogger.logBatteryLevel(SharedLibUtils.getBatteryLevel(context), pluggedIn, message);
    }

    /**
     * From LoggerInterceptor: host, full URL, HTTP method, body and the send time in ms, which
     * also tags the request and comes back with its response.
     */
    @Override
    public void logCSLEventRuntimeWebRequest(String host, String url, String method, String body, long requestId) {
        ClientLogger.logWebRequest(url, method, "Host: " + host, body, requestId);
    }

    /**
     * From WebApiExecuter: URL, the loggable body, the status text and the request's send time.
     */
    @Override
    public void logCSLEventRuntimeWebResponse(String url, String body, String status, long requestId) {
        ClientLogger.logWebResponse(url, status, body, requestId);
    }

    @Override
    public void logCSLEventRuntimeLoginStart() {
        ClientLogger.logLoginStart();
    }

    @Override
    public void logCSLEventRuntimeLoginResult(String message) {
        ClientLogger.logLoginResult(message);
    }

    @Override
    public void logCSLEventRuntimeFiveUnsuccessfulLoginAttempts() {
        ClientLogger.logFiveLoginAttempts();
    }

    @Override
    public void logReportedIssue(CLTypes.IssueCategory issueCategory, String message) {
        ClientLogger.logReportedIssue(issueCategory, message);
    }

    // UI events

    /**
     * Called when the user leaves the app with Back: UI logging pauses until the next
     * foreground.
     */
    @Override
    public void stopGALogging() {
        mUiLoggingStopped = true;
        ClientLogger.flush();
    }

    @Override
    public void logCSLEventUIView(CLTypes.OomaScreen screen) {
        if (!mUiLoggingStopped) {
            ClientLogger.logUIView(screen);
        }
    }

    @Override
    public void logCSLEventUIEvent(CLTypes.GaCategory category, CLTypes.GaAction action) {
        logCSLEventUIEvent(category, action, CLTypes.GaLabel.EVENT_USER_NO_LABEL);
    }

    @Override
    public void logCSLEventUIEvent(CLTypes.GaCategory category, CLTypes.GaAction action, CLTypes.GaLabel label) {
        if (!mUiLoggingStopped) {
            ClientLogger.logUIEvent(category, action, label);
        }
    }

    @Override
    public void logCSLEventUIEvent(CLTypes.GaCategory category, CLTypes.GaAction action, CLTypes.GaLabel label, long value) {
        if (!mUiLoggingStopped) {
            ClientLogger.logUIEvent(category, action, label, value);
        }
    }

    /**
     * String resources; 0 stands for no text.
     */
    @Override
    public void logCSLEventUIAlert(int title, int message) {
        Context context = getContext();
        logCSLEventUIAlert(title == 0 ? "" : context.getString(title),
                message == 0 ? "" : context.getString(message));
    }

    @Override
    public void logCSLEventUIAlert(String title, String message) {
        if (!mUiLoggingStopped) {
            ClientLogger.logUIAlert(title, message);
        }
    }

    // Calls

    @Override
    public void logCellularCallStart(String callId, CLTypes.NetworkStatus netType, String userId) {
        ClientLogger.logCellularCallStart(callId, netType, userId);
    }

    @Override
    public void logCircuitSwitchEnabled() {
        ClientLogger.logCircuitSwitchEnabled();
    }

    @Override
    public void logCircuitSwitchDisabled() {
        ClientLogger.logCircuitSwitchDisabled();
    }

    @Override
    public void logCallNoRtpOrRtcp(boolean rtp, boolean rtcp, String callId) {
        ClientLogger.logNoRtpOrRtcp(rtp, rtcp, callId);
    }

    @Override
    public void addCallLocationAndMotion(double latitude, double longitude, double accuracy, String callId) {
        ClientLogger.addLocationAndMotion(latitude, longitude, accuracy, callId);
    }

    @Override
    public void logCallUserRating(int rating, String id) {
        ClientLogger.logCallRating(rating, id);
    }

    /**
     * Quality figures of a finished call: mos is the rating, reportedSecs the duration,
     * rundWayDel100 the round-trip delay; the receive and send codecs go as codec and gain.
     */
    @Override
    public void logCSLEventCallUserCallQuality(boolean isRemoteVideoEnabled, boolean isOutgoingCall, boolean rtp,
                                               int reportedSecs, int mos, int jitterMS, int packetLossPcnt,
                                               int rundWayDel100, int rxCodec, int txCodec, String callId,
                                               String remoteId) {
        ClientLogger.logCallQuality(isOutgoingCall, isRemoteVideoEnabled, rtp, mos, packetLossPcnt, jitterMS,
                rundWayDel100, reportedSecs, rxCodec, txCodec, callId, remoteId);
    }

    // Messaging library

    @Override
    public void logMMMsgRetry(String did, String messageId, int delay) {
        ClientLogger.logMMMsgRetry(did, messageId, delay);
    }

    @Override
    public void logMMMsgGetChanges(String did, long timestamp) {
        ClientLogger.logMMMsgGetChanges(did, timestamp);
    }

    @Override
    public void logMMMsgProcessThreadsPayload(String did, int threadCount) {
        ClientLogger.logMMMsgProcessThreadsPayload(did, threadCount);
    }

    @Override
    public void logMMMsgConfiguration(DidsWithStatus.DidStatus status) {
        ClientLogger.logMMMsgConfiguration(String.valueOf(status));
    }

    @Override
    public void logMessagingStatus(boolean succuss) {
        ClientLogger.logMessage(CLTypes.LogLevel.LOG_LEVEL_INFO,
                "Messaging " + (succuss ? "enabled" : "disabled"));
    }

    // Helpers

    private int getConfiguredLogLevel() {
        IConfigurationManager configurationManager =
                (IConfigurationManager) ServiceManager.getInstance().getManager("configuration");
        ConfigurationModel configuration = configurationManager == null ? null : configurationManager.getConfiguration();
        return configuration == null ? CLTypes.LogLevel.LOG_LEVEL_NONE.getValue() : configuration.getLogLevel();
    }

    private static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The Wi-Fi network name without its quotes, or "" off Wi-Fi or when the system hides it.
     */
    private static String getSsid(Context context, CLTypes.NetworkStatus status) {
        if (status != CLTypes.NetworkStatus.REACHABLE_VIA_WIFI) {
            return "";
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return "";
        }
        return info.getSSID().replace("\"", "");
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private synchronized ExecutorService getExecutor() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "client-logger");
                thread.setDaemon(true);
                return thread;
            });
        }
        return mExecutor;
    }
}
