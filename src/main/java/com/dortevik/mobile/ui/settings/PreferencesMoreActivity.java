/*
 * Supplies the page title and, for three types, a bundled local HTML asset for the page type held
 * in mType. Any other type falls through to AbsPreferencesMoreActivity.
 */
package com.dortevik.mobile.ui.settings;

import com.dortevik.mobile.R;

public class PreferencesMoreActivity extends AbsPreferencesMoreActivity {

    public static final String TYPE_EULA = "eula";
    public static final String TYPE_PRIVACY = "privacy";
    public static final String TYPE_EMERGENCY = "emergency";
    public static final String TYPE_SUPPORT_TICKET = "support_ticket";
    public static final String TYPE_VOIP = "voip";
    public static final String TYPE_CELLULAR = "cellular";
    public static final String TYPE_CALLING_MODES = "calling_modes";
    public static final String URL_LOCAL_VOIP = "file:///android_asset/voip.html";
    public static final String URL_LOCAL_CELLULAR = "file:///android_asset/cellular.html";
    public static final String URL_CALLING_MODES = "file:///android_asset/calling_modes.html";

    @Override
    protected int getTitleResId() {
        // The "legal" type is matched by a literal rather than a constant; unknown types use the
        // base class title.
        switch (mType) {
            case TYPE_EULA:
                return R.string.EULATitle;
            case TYPE_PRIVACY:
                return R.string.PrivacyPolicy;
            case "legal":
                return R.string.ToS;
            case TYPE_EMERGENCY:
                return R.string.EmergencyCallingNotice;
            case TYPE_SUPPORT_TICKET:
                return R.string.SubmitSupportTicket;
            case TYPE_CELLULAR:
                return R.string.CellularMode;
            case TYPE_VOIP:
                return R.string.VoipMode;
            case TYPE_CALLING_MODES:
                return R.string.CallingModes;
            default:
                return super.getTitleResId();
        }
    }

    @Override
    protected String getLocalUrl() {
        // Only the VoIP, cellular and calling-modes types load local assets; the rest, including
        // the support ticket, use the base result.
        switch (mType) {
            case TYPE_VOIP:
                return URL_LOCAL_VOIP;
            case TYPE_CELLULAR:
                return URL_LOCAL_CELLULAR;
            case TYPE_CALLING_MODES:
                return URL_CALLING_MODES;
            default:
                return super.getLocalUrl();
        }
    }
}
