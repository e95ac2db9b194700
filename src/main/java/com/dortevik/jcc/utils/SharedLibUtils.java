/*
 * Static helpers that read device state (IP address, network type, carrier name, battery level,
 * power saver) through Android system services, and keep upload bookkeeping in one private
 * SharedPreferences file. Several methods pair up through keys in that file. getNetworkStatus
 * writes the status it finds so that getOldNetworkStatus can read back the last value.
 * setLastUploadTime stores the timestamp that needToUploadLogsByTimeout compares against.
 * setForcefully stores the flag that isForcefully returns.
 */
package com.dortevik.jcc.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dortevik.jcc.types.CLTypes;
import com.dortevik.jcc.types.CLTypes.NetworkStatus;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

public class SharedLibUtils {
    /**
     * Hours that must pass between uploads; needToUploadLogsByTimeout converts this to
     * milliseconds, so 24 h becomes 86,400,000 ms.
     */
    private static final int UPLOAD_INTERVAL_H = 24;

    private static final String PREFERENCES_FILENAME = "ooma_sl_preferences";

    private static final String LAST_SEND_TIME = "last_send_time";
    private static final String IS_FORCEFULLY = "is_forcefully";
    private static final String RETRY_UPLOAD = "retry_upload";

    private static final String NETWORK_STATUS = "network_status";

    public static String getIPAddress(){
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress())  {
                        return address.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException e) {
            Log.e("ContentValues", "IP Address: ", e);
        }

        return "0.0.0.0";
    }

    /**
     * Wi-Fi is checked before mobile, so a device connected on both reports REACHABLE_VIA_WIFI.
     * Each call also stores the result's getValue(), so reading the status changes what
     * getOldNetworkStatus returns afterwards.
     */
    public static CLTypes.NetworkStatus getNetworkStatus(@NonNull final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkStatus ret;

        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfo != null && netInfo.isConnected()) {
            ret = NetworkStatus.REACHABLE_VIA_WIFI;

        } else {
            netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.isConnected()) {
                ret = NetworkStatus.REACHABLE_VIA_WWAN;

            } else {
                ret = NetworkStatus.NOT_REACHABLE;
            }
        }

        // apply() updates the in-memory preferences at once and writes them to disk
        // asynchronously, so the value can be read back straight away without blocking this call.
        context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE).edit()
                .putInt(NETWORK_STATUS, ret.getValue())
                .apply();

        return ret;
    }

    public static NetworkStatus getOldNetworkStatus(@NonNull final Context context) {
        int status = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE).getInt(NETWORK_STATUS, 0);

        // The stored int is used directly as an index into values(), which relies on getValue()
        // matching each constant's ordinal. Before getNetworkStatus has ever run, the default 0
        // yields the first constant.
        return NetworkStatus.values()[status];
    }

    public static String getCarrierName(@NonNull final Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // Getting networkOperatorName
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * Returns the charge as a percentage, for example level 45 on scale 50 gives 90.0, or -1 when
     * there is no battery broadcast. Registering a null receiver only fetches the current sticky
     * ACTION_BATTERY_CHANGED intent and does not subscribe to anything.
     */
    public static double getBatteryLevel(@NonNull Context context) {
        double level = -1;
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int levelInt = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            level = ((float)levelInt / (float)scale) * 100.0f;
        }

        return level;
    }

    /**
     * Reports false when the power service cannot be obtained.
     */
    public static boolean isPowerSaverActive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (powerManager != null) {
            return powerManager.isPowerSaveMode();
        } else {
            return false;
        }
    }

    public static void setLastUploadTime(@NonNull Context context) {
        // Wall-clock milliseconds since the epoch, the same clock that needToUploadLogsByTimeout
        // reads.
        long timestamp = new Date().getTime();

        context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE).edit()
                .putLong(LAST_SEND_TIME, timestamp)
                .apply();
    }

    /**
     * With no stored time, the default of 0 makes the interval the whole epoch time, so the first
     * check returns true. A last send 25 h ago returns true and one 23 h ago returns false. If the
     * clock has moved backwards, the interval is negative and the result is false.
     */
    public static boolean needToUploadLogsByTimeout(@NonNull Context context) {
        Date now = new Date();
        long lastTimeTimestamp = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE).getLong(LAST_SEND_TIME, 0);

        long interval = now.getTime() - lastTimeTimestamp;

        return TimeUnit.HOURS.toMillis(UPLOAD_INTERVAL_H) <= interval;
    }

    /**
     * Defaults to false until setForcefully has stored a value.
     */
    public static boolean isForcefully(@NonNull Context context) {
        return context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE).getBoolean(IS_FORCEFULLY, false);
    }

    public static void setForcefully(@NonNull Context context, boolean forcefully) {
        context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE).edit()
                .putBoolean(IS_FORCEFULLY, forcefully)
                .apply();
    }
}
