/*
 * A LoggerManager subclass whose every override does nothing. Setters, uploads, file clears and
 * every event-log call return at once. Of the value-returning methods, getLastRecords and
 * getVersion return null, and isDetailedLogsEnabled returns false. The constructor only forwards
 * the context, so the superclass constructor still runs. Code can hold this in place of a working
 * logger and call it freely, but must handle the null returns.
 */
package com.dortevik.android.asl.managers;

import android.content.Context;

import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.DidsWithStatus;
import com.dortevik.android.asl.utils.CrashHandler;
import com.dortevik.android.asl.utils.ICrashHandler;
import com.dortevik.jcc.types.CLDeviceSettings;
import com.dortevik.jcc.types.CLTypes;

/**
 * Only the methods overridden here are silenced; any LoggerManager method not overridden keeps its
 * inherited behavior.
 */
class EmptyLoggerManager extends LoggerManager implements ILoggerManager {

    /**
     * Whatever setup LoggerManager's constructor performs with the context still happens.
     */
    EmptyLoggerManager(final Context context) {
        super(context);
    }

    @Override
    public void setLogLevel(int level) {

    }

    @Override
    public void addNativeLogEvent(long id) {

    }

    /**
     * The given crash handler is ignored, so nothing is wired up for crash reporting through this
     * call.
     */
    @Override
    public void initCL(ICrashHandler crashHandler) {

    }

    @Override
    public void stopGALogging() {

    }

    /**
     * Nothing is sent, whatever setUploadDisabled was given before.
     */
    @Override
    public void uploadLogs() {

    }

    @Override
    public void setLoggingFileEnabled(boolean enabled) {

    }

    @Override
    public void setUploadDisabled(boolean disabled) {

    }

    /**
     * Returns null rather than an empty string for any record count, so callers that concatenate
     * or inspect the text must check for null.
     */
    @Override
    public String getLastRecords(int recordsNum) {
        return null;
    }

    /**
     * All four values are discarded; later event calls carry no user context, and clearUserData
     * has nothing to clear.
     */
    @Override
    public void setUserData(String token, String owner, String extension, String email) {

    }

    @Override
    public void setupAccount(AccountModel account) {

    }

    @Override
    public void clearUserData() {

    }

    @Override
    public void clearLogFile() {

    }

    /**
     * No work is scheduled, so no completion of any kind follows this call.
     */
    @Override
    public void clearLogFileAsync() {

    }

    @Override
    public void logDataSaverModeIfApplicable() {

    }

    @Override
    public void logPowerSaveModeIfEnabled() {

    }

    @Override
    public void addCallLocationAndMotion(double startLat, double startLon, double endLat, String callId) {

    }

    @Override
    public void setSysLocale(String locale) {

    }

    @Override
    public void setAppLocale(String locale) {

    }

    @Override
    public void logAppDeviceSettingsChanged(CLDeviceSettings settings) {

    }

    @Override
    public void logMessage(CLTypes.LogLevel logLevel, String msgId) {

    }

    @Override
    public void logNativeMessage(int level, String message, long frameId) {

    }

    @Override
    public void logCallUserRating(int isPositive, String callId) {

    }

    @Override
    public void logCallNoRtpOrRtcp(boolean noRtp, boolean noRtcp, String callId) {

    }

    @Override
    public void logCellularCallStart(String remotePartyId, CLTypes.NetworkStatus networkStatus, String dialingType) {

    }

    /**
     * Null, not an empty string; callers that display or compare the version must handle it.
     */
    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public void logCircuitSwitchEnabled() {

    }

    @Override
    public void logCircuitSwitchDisabled() {

    }

    @Override
    public void logMMMsgGetChanges(String lastSync, long reqId) {

    }

    @Override
    public void logMMMsgProcessThreadsPayload(String response, int reqId) {

    }

    @Override
    public void logMMMsgConfiguration(DidsWithStatus.DidStatus msgConf) {

    }

    @Override
    public void logMMMsgRetry(String earliestLastMessageSeen, String earliestLastRemoteMessageSeen, int earliestLastMessageSent) {

    }

    @Override
    public void logMessagingStatus(boolean messagingStatus) {

    }

    /**
     * Always false, so callers that gate extra detail on this flag skip that detail.
     */
    @Override
    public boolean isDetailedLogsEnabled() {
        return false;
    }

    @Override
    public void logReportedIssue(CLTypes.IssueCategory category, String reason) {

    }

    @Override
    public void logCSLEventSystemStart() {

    }

    @Override
    public void logCSLEventSystemStop() {

    }

    @Override
    public void logCSLEventSystemActive() {

    }

    @Override
    public void logCSLEventSystemInactive() {

    }

    @Override
    public void logCSLEventSystemBackground() {

    }

    @Override
    public void logCSLEventSystemForeground() {

    }

    @Override
    public void logCSLEventSystemLowMemory() {

    }

    @Override
    public void logCSLEventSystemAudioIntStart() {

    }

    @Override
    public void logCSLEventSystemAudioIntStop() {

    }

    @Override
    public void logCSLEventSystemNetworkChanged() {

    }

    @Override
    public void logCSLEventSystemRemoteNotification(String title, String information, String body) {

    }

    @Override
    public void logCSLEventSystemLocalNotification(String title) {

    }

    @Override
    public void logCSLEventSystemAppSize() {

    }

    @Override
    public void logCSLEventRuntimeError(String source) {

    }

    @Override
    public void logCSLEventRuntimeWarning(String source) {

    }

    @Override
    public void logCSLEventRuntimeBatteryLevel(String level) {

    }

    @Override
    public void logCSLEventRuntimeLoginStart() {

    }

    @Override
    public void logCSLEventRuntimeLoginResult(String result) {

    }

    @Override
    public void logCSLEventRuntimeWebRequest(String source, String method, String params, String id, long timestamp) {

    }

    @Override
    public void logCSLEventRuntimeWebResponse(String source, String params, String id, long timestamp) {

    }

    @Override
    public void logCSLEventRuntimeFiveUnsuccessfulLoginAttempts() {

    }

    /**
     * Fatal and non-fatal crash data alike are dropped and leave no record through this manager.
     */
    @Override
    public void logCSLEventSystemCrash(CrashHandler.CrashData crash, boolean isFatal) {

    }

    @Override
    public void logCSLEventUIAlert(String title, String message) {

    }

    /**
     * The resource-id overload is a no-op as well, so neither alert form is recorded.
     */
    @Override
    public void logCSLEventUIAlert(int title, int message) {

    }

    @Override
    public void logCSLEventUIView(CLTypes.OomaScreen screen) {

    }

    @Override
    public void logCSLEventUIEvent(CLTypes.GaCategory category, CLTypes.GaAction action) {

    }

    @Override
    public void logCSLEventUIEvent(CLTypes.GaCategory category, CLTypes.GaAction action, CLTypes.GaLabel label) {

    }

    @Override
    public void logCSLEventUIEvent(CLTypes.GaCategory category, CLTypes.GaAction action, CLTypes.GaLabel label, long delta) {

    }

    /**
     * Every call-quality figure passed in is discarded.
     */
    @Override
    public void logCSLEventCallUserCallQuality(boolean isOutbound, boolean android, boolean super_, int hd, int callId, int persistentId, int delta, int owner, int device, int codecIn, String codecOut, String cls) {

    }
}
