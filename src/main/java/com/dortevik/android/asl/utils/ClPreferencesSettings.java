/*
 * Keeps the client logger's state in one private SharedPreferences file so it survives restarts.
 * checkDeviceSettings compares a fresh readDeviceSettings snapshot with the one
 * getStoredDeviceSettings rebuilds from the file. Only when they differ does it log the new
 * snapshot and write it back, so an unchanged device is logged once, not on every check. The user
 * data and start time live in the same file but have their own save, clear and read calls. Every
 * write goes through apply, which updates the in-memory copy at once and the disk later.
 */
package com.dortevik.android.asl.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.jcc.types.CLDeviceSettings;

import java.util.Locale;
import java.util.TimeZone;

/**
 * What the client logger keeps between runs: the user data it is initialised with, the time of
 * the last app start, and the device settings it last logged.
 */
public final class ClPreferencesSettings {

    /**
     * Every key below lives in this one file, so renaming the file or a key makes the next run
     * read defaults instead of the values stored earlier.
     */
    private static final String PREFERENCES_FILENAME = "cl_preferences";

    private static final String KEY_LOGIN = "cl_login";
    private static final String KEY_EXTENSION = "cl_extension";
    private static final String KEY_CUSTOMER_PK = "cl_customer_pk";
    private static final String KEY_DIAL_PLAN = "cl_dial_plan";
    private static final String KEY_LAST_START_TS = "cl_last_start_ts";

    /**
     * Marker that a snapshot was stored, so a never-stored state (null) is not confused with a
     * stored one whose values happen to equal the read defaults.
     */
    private static final String KEY_DS_STORED = "ds_stored";
    private static final String KEY_DS_NOTIFICATIONS = "ds_notifications";
    private static final String KEY_DS_MICROPHONE = "ds_microphone";
    private static final String KEY_DS_CONTACTS = "ds_contacts";
    private static final String KEY_DS_PHONE = "ds_phone";
    private static final String KEY_DS_POWER_SAVE = "ds_power_save";
    private static final String KEY_DS_IGNORING_BATTERY_OPT = "ds_ignoring_battery_opt";
    private static final String KEY_DS_DATA_SAVER = "ds_data_saver";
    private static final String KEY_DS_RINGER_MODE = "ds_ringer_mode";
    private static final String KEY_DS_SYS_LOCALE = "ds_sys_locale";
    private static final String KEY_DS_TIME_ZONE = "ds_time_zone";

    private ClPreferencesSettings() {
    }

    /**
     * Reads the device settings and, when they differ from the ones logged last (or none were
     * logged yet), logs them through the "logger" manager and keeps them for the next check.
     */
    public static void checkDeviceSettings(@NonNull Context context) {
        // readDeviceSettings, getStoredDeviceSettings and storeDeviceSettings must cover the same
        // fields: a field read but not stored comes back as its default and, if equals compares
        // it, counts as a change on every check.
        CLDeviceSettings current = readDeviceSettings(context);
        CLDeviceSettings stored = getStoredDeviceSettings(context);
        if (current.equals(stored)) {
            return;
        }
        // The manager is looked up by the name "logger" and cast. Logging comes before storing, so
        // if logging throws, the snapshot is not stored and the next check logs it again.
        ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        loggerManager.logAppDeviceSettingsChanged(current);
        storeDeviceSettings(context, current);
    }

