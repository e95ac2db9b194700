/*
 * Declares a key-value preference store: string constants naming the keys, typed getters that take
 * a caller-supplied fallback, typed setters and a removal that each return a boolean, a presence
 * check, and a start/end pair for batch mode. Callers pair a key constant with the matching typed
 * getter and setter, and the interface itself holds no state.
 */
package com.dortevik.android.asl.managers.interfaces;

import java.util.Set;

public interface IPreferenceManager {
    /**
     * Each constant is only a key name, and its value type is set by whichever getter and setter
     * use it.
     */
    String KEY_NEED_TO_LOGOUT = "key_need_to_logout";
    String KEY_NEED_TO_RELOGIN = "key_need_to_relogin";
    String KEY_RATINGS_NEED_TO_SHOW = "ratings_need_show";

    String KEY_VERIFICATION_LAST_TIMESTAMP = "key_verificaiton_last_timestamp";
    String KEY_VERIFICATION_IS_PASSED = "key_verificaiton_is_passed";
    String KEY_VERIFICATION_ATTEMPTS_COUNT = "key_verificaiton_attempts_count";
    String KEY_DEFAULT_NIGHT_MODE = "key_default_night_mode";
    String KEY_DEFAULT_API_URL = "key_default_api_url";
    String KEY_RATINGS_DIALOG_VIEW_TIME = "key_ratings_dialog_view_time";
    String KEY_OLD_APP_DIALOG_VIEW_TIME = "key_old_app_dialog_view_time";
    String KEY_RATINGS_DIALOG_ASK_LATER = "key_ratings_dialog_ask_later";

    String KEY_LAST_VOICEMAILS_SYNC_TIME = "voicemails_sync_time";
    String KEY_LAST_VOICEMAILS_VIEWED_TIME = "voicemails_viewed_time";
    String KEY_NEW_VOICEMAILS_COUNT = "key_new_voicemails_count";

    String KEY_UNREAD_FAXES_COUNT = "key_unread_faxes_count";

    String KEY_COVER_PAGE_COMPANY = "key_cover_page_company";
    String KEY_COVER_PAGE_ADDRESS = "key_cover_page_address";
    String KEY_COVER_PAGE_FOOTNOTES = "key_cover_page_footnotes";
    String KEY_REFERRER = "key_referrer";
    String KEY_REQUESTED_BT_PERMISSION = "key_requested_bt_permission";
    String KEY_BAD_AUDIO_NEED_TO_SHOW = "key_bad_audio_need_to_show";
    String KEY_BRIDGE_NUMBER = "key_bridge_number";
    String KEY_LAST_CALL_DUMP = "key_last_call_dump";
    String KEY_APP_VERSION = "key_app_version";
    String KEY_LAST_CALLED_NUMBER = "last_called_number";
    String KEY_PIN_PASS_SYNC = "key_pin_pass_sync";
    String KEY_IS_PUSH_PROXY_REGISTERED = "push_proxy_reg";

    /**
     * Pair each call with endBatchMode, called after it, which returns a boolean.
     */
    void startBatchMode();

    boolean endBatchMode();

    /**
     * The fallback comes from the caller, so one key may be read with different defaults at
     * different call sites.
     */
    boolean getBoolean(String key, boolean defaultValue);

    int getInteger(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    float getFloat(String key, float defaultValue);

    String getString(String key, String defaultValue);

    Set<String> getStringSet(String key, Set<String> defaultValue);

    boolean contains(String key);

    /**
     * Setters return a boolean status instead of void, so callers can check it.
     */
    boolean putBoolean(String key, boolean value);

    boolean putInteger(String key, int value);

    boolean putLong(String key, long value);

    boolean putFloat(String key, float value);

    boolean putString(String key, String value);

    boolean putStringSet(String key, Set<String> values);

    boolean removeKey(String key);
}
