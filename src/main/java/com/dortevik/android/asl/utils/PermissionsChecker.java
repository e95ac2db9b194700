package com.dortevik.android.asl.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests runtime permissions for one activity. A request remembers its listener under
 * the request code; the activity hands the system's answer back through onPermissionResult, which
 * calls the listener with whether every requested permission is now granted.
 */
public class PermissionsChecker {

    /**
     * Told whether the permissions of a request were granted.
     */
    public interface OnPermissionChanged {
        void onRequestPermissionsResult(int requestCode, String[] permissions, boolean isGranted);
    }

    private static final String PREFERENCES_FILE = "permissions_checker";
    private static final String KEY_ASKED_PREFIX = "asked_";

    private static final String[] CONTACTS_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    private static final String[] PHONE_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};

    private final Activity mActivity;
    private final SparseArray<OnPermissionChanged> mListeners = new SparseArray<>();

    public PermissionsChecker(@NonNull Activity activity) {
        mActivity = activity;
    }

    // region requests

    /**
     * Same as checkSelfPermission(permissions, true, requestCode, listener).
     */
    public int checkSelfPermission(String[] permissions, int requestCode, @Nullable OnPermissionChanged listener) {
        return checkSelfPermission(permissions, true, requestCode, listener);
    }

    /**
     * Returns PERMISSION_GRANTED when every permission is granted; the listener is not called
     * then. Otherwise returns PERMISSION_DENIED and asks the user, the listener getting the answer
     * later. Without forceRequest, permissions the user refused for good are not asked again and
     * the listener is told at once that they are denied.
     */
    public int checkSelfPermission(String[] permissions, boolean forceRequest, int requestCode,
                                   @Nullable OnPermissionChanged listener) {
        if (checkSelfPermission(mActivity, permissions) == PackageManager.PERMISSION_GRANTED) {
            return PackageManager.PERMISSION_GRANTED;
        }
        if (!forceRequest && isNeverAskAgain(permissions)) {
            if (listener != null) {
                listener.onRequestPermissionsResult(requestCode, permissions, false);
            }
            return PackageManager.PERMISSION_DENIED;
        }
        if (listener != null) {
            mListeners.put(requestCode, listener);
        } else {
            mListeners.remove(requestCode);
        }
        markAsked(permissions);
        ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
        return PackageManager.PERMISSION_DENIED;
    }

    /**
     * Passes the system's answer to the listener of the request, which is then forgotten.
     */
    public void onPermissionResult(int requestCode, String[] permissions) {
        OnPermissionChanged listener = mListeners.get(requestCode);
        if (listener == null) {
            return;
        }
        mListeners.remove(requestCode);
        boolean granted = (permissions == null || permissions.length > 0)
                && checkSelfPermission(mActivity, permissions) == PackageManager.PERMISSION_GRANTED;
        listener.onRequestPermissionsResult(requestCode, permissions, granted);
    }

    public boolean isContactsPermissionGranted() {
        return checkSelfPermission(mActivity, CONTACTS_PERMISSIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the user refused the contacts permission and asked not to be asked again, so only
     * the app settings can grant it.
     */
    public boolean isContactsNeverAskAgainActivated() {
        return isNeverAskAgain(CONTACTS_PERMISSIONS);
    }

    /**
     * A permission not granted, asked for before, and for which the system no longer shows a
     * rationale has been refused for good.
     */
    private boolean isNeverAskAgain(String[] permissions) {
        SharedPreferences preferences = getPreferences(mActivity);
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED
                    && preferences.getBoolean(KEY_ASKED_PREFIX + permission, false)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                return true;
            }
        }
        return false;
    }

    private void markAsked(String[] permissions) {
        SharedPreferences.Editor editor = getPreferences(mActivity).edit();
        for (String permission : permissions) {
            editor.putBoolean(KEY_ASKED_PREFIX + permission, true);
        }
        editor.apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    // endregion

    // region checks

    /**
     * PERMISSION_GRANTED when every permission is granted, else PERMISSION_DENIED.
     */
    public static int checkSelfPermission(Context context, String[] permissions) {
        if (permissions == null) {
            return PackageManager.PERMISSION_GRANTED;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return PackageManager.PERMISSION_DENIED;
            }
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    /**
     * What reading photos and videos from storage needs on this Android version.
     */
    public static String[] getReadMediaPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * What a VoIP call can't do without: the microphone and the phone state.
     */
    public static String[] getVoipCallMandatoryPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE};
    }

    public static boolean isVoipCallMandatoryPermissionsGranted(Context context) {
        return checkSelfPermission(context, getVoipCallMandatoryPermissions()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when, of the VoIP call permissions, only phone permissions are missing.
     */
    public static boolean isNeedAskOnlyPhonePermissions(Context context) {
        boolean phoneMissing = checkSelfPermission(context, PHONE_PERMISSIONS) != PackageManager.PERMISSION_GRANTED;
        if (!phoneMissing) {
            return false;
        }
        for (String permission : getVoipCallMandatoryPermissions()) {
            boolean isPhonePermission = false;
            for (String phonePermission : PHONE_PERMISSIONS) {
                if (phonePermission.equals(permission)) {
                    isPhonePermission = true;
                    break;
                }
            }
            if (!isPhonePermission
                    && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isReadPhoneStatePermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Bluetooth headsets need BLUETOOTH_CONNECT from Android 12; before that it is granted at
     * install.
     */
    public static boolean isBluetoothPermissionsGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED;
    }

    // endregion
}
