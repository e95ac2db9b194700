package com.dortevik.android.asl.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.dortevik.android.asl.managers.EncryptionManager;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager;
import com.dortevik.android.asl.models.DialplanModel;

import java.io.File;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * App-wide helpers of the service layer: build flavour checks, device and version facts, locale
 * parameters, receivers and external activities, HTTP client builders and encryption of stored
 * secrets.
 */
public final class SystemUtils {

    private static final String LOG_TAG = "SystemUtils: ";
    private static final String ALPHA_MARK = "alpha";
    private static final String DEFAULT_LOCALE_PARAM = "en_US";
    private static final String DEFAULT_LANGUAGE = "en";
    private static final String HARDWARE_ID_PREFERENCES = "hardware_id";
    private static final String KEY_HARDWARE_ID = "key_hardware_id";

    private static volatile boolean sIsDebuggable;
    private static volatile String sVersionName;
    private static volatile long sVersionCode;

    private SystemUtils() {
    }

    /**
     * Reads the facts of the installed app (debuggable flag, version) that the flavour checks use.
     * Until it runs, the app counts as a release build.
     */
    public static void initiateAppParams(Context context) {
        if (context == null) {
            return;
        }
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        sIsDebuggable = applicationInfo != null
                && (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            sVersionName = packageInfo.versionName;
            sVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        }
    }

    /**
     * True for a debuggable build or an alpha version.
     */
    public static boolean isDebugOrAlpha() {
        return sIsDebuggable || (sVersionName != null && sVersionName.toLowerCase(Locale.US).contains(ALPHA_MARK));
    }

    public static boolean isRelease() {
        return !isDebugOrAlpha();
    }

    // region version and device

    @Nullable
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The app's version name, empty when unknown.
     */
    public static String getVersion(Context context) {
        PackageInfo packageInfo = context != null ? getPackageInfo(context) : null;
        if (packageInfo != null && packageInfo.versionName != null) {
            return packageInfo.versionName;
        }
        return sVersionName != null ? sVersionName : "";
    }

    /**
     * The version name, followed by the version code in parentheses when withBuildNumber is set.
     */
    public static String getVersion(Context context, boolean withBuildNumber) {
        String version = getVersion(context);
        if (!withBuildNumber) {
            return version;
        }
        PackageInfo packageInfo = context != null ? getPackageInfo(context) : null;
        long versionCode = sVersionCode;
        if (packageInfo != null) {
            versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        }
        return version + " (" + versionCode + ")";
    }

