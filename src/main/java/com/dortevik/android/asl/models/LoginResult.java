/*
 * Holds the outcome of a login attempt, split into a SIP result (code and message) and a web
 * result (code, message, error code and cause, plus account and user ids). Each constructor fills
 * one combination of these, and there are no setters, so a result is fixed once built. Callers
 * compare the getters' codes against the AUTH_CODE_* constants.
 */
package com.dortevik.android.asl.models;

public class LoginResult {

    /**
     * 200, 401, 403 and 503 match the standard HTTP status codes of the same meaning, while the
     * 600-range values lie above every standard HTTP status, so they cannot be confused with one.
     */
    public static final int AUTH_CODE_OK = 200;
    public static final int AUTH_CODE_UNAUTHORIZED = 401;
    public static final int AUTH_CODE_FORBIDDEN = 403;
    public static final int AUTH_CODE_MAINTENANCE = 503;
    public static final int AUTH_CODE_NO_CONNECTION = 600;
    public static final int AUTH_CODE_NOT_PRIMARY = 601;
    public static final int AUTH_CODE_FAILED_TO_ENABLE = 602;
    public static final int AUTH_CODE_OTHER_ERROR = 603;
    public static final int AUTH_CODE_INTERNAL_ERROR = 604;
    public static final int AUTH_PASSWORD_INSECURE = 668;

    /**
     * Fixed error phrases kept next to the codes; this class stores the cause text as given and
     * never compares it against them itself.
     */
    public static final String SERVER_ERROR_SSO_ENABLED_FOR_ACCOUNT = "account sso enabled";
    public static final String SERVER_ERROR_SSO_ENABLED_FOR_USER = "user sso enabled";
    public static final String SERVER_ERROR_MAXIMUM_DEVICES_REACHED = "maximum number of devices reached";

    /**
     * Device failure constants; no field or method in this class reads them.
     */
    public static final int DEVICE_NOT_ADDED = 1;
    public static final int DEVICE_NOT_CREATED = 2;

    /**
     * Fields left unset by the chosen constructor keep Java defaults: 0 for the ints and null for
     * the strings, except the id strings, which start null explicitly.
     */
    private int mSipAuthCode;
    private String mSipAuthStatusMessage;
    private int mWebAuthCode;
    private String mWebAuthStatusMessage;
    private int mWebErrorCode;
    private String mWebErrorCause;
    private String mAccountId = null;
    private String mUserId = null;

    /**
     * SIP-only result: the web code becomes 0 and the web message "" rather than null, while the
     * web error code stays 0 and the cause and ids stay null.
     */
    public LoginResult(int sipAuthCode, String sipAuthMessage) {
        mSipAuthCode = sipAuthCode;
        mSipAuthStatusMessage = sipAuthMessage;
        mWebAuthCode = 0;
        mWebAuthStatusMessage = "";
    }

    public LoginResult(int sipAuthCode, String sipAuthMessage, int webAuthCode, String webAuthMessage) {
        mSipAuthCode = sipAuthCode;
        mSipAuthStatusMessage = sipAuthMessage;
        mWebAuthCode = webAuthCode;
        mWebAuthStatusMessage = webAuthMessage;
    }

    /**
     * Web-only result: the SIP code stays 0 and the SIP message null, so callers must not assume a
     * SIP message exists.
     */
    public LoginResult(String message, int code) {
        mWebAuthCode = code;
        mWebAuthStatusMessage = message;
    }

    /**
     * The only constructor that sets the web error details and the account and user ids; every
     * other constructor leaves the ids null.
     */
    public LoginResult(String message, int code, int errorCode, String errorCause, String accountId, String userId) {
        mWebAuthCode = code;
        mWebAuthStatusMessage = message;
        mWebErrorCode = errorCode;
        mWebErrorCause = errorCause;
        mAccountId = accountId;
        mUserId = userId;
    }

    public int getSipAuthCode() {
        return mSipAuthCode;
    }

    public String getSipAuthMessage() {
        return mSipAuthStatusMessage;
    }

    public int getWebAuthCode() {
        return mWebAuthCode;
    }

    public String getWebAuthMessage() {
        return mWebAuthStatusMessage;
    }

    public int getWebErrorCode() {
        return mWebErrorCode;
    }

    public String getWebErrorCause() {
        return mWebErrorCause;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public String getUserId() {
        return mUserId;
    }
}
