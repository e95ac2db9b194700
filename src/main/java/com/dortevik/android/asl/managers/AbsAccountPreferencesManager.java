/*
 * Holds the shared account-preference logic: voicemail preference update and lookup, a one-time
 * check of the default pickup time, call-forwarding and cellular-config lookups, and a request for
 * a cellular verification code. Network work runs in WorkerJob runnables built with webApiBuilder.
 * onJobRun does the work and records the outcome in mResult, then onJobFinish posts an event
 * carrying that result to the event bus. Local reads go through the "model_storage" manager,
 * filtered by condition maps keyed on the current account's login and, where used, its extension.
 * Subclasses supply the actual web update through updateVoicemailPreferences.
 */
package com.dortevik.android.asl.managers;

import android.content.Context;

import com.dortevik.android.asl.account.managers.AccountManager;
import com.dortevik.android.asl.accountprefs.models.CallForwardingPreferencesModel;
import com.dortevik.android.asl.appstate.featuretoggles.Feature;
import com.dortevik.android.asl.events.AccPrefsVoicemailEvent;
import com.dortevik.android.asl.events.VerificationCodeSentEvent;
import com.dortevik.android.asl.executor.JobRunnable;
import com.dortevik.android.asl.executor.WorkerJob;
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.managers.interfaces.ILoginManager;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.CellularConfig;
import com.dortevik.android.asl.models.ModelInterface;
import com.dortevik.android.asl.models.accountprefs.VerificationType;
import com.dortevik.android.asl.models.accountprefs.VoicemailAccountPreferencesModel;
import com.dortevik.android.asl.models.webapi.CellularVerificationCodeModel;
import com.dortevik.android.asl.network.exceptions.NetworkException;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.jcc.types.CLTypes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A base implementation of the {@link IAccountPreferencesManager} interface
 */
public abstract class AbsAccountPreferencesManager extends AbsManager implements IAccountPreferencesManager {

    /**
     * These tags label submitted jobs; the voicemail and pickup-check tags are attached to jobs
     * passed to performJobWithReplacement below.
     */
    protected static final String GET_ACCOUNT_SETTINGS_JOB_TAG = "get_account_settings_tag";
    protected static final String CELLULAR_CONFIG_UPDATE_JOB_TAG = "cell_cfg_update_tag";
    private static final String VOICEMAILS_UPDATE_JOB_TAG = "voicemails_update_tag";
    private static final String PICKUP_TIME_CHECK_JOB_TAG = "pickup_time_check_tag";

    /**
     * The lowest pickup time accepted by the default-setup check. For example, a stored value of
     * 10 is raised to 24, while 30 is left as it is.
     */
    private static final int DEFAULT_PICKUP_TIME = 24;

    public AbsAccountPreferencesManager(Context context) {
        super(context);
    }