    /**
     * Manufacturer and model, the model alone when it already names the manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        String model = Build.MODEL != null ? Build.MODEL : "";
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return capitalize(model);
        }
        return (capitalize(manufacturer) + " " + model).trim();
    }

    private static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * A stable id of this installation on this device: the platform's Android id, or a random id
     * kept by the app when there is none.
     */
    @SuppressLint("HardwareIds")
    public static String getHardwareId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences preferences = context.getSharedPreferences(HARDWARE_ID_PREFERENCES, Context.MODE_PRIVATE);
        String hardwareId = preferences.getString(KEY_HARDWARE_ID, null);
        if (hardwareId == null) {
            hardwareId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_HARDWARE_ID, hardwareId).apply();
        }
        return hardwareId;
    }

    /**
     * Package, version, Android release and device, e.g. "com.example.app/1.2.3 (Android 14; Pixel 8)".
     */
    public static String getUserAgent(Context context) {
        return context.getPackageName() + "/" + getVersion(context)
                + " (Android " + Build.VERSION.RELEASE + "; " + getDeviceName() + ")";
    }

    /**
     * The app's directory on external storage, or its internal files directory when there is none.
     */
    public static String getExternalAppDirectoryPath(Context context) {
        File directory = context.getExternalFilesDir(null);
        if (directory == null) {
            directory = context.getFilesDir();
        }
        return directory.getAbsolutePath();
    }

    // endregion

    // region locale

    private static ILocalizationManager getLocalizationManager() {
        return (ILocalizationManager) ServiceManager.getInstance().getManager("localization");
    }

    /**
     * "language_COUNTRY", or the language alone when the locale has no country.
     */
    public static String convertLocaleToString(Locale locale) {
        if (locale == null) {
            return DEFAULT_LOCALE_PARAM;
        }
        return TextUtils.isEmpty(locale.getCountry())
                ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    private static Locale parseLocale(String value) {
        String[] parts = value.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * Makes the app locale the dialplan's locale closest to the given system locale: the same
     * language and country, else the same language, else the dialplan's first locale. Without
     * dialplan locales the system locale itself is used.
     */
    public static void applySystemLocale(Locale systemLocale) {
        ILocalizationManager localizationManager = getLocalizationManager();
        DialplanModel dialplan = localizationManager.getCurrentDialplan();
        ArrayList<String> supported = dialplan != null ? dialplan.getSupportedLocales() : null;
        Locale chosen = systemLocale;
        if (supported != null && !supported.isEmpty()) {
            Locale sameLanguage = null;
            chosen = null;
            for (String value : supported) {
                Locale candidate = parseLocale(value);
                if (candidate.getLanguage().equals(systemLocale.getLanguage())) {
                    if (candidate.getCountry().equals(systemLocale.getCountry())) {
                        chosen = candidate;
                        break;
                    }
                    if (sameLanguage == null) {
                        sameLanguage = candidate;
                    }
                }
            }
            if (chosen == null) {
                chosen = sameLanguage != null ? sameLanguage : parseLocale(supported.get(0));
            }
        }
        localizationManager.setCurrentLocale(chosen);
    }

    /**
     * The locale text for legal page URLs: the app locale (APP), the current dialplan's first
     * locale (DIALPLAN), or en_US (DEFAULT, also the fallback).
     */
    public static String getTncLocaleParam(DialplanModel.LocaleType type) {
        if (type == null || type == DialplanModel.LocaleType.DEFAULT) {
            return DEFAULT_LOCALE_PARAM;
        }
        ILocalizationManager localizationManager = getLocalizationManager();
        if (type == DialplanModel.LocaleType.APP) {
            return convertLocaleToString(localizationManager.getCurrentLocale());
        }
        DialplanModel dialplan = localizationManager.getCurrentDialplan();
        ArrayList<String> locales = dialplan != null ? dialplan.getSupportedLocales() : null;
        return locales != null && !locales.isEmpty() ? locales.get(0) : DEFAULT_LOCALE_PARAM;
    }

    /**
     * The app locale's language when the app supports it, else English.
     */
    public static String getSupportedLocale() {
        ILocalizationManager localizationManager = getLocalizationManager();
        String language = localizationManager.getCurrentLocale().getLanguage();
        ArrayList<String> supported = localizationManager.getSupportedAppLanguages();
        if (supported == null || supported.isEmpty() || supported.contains(language)) {
            return TextUtils.isEmpty(language) ? DEFAULT_LANGUAGE : language;
        }
        return DEFAULT_LANGUAGE;
    }

    /**
     * The string resource in US English, whatever the app's language.
     */
    public static String getStringUsLocale(Context context, @StringRes int resId) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.US);
        return context.createConfigurationContext(configuration).getString(resId);
    }

    // endregion

    // region components

    /**
     * Registers the receiver, marked exported or not as Android 13 and later require.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Nullable
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter,
                                          boolean exported) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter,
                    exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    /**
     * Starts an activity of another app. Returns false when no app handles the intent.
     */
    public static boolean startExternalActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            ASLog.w(LOG_TAG + "no activity for " + intent.getAction());
            return false;
        }
    }

    /**
     * Starts an activity of another app for a result delivered to the fragment. Returns false when
     * no app handles the intent.
     */
    @SuppressWarnings("deprecation")
    public static boolean startExternalActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        try {
            fragment.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            ASLog.w(LOG_TAG + "no activity for " + intent.getAction());
            return false;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // endregion

    // region HTTP

    public static OkHttpClient.Builder createOkHttpBuilder() {
        return new OkHttpClient.Builder();
    }

    /**
     * A builder that accepts any server certificate and host name, for test servers of debug and
     * alpha builds only; the caller checks the build.
     */
    public static OkHttpClient.Builder getUnsafeOkHttpClient() {
        try {
            X509TrustManager trustAll = new X509TrustManager() {
                @SuppressLint("TrustAllX509TrustManager")
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @SuppressLint("TrustAllX509TrustManager")
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            return new OkHttpClient.Builder()
                    .sslSocketFactory(socketFactory, trustAll)
                    .hostnameVerifier((hostname, session) -> true);
        } catch (Exception e) {
            ASLog.e(LOG_TAG + "can't build the test HTTP client", e);
            return createOkHttpBuilder();
        }
    }

    // endregion

    // region encryption

    private static EncryptionManager getEncryptionManager() {
        return (EncryptionManager) ServiceManager.getInstance().getManager("key_store");
    }

    /**
     * Encrypts the data under the key, e.g. the account's login. Null data gives null.
     */
    @Nullable
    public static String encryptData(@Nullable String data, String key) {
        return getEncryptionManager().encryptData(data, key);
    }

    /**
     * Decrypts data encrypted under the same key; null when it was encrypted under another key or
     * is null.
     */
    @Nullable
    public static String decryptData(@Nullable String data, String key) {
        return getEncryptionManager().decryptData(data, key);
    }

    // endregion
}
