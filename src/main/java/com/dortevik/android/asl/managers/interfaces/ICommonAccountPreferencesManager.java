package com.dortevik.android.asl.managers.interfaces;

import com.dortevik.android.asl.accountprefs.models.CallForwardingPreferencesModel;
import com.dortevik.android.asl.errorhandling.domain.Result;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.CellularConfig;
import com.dortevik.android.asl.models.accountprefs.VerificationType;
import com.dortevik.android.asl.models.accountprefs.VoicemailAccountPreferencesModel;
import com.dortevik.android.asl.network.exceptions.NetworkException;

import java.io.IOException;

/**
 * Account preference operations shared by the apps: voicemail and call forwarding preferences,
 * the cellular calling configuration, and the account settings refresh. The Async methods report
 * through events.
 */
public interface ICommonAccountPreferencesManager {

    /**
     * Sends the voicemail preferences and stores them; posts an AccPrefsVoicemailEvent.
     */
    void updateVoicemailPreferencesAsync(VoicemailAccountPreferencesModel requestModel, boolean markPickUpTimeAsDefined);

    VoicemailAccountPreferencesModel getVoicemailPreferencesLocal();

    VoicemailAccountPreferencesModel getVoicemailPreferencesFromWeb(String accountId, String extension, String pass)
            throws IOException, NetworkException;

    /**
     * Sets the default pick-up time when the account has none defined yet.
     */
    void validateAndSetupDefaultPickupSetting();

    CallForwardingPreferencesModel getCallForwardingPreferencesLocal(String callForwardingNumber);

    /**
     * Asks the server to send a verification code to the cellular number; posts a
     * VerificationCodeSentEvent.
     */
    void getCellularVerificationCode(String cellularNumber, VerificationType verificationType);

    CellularConfig.CallingPreference getCallingModeLocal();

    CellularConfig getCellularConfigLocal();

    void updateCellularConfigAsync(CellularConfig cellCfg);

    /**
     * Reloads the account and device settings from the server.
     */
    void getKazooAccountSettingsAsync();

    void resetRoamingCheckTimestamp();

    Result<Boolean> getMfaFlag(AccountModel accountModel);
}
