/*
 * Declares the static native entry points of the client logger, grouped into log-level and file
 * settings, system lifecycle events, VoIP events, runtime, web and UI events, meta-model messages,
 * and upload and storage control. It holds no Java state, and each call goes straight to native
 * code with its arguments. Those arguments are primitives, Strings, byte arrays, and CLConfig,
 * CLDeviceSettings, NetworkStatus and listener objects.
 */
package com.dortevik.jcc;

import com.dortevik.jcc.types.CLConfig;
import com.dortevik.jcc.types.CLDeviceSettings;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.jcc.uploader.UploaderListener;

/**
 * JNI bindings for the client logger. The native side binds each method by class, name and
 * signature, so renaming, moving or retyping any of them breaks linking at call time with
 * UnsatisfiedLinkError. The native library must be loaded before the first call. The class is
 * package-private, so only com.dortevik.jcc code reaches it.
 */
class JniCLWrapper {

    // Wrapper functions
    static native void setLogLevel(int logLevel);

    /**
     * Takes only a message level and text; logDebugMsgNative below adds a long log level, a
     * different width from the int that setLogLevel takes.
     */
    static native void logDebugMsg(int messageLevel, String displayMsg);

    static native void logDebugMsgNative(int messageLevel, String displayMsg, long logLevel);

    /**
     * Receives the CLConfig together with the uploader and client-logger listener objects.
     * CLConfig has no getters, so its values can be reached only through its fields.
     */
    static native int initCL(CLConfig clConfig,
                             UploaderListener listener, IClientLoggerListener clListener) throws RuntimeException;

    /**
     * All four parameters are Strings, so the compiler cannot catch arguments passed out of order;
     * callers must keep the domain, userName, secretPk, userPk order.
     */
    static native int setUserData(String domain,
                                  String userName,
                                  String secretPk,
                                  String userPk) throws RuntimeException;

    static native String getVersion();

    /**
     * RuntimeException is unchecked, so this throws clause, like the others in the class, does not
     * force callers to catch anything.
     */
    static native boolean isDebugBuild() throws RuntimeException;

    static native void setFileLoggingEnabled(boolean logFile) throws RuntimeException;

    static native boolean isDetailedLogs() throws RuntimeException;

    static native void setAppLocale(String value) throws RuntimeException;

    static native void setSysLocale(String value) throws RuntimeException;

    static native void flush() throws RuntimeException;
    // logSys functions

    static native int logSystemAppTerminated() throws RuntimeException;

    /**
     * Total comes before available; both are doubles, so passing them swapped still compiles.
     */
    static native int logSystemLowMemory(double dTotal, double dAvailable) throws RuntimeException;

    static native int logSystemDeviceSettingsChanged(CLDeviceSettings deviceSettings) throws RuntimeException;

    static native int logSystemAppSize(double dAppSize) throws RuntimeException;

    static native int logSystemActive() throws RuntimeException;

    static native int logSystemInactive() throws RuntimeException;

    static native int logSystemBackground() throws RuntimeException;

    static native int logSystemForeground() throws RuntimeException;

    static native int logSystemAudioIntStart() throws RuntimeException;

    static native int logSystemAudioIntStop() throws RuntimeException;

    /**
     * The previous status comes before the new one, and ssid before network; each pair shares a
     * type, so the compiler does not check their order.
     */
    static native int logSystemNetChange(CLTypes.NetworkStatus prevStatus,
                                         CLTypes.NetworkStatus status,
                                         String ssid,
                                         String network) throws RuntimeException;

    /**
     * The timestamp here is a double, while the web request and response calls take long
     * timestamps. A long widens to double without a cast, but a double needs an explicit cast to
     * fit those.
     */
    static native int logSystemCrash(String name,
                                     String reason,
                                     String callStack,
                                     double timestamp,
                                     boolean handled) throws RuntimeException;

    /**
     * Three Strings in message, sound, badge order; badge is passed as a String, not a number.
     */
    static native int logSystemRemoteNotification(String message,
                                                  String sound,
                                                  String badge) throws RuntimeException;

    static native int logSystemLocalNotification(String payload) throws RuntimeException;
    // end logSys impl


    // logVoIP functions
    static native int logCellularCallStart(String callID,
                                           CLTypes.NetworkStatus status,
                                           String ssid) throws RuntimeException;

