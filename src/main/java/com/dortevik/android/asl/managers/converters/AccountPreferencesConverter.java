package com.dortevik.android.asl.managers.converters;

import androidx.annotation.Nullable;

import com.dortevik.android.asl.models.accountprefs.VoicemailAccountPreferencesModel;
import com.dortevik.android.asl.models.webapi.VoicemailPreferencesModel;

/**
 * Converts voicemail preferences between the web API model and the stored model.
 */
public final class AccountPreferencesConverter {

    private AccountPreferencesConverter() {
    }

    /**
     * The stored form of the web preferences; unset web values give 0 seconds and no monitoring.
     * The account id and extension are left for the caller to set.
     */
    public static VoicemailAccountPreferencesModel getVoicemailPreferencesModelFromWebModel(
            VoicemailPreferencesModel webModel) {
        Integer pickupTime = webModel.getPickupTime();
        Boolean monitoring = webModel.getVoicemailMonitoring();
        return new VoicemailAccountPreferencesModel(pickupTime != null ? pickupTime : 0,
                monitoring != null && monitoring);
    }

    /**
     * The web form of the stored preferences; null for a null model.
     */
    @Nullable
    public static VoicemailPreferencesModel getWebModelFromVoicemailPreferences(
            @Nullable VoicemailAccountPreferencesModel model) {
        if (model == null) {
            return null;
        }
        return new VoicemailPreferencesModel(model.getPickupTime(), model.isVoicemailMonitoring());
    }
}