    @Override
    public void updateVoicemailPreferencesAsync(
            final VoicemailAccountPreferencesModel requestModel, final boolean markPickUpTimeAsDefined) {

        // The job runs the update off the calling thread. Its outcome, including a fallback to
        // stored data, reaches listeners only through the AccPrefsVoicemailEvent posted in
        // onJobFinish.
        performJobWithReplacement(WorkerJob.Builder.webApiBuilder()
                .runnable(new JobRunnable() {

                    // This field carries the model from onJobRun to onJobFinish, because the two
                    // callbacks share only the runnable's state.
                    VoicemailAccountPreferencesModel voicemailModel;

                    @Override
                    public void onJobRun() {
                        try {
                            // A null return from the subclass update counts as failure, so mResult
                            // is marked successful only for a non-null model.
                            voicemailModel = updateVoicemailPreferences(requestModel, markPickUpTimeAsDefined);

                            if (voicemailModel != null) {
                                mResult.setSuccess(true);

                                // The analytics event is logged only after a successful save.
                                final ILoggerManager loggerManager = (ILoggerManager)
                                        ServiceManager.getInstance().getManager("logger");
                                loggerManager.logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_PREFERENCES,
                                        CLTypes.GaAction.GA_PREFERENCES_VOICEMAIL_PREFERENCES_SAVED);
                            } else {
                                ASLog.e("Can't update voicemail preferences.");
                            }
                        } catch (NetworkException e) {
                            ASLog.e("Can't save data to WebAPI.", e);
                        } catch (IOException e) {
                            ASLog.e("Can't save data to WebAPI.", e);
                            mResult.setIoError(true);
                        }

                        // get currently saved data if update hasn't been successful
                        final AccountManager accountManager = (AccountManager)
                                ServiceManager.getInstance().getManager("account");
                        // On failure, the stored preferences are loaded so that the event still
                        // carries the last saved data. The account check matters because
                        // getVoicemailPreferencesLocal reads the current account's login.
                        if (voicemailModel == null && accountManager.getCurrentAccount() != null) {
                            voicemailModel = getVoicemailPreferencesLocal();
                        }
                    }

                    @Override
                    public void onJobFinish() {
                        // The event is posted on both success and failure. The model may still be
                        // null if there was no current account.
                        getEventBus().post(new AccPrefsVoicemailEvent(voicemailModel, mResult));
                    }
                })
                .tags(VOICEMAILS_UPDATE_JOB_TAG)
                .build());
    }

    @Override
    public VoicemailAccountPreferencesModel getVoicemailPreferencesLocal() {
        final ModelStorageManager storageManager = (ModelStorageManager)
                ServiceManager.getInstance().getManager("model_storage");

        // Stored models are matched only on account_number, which is the current account's login.
        final Map<String, String> voicemailConditions = getConditions(getCurrentAccountNumber());

        VoicemailAccountPreferencesModel voicemailModel = new VoicemailAccountPreferencesModel();

        ArrayList<ModelInterface> preferences = storageManager.getCollectionFiltered(voicemailModel, voicemailConditions);
        // If several models match, the first one is used. If none match, an empty new model is
        // returned, so this method never returns null.
        if (preferences.size() > 0) {
            voicemailModel = (VoicemailAccountPreferencesModel) preferences.get(0);
        }

        return voicemailModel;
    }


    @Override
    public void validateAndSetupDefaultPickupSetting() {
        // Nothing is checked while voicemail preferences are switched off or no user session is
        // active.
        if (!Feature.PREFS_VOICEMAIL.isEnabled()) {
            return;
        }

        ServiceManager serviceManager = ServiceManager.getInstance();

        ILoginManager loginManager = (ILoginManager) serviceManager.getManager("login");
        if (!loginManager.isUserSessionActive()) {
            return;
        }

        AccountManager accountManager =
                (AccountManager) serviceManager.getManager("account");
        final AccountModel accountModel = accountManager.getCurrentAccount();

        // The web check runs only while the account's pickup time is not yet marked defined. Once
        // either branch below succeeds, later calls skip the job.
        if (accountModel != null && !accountModel.isPickUpTimeDefined()) {
            performJobWithReplacement(WorkerJob.Builder.webApiBuilder()
                    .runnable(new JobRunnable() {
                        @Override
                        public void onJobRun() {
                            try {
                                VoicemailAccountPreferencesModel voicemailPref =
                                        getVoicemailPreferencesFromWeb(accountModel.getLogin(), accountModel.getExtension(), accountModel.getAccountId());

                                if (voicemailPref != null) {
                                    // A web value below the default is raised and saved with
                                    // markPickUpTimeAsDefined set to true. A value at or above the
                                    // default is kept and only marked as defined locally.
                                    if (voicemailPref.getPickupTime() < DEFAULT_PICKUP_TIME) {
                                        voicemailPref.setPickupTime(DEFAULT_PICKUP_TIME);
                                        updateVoicemailPreferences(voicemailPref, true);
                                    } else {
                                        // Set pickup time is defined for such user
                                        markPickUpTimeAsDefined();
                                    }
                                }
                            } catch (IOException | NetworkException e) {
                                // Errors are only logged, so the pickup time stays undefined and
                                // the next call tries again.
                                ASLog.e("An error occurred during checking pick up time settings.", e);
                            }
                        }

                        // No event is posted, so callers get no notice of this check's outcome.
                        @Override
                        public void onJobFinish() {
                            // no-op
                        }
                    })
                    .tags(PICKUP_TIME_CHECK_JOB_TAG)
                    .build());
        }
    }

    @Override
    public CallForwardingPreferencesModel getCallForwardingPreferencesLocal(String callForwardingNumber) {
        final ModelStorageManager storageManager = (ModelStorageManager)
                ServiceManager.getInstance().getManager("model_storage");

        // The conditions combine the account's account_number with callforwarding_number. As with
        // voicemail, the first match or an empty model is returned.
        final Map<String, String> voicemailConditions = getCallForwardConditions(callForwardingNumber);

        CallForwardingPreferencesModel callForwardingModel = new CallForwardingPreferencesModel();
        ArrayList<ModelInterface> preferences = storageManager.getCollectionFiltered(callForwardingModel, voicemailConditions);
        if (preferences.size() > 0) {
            callForwardingModel = (CallForwardingPreferencesModel) preferences.get(0);
        }

        return callForwardingModel;
    }

    protected void storeModelLocal(ModelInterface model) {
        final ModelStorageManager storageManager = (ModelStorageManager)
                ServiceManager.getInstance().getManager("model_storage");
        storageManager.storeData(model);
    }

    /**
     * This requires a current account, because getLogin is called on the result without a null
     * check.
     */
    protected String getCurrentAccountNumber() {
        return getCurrentAccount().getLogin();
    }

    protected AccountModel getCurrentAccount() {
        final AccountManager accountManager = (AccountManager)
                ServiceManager.getInstance().getManager("account");
        return accountManager.getCurrentAccount();
    }

    /**
     * Returns a new mutable HashMap so that callers such as getCallForwardConditions and
     * getConditions() can add more keys.
     */
    protected Map<String, String> getConditions(String accountNumber) {
        Map<String, String> accountConditions = new HashMap<>();
        accountConditions.put("account_number", accountNumber);
        return accountConditions;
    }

    protected Map<String, String> getCallForwardConditions(String callForwardingNumber) {
        final Map<String, String> callForwardingConditions = getConditions(getCurrentAccountNumber());
        callForwardingConditions.put("callforwarding_number", callForwardingNumber);
        return callForwardingConditions;
    }

    /**
     * Marks the pick up time of the current account as defined.
     */
    void markPickUpTimeAsDefined() {
        // The account is updated only when the flag actually changes, which avoids a redundant
        // updateAccount call.
        AccountManager accountManager = (AccountManager)
                ServiceManager.getInstance().getManager("account");

        AccountModel accountModel = accountManager.getCurrentAccount();

        if (accountModel != null && !accountModel.isPickUpTimeDefined()) {
            accountModel.setPickUpTimeDefined(true);
            accountManager.updateAccount(accountModel);
        }
    }

    @Override
    public void getCellularVerificationCode(final String cellularNumber, final VerificationType verificationType) {
        // performJob is used here without a tag, unlike the voicemail jobs, so each call submits
        // its own job.
        performJob(WorkerJob.Builder.webApiBuilder()
                .runnable(new JobRunnable() {
                    CellularVerificationCodeModel mCellularVerificationCodeModel;

                    @Override
                    public void onJobRun() {
                        WebAPIManager webApiManager = (WebAPIManager) ServiceManager.getInstance()
                                .getManager("web_api");
                        try {
                            mCellularVerificationCodeModel = webApiManager.getCellularVerificationCode(cellularNumber, verificationType);
                            // Success is set once the call returns without throwing, even if it
                            // returned null.
                            mResult.setSuccess(true);
                        } catch (NetworkException e) {
                            ASLog.e("Network error occurred during token update procedure.", e);
                        } catch (IOException e) {
                            mResult.setIoError(true);
                            ASLog.e("Connection error occurred during token update procedure.", e);
                        }
                    }

                    @Override
                    public void onJobFinish() {
                        // The code is null when the request failed. The event is posted in either
                        // case, so listeners must check mResult.
                        String verificationCode = mCellularVerificationCodeModel != null ?
                                mCellularVerificationCodeModel.getData() : null;
                        getEventBus().post(new VerificationCodeSentEvent(mResult, verificationCode));
                    }
                }).build());
    }

    /**
     * With no account, an empty config is returned without reading storage. Otherwise the first
     * stored config matching the login and extension is returned, or, if none exists, a new one
     * filled with that login and extension, which is not saved here.
     */
    protected CellularConfig getCellularConfigFromStorage(AccountModel currentAccount) {
        CellularConfig cellularConfig;
        if (currentAccount == null) {
            cellularConfig = new CellularConfig();
        } else {
            final ModelStorageManager storageManager = (ModelStorageManager)
                    ServiceManager.getInstance().getManager("model_storage");
            Map<String, String> conditions = getConditions();
            ArrayList<ModelInterface> preferences = storageManager.getCollectionFiltered(new CellularConfig(), conditions);

            if (!preferences.isEmpty()) {
                cellularConfig = (CellularConfig) preferences.get(0);
            } else {
                cellularConfig = new CellularConfig();
                cellularConfig.setAccountLogin(currentAccount.getLogin());
                cellularConfig.setExtension(currentAccount.getExtension());
            }
        }
        return cellularConfig;
    }

    /**
     * Returns an empty map when there is no current account, and otherwise account_number plus
     * account_extension.
     */
    protected Map<String, String> getConditions() {
        final AccountManager accountManager = (AccountManager)
                ServiceManager.getInstance().getManager("account");

        AccountModel accountModel = accountManager.getCurrentAccount();

        Map<String, String> conditions = new HashMap<>();
        if (accountModel != null) {
            conditions = getConditions(accountModel.getLogin());
            conditions.put("account_extension", accountModel.getExtension());
        }

        return conditions;
    }

    @Override
    public CellularConfig.CallingPreference getCallingModeLocal() {
        // The calling preference is read from the local cellular config, with no network call.
        return getCellularConfigLocal().getCallingPreference();
    }

    /**
     * Subclasses perform the web update. Callers treat a null return as a failed save and handle
     * IOException and NetworkException differently.
     */
    abstract VoicemailAccountPreferencesModel updateVoicemailPreferences(
            VoicemailAccountPreferencesModel requestModel, boolean markPickUpTimeAsDefined)
            throws IOException, NetworkException;
}
