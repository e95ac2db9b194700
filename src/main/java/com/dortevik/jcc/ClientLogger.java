/*
 * Forwards each static call to one JniCLWrapper native and returns its result unchanged; the class
 * keeps no fields. The log level, issue category, screen and UI event enums are turned into ints
 * with getValue(), while NetworkStatus, CLConfig and CLDeviceSettings pass as objects. Only the
 * four messaging-library methods convert their Strings with utf8; all the others pass Strings as
 * they are. uploadAllRecords reports through the UploaderListener handed to init, and uploaded
 * then answers that report, so the calls run init, uploadAllRecords and uploaded in that order.
 */
package com.dortevik.jcc;

import com.dortevik.jcc.types.CLConfig;
import com.dortevik.jcc.types.CLDeviceSettings;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.jcc.uploader.UploaderListener;

import java.nio.charset.StandardCharsets;

/**
 * Public entry to the client logger. JniCLWrapper is package-private, so code outside
 * com.dortevik.jcc goes through these methods; they take the CLTypes values where the natives
 * take ints, and Strings where they take UTF-8 byte arrays. SharedLibraryLoader.load() must have
 * returned LOADED before any of them is called.
 *
 * The int results are the native status codes: 0 on success, a negative number when the logger
 * rejected the call.
 */
public final class ClientLogger {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private ClientLogger() {
    }

    public static int init(CLConfig config, UploaderListener uploaderListener,
                           IClientLoggerListener listener) {
        // The config and both listeners go to the native side as objects; uploaderListener is
        // where later upload results arrive.
        return JniCLWrapper.initCL(config, uploaderListener, listener);
    }

    public static int setUserData(String domain, String userName, String secretPk, String userPk) {
        // The four Strings pass as Java Strings, not through utf8.
        return JniCLWrapper.setUserData(domain, userName, secretPk, userPk);
    }

    public static int flushAndClearUserData() {
        // Returns the native status; the Java side clears nothing itself.
        return JniCLWrapper.flushAndClearUserData();
    }

    public static String getVersion() {
        return JniCLWrapper.getVersion();
    }

    public static boolean isDebugBuild() {
        return JniCLWrapper.isDebugBuild();
    }

    public static void setLogLevel(int logLevel) {
        // Void natives such as this one give the caller no status to check.
        JniCLWrapper.setLogLevel(logLevel);
    }

    public static boolean isDetailedLogs() {
        return JniCLWrapper.isDetailedLogs();
    }

    public static void setFileLoggingEnabled(boolean enabled) {
        JniCLWrapper.setFileLoggingEnabled(enabled);
    }

    public static void setAppLocale(String locale) {
        JniCLWrapper.setAppLocale(locale);
    }

    public static void setSysLocale(String locale) {
        JniCLWrapper.setSysLocale(locale);
    }

    public static void flush() {
        JniCLWrapper.flush();
    }

    public static void clearLogFile() {
        JniCLWrapper.clearLogFile();
    }

    public static void checkDbSizeAndCleanUpIfNeeded() {
        JniCLWrapper.checkDbSizeAndCleanUpIfNeeded();
    }

    /**
     * The last count records, oldest first, one per line.
     */
    public static String getLastRecords(int count) {
        return JniCLWrapper.getLastRecords(count);
    }

    // Debug messages

    public static void logMessage(CLTypes.LogLevel level, String message) {
        // getValue() turns the enum into the int level that the native takes; the int overload
        // below reaches the same native without this step.
        JniCLWrapper.logDebugMsg(level.getValue(), message);
    }

    public static void logMessage(int level, String message) {
        // For callers that already hold the native level: logMessage(l.getValue(), m) and
        // logMessage(l, m) make the same native call.
        JniCLWrapper.logDebugMsg(level, message);
    }

    /**
     * Logs the NUL-terminated UTF-8 text at the native address textPtr under tag. The logger
     * reads the text during the call and does not free it.
     */
    public static void logNativeMessage(int level, String tag, long textPtr) {
        // The caller owns the memory at textPtr and must keep it valid until this call returns.
        JniCLWrapper.logDebugMsgNative(level, tag, textPtr);
    }

    /**
     * Records the NUL-terminated UTF-8 JSON object at the native address jsonPtr as a custom
     * event. The logger reads it during the call and does not free it.
     */
    public static int logCustomEvent(long jsonPtr) {
        return JniCLWrapper.logCustomEvent(jsonPtr);
    }

