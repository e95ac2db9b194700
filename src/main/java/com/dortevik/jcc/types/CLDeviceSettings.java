/*
 * A mutable snapshot of ten device settings, filled through its setters and compared by value.
 * equals and hashCode read the same ten fields, so two snapshots holding the same settings are
 * equal and hash alike, and a new snapshot can be compared with a kept one to see whether anything
 * changed. toString lists every field for logs. No setter checks its input: the int fields take
 * any number and the two strings may be null.
 */
package com.dortevik.jcc.types;

import java.util.Objects;

/**
 * Snapshot of the device settings that affect calls and notifications, handed to
 * JniCLWrapper.logSystemDeviceSettingsChanged. As with CLConfig, the native side reads the
 * fields by their names and types, so renaming or retyping a field drops that value from the log.
 */
public class CLDeviceSettings {
    /**
     * Each boolean starts as false until its setter runs, so a snapshot nobody filled reports
     * every permission and mode as off.
     */
    private boolean notificationsEnabled;
    private boolean microphonePermission;
    private boolean contactsPermission;
    private boolean phonePermission;
    private boolean powerSaveMode;
    private boolean ignoringBatteryOptimizations;
    /**
     * ConnectivityManager.getRestrictBackgroundStatus: 1 disabled, 2 whitelisted, 3 enabled.
     */
    private int dataSaverStatus;
    /**
     * AudioManager ringer mode: 0 silent, 1 vibrate, 2 normal.
     */
    private int ringerMode;
    /**
     * Both strings may stay null; equals and hashCode handle null through Objects.equals and
     * Objects.hash.
     */
    private String sysLocale;
    private String timeZone;

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public boolean isMicrophonePermission() {
        return microphonePermission;
    }

    public void setMicrophonePermission(boolean microphonePermission) {
        this.microphonePermission = microphonePermission;
    }

    public boolean isContactsPermission() {
        return contactsPermission;
    }

    public void setContactsPermission(boolean contactsPermission) {
        this.contactsPermission = contactsPermission;
    }

    public boolean isPhonePermission() {
        return phonePermission;
    }

    public void setPhonePermission(boolean phonePermission) {
        this.phonePermission = phonePermission;
    }

    public boolean isPowerSaveMode() {
        return powerSaveMode;
    }

    public void setPowerSaveMode(boolean powerSaveMode) {
        this.powerSaveMode = powerSaveMode;
    }

    public boolean isIgnoringBatteryOptimizations() {
        return ignoringBatteryOptimizations;
    }

    public void setIgnoringBatteryOptimizations(boolean ignoringBatteryOptimizations) {
        this.ignoringBatteryOptimizations = ignoringBatteryOptimizations;
    }

    public int getDataSaverStatus() {
        return dataSaverStatus;
    }

    /**
     * Stored as given with no range check, so a number outside 1 to 3 is kept and compared like
     * any other.
     */
    public void setDataSaverStatus(int dataSaverStatus) {
        this.dataSaverStatus = dataSaverStatus;
    }

    public int getRingerMode() {
        return ringerMode;
    }

    /**
     * Stored as given with no range check, so a number outside 0 to 2 is kept and compared like
     * any other.
     */
    public void setRingerMode(int ringerMode) {
        this.ringerMode = ringerMode;
    }

    public String getSysLocale() {
        return sysLocale;
    }

    public void setSysLocale(String sysLocale) {
        this.sysLocale = sysLocale;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false, and it accepts subclasses
        // of this class too.
        if (!(o instanceof CLDeviceSettings)) {
            return false;
        }
        CLDeviceSettings that = (CLDeviceSettings) o;
        // The eight primitive fields are compared with == and the two strings with Objects.equals,
        // where two nulls count as equal.
        return notificationsEnabled == that.notificationsEnabled
                && microphonePermission == that.microphonePermission
                && contactsPermission == that.contactsPermission
                && phonePermission == that.phonePermission
                && powerSaveMode == that.powerSaveMode
                && ignoringBatteryOptimizations == that.ignoringBatteryOptimizations
                && dataSaverStatus == that.dataSaverStatus
                && ringerMode == that.ringerMode
                && Objects.equals(sysLocale, that.sysLocale)
                && Objects.equals(timeZone, that.timeZone);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, which keeps equal snapshots at equal
        // hashes; a field added to only one of the two methods would break that rule.
        return Objects.hash(notificationsEnabled, microphonePermission, contactsPermission,
                phonePermission, powerSaveMode, ignoringBatteryOptimizations, dataSaverStatus,
                ringerMode, sysLocale, timeZone);
    }

    @Override
    public String toString() {
        // An unset string prints as null, because string concatenation turns a null reference into
        // that text.
        return "CLDeviceSettings{notificationsEnabled=" + notificationsEnabled
                + ", microphonePermission=" + microphonePermission
                + ", contactsPermission=" + contactsPermission
                + ", phonePermission=" + phonePermission
                + ", powerSaveMode=" + powerSaveMode
                + ", ignoringBatteryOptimizations=" + ignoringBatteryOptimizations
                + ", dataSaverStatus=" + dataSaverStatus
                + ", ringerMode=" + ringerMode
                + ", sysLocale=" + sysLocale
                + ", timeZone=" + timeZone + '}';
    }
}