    /**
     * The settings as the device has them now.
     */
    @NonNull
    public static CLDeviceSettings readDeviceSettings(@NonNull Context context) {
        CLDeviceSettings settings = new CLDeviceSettings();
        settings.setNotificationsEnabled(NotificationManagerCompat.from(context).areNotificationsEnabled());
        settings.setMicrophonePermission(isGranted(context, Manifest.permission.RECORD_AUDIO));
        settings.setContactsPermission(isGranted(context, Manifest.permission.READ_CONTACTS));
        settings.setPhonePermission(isGranted(context, Manifest.permission.READ_PHONE_STATE));

        // When a system service is unavailable, its setters are skipped and those fields keep
        // whatever a new CLDeviceSettings starts with.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            settings.setPowerSaveMode(powerManager.isPowerSaveMode());
            settings.setIgnoringBatteryOptimizations(
                    powerManager.isIgnoringBatteryOptimizations(context.getPackageName()));
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // One of ConnectivityManager's RESTRICT_BACKGROUND_STATUS values, kept as an int.
            settings.setDataSaverStatus(connectivityManager.getRestrictBackgroundStatus());
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            settings.setRingerMode(audioManager.getRingerMode());
        }
        // A language tag such as "en-US", and a zone ID such as "America/Toronto"; a change of
        // either counts as a settings change.
        settings.setSysLocale(Locale.getDefault().toLanguageTag());
        settings.setTimeZone(TimeZone.getDefault().getID());
        return settings;
    }

    /**
     * The settings logged last, or null before the first check.
     */
    public static CLDeviceSettings getStoredDeviceSettings(@NonNull Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The marker is written only by storeDeviceSettings, so this returns null until the first
        // check that logged something.
        if (!preferences.getBoolean(KEY_DS_STORED, false)) {
            return null;
        }
        CLDeviceSettings settings = new CLDeviceSettings();
        settings.setNotificationsEnabled(preferences.getBoolean(KEY_DS_NOTIFICATIONS, false));
        settings.setMicrophonePermission(preferences.getBoolean(KEY_DS_MICROPHONE, false));
        settings.setContactsPermission(preferences.getBoolean(KEY_DS_CONTACTS, false));
        settings.setPhonePermission(preferences.getBoolean(KEY_DS_PHONE, false));
        settings.setPowerSaveMode(preferences.getBoolean(KEY_DS_POWER_SAVE, false));
        settings.setIgnoringBatteryOptimizations(preferences.getBoolean(KEY_DS_IGNORING_BATTERY_OPT, false));
        // These defaults only matter if a key is missing while the marker is set;
        // storeDeviceSettings writes all keys and the marker in one edit.
        settings.setDataSaverStatus(preferences.getInt(KEY_DS_DATA_SAVER, 0));
        settings.setRingerMode(preferences.getInt(KEY_DS_RINGER_MODE, 0));
        settings.setSysLocale(preferences.getString(KEY_DS_SYS_LOCALE, null));
        settings.setTimeZone(preferences.getString(KEY_DS_TIME_ZONE, null));
        return settings;
    }

    private static void storeDeviceSettings(@NonNull Context context, @NonNull CLDeviceSettings settings) {
        // All fields and the marker go into one editor and one apply, so the file never holds the
        // marker without the snapshot.
        getPreferences(context).edit()
                .putBoolean(KEY_DS_STORED, true)
                .putBoolean(KEY_DS_NOTIFICATIONS, settings.isNotificationsEnabled())
                .putBoolean(KEY_DS_MICROPHONE, settings.isMicrophonePermission())
                .putBoolean(KEY_DS_CONTACTS, settings.isContactsPermission())
                .putBoolean(KEY_DS_PHONE, settings.isPhonePermission())
                .putBoolean(KEY_DS_POWER_SAVE, settings.isPowerSaveMode())
                .putBoolean(KEY_DS_IGNORING_BATTERY_OPT, settings.isIgnoringBatteryOptimizations())
                .putInt(KEY_DS_DATA_SAVER, settings.getDataSaverStatus())
                .putInt(KEY_DS_RINGER_MODE, settings.getRingerMode())
                .putString(KEY_DS_SYS_LOCALE, settings.getSysLocale())
                .putString(KEY_DS_TIME_ZONE, settings.getTimeZone())
                .apply();
    }

    /**
     * Keeps the user data so that the logger starts with it on the next run, before any login.
     */
    public static void saveUserData(@NonNull Context context, String login, String extension,
                                    String customerPk, String dialPlan) {
        // SharedPreferences treats a null value in putString like remove, so a null argument
        // clears that key and its getter then returns null.
        getPreferences(context).edit()
                .putString(KEY_LOGIN, login)
                .putString(KEY_EXTENSION, extension)
                .putString(KEY_CUSTOMER_PK, customerPk)
                .putString(KEY_DIAL_PLAN, dialPlan)
                .apply();
    }

    /**
     * Removes only the user data; the last start time and the device settings snapshot stay, so a
     * settings check after logout still compares with the last logged state.
     */
    public static void clearUserData(@NonNull Context context) {
        getPreferences(context).edit()
                .remove(KEY_LOGIN)
                .remove(KEY_EXTENSION)
                .remove(KEY_CUSTOMER_PK)
                .remove(KEY_DIAL_PLAN)
                .apply();
    }

    /**
     * Each user getter returns null when nothing was saved or after clearUserData.
     */
    public static String getLogin(@NonNull Context context) {
        return getPreferences(context).getString(KEY_LOGIN, null);
    }

    public static String getExtension(@NonNull Context context) {
        return getPreferences(context).getString(KEY_EXTENSION, null);
    }

    public static String getCustomerPk(@NonNull Context context) {
        return getPreferences(context).getString(KEY_CUSTOMER_PK, null);
    }

    public static String getDialPlan(@NonNull Context context) {
        return getPreferences(context).getString(KEY_DIAL_PLAN, null);
    }

    /**
     * Milliseconds since the epoch of the previous app start; 0 on the first run.
     */
    public static long getLastStartTimestamp(@NonNull Context context) {
        return getPreferences(context).getLong(KEY_LAST_START_TS, 0);
    }

    /**
     * Overwrites the previous value, so a caller that needs the previous start must read
     * getLastStartTimestamp before calling this.
     */
    public static void setLastStartTimestamp(@NonNull Context context, long timestampMs) {
        getPreferences(context).edit().putLong(KEY_LAST_START_TS, timestampMs).apply();
    }

    private static boolean isGranted(Context context, String permission) {
        // Checks the app's own grant only; a permission absent from the manifest also reads as not
        // granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static SharedPreferences getPreferences(Context context) {
        // The platform returns the same SharedPreferences instance for the same name within a
        // process, so fetching it on every call does not reopen the file.
        return context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
    }
}