    // System events

    public static int logAppStart(CLTypes.NetworkStatus status, String ssid, long lastStartTimestampMs) {
        // status goes as the enum object, not an int; lastStartTimestampMs is in milliseconds,
        // unlike logCrash, which takes seconds.
        return JniCLWrapper.logAppStart(status, ssid, lastStartTimestampMs);
    }

    public static int logAppTerminated() {
        return JniCLWrapper.logSystemAppTerminated();
    }

    public static int logLowMemory(double totalMb, double availableMb) {
        // Both sizes are megabytes as doubles, for example totalMb 3840.0 with availableMb 212.5.
        return JniCLWrapper.logSystemLowMemory(totalMb, availableMb);
    }

    public static int logDeviceSettingsChanged(CLDeviceSettings settings) {
        return JniCLWrapper.logSystemDeviceSettingsChanged(settings);
    }

    public static int logAppSize(double sizeMb) {
        return JniCLWrapper.logSystemAppSize(sizeMb);
    }

    public static int logActive() {
        return JniCLWrapper.logSystemActive();
    }

    public static int logInactive() {
        return JniCLWrapper.logSystemInactive();
    }

    public static int logBackground() {
        return JniCLWrapper.logSystemBackground();
    }

    public static int logForeground() {
        return JniCLWrapper.logSystemForeground();
    }

    public static int logAudioInterruptionStart() {
        return JniCLWrapper.logSystemAudioIntStart();
    }

    public static int logAudioInterruptionStop() {
        return JniCLWrapper.logSystemAudioIntStop();
    }

    public static int logNetworkChange(CLTypes.NetworkStatus previous, CLTypes.NetworkStatus current,
                                       String ssid, String network) {
        // Both network statuses pass as enum objects, with ssid and network as plain Strings.
        return JniCLWrapper.logSystemNetChange(previous, current, ssid, network);
    }

    /**
     * @param timestampSec seconds since the epoch, with the fraction
     */
    public static int logCrash(String name, String reason, String callStack, double timestampSec,
                               boolean handled) {
        // timestampSec keeps the fraction: a time of 12345678 ms is passed as 12345.678.
        return JniCLWrapper.logSystemCrash(name, reason, callStack, timestampSec, handled);
    }

    public static int logRemoteNotification(String message, String sound, String badge) {
        return JniCLWrapper.logSystemRemoteNotification(message, sound, badge);
    }

    public static int logLocalNotification(String payload) {
        return JniCLWrapper.logSystemLocalNotification(payload);
    }

    // Calls

    public static int logCellularCallStart(String callId, CLTypes.NetworkStatus status, String ssid) {
        // status passes as an enum object, as in logAppStart.
        return JniCLWrapper.logCellularCallStart(callId, status, ssid);
    }

    public static int logCallQuality(boolean isOut, boolean hasVideo, boolean isZrtp, int callRating,
                                     int lossPercent, int jitter, int delay, int duration, int codec,
                                     int gain, String reason, String userComment) {
        // All twelve values are forwarded in declaration order. Most are ints, so swapping two
        // arguments here would still compile but would mislabel the metrics.
        return JniCLWrapper.logVoIPCallUserQuality(isOut, hasVideo, isZrtp, callRating, lossPercent,
                jitter, delay, duration, codec, gain, reason, userComment);
    }

    public static int logCallRating(int rating, String comment) {
        return JniCLWrapper.logVoIPCallUserRating(rating, comment);
    }

    public static int logNoRtpOrRtcp(boolean noRtp, boolean noRtcp, String callId) {
        // noRtp and noRtcp are separate flags for the call named by callId.
        return JniCLWrapper.logNoRtpOrRtcp(noRtp, noRtcp, callId);
    }

    public static int logCircuitSwitchEnabled() {
        return JniCLWrapper.logCircuitSwitchEnabled();
    }

    public static int logCircuitSwitchDisabled() {
        return JniCLWrapper.logCircuitSwitchDisabled();
    }

    public static int addLocationAndMotion(double latitude, double longitude, double accuracy,
                                           String motion) {
        // The coordinates and accuracy go as doubles, and motion as a plain String.
        return JniCLWrapper.addLocationAndMotion(latitude, longitude, accuracy, motion);
    }

