/*
 * Contract for the app's logging and analytics layer, using the CLTypes enums for categories,
 * actions, labels, screens, log levels and network status. initCL takes a crash handler, and
 * further setters attach user, account, device and locale data to what is logged. Most methods log
 * one event kind: UI events and views, login steps, call quality and location, web requests and
 * responses, lifecycle changes, push and local notifications, messaging, and device-settings
 * changes. The rest control log level, file logging, uploading, clearing the log file and reading
 * recent records.
 */
package com.dortevik.android.asl.managers.interfaces;

import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.DidsWithStatus;
import com.dortevik.android.asl.utils.CrashHandler;
import com.dortevik.android.asl.utils.ICrashHandler;
import com.dortevik.jcc.types.CLDeviceSettings;
import com.dortevik.jcc.types.CLTypes;

public interface ILoggerManager {

    /**
     * Initialise the library.
     */
    void initCL(ICrashHandler crashHandler);

    void clearUserData();

    /**
     * Attaches these identifiers to later events; clearUserData removes them.
     */
    void setUserData(String userId, String accountId, String deviceId, String phoneNumber);

    /**
     * The overloads add a label and then a numeric value to the same category and action pair.
     */
    void logCSLEventUIEvent(CLTypes.GaCategory category, CLTypes.GaAction action);

    void logCSLEventUIEvent(CLTypes.GaCategory category, CLTypes.GaAction action, CLTypes.GaLabel label);

    void logCSLEventUIEvent(CLTypes.GaCategory category, CLTypes.GaAction action, CLTypes.GaLabel label, long value);

    void logCSLEventUIView(CLTypes.OomaScreen screen);

    void logCSLEventUIAlert(int title, int message);

    void logCSLEventUIAlert(String title, String message);

    void uploadLogs();

    void logCSLEventRuntimeLoginResult(String message);

    void logCSLEventRuntimeLoginStart();

    void logCSLEventRuntimeFiveUnsuccessfulLoginAttempts();

    void setAppLocale(String locale);

    void setSysLocale(String locale);

    void logCallNoRtpOrRtcp(boolean rtp, boolean rtcp, String callId);

    void addCallLocationAndMotion(double latitude, double longitude, double accuracy, String callId);

    /**
     * Reports one call's quality sample as plain ints, tagged with the call id and remote id.
     */
    void logCSLEventCallUserCallQuality(boolean isRemoteVideoEnabled, boolean isOutgoingCall, boolean rtp, int reportedSecs, int mos, int jitterMS, int packetLossPcnt, int rundWayDel100, int rxCodec, int txCodec, String callId, String remoteId);

    void logCSLEventSystemStart();

    /**
     * Shares tag and requestId parameters with logCSLEventRuntimeWebResponse.
     */
    void logCSLEventRuntimeWebRequest(String request, String response, String url, String tag, long requestId);

    void logCSLEventRuntimeWebResponse(String response, String url, String tag, long requestId);

    void logCSLEventSystemRemoteNotification(String owner, String topic, String pushData);

    void logCSLEventSystemForeground();

    String getVersion();

    void logCircuitSwitchEnabled();

    void logCircuitSwitchDisabled();

    void setupAccount(AccountModel accountModel);

    void logCSLEventRuntimeWarning(String err);

    void logCSLEventRuntimeBatteryLevel(String err);

    void logCSLEventSystemNetworkChanged();

    void setLogLevel(int level);

    boolean isDebugBuild();

    void stopGALogging();

    void logCSLEventSystemInactive();

    void logCSLEventSystemAppSize();

    void logCSLEventSystemLocalNotification(String alertValue);

    void logCSLEventRuntimeError(String message);

    void logCSLEventSystemActive();

    /**
     * The flag decides whether crash data is sent while the app is still running.
     */
    void logCSLEventSystemCrash(CrashHandler.CrashData crashData, boolean sendIfAppIsAlive);

    void logCSLEventSystemBackground();

    void logCSLEventSystemAudioIntStart();

    void logCSLEventSystemAudioIntStop();

    void logCSLEventSystemStop();

    void logCSLEventSystemLowMemory();

    void addNativeLogEvent(long eventType);

    void setLoggingFileEnabled(boolean enable);

    void logNativeMessage(int integer, String string, long event);

    void setUploadDisabled(boolean enabled);

    void clearLogFile();

    boolean isDetailedLogsEnabled();

    void logDataSaverModeIfApplicable();

    void logPowerSaveModeIfEnabled();

    /**
     * Returns the requested number of recent records as one String.
     */
    String getLastRecords(int countOfRecords);

    /**
     * Async form of clearLogFile.
     */
    void clearLogFileAsync();

    void logMessage(CLTypes.LogLevel logLevel, String message);

    void logCallUserRating(int rating, String id);

    void logReportedIssue(CLTypes.IssueCategory issueCategory, String message);

    void logMMMsgRetry(String did, String messageId, int delay);

    void logMMMsgGetChanges(String did, long timestamp);

    void logMMMsgProcessThreadsPayload(String did, int threadCount);

    void logMMMsgConfiguration(DidsWithStatus.DidStatus status);

    void logMessagingStatus(boolean succuss);

    void logCellularCallStart(String callId, CLTypes.NetworkStatus netType, String userId);

    void logAppDeviceSettingsChanged(final CLDeviceSettings deviceSettings);
}