    /**
     * Ten positional booleans and ints come before the two Strings. Any int fits each int slot, so
     * a swapped pair such as jitter and delay compiles and reaches native code in the wrong place.
     */
    static native int logVoIPCallUserQuality(boolean isOut,
                                             boolean hasVideo,
                                             boolean isZrtp,
                                             int callRating,
                                             int lossPercent,
                                             int jitter,
                                             int delay,
                                             int duration,
                                             int codec,
                                             int gain,
                                             String reason,
                                             String userComment) throws RuntimeException;

    static native int logVoIPCallUserRating(int value,
                                            String comment) throws RuntimeException;

    static native int logNoRtpOrRtcp(boolean noRtp,
                                     boolean noRtcp,
                                     String ssid) throws RuntimeException;

    static native int logCircuitSwitchDisabled() throws RuntimeException;

    static native int logCircuitSwitchEnabled() throws RuntimeException;
    // end logVoIP impl

    static native int logReportedIssue(int issue,
                                       String orderNumber) throws RuntimeException;

    static native int logRuntimeBatteryLevel(double level,
                                             boolean isPluggedIn,
                                             String ssid) throws RuntimeException;

    static native int logRuntimeError(String text) throws RuntimeException;

    static native int logRuntimeWarning(String text) throws RuntimeException;

    static native int logCustomEvent(long events) throws RuntimeException;
    static native int logRuntimeWebRequest(String url,
                                           String httpVersion,
                                           String headers,
                                           String body,
                                           long timestamp) throws RuntimeException;

    /**
     * statusCode is passed as a String, not an int.
     */
    static native int logRuntimeWebResponse(String url,
                                            String statusCode,
                                            String body,
                                            long timestamp) throws RuntimeException;

    static native int logUIAlert(String title,
                                 String message) throws RuntimeException;

    static native int logUIView(int screenID) throws RuntimeException;

    /**
     * Takes screen, element and event type as three ints in that order; logUIEventWithValue takes
     * the same three plus a long value.
     */
    static native int logUIEvent(int screenID,
                                 int elementID,
                                 int eventType) throws RuntimeException;

    static native int logUIEventWithValue(int screenID,
                                          int elementID,
                                          int eventType,
                                          long value) throws RuntimeException;
    static native int logRuntimeFiveLoginAttempts() throws RuntimeException;

    static native int logRuntimeLoginStart() throws RuntimeException;

    static native int logRuntimeLoginResult(String result) throws RuntimeException;

    /**
     * lastStartTimestamp is a long, matching the web request and response calls rather than the
     * crash call's double.
     */
    static native int logAppStart(CLTypes.NetworkStatus status,
                                  String ssid,
                                  long lastStartTimestamp) throws RuntimeException;


    /**
     * The logMMMsg calls take byte arrays, which native code reads through JNI array access, and
     * unlike most methods here they declare no throws clause.
     */
    static native int logMMMsgConfiguration(byte[] changes);

    static native int logMMMsgProcessThreadsPayload(byte[] metaModels,
                                                    int installedApps);

    static native int logMMMsgGetChanges(byte[] apps,
                                         double flushInterval);

    /**
     * Combines the arguments of logMMMsgConfiguration and logMMMsgProcessThreadsPayload, in
     * changes, metaModels, installed-app count order.
     */
    static native int logMMMsgRetry(byte[] changes,
                                    byte[] metaModels,
                                    int installedApps);


    static native int logCLUploadingStart() throws RuntimeException;

    /**
     * Returns an int like the other log calls, while uploaded below takes the same kind of success
     * flag but returns nothing.
     */
    static native int logCLUploadingResult(boolean success, String message) throws RuntimeException;

    static native void uploaded(boolean success) throws RuntimeException;

    static native void uploadAllRecords() throws RuntimeException;

    /**
     * count sets how many records are requested, and the records come back as one String rather
     * than an array.
     */
    static native String getLastRecords(int count) throws RuntimeException;

    /**
     * Latitude, longitude and accuracy are three doubles in that order, so a swap compiles
     * unnoticed; motion is a String.
     */
    static native int addLocationAndMotion(double latitude, double longitude, double accuracy, String motion) throws RuntimeException;

    /**
     * Declares no throws clause, unlike the upload and file calls around it.
     */
    static native int flushAndClearUserData();

    static native void clearLogFile() throws RuntimeException;

    static native void checkDbSizeAndCleanUpIfNeeded() throws RuntimeException;

}
