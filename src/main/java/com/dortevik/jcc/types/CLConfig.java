/*
 * Collects the device, app, user, file-path and locale settings that JniCLWrapper.initCL passes to
 * native code. The class has setters only and private fields, so it offers no way to read values
 * back. Outside code can reach them only through the fields, whose names are what it sees.
 */
package com.dortevik.jcc.types;

public class CLConfig {
    private String devId;
    private String osName;
    private String hwInfo;
    private String osVersion;
    private String appVersion;
    private String appName;
    private String devManufacturer;
    private String login;
    private String ext;
    private String logFilePath;
    /**
     * Stays 0 if its setter is never called, as shouldClearDebugLogFile stays false, and each
     * String field stays null until set.
     */
    private int logLevel;
    private String localIp;
    private String dbFilePath;
    private boolean shouldClearDebugLogFile;
    private String clFolderPath;
    private String customerPk;
    private String dialPlan;
    private String appLocale;
    private String sysLocale;

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setHwInfo(String hwInfo) {
        this.hwInfo = hwInfo;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDevManufacturer(String devManufacturer) {
        this.devManufacturer = devManufacturer;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public void setDbFilePath(String dbFilePath) {
        this.dbFilePath = dbFilePath;
    }

    public void setShouldClearDebugLogFile(boolean shouldClearDebugLogFile) {
        this.shouldClearDebugLogFile = shouldClearDebugLogFile;
    }

    public void setClFolderPath(String clFolderPath) {
        this.clFolderPath = clFolderPath;
    }

    public void setCustomerPk(String customerPk) {
        this.customerPk = customerPk;
    }

    /**
     * Stores into the field dialPlan, so this setter's name and its field's name differ.
     */
    public void setUserDialPlan(String dialPlan) {
        this.dialPlan = dialPlan;
    }

    public void setAppLocale(String appLocale) {
        this.appLocale = appLocale;
    }

    public void setSysLocale(String sysLocale) {
        this.sysLocale = sysLocale;
    }
}
