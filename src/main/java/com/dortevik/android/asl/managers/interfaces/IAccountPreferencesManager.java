package com.dortevik.android.asl.managers.interfaces;

import com.dortevik.android.asl.errorhandling.domain.Result;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.webapi.AdvancedModel;
import com.dortevik.android.asl.models.webapi.BasicModel;
import com.dortevik.android.asl.models.webapi.KazooDeviceModel;
import com.dortevik.android.asl.models.webapi.KazooDeviceWithSip;
import com.dortevik.android.asl.network.exceptions.NetworkException;

import java.io.IOException;

/**
 * Account preference operations. The Kazoo device and call park calls block and may throw
 * IOException or NetworkException. The Async methods return nothing to the caller.
 */
public interface IAccountPreferencesManager extends ICommonAccountPreferencesManager {

    BasicModel getBasicPreferencesLocal();

    /**
     * Paired with updateRoamingCheckTimestamp, which records when roaming was last checked.
     */
    boolean needNotifyAboutRoaming();

    /**
     * This method is retrieve advanced preferences
     *
     * @return - AdvancedModel
     */
    AdvancedModel getAdvancedPreferences();

    /**
     * This method is retrieve local advanced preferences
     *
     * @return - AdvancedModel
     */
    AdvancedModel getAdvancedPreferencesLocal();

    void getCallerIdInfoAsync();

    /**
     * The account name comes wrapped in a Result, not thrown as an error.
     */
    Result<String> getAccountName(final AccountModel accountModel);

    /**
     * This method set outgoing caller_id number
     *
     * @param outgoingCaller_id - number
     * @param firstRun - first onboarding
     * @return - Result<AdvancedModel>
     */
    Result<AdvancedModel> updateOutgoingCallerId(String outgoingCaller_id, boolean firstRun);

    /**
     * Non-blocking counterpart of updateOutgoingCallerId. No Result reaches the caller.
     */
    void updateOutgoingCallerIdAsync(String outgoingCaller_id, boolean firstRun);

    /**
     * This method is get device
     *
     * @param account - account
     * @return - KazooDeviceModel
     */
    KazooDeviceModel getKazooDeviceByHwId(AccountModel account) throws IOException, NetworkException;

    /**
     * This method is get device details
     *
     * @param deviceId - device id
     * @return -  KazooDeviceWithSip
     */
    KazooDeviceWithSip getKazooDeviceByDeviceId(String deviceId, String suffix) throws IOException, NetworkException;

    /**
     * This method is update device
     *
     * @param kazooDeviceWithSip - device settings
     * @param accountModel - account
     * @return - KazooDeviceWithSip
     */
    KazooDeviceWithSip updateKazooDevice(KazooDeviceWithSip kazooDeviceWithSip, AccountModel accountModel) throws IOException, NetworkException;

    /**
     * This method is update device dnd
     *
     * @param mode - true/false
     */
    void updateDndMode(boolean mode);

    /**
     * This method is get device dnd
     *
     * @return - boolean
     */
    boolean getDndMode();

    /**
     * Takes the account as a String, unlike the device methods, which take an AccountModel.
     */
    Integer getCallParkPrefix(String currentAccount) throws IOException, NetworkException;

    /**
     * This method is get kazoo channels async
     *
     */
    void getKazooChannelsAsync();

    /**
     * This method is update roaming timestamp
     *
     */
    void updateRoamingCheckTimestamp();

    /**
     *  This method is set onboarding passed flag to current user
     */
    void setCurrentAccountOnboardingPassedAsync();
}