    // Runtime

    public static int logReportedIssue(CLTypes.IssueCategory category, String orderNumber) {
        // category.getValue() gives the int that the native takes; orderNumber passes as a String.
        return JniCLWrapper.logReportedIssue(category.getValue(), orderNumber);
    }

    public static int logBatteryLevel(double level, boolean isPluggedIn, String ssid) {
        return JniCLWrapper.logRuntimeBatteryLevel(level, isPluggedIn, ssid);
    }

    public static int logError(String text) {
        return JniCLWrapper.logRuntimeError(text);
    }

    public static int logWarning(String text) {
        return JniCLWrapper.logRuntimeWarning(text);
    }

    public static int logWebRequest(String url, String httpVersion, String headers, String body,
                                    long timestampMs) {
        // headers and body are single Strings; timestampMs is in milliseconds.
        return JniCLWrapper.logRuntimeWebRequest(url, httpVersion, headers, body, timestampMs);
    }

    public static int logWebResponse(String url, String statusCode, String body, long timestampMs) {
        // statusCode is a String here, not an int.
        return JniCLWrapper.logRuntimeWebResponse(url, statusCode, body, timestampMs);
    }

    public static int logFiveLoginAttempts() {
        return JniCLWrapper.logRuntimeFiveLoginAttempts();
    }

    public static int logLoginStart() {
        return JniCLWrapper.logRuntimeLoginStart();
    }

    public static int logLoginResult(String result) {
        return JniCLWrapper.logRuntimeLoginResult(result);
    }

    // UI

    public static int logUIAlert(String title, String message) {
        return JniCLWrapper.logUIAlert(title, message);
    }

    public static int logUIView(CLTypes.OomaScreen screen) {
        // The screen enum goes as its int value.
        return JniCLWrapper.logUIView(screen.getValue());
    }

    public static int logUIEvent(CLTypes.GaCategory category, CLTypes.GaAction action,
                                 CLTypes.GaLabel label) {
        // All three enums become ints through getValue().
        return JniCLWrapper.logUIEvent(category.getValue(), action.getValue(), label.getValue());
    }

    public static int logUIEvent(CLTypes.GaCategory category, CLTypes.GaAction action,
                                 CLTypes.GaLabel label, long value) {
        // The same event with an extra long value, sent through its own native rather than through
        // a default in the three-argument form.
        return JniCLWrapper.logUIEventWithValue(category.getValue(), action.getValue(),
                label.getValue(), value);
    }

    // Messaging library

    public static int logMMMsgConfiguration(String configuration) {
        // utf8 turns a null configuration into an empty array, so the native never receives null
        // here.
        return JniCLWrapper.logMMMsgConfiguration(utf8(configuration));
    }

    public static int logMMMsgProcessThreadsPayload(String did, int threadsCount) {
        // Only did becomes bytes; threadsCount passes as an int.
        return JniCLWrapper.logMMMsgProcessThreadsPayload(utf8(did), threadsCount);
    }

    public static int logMMMsgGetChanges(String did, double lastUpdateTs) {
        // lastUpdateTs is a double, passed unchanged.
        return JniCLWrapper.logMMMsgGetChanges(utf8(did), lastUpdateTs);
    }

    public static int logMMMsgRetry(String did, String messageState, int count) {
        // did and messageState both become UTF-8 bytes; count passes as an int.
        return JniCLWrapper.logMMMsgRetry(utf8(did), utf8(messageState), count);
    }

    // Upload

    public static int logUploadingStart() {
        return JniCLWrapper.logCLUploadingStart();
    }

    public static int logUploadingResult(boolean success, String message) {
        return JniCLWrapper.logCLUploadingResult(success, message);
    }

    /**
     * Sends every stored record and the debug log; the result comes to the UploaderListener given
     * to init before this returns.
     */
    public static void uploadAllRecords() {
        JniCLWrapper.uploadAllRecords();
    }

    /**
     * Answers UploaderListener.onUploadFinished: true drops the sent batch, false keeps its
     * records for the next upload.
     */
    public static void uploaded(boolean success) {
        JniCLWrapper.uploaded(success);
    }

    private static byte[] utf8(String value) {
        // Null gives a zero-length array, so the natives always receive an array; "héllo" gives 6
        // bytes, since é takes two bytes in UTF-8.
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }
}
