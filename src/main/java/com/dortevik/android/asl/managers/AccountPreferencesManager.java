/*
 * Implements the account-preferences operations against the web API manager, which it fetches from
 * ServiceManager on each call. Results are mirrored into local model storage through
 * storeModelLocal, and into the account, configuration and feature managers. Synchronous methods
 * either throw IOException or NetworkException or wrap failures in a Result. The ...Async methods
 * wrap that work in a WorkerJob: onJobRun does the network calls and fills mResult, and
 * onJobFinish, where not empty, posts an event carrying the model and mResult on the event bus.
 * Cellular calling goes both ways: getKazooAccountSettingsFromWeb reads the device's call-forward
 * block into a CellularConfig, and updateCellularConfig writes a CellularConfig back into that
 * block and into the custom SIP headers.
 */
package com.dortevik.android.asl.managers;

import android.content.Context;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.dortevik.android.asl.account.managers.AccountManager;
import com.dortevik.android.asl.accountprefs.impl.OfficeExtensionModel;
import com.dortevik.android.asl.appstate.featuretoggles.Feature;
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager;
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler;
import com.dortevik.android.asl.errorhandling.domain.Result;
import com.dortevik.android.asl.events.AccPrefsAdvancedEvent;
import com.dortevik.android.asl.events.CallingModeReceivedEvent;
import com.dortevik.android.asl.events.CellularConfigUpdatedEvent;
import com.dortevik.android.asl.events.KazooAccountChannelsReceivedEvent;
import com.dortevik.android.asl.executor.JobResult;
import com.dortevik.android.asl.executor.JobRunnable;
import com.dortevik.android.asl.executor.WorkerJob;
import com.dortevik.android.asl.managers.converters.AccountPreferencesConverter;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.managers.interfaces.IFeatureManagerEmitter;
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager;
import com.dortevik.android.asl.messaging.templates.domain.manager.MessagingTemplateManager;
import com.dortevik.android.asl.messaging.templates.domain.models.MessagingTemplateState;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.CellularConfig;
import com.dortevik.android.asl.models.ConfigurationModel;
import com.dortevik.android.asl.models.ModelInterface;
import com.dortevik.android.asl.models.PhoneNumberModel;
import com.dortevik.android.asl.models.accountprefs.VoicemailAccountPreferencesModel;
import com.dortevik.android.asl.models.webapi.AdvancedModel;
import com.dortevik.android.asl.models.webapi.BasicModel;
import com.dortevik.android.asl.models.webapi.CallflowsParkModel;
import com.dortevik.android.asl.models.webapi.ExtensionPreferencesModel;
import com.dortevik.android.asl.models.webapi.ExtensionsModel;
import com.dortevik.android.asl.models.webapi.InCallPresence;
import com.dortevik.android.asl.models.webapi.KazooAccountModel;
import com.dortevik.android.asl.models.webapi.KazooAllDevicesModel;
import com.dortevik.android.asl.models.webapi.KazooChannels;
import com.dortevik.android.asl.models.webapi.KazooDeviceModel;
import com.dortevik.android.asl.models.webapi.KazooDeviceSipData;
import com.dortevik.android.asl.models.webapi.KazooDeviceWithSip;
import com.dortevik.android.asl.models.webapi.KazooExtensionInCallPresence;
import com.dortevik.android.asl.models.webapi.KazooUserWebModel;
import com.dortevik.android.asl.models.webapi.VoicemailPreferencesModel;
import com.dortevik.android.asl.network.exceptions.Network404Exception;
import com.dortevik.android.asl.network.exceptions.NetworkException;
import com.dortevik.android.asl.repository.extension.ExtensionHelper;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.CollectionUtils;
import com.dortevik.android.asl.utils.ContactUtils;
import com.dortevik.android.asl.utils.FormattedNumber;
import com.dortevik.android.asl.utils.SystemUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Collaborators are looked up from ServiceManager by string key inside each method rather than
 * kept in fields. The static constants below and the inherited context and helpers are the only
 * state used here.
 */
public class AccountPreferencesManager extends AbsAccountPreferencesManager {

    /**
     * Tags given to the WorkerJob builders. The account-settings and cellular-config jobs pass
     * inline tag strings instead, and the onboarding job passes none.
     */
    private static final String OUTGOING_CALLER_ID_UPDATE_JOB_TAG = "outgoing_caller_id_update_tag";
    private static final String ACCOUNT_CHANNELS_JOB_TAG = "account_channels_tag";
    private static final String DO_NOT_DISTURB_UPDATE_JOB_TAG = "do_not_disturb_update_tag";
    private static final String ADVANCED_PREFERENCES_GET_JOB_TAG = "advanced_preferences_get_tag";
    /**
     * Thirty-one symbols: the digits 2 to 9 and the lowercase letters without i, l and o.
     * Generated SIP usernames and passwords are drawn from this set only.
     */
    private static final String SIP_USERNAME_PASSWORD_ALPHABET = "23456789abcdefghjkmnpqrstuvwxyz";
    /**
     * A stored roaming-check time becomes stale after this many whole days; needNotifyAboutRoaming
     * compares against it.
     */
    private static final int ROAMING_CHECK_EXPIRATION_IN_DAYS = 7;
    /**
     * Matches the value String.indexOf returns when the '@' separator is absent from a presence
     * id.
     */
    private static final int SUBSTRING_NOT_FOUND = -1;
    /**
     * One shared SecureRandom serves every call of generateStringFrom, so credential characters
     * come from a cryptographic generator rather than java.util.Random.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Package-private, so instances can only be built from within this package.
     */
    AccountPreferencesManager(Context context) {
        super(context);
    }

    /**
     * Fetches the extension preferences using the given extension and password, then converts the
     * nested voicemail section and caches it. The account id parameter is not sent; it only labels
     * the cached model.
     */
    @Override
    public VoicemailAccountPreferencesModel getVoicemailPreferencesFromWeb(String acountId,
                                                                           String extension,
                                                                           String pass)
            throws IOException, NetworkException {
        ServiceManager sManager = ServiceManager.getInstance();
        WebAPIManager webApiManager = (WebAPIManager) sManager.getManager("web_api");
        final ExtensionPreferencesModel
                extensionPreferencesModel = webApiManager.getPreferences(pass, extension);
        // Null is returned when the response or its extension or voicemail section is absent.
        // Nothing is cached in that case.
        if (extensionPreferencesModel != null
                && extensionPreferencesModel.getData().getExtension() != null
                && extensionPreferencesModel.getData().getExtension().getVoicemail() != null) {
            VoicemailPreferencesModel voicemailWebModel = extensionPreferencesModel.getData()
                    .getExtension().getVoicemail();
            VoicemailAccountPreferencesModel model = AccountPreferencesConverter
                    .getVoicemailPreferencesModelFromWebModel(voicemailWebModel);
            // The converter output carries no identity, so account id and extension are set before
            // storing; local lookups filter on these fields.
            model.setAccountID(acountId);
            model.setExtension(extension);
            // The cached copy is written only after a full voicemail section arrived, so an empty
            // response never overwrites earlier local data.
            storeModelLocal(model);
            return model;
        }
        return null;
    }

    /**
     * Pushes voicemail settings for the current account and caches them. It returns null when no
     * account is logged in or the converter yields no web model, and in both cases nothing is
     * sent.
     */
    @Override
    VoicemailAccountPreferencesModel updateVoicemailPreferences(final VoicemailAccountPreferencesModel model,
                                                                       final boolean isIntroTermsAccepted)
            throws IOException, NetworkException {
        AccountModel currentAccount = getCurrentAccount();
        if (currentAccount == null) {
            return null;
        }

        final WebAPIManager webApiManager =
                (WebAPIManager) ServiceManager.getInstance().getManager("web_api");
        String fdid = currentAccount.getLogin();
        String extension = currentAccount.getExtension();
        // The caller's model is changed in place: its account id and extension are overwritten
        // with the current account's login and extension before conversion.
        model.setAccountID(fdid);
        model.setExtension(extension);
        VoicemailPreferencesModel voiceMailWebModel =
                AccountPreferencesConverter.getWebModelFromVoicemailPreferences(model);

        if (voiceMailWebModel != null) {
            // The voicemail section is sent inside a fresh wrapper whose extension object is an
            // OfficeExtensionModel. Only the voicemail field is filled in here.
            ExtensionPreferencesModel extensionPreferencesModel = createExtensionPreferencesModel();
            extensionPreferencesModel.getData()
                    .getExtension()
                    .setVoicemail(voiceMailWebModel);
            webApiManager.setPreferences(extensionPreferencesModel);
            // Local storage is updated only after setPreferences returns. If the request throws,
            // the exception propagates and the cache keeps its old value.
            storeModelLocal(model);
            // The pick-up time is marked as defined only after a successful save, and only when
            // the caller reports the intro terms accepted.
            if(isIntroTermsAccepted)
                markPickUpTimeAsDefined();
            return model;
        }

        return null;
    }

    /**
     * Reads the cached basic preferences filtered by the current account's conditions. With no
     * account, or no match, it returns a new empty BasicModel rather than null.
     */
    @Override
    public BasicModel getBasicPreferencesLocal() {
        if (getCurrentAccount() == null) {
            return new BasicModel();
        }

        final ModelStorageManager storage = (ModelStorageManager) ServiceManager.getInstance()
                .getManager("model_storage");
        Map<String, String> conditions = getConditions();
        ArrayList<ModelInterface> modelList = storage.getCollectionFiltered(new BasicModel(), conditions);
        // Only the first matching row is used; any further rows with the same conditions are
        // ignored.
        return modelList.size() > 0 ? (BasicModel) modelList.get(0) : new BasicModel();
    }

    /**
     * Sends the caller-id change synchronously and returns a Result. Without a current account it
     * returns the initial LogoutError failure and makes no request.
     */
    @Override
    public Result<AdvancedModel> updateOutgoingCallerId(
            String callerId, boolean isBlockCallerId) {
        // This default stays the answer only when there is no current account; every other path
        // replaces it.
        Result<AdvancedModel> result = new Result.Failure<>(
                com.dortevik.android.asl.errorhandling.domain.Error.LogoutError.INSTANCE, null);
        AccountModel acc = getCurrentAccount();
        if (acc != null) {
            AdvancedModel model = new AdvancedModel();

            // A blocked caller id takes precedence, and the supplied callerId is then not stored
            // in the model. Both values are still passed to the web call.
            if (isBlockCallerId) {
                model.setBlockedCallerId();
            } else {
                model.setOutgoingCallerId(callerId);
            }

            final String fdid = acc.getLogin();
            final String extension = acc.getExtension();

            try {
                final WebAPIManager manager = (WebAPIManager) ServiceManager.getInstance()
                        .getManager("web_api");
                // The server is updated first and the cache second, so a failed request never
                // leaves the cache ahead of the server.
                manager.updateOutgoingCallerId(callerId, isBlockCallerId);
                model.setAccountID(fdid);
                model.setExtension(extension);
                storeModelLocal(model);
                result = new Result.Success<>(model);
            } catch (Exception e) {
                // Every exception type lands here. The failure carries the cached model so callers
                // can show the last known value next to the mapped error.
                model = getAdvancedPreferencesLocal();
                result = new Result.Failure<>(ExceptionHandler.INSTANCE.handle(e), model);
            }
        }
        return result;
    }

    /**
     * Asynchronous version of updateOutgoingCallerId. It reports through an AccPrefsAdvancedEvent
     * instead of a return value.
     */
    @Override
    public void updateOutgoingCallerIdAsync(final String outgoingCallerId,
                                                   final boolean isBlockCallerId) {
        final WorkerJob job =
                WorkerJob.Builder.webApiBuilder()
                        .runnable(new JobRunnable() {
                            // Built when the job object is created and shared between onJobRun and
                            // onJobFinish. The finish step posts whatever this holds at that
                            // point.
                            AdvancedModel advancedModel = new AdvancedModel();

                            @Override
                            public void onJobRun() {
                                if (isBlockCallerId) {
                                    advancedModel.setBlockedCallerId();
                                } else {
                                    advancedModel.setOutgoingCallerId(outgoingCallerId);
                                }

                                // With no current account nothing is sent. The event still fires
                                // with the unsaved model and a result that was never marked
                                // successful.
                                AccountModel account = getCurrentAccount();
                                if (account != null) {
                                    final String fdid = account.getLogin();
                                    final String extension = account.getExtension();
                                    try {
                                        final WebAPIManager manager = (WebAPIManager) ServiceManager.getInstance()
                                                .getManager("web_api");
                                        manager.updateOutgoingCallerId(outgoingCallerId,
                                                                       isBlockCallerId);

                                        advancedModel.setAccountID(fdid);
                                        advancedModel.setExtension(extension);
                                        storeModelLocal(advancedModel);
                                        // Success is flagged only after both the server call and
                                        // the local store have completed.
                                        mResult.setSuccess(true);
                                    } catch (NetworkException e) {
                                        ASLog.e("Can't save data to WebAPI.", e);
                                        advancedModel = getAdvancedPreferencesLocal();
                                    } catch (IOException e) {
                                        ASLog.e("Can't save data to WebAPI.", e);
                                        advancedModel = getAdvancedPreferencesLocal();
                                        mResult.setIoError(true);
                                    }
                                }
                            }

                            @Override
                            public void onJobFinish() {
                                // Always posted, on success and failure alike. After a failure the
                                // model is the cached copy, not the requested value.
                                getEventBus().post(new AccPrefsAdvancedEvent(advancedModel, mResult));
                            }
                        })
                        .tags(OUTGOING_CALLER_ID_UPDATE_JOB_TAG)
                        .build();
        performJobWithReplacement(job);
    }

    /**
     * Reads caller-id settings from the user record on the server and caches them as an
     * AdvancedModel. Network and I/O failures fall back to the cached model instead of throwing.
     */
    @Override
    public AdvancedModel getAdvancedPreferences() {
        AccountModel acc = getCurrentAccount();
        if (acc != null) {
            final String fdid = acc.getLogin();
            final String extension = acc.getExtension();
            try {
                final WebAPIManager manager = (WebAPIManager) ServiceManager.getInstance()
                        .getManager("web_api");
                // The user is looked up by the account id and the owner id, not by the login.
                KazooUserWebModel model = manager.getUser(acc.getAccountId(), acc.getOwnerId());
                if (model != null && model.getData() != null) {
                    KazooUserWebModel.CallerIdOptions callerIdOptions =
                        model.getData().getCallerIdOptions();

                    AdvancedModel advancedModel = new AdvancedModel();
                    advancedModel.setAccountID(fdid);
                    advancedModel.setExtension(extension);
                    // A blocked flag wins over any external number. For example, blocked=true with
                    // an external number set still yields a blocked model.
                    if (callerIdOptions != null && callerIdOptions.isBlocked()) {
                        advancedModel.setBlockedCallerId();
                    } else {
                        KazooUserWebModel.CallerId callerId = model.getData().getCallerId();
                        // If neither block options nor an external caller id exist, the cached
                        // model keeps only account id and extension, and it still overwrites the
                        // earlier cached value.
                        if (callerId != null && callerId.getExternal() != null) {
                            advancedModel.setOutgoingCallerId(callerId.getExternal().getNumber());
                        }
                    }
                    storeModelLocal(advancedModel);
                    return advancedModel;
                } else {
                    // A response without data leaves the cache untouched and returns it.
                    return getAdvancedPreferencesLocal();
                }
            } catch (NetworkException e) {
                ASLog.e("Can't receive data from WebAPI. Using local cache.", e);
                // Only network errors post an event, with a null model and a new JobResult that is
                // not marked successful. An IOException falls through silently.
                getEventBus().post(new AccPrefsAdvancedEvent(null, new JobResult<>()));
            } catch (IOException e) {
                ASLog.e("Can't receive data from WebAPI. Using local cache.", e);
            }
            return getAdvancedPreferencesLocal();
        }
        // No current account gives an empty model, not null and not cached data.
        return new AdvancedModel();
    }

    /**
     * Same lookup as getBasicPreferencesLocal but for AdvancedModel. It returns the first match or
     * a new empty model.
     */
    @Override
    public AdvancedModel getAdvancedPreferencesLocal() {
        if (getCurrentAccount() == null) {
            return new AdvancedModel();
        }
        final ModelStorageManager storage = (ModelStorageManager)ServiceManager.getInstance()
                .getManager("model_storage");
        Map<String, String> conditions = getConditions();
        ArrayList<ModelInterface> modelList = storage.getCollectionFiltered(new AdvancedModel(), conditions);
        return modelList.size() > 0 ? (AdvancedModel)modelList.get(0) : new AdvancedModel();
    }

    /**
     * Runs getAdvancedPreferences on a worker and posts its model in an AccPrefsAdvancedEvent.
     */
    @Override
    public void getCallerIdInfoAsync() {
        final WorkerJob job =
                WorkerJob.Builder.webApiBuilder()
                        .runnable(new JobRunnable() {
                            AdvancedModel advanced;
                            @Override
                            public void onJobRun() {
                                advanced = getAdvancedPreferences();
                            }

                            @Override
                            public void onJobFinish() {
                                // Marked successful unconditionally, because
                                // getAdvancedPreferences catches network and I/O failures itself
                                // and returns cached or empty data instead.
                                mResult.setSuccess(true);
                                getEventBus().post(new AccPrefsAdvancedEvent(advanced, mResult));
                            }
                        })
                        .tags(ADVANCED_PREFERENCES_GET_JOB_TAG)
                        .build();
        performJobWithReplacement(job);
    }

    /**
     * Builds a preferences request whose data holds a new OfficeExtensionModel, so callers can set
     * one section such as voicemail on it directly.
     */
    private ExtensionPreferencesModel createExtensionPreferencesModel() {
        ExtensionPreferencesModel extensionPreferencesModel =
                new ExtensionPreferencesModel();
        extensionPreferencesModel.getData()
                .setExtension(new OfficeExtensionModel());
        return extensionPreferencesModel;
    }

    /**
     * Uses AccountManager's current account directly rather than the inherited getCurrentAccount,
     * then reads the stored cellular config for it.
     */
    @Override
    public CellularConfig getCellularConfigLocal() {
        AccountModel accountModel = ((AccountManager)(ServiceManager.getInstance().getManager("account")))
                .getCurrentAccount();
        return getCellularConfigFromStorage(accountModel);
    }

    /**
     * Asks the server for devices whose hardware id matches this phone's. It returns the first
     * one, or null when the response or its list is null or empty.
     */
    @Override
    public KazooDeviceModel getKazooDeviceByHwId(AccountModel accountModel)
            throws IOException, NetworkException {
        WebAPIManager webAPIManager = (WebAPIManager)ServiceManager.getInstance()
                .getManager("web_api");

        String hardwareId = SystemUtils.getHardwareId(mContext);

        KazooAllDevicesModel kazooAllDevicesModel =
                webAPIManager.getKazooDeviceByHwId(accountModel.getAccountId(),
                                                           accountModel.getOwnerId(),
                                                           hardwareId);
        if (kazooAllDevicesModel != null) {
            List<KazooDeviceModel> kazooDeviceModels = kazooAllDevicesModel.getData();
            if (!CollectionUtils.isNullOrEmpty(kazooDeviceModels)) {
                return kazooDeviceModels.get(0);
            }
        }

        return null;
    }

    /**
     * Finds a device usable on this phone among the user's devices. It returns one only when
     * exactly one of them is a mobile phone and that device's full record has no hardware id yet.
     */
    public KazooDeviceWithSip getDeviceFromOldWebApi(final AccountModel accountModel) throws IOException, NetworkException {
        WebAPIManager webAPIManager = (WebAPIManager)ServiceManager.getInstance().getManager("web_api");
        KazooAllDevicesModel allDevicesModel = webAPIManager.getKazooAllDevicesForUser(
                accountModel.getAccountId(), accountModel.getOwnerId()
        );
        final List<KazooDeviceModel> devices = allDevicesModel.getData();

        if (devices == null) {
            return null;
        }

        // Zero mobile devices, or two or more, both lead to null. The single-device check avoids
        // picking among several candidates.
        List<KazooDeviceModel> mobileDevices = findMobileDevices(devices);
        if (mobileDevices.size() == 1) {
            String mobileDeviceId = mobileDevices.get(0).getId();
            KazooDeviceWithSip device = webAPIManager.getConcreteDeviceById(
                    accountModel.getAccountId(), mobileDeviceId
            );

            // A device that already carries a hardware id is treated as taken, and null is
            // returned.
            if (TextUtils.isEmpty(device.getData().getHwId())) {
                return device;
            }
        }

        return null;
    }

    /**
     * Keeps only devices reporting isMobilePhone, preserving their order. A null list gives an
     * empty list, never null.
     */
    List<KazooDeviceModel> findMobileDevices(List<KazooDeviceModel> devices) {
        List<KazooDeviceModel> result = new ArrayList<>();
        if (devices == null) {
            return result;
        }

        for (KazooDeviceModel deviceModel : devices) {
            if (deviceModel.isMobilePhone()) {
                result.add(deviceModel);
            }
        }
        return result;
    }

    /**
     * Thin pass-through that fetches one device, with its SIP data, by account and device id.
     */
    @Override
    public KazooDeviceWithSip getKazooDeviceByDeviceId(String accountId, String deviceId)
            throws IOException, NetworkException {
        WebAPIManager webAPIManager = (WebAPIManager)ServiceManager.getInstance()
                .getManager("web_api");

        return webAPIManager.getConcreteDeviceById(accountId, deviceId);
    }

    /**
     * Fills the given template with fresh random SIP credentials, this phone's hardware id and the
     * account owner, then creates it on the server. The passed object is mutated and the server's
     * response is returned.
     */
    public KazooDeviceWithSip createKazooDevice(AccountModel accountModel,
                                                KazooDeviceWithSip kazooDeviceWithSip)
            throws IOException, NetworkException {
        WebAPIManager webAPIManager = (WebAPIManager)ServiceManager.getInstance()
                .getManager("web_api");

        // 31 symbols drawn from the 31-character alphabet. A 12-character password from the same
        // set gives about 12 × log2(31) ≈ 59 bits of randomness.
        String fdi = generateStringFrom(SIP_USERNAME_PASSWORD_ALPHABET, 31);
        // generate a simple password
        String pass = generateStringFrom(SIP_USERNAME_PASSWORD_ALPHABET, 12);
        KazooDeviceSipData data = kazooDeviceWithSip.getData();
        KazooDeviceSipData.Sip sip = kazooDeviceWithSip.getData().getSip();
        sip.setUsername(fdi);
        sip.setPassword(pass);
        // Stamping the hardware id here is what getKazooDeviceByHwId later matches on to find this
        // phone's device.
        data.setHwId(SystemUtils.getHardwareId(mContext));
        data.setOwnerId(accountModel.getOwnerId());

        return webAPIManager.createMobileDevice(kazooDeviceWithSip, accountModel.getAccountId());
    }

    /**
     * Sends the device update for the given account. With a null account no request is made and
     * null is returned.
     */
    @Override
    public KazooDeviceWithSip updateKazooDevice(KazooDeviceWithSip kazooDeviceWithSip,
                                                AccountModel accountModel)
            throws IOException, NetworkException {
        KazooDeviceWithSip kazooDevice = null;
        if (accountModel != null) {
            WebAPIManager webAPIManager = (WebAPIManager)ServiceManager.getInstance()
                    .getManager("web_api");
            kazooDevice = webAPIManager.updateKazooDevice(accountModel, kazooDeviceWithSip);
        }
        return kazooDevice;
    }

    /**
     * Refreshes the call-park prefix on the current account and persists it. The prefix may be
     * null when the server lists no park callflow, and null is then written into the account.
     */
    void updateCallParkPrefix(String accountId) throws IOException, NetworkException {
        final Integer number = getCallParkPrefix(accountId);
        final AccountModel accountModel = getCurrentAccount();
        accountModel.getCallPark().setPrefix(number);
        ((AccountManager)(ServiceManager.getInstance().getManager("account")))
                .updateAccount(accountModel);
    }

    /**
     * Returns the feature code number of the first park callflow, or null when the response is
     * null or its list is empty.
     */
    @Override
    public Integer getCallParkPrefix(String accountId) throws IOException, NetworkException {
        WebAPIManager webAPIManager = (WebAPIManager)ServiceManager.getInstance()
                .getManager("web_api");

        CallflowsParkModel callflowsParkModel = webAPIManager.getCallParkPrefix(accountId);

        if (callflowsParkModel != null && !callflowsParkModel.getDataList().isEmpty()) {
            return callflowsParkModel.getDataList().get(0).getFeaturecode().getNumber();
        }
        return null;
    }

    /**
     * Appends len characters, each picked uniformly at random from alphabet. A len of 0 yields the
     * empty string.
     */
    private static String generateStringFrom(String alphabet, int len) {
        StringBuilder builder = new StringBuilder();

        // Post-decrement means the body runs exactly len times for a positive len; for example,
        // len 3 iterates with len at 3, 2 and 1.
        while (len-- != 0) {
            int character = RANDOM.nextInt(alphabet.length());
            builder.append(alphabet.charAt(character));
        }
        return builder.toString();
    }

    /**
     * Fetches account-level settings on a worker and posts a CallingModeReceivedEvent with the
     * cellular config and the direct phone numbers.
     */
    @Override
    public void getKazooAccountSettingsAsync() {
        final WorkerJob job = WorkerJob.Builder.webApiBuilder()
                .runnable(new JobRunnable() {
                    // Left null if the job fails before getKazooAccountSettingsFromWeb returns;
                    // the event then carries a null config.
                    CellularConfig cellCfg;
                    List<PhoneNumberModel> phoneNumbers = new ArrayList<>();
                    @Override
                    public void onJobRun() {
                        AccountManager accountManager = (AccountManager)(ServiceManager.getInstance()
                                .getManager("account"));
                        AccountModel accountModel = getCurrentAccount();
                        if (accountModel != null) {
                            try {
                                // Steps run in order, and any exception skips the rest. A failed
                                // call-park fetch therefore also skips the settings and the
                                // phone-number fetch.
                                updateCallParkPrefix(accountModel.getAccountId());
                                cellCfg = getKazooAccountSettingsFromWeb(accountModel);
                                // Phone numbers are fetched only when the DIRECT_NUMBERS feature
                                // is on. Otherwise the list stays empty and the event carries no
                                // numbers.
                                if (Feature.DIRECT_NUMBERS.isEnabled()) {
                                    phoneNumbers = accountManager.getPhoneNumbers();
                                }
                                // Set only after all steps complete, so partial progress still
                                // reports failure.
                                mResult.setSuccess(true);
                            } catch (NetworkException ex) {
                                ASLog.e("Can't get data from WebAPI.", ex);
                            } catch (IOException ex) {
                                ASLog.e("Can't get data from WebAPI.", ex);
                                mResult.setIoError(true);
                            }
                        }
                    }
                    @Override
                    public void onJobFinish() {
                        // Only entries flagged as direct numbers are forwarded. For example, three
                        // numbers with one direct give a one-element list.
                        List<String> phoneNumbersList = new ArrayList<>();
                        for (PhoneNumberModel phoneNumberModel : phoneNumbers) {
                            if (phoneNumberModel.isDirectNumber()) {
                                phoneNumbersList.add(phoneNumberModel.getPhoneNumber());
                            }
                        }
                        getEventBus().post(new CallingModeReceivedEvent(cellCfg, phoneNumbersList, mResult));
                    }
                })
                .tags("get_account_settings_tag")
                .build();
        performJob(job);
    }

    /**
     * Starts from the stored cellular config and refreshes it from the server's account and device
     * records. It also syncs do-not-disturb, block-list, messaging-template and MFA flags along
     * the way.
     */
    CellularConfig getKazooAccountSettingsFromWeb(AccountModel account) throws IOException,
            NetworkException {
        // The stored config is the fallback: if the account or device cannot be fetched, the
        // caller gets this unchanged object.
        CellularConfig cellCfg = getCellularConfigFromStorage(account);
        if (account != null) {
            ServiceManager serviceManager = ServiceManager.getInstance();
            WebAPIManager webAPIManager = (WebAPIManager) serviceManager.getManager("web_api");
            KazooAccountModel kazooAccountModel = null;
            KazooDeviceWithSip device = null;
            try {
                // The account is fetched before the device. A 404 on the account therefore leaves
                // both null, while a 404 on the device alone keeps the account model.
                kazooAccountModel = webAPIManager.getKazooAccount(account.getAccountId());
                device = getKazooDeviceByDeviceId(account.getAccountId(), account.getDeviceId());
                // Device-level do-not-disturb is read only when the PREFS_DND_BY_DEVICE feature is
                // on.
                if (device != null && Feature.PREFS_DND_BY_DEVICE.isEnabled()) {
                    boolean dndState = device.getData().getDoNotDisturb();
                    // The account and the user-choice state are touched only when the device's
                    // flag differs from the account's, so repeated syncs with equal values write
                    // nothing.
                    if (account.getDoNotDisturbState() != dndState) {
                        updateDndModeInAccount(dndState);
                        UserChoiceFeatureManager ucfManager = (UserChoiceFeatureManager)ServiceManager
                                .getInstance().getManagerV2("user_choice_feature_manager");
                        ucfManager.dndTurnOn(dndState);
                    }
                }
            } catch (Network404Exception e) {
                // The account is not on the Cellular 2.0 API yet
                ASLog.e("Cellular 2.0 API is not supported yet: " + e.getMessage());
            }

            // Account-wide flags depend only on the account record, so they update even when the
            // device fetch failed.
            if (kazooAccountModel != null) {
                updateBlockAndSharedListPrefsInConfig(kazooAccountModel);
                updateMessagingTemplatesFeatureFlags(kazooAccountModel, account.getAccountId());
                updateMfaFlag(kazooAccountModel);
            }

            // Calling settings need both records: the bridge number comes from the account and
            // call forwarding from the device.
            if (device != null && kazooAccountModel != null) {
                String bridgeNumber = kazooAccountModel.getData().getOomaCellularBridge();
                ASLog.d("getCallingModeFromWeb: Bridge number " + bridgeNumber);
                if (bridgeNumber != null) {
                    // The raw number is normalised to country-code form with a leading plus before
                    // being saved in the config.
                    FormattedNumber formattedNumber = new FormattedNumber(bridgeNumber);
                    bridgeNumber = formattedNumber.getCountryNumberWithPlus();
                    cellCfg.setBridgeNumber(bridgeNumber);
                    ASLog.d("getCallingModeFromWeb: Bridge number formatted " + bridgeNumber);
                } else {
                    ASLog.w("getCallingModeFromWeb: Bridge number is null!");
                }

                KazooDeviceSipData.CallForward callForward = device.getData().getCallForward();
                // The keypress requirement is copied from the device whatever the calling
                // preference.
                cellCfg.setRequireKeypress(callForward.getRequireKeypress());

                IConfigurationManager cfgManager = (IConfigurationManager) serviceManager.getManager("configuration");
                // An enabled call forward on the device means cellular is preferred; a disabled
                // one means VoIP.
                CellularConfig.CallingPreference preference = callForward.getEnabled() ?
                        CellularConfig.CallingPreference.CELLULAR : CellularConfig.CallingPreference.VOIP;
                // If cellular mode is off in the local configuration but the device forwards to
                // cellular, the stored config is pushed back to the device. applyInternalChecks
                // then turns a stored cellular preference into VoIP with a keypress.
                if (!cfgManager.getConfiguration().isCellCallingModeEnabled()
                        && preference == CellularConfig.CallingPreference.CELLULAR) {
                    updateCellularConfig(cellCfg, account);
                } else {
                    // Otherwise the device's preference is adopted and cached without writing to
                    // the server.
                    cellCfg.setCallingPreference(preference);
                    storeModelLocal(cellCfg);
                }
            }
        }

        return cellCfg;
    }

    /**
     * Derives block-list and shared-list permissions from the account's info block. It writes them
     * to both the configuration and the feature manager.
     */
    private void updateBlockAndSharedListPrefsInConfig(KazooAccountModel kazooAccountModel) {
        KazooAccountModel.OomaInfo oomaInfo = null;
        if (kazooAccountModel.getData() != null) {
            oomaInfo = kazooAccountModel.getData().getOomaInfo();
        }
        IConfigurationManager cfgManager = (IConfigurationManager) ServiceManager
                .getInstance().getManager("configuration");
        ConfigurationModel cfgModel = cfgManager.getConfiguration();
        // Block lists count as enabled whenever a blacklist object exists, whatever it contains;
        // any missing link in the chain gives false.
        boolean blockListsEnabled =
                oomaInfo != null
                && oomaInfo.getCallBlock() != null
                && oomaInfo.getCallBlock().getBlacklist() != null;

        // The edit permission must be present and true; a null Boolean counts as false rather than
        // throwing on unboxing.
        boolean canEditSharedLists =
                oomaInfo != null
                && oomaInfo.getSharedListPermissions() != null
                && oomaInfo.getSharedListPermissions().getCanEdit() != null
                && oomaInfo.getSharedListPermissions().getCanEdit();

        cfgModel.setBlockListsEnabled(blockListsEnabled);
        cfgModel.setCanEditSharedLists(canEditSharedLists);
        cfgManager.updateConfiguration(cfgModel);

        IFeatureManagerEmitter featureManager = (IFeatureManagerEmitter) (ServiceManager
                .getInstance().getManagerV2("feature_manager"));
        // The feature manager is told after the configuration is saved, using the same two values.
        featureManager.enableBlockLists(blockListsEnabled);
        featureManager.enableSharedListEdit(canEditSharedLists);
    }

    /**
     * Derives messaging-template permissions from the account record. When the server disables
     * templates, the local template state decides instead.
     */
    private void updateMessagingTemplatesFeatureFlags(KazooAccountModel kazooAccountModel, String accountId) {
        if (kazooAccountModel.getData() == null) {
            return;
        }

        KazooAccountModel.Data kazooData = kazooAccountModel.getData();
        boolean isEnabled = kazooData.isMessagingTemplatesEnabled();
        boolean canEdit = kazooData.canEditMessagingTemplates();
        boolean canDelete = kazooData.canDeleteMessagingTemplates();
        boolean canCreate = kazooData.canCreateMessagingTemplates();

        // When the server flag is false, templates are still treated as enabled if any exist
        // locally or on a fresh server fetch.
        if (!isEnabled) {
            final MessagingTemplateManager templatesManager = (MessagingTemplateManager) ServiceManager
                    .getInstance().getManagerV2("messaging_template_manager");
            final MessagingTemplateState state =
                    (MessagingTemplateState) templatesManager.getTemplates().getValue();
            // Cached templates decide first, so the blocking refresh runs only when none are
            // cached.
            isEnabled = state.hasTemplates();

            if (!isEnabled) {
                // Get the latest information about templates from the server
                final Result result = templatesManager.refreshTemplatesBlocking(accountId);
                // A failed refresh leaves configuration and feature flags exactly as they were.
                if (!(result instanceof Result.Success)) {
                    return;
                }
                isEnabled = ((MessagingTemplateState) templatesManager.getTemplates().getValue())
                        .hasTemplates();
            }

            // In this fallback all three permissions follow the enabled state. For example,
            // existing templates give enabled, create, edit and delete all true.
            canEdit = isEnabled;
            canDelete = isEnabled;
            canCreate = isEnabled;
        }

        IConfigurationManager cfgManager = (IConfigurationManager) ServiceManager
                .getInstance().getManager("configuration");
        ConfigurationModel cfgModel = cfgManager.getConfiguration();
        cfgModel.setMessagingTemplatesEnabled(isEnabled);
        cfgModel.setMessagingTemplatesCanCreate(canCreate);
        cfgModel.setMessagingTemplatesCanEdit(canEdit);
        cfgModel.setMessagingTemplatesCanDelete(canDelete);
        cfgManager.updateConfiguration(cfgModel);

        IFeatureManagerEmitter featureManager =
                (IFeatureManagerEmitter) ServiceManager.getInstance().getManagerV2("feature_manager");
        featureManager.enableMessagingTemplates(isEnabled, canCreate, canEdit, canDelete);
    }

    /**
     * Copies the account's MFA flag into the configuration, but only when the LOGIN_BY_PHONE
     * feature is on and the record has data.
     */
    private void updateMfaFlag(KazooAccountModel kazooAccountModel) {
        if (kazooAccountModel.getData() == null || !Feature.LOGIN_BY_PHONE.isEnabled()) {
            return;
        }

        final boolean isEnabled = kazooAccountModel.getData().isMfaEnabled();
        final IConfigurationManager cfgManager = (IConfigurationManager) ServiceManager
                .getInstance().getManager("configuration");

        final ConfigurationModel cfgModel = cfgManager.getConfiguration();
        cfgModel.setMfaEnabled(isEnabled);
        cfgManager.updateConfiguration(cfgModel);
    }

    /**
     * Fetches the account's active channels and maps them to extensions that are in a call. It
     * posts the result as a KazooAccountChannelsReceivedEvent.
     */
    @Override
    public void getKazooChannelsAsync() {
        final WorkerJob job = WorkerJob.Builder.webApiBuilder()
                .runnable(new JobRunnable() {
                    // These fields are filled in onJobRun and read in onJobFinish. They stay null
                    // if the job fails, which the success check in onJobFinish guards against.
                    KazooChannels channelsList;
                    ArrayList<ExtensionsModel.Extension> extensionList;
                    Map<String, String> sipUsernames;
                    String country;
                    PhoneNumberUtil phoneUtil;

                    @Override
                    public void onJobRun() {
                        final AccountModel account = getCurrentAccount();
                        // Without an account nothing is fetched, mResult stays unsuccessful and no
                        // event is posted.
                        if (account == null) {
                            return;
                        }
                        try {
                            ServiceManager serviceManager = ServiceManager.getInstance();
                            ASLog.d(ACCOUNT_CHANNELS_JOB_TAG + ": Send an HTTP request");
                            WebAPIManager webApiManager = (WebAPIManager) serviceManager
                                    .getManager("web_api");
                            ExtensionManager extensionManager = (ExtensionManager) serviceManager
                                    .getManager("extension_manager");

                            channelsList = webApiManager.getKazooChannels(account.getAccountId());
                            extensionList = extensionManager.getExtensionsLocal(account);
                            // Maps SIP usernames to values that onJobFinish compares against
                            // extension numbers.
                            sipUsernames = new ExtensionHelper()
                                    .getUsernamesToExtensionNamesMapping(account);

                            IConfigurationManager cfgManager = (IConfigurationManager) serviceManager
                                    .getManager("configuration");
                            ILocalizationManager localizationManager = (ILocalizationManager)
                                    serviceManager.getManager("localization");

                            ConfigurationModel configurationModel = cfgManager.getConfiguration();
                            // The region used for parsing extension phone numbers is the
                            // configuration's dial plan, or the current locale's country when
                            // there is no configuration.
                            country = configurationModel != null ? configurationModel.getDialplan() :
                                    localizationManager.getCurrentLocale().getCountry();
                            phoneUtil = PhoneNumberUtil.getInstance();
                            ASLog.d(ACCOUNT_CHANNELS_JOB_TAG + ": Received an HTTP response");
                            mResult.setSuccess(true);
                        } catch (NetworkException | IOException e) {
                            ASLog.e("Network error occurred when fetch Account Channel list", e);
                            mResult.setErrorMessage(e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onJobFinish() {
                        // An event is posted only when the fetch succeeded and both lists are
                        // non-empty. Failures and empty lists produce no event at all.
                        if (mResult.isSuccess() && !channelsList.getData().isEmpty() && !extensionList.isEmpty()) {
                            // Each presence id is reduced to the part before '@'. For example,
                            // "1001@host" becomes "1001", an id without '@' stays whole, and empty
                            // ids are dropped by the filter below.
                            List<String> couples = channelsList.getData().stream().map(data -> {
                                String presenceId = data.getPresenceId();
                                if (TextUtils.isEmpty(presenceId)) {
                                    return "";
                                }

                                int index = presenceId.indexOf("@");
                                if (index == SUBSTRING_NOT_FOUND) {
                                    return presenceId;
                                } else {
                                    return presenceId.substring(0, index);
                                }
                            }).filter(s -> !s.isEmpty()).collect(Collectors.toList());

                            List<KazooExtensionInCallPresence> extensionInCallPresenceList = new ArrayList<>();
                            for (int i = 0; i < extensionList.size(); ++i) {
                                final ExtensionsModel.Extension extension = extensionList.get(i);
                                for (int j = 0; j < couples.size(); ++j) {
                                    String sipUsername = couples.get(j);
                                    // A non-empty mapping replaces the username, so a device
                                    // username can be matched to its extension number.
                                    String numberByUsername = sipUsernames.get(sipUsername);
                                    if (!TextUtils.isEmpty(numberByUsername)) {
                                        sipUsername = numberByUsername;
                                    }
                                    String phoneCallNumber = extension.getNumber();
                                    // Exact equality is tried first, then
                                    // ContactUtils.compareNumbers for looser matches between
                                    // differently formatted numbers.
                                    if (sipUsername.equals(phoneCallNumber) ||
                                            ContactUtils.compareNumbers(sipUsername, phoneCallNumber)) {
                                        // The extension's own number is added, then each of its
                                        // phone numbers. An extension matched by several channels
                                        // is added once per match, so duplicates are possible.
                                        extensionInCallPresenceList.add(new KazooExtensionInCallPresence(
                                                InCallPresence.InCall, extension.getNumber(),
                                                extension.getName()));

                                        for (int k = 0; k < extension.getPhoneNumbers().size(); ++k) {
                                            try {
                                                // Each number is parsed with the chosen region and
                                                // formatted as E.164. For example, a local number
                                                // parsed with its country's dial plan gets the
                                                // leading plus and country code.
                                                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(
                                                        extension.getPhoneNumbers().get(k), country);
                                                String formattedNumber = phoneUtil.format(phoneNumber,
                                                        PhoneNumberUtil.PhoneNumberFormat.E164);
                                                extensionInCallPresenceList.add(new KazooExtensionInCallPresence(
                                                        InCallPresence.InCall, formattedNumber,
                                                        extension.getName()));
                                            } catch (NumberParseException e) {
                                                // Numbers that fail to parse are logged and skipped.
                                                // The extension number added above is kept.
                                                ASLog.d("Formatted number - "
                                                        + extension.getPhoneNumbers().get(k) + " ,exception: " + e.getMessage());
                                            }
                                        }
                                    }
                                }
                            }
                            getEventBus().post(new KazooAccountChannelsReceivedEvent(extensionInCallPresenceList, mResult));
                        }
                    }
                })
                .tags(ACCOUNT_CHANNELS_JOB_TAG)
                .build();
        performJobWithReplacement(job);
    }

    /**
     * Sets the onboarding flag on the current account, then installs it as current again and
     * persists it; a missing account is a no-op.
     */
    private void setCurrentAccountOnboardingPassed() {
        AccountManager manager = (AccountManager) ServiceManager.getInstance().getManager("account");
        AccountModel account = manager.getCurrentAccount();
        if (account != null) {
            account.setOnboardingPassed(true);
            manager.setCurrentAccount(account);
            manager.updateAccount(account);
        }
    }

    /**
     * Runs the onboarding update on a worker built with the plain builder and no tags, and posts
     * no event when it finishes.
     */
    @Override
    public void setCurrentAccountOnboardingPassedAsync() {
        final WorkerJob job = new WorkerJob.Builder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        setCurrentAccountOnboardingPassed();
                    }

                    @Override
                    public void onJobFinish() { }
                })
                .build();
        performJob(job);
    }

    /**
     * Writes the calling preference into the current device's call-forward settings and SIP
     * headers, then caches the config. Network failures propagate before anything is stored.
     */
    public CellularConfig updateCellularConfig(final CellularConfig cellularConfig,
                                               AccountModel accountModel)
            throws NetworkException, IOException {
        // The device is fetched first so the update sends its full current record with only the
        // forwarding fields changed.
        KazooDeviceWithSip kazooDeviceWithSip =
                getKazooDeviceByDeviceId(accountModel.getAccountId(), accountModel.getDeviceId());

        // Mutates the caller's config in place, so the checked values are both sent and stored.
        applyInternalChecks(cellularConfig);

        boolean isCellularPreferred =
                cellularConfig.getCallingPreference() == CellularConfig.CallingPreference.CELLULAR;
        KazooDeviceSipData.CallForward callForward = kazooDeviceWithSip.getData().getCallForward();
        // For VoIP the forward number is cleared to an empty string and forwarding disabled; for
        // cellular it is set to the config's cellular number.
        callForward.setNumber(isCellularPreferred ? cellularConfig.getCellularNumber() : "");
        callForward.setEnabled(isCellularPreferred);
        callForward.setIgnoreEarlyMedia(true);
        callForward.setKeepCallerId(true);
        callForward.setRequireKeypress(cellularConfig.getRequireKeypress());
        callForward.setSubstitute(true);

        KazooDeviceSipData.CustomSipHeaders sipHeaders = kazooDeviceWithSip.getData().getSip().getCustomSipHeaders();
        // Both inbound and outbound headers carry the preference as the string "true" or "false".
        sipHeaders.getIn().setXOomaCellularMode(String.valueOf(isCellularPreferred));
        sipHeaders.getOut().setXOomaCellularMode(String.valueOf(isCellularPreferred));

        updateKazooDevice(kazooDeviceWithSip, accountModel);
        // The cache is updated only after updateKazooDevice returns; a thrown exception leaves the
        // old stored config.
        storeModelLocal(cellularConfig);

        return cellularConfig;
    }

    /**
     * Normalises a config before it is sent. For example, a cellular preference with cellular mode
     * disabled ends up as VoIP with requireKeypress true.
     */
    private void applyInternalChecks(CellularConfig cellCfg) {
        // if cellular calling mode is not enabled, forcibly use VoIP
        IConfigurationManager cfgManager = (IConfigurationManager) ServiceManager.getInstance().getManager("configuration");
        if (!cfgManager.getConfiguration().isCellCallingModeEnabled() &&
                cellCfg.getCallingPreference() == CellularConfig.CallingPreference.CELLULAR) {
            cellCfg.setCallingPreference(CellularConfig.CallingPreference.VOIP);
        }

        // with VoIP preferred, a keypress is always required
        if (cellCfg.getCallingPreference() == CellularConfig.CallingPreference.VOIP) {
            cellCfg.setRequireKeypress(true);
        }
    }

    /**
     * Applies a cellular config on a worker and posts a CellularConfigUpdatedEvent with the config
     * that ended up in effect.
     */
    @Override
    public void updateCellularConfigAsync(final CellularConfig cellCfg) {
        final WorkerJob job = WorkerJob.Builder.webApiBuilder()
                .runnable(new JobRunnable() {
                    // Starts as the requested config, and is replaced by the result on success or
                    // by the cached config on failure.
                    private CellularConfig finalCellCfg = cellCfg;
                    @Override
                    public void onJobRun() {
                        try {
                            AccountManager accManager = (AccountManager)
                                    ServiceManager.getInstance().getManager("account");
                            AccountModel account = accManager.getCurrentAccount();

                            finalCellCfg = updateCellularConfig(cellCfg, account);
                            // Onboarding is marked passed only when the device update succeeded.
                            setCurrentAccountOnboardingPassed();

                            mResult.setSuccess(true);
                        } catch (NetworkException | IOException ex) {
                            ASLog.d("Unable to update cellular configuration: " + ex.getMessage());
                            // On failure the event carries the stored config, and ioError is true
                            // only for an IOException.
                            finalCellCfg = getCellularConfigLocal();
                            mResult.setIoError(ex instanceof IOException);
                        }
                    }

                    @Override
                    public void onJobFinish() {
                        getEventBus().post(new CellularConfigUpdatedEvent(finalCellCfg, mResult));
                    }
                })
                .tags("cell_cfg_update_tag")
                .build();
        performJob(job);
    }

    /**
     * Stores the current wall-clock time as the account's last roaming check.
     */
    @Override
    public void updateRoamingCheckTimestamp() {
        updateRoamingCheckTs(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Zero works as a "never checked" marker, which makes needNotifyAboutRoaming return true on
     * the next call.
     */
    @Override
    public void resetRoamingCheckTimestamp() {
        updateRoamingCheckTs(0);
    }

    /**
     * Reports whether the roaming notice is due for the current account; with no account it
     * returns false.
     */
    @Override
    public boolean needNotifyAboutRoaming() {
        AccountManager accountManager = (AccountManager) ServiceManager
                .getInstance().getManager("account");
        AccountModel accountModel = accountManager.getCurrentAccount();
        if (accountModel != null) {
            long accountRoamingCheckTs = accountModel.getRoamingCheckTs();
            long currentCheckTs = Calendar.getInstance().getTimeInMillis();
            // Due when never checked, or when at least 7 whole days have passed. Eight days ago
            // gives toDays = 8, true; 6 days 23 hours truncates to 6, false; a stored time in the
            // future gives false.
            return accountRoamingCheckTs == 0 ||
                    currentCheckTs > accountRoamingCheckTs &&
                    TimeUnit.MILLISECONDS.toDays(currentCheckTs - accountRoamingCheckTs) >=
                            ROAMING_CHECK_EXPIRATION_IN_DAYS;
        }

        return false;
    }

    /**
     * Persists the given timestamp on the current account through AccountManager; it does nothing
     * when no account is set.
     */
    private void updateRoamingCheckTs(long lastCheckTs) {
        AccountManager accountManager = (AccountManager) ServiceManager
                .getInstance().getManager("account");
        AccountModel accountModel = accountManager.getCurrentAccount();
        if (accountModel != null) {
            accountModel.setRoamingCheckTs(lastCheckTs);
            accountManager.updateAccount(accountModel);
        }
    }

    /**
     * Records the state on the current account and persists it; other accounts are not touched.
     */
    private void updateDndModeInAccount(final boolean dndModeOn) {
        AccountModel account = getCurrentAccount();
        account.setDoNotDisturbState(dndModeOn);
        AccountManager accountManager = (AccountManager) ServiceManager.getInstance()
                .getManager("account");
        accountManager.updateAccount(account);
    }

    /**
     * Sends the do-not-disturb change on a worker, to the device or the user record depending on
     * PREFS_DND_BY_DEVICE, then mirrors it locally.
     */
    @Override
    public void updateDndMode(final boolean dndModeOn) {
        final WorkerJob job = WorkerJob.Builder.webApiBuilder()
                .runnable(new JobRunnable() {
                    @Override
                    public void onJobRun() {
                        UserChoiceFeatureManager ucfManager = (UserChoiceFeatureManager)ServiceManager
                                .getInstance().getManagerV2("user_choice_feature_manager");
                        AccountModel account = getCurrentAccount();
                        try {
                            if (Feature.PREFS_DND_BY_DEVICE.isEnabled()) {
                                updateDnDModeInDevice(account, dndModeOn);
                            } else {
                                updateDnDModeInUser(dndModeOn);
                            }

                            // The account is updated only after the server call succeeds. The
                            // catch block below therefore still reads the previous state from the
                            // account when rolling back.
                            updateDndModeInAccount(dndModeOn);
                            ucfManager.dndTurnOn(dndModeOn);
                        } catch (NetworkException | IOException ex) {
                            ASLog.e("Network error occurred when update DND mode state", ex);
                            // rollback the UCF state if update was failed
                            ucfManager.dndTurnOn(account.getDoNotDisturbState());
                        }
                    }

                    @Override
                    public void onJobFinish() { }
                })
                .tags(DO_NOT_DISTURB_UPDATE_JOB_TAG)
                .build();
        performJobWithReplacement(job);
    }

    /**
     * User-level do-not-disturb, used when the device-level feature is off.
     */
    private void updateDnDModeInUser(boolean enabled) throws NetworkException, IOException {
        WebAPIManager webAPIManager = (WebAPIManager)ServiceManager.getInstance()
                .getManager("web_api");

        webAPIManager.updateDnDEnabled(enabled);
    }

    /**
     * Finds this phone's device by hardware id, fetches its full record and saves it with the new
     * flag.
     */
    private void updateDnDModeInDevice(AccountModel account, boolean enabled) throws NetworkException, IOException {
        KazooDeviceModel allDevicesModel = getKazooDeviceByHwId(account);
        if (allDevicesModel == null) {
            // A missing device is reported as an IOException, so updateDndMode takes its rollback
            // path.
            throw new IOException("No device found for this hardware id");
        }
        String deviceId = allDevicesModel.getId();
        KazooDeviceWithSip device = getKazooDeviceByDeviceId(account.getAccountId(), deviceId);
        device.getData().setDoNotDisturb(enabled);
        updateKazooDevice(device, account);
    }

    /**
     * Reads the locally stored state only; no server call is made.
     */
    @Override
    public boolean getDndMode() {
        return getCurrentAccount().getDoNotDisturbState();
    }

    /**
     * Returns the account's external caller-id name from the server. It is an IncorrectDataError
     * failure when any level from the model down to the name is null, and an exception maps
     * through ExceptionHandler.
     */
    @Override
    public Result<String> getAccountName(AccountModel accountModel) {
        Result<String> result = new Result.Failure<>(
                com.dortevik.android.asl.errorhandling.domain.Error.IncorrectDataError.INSTANCE, null);
        try {
            final WebAPIManager manager =
                (WebAPIManager)ServiceManager.getInstance().getManager("web_api");
            final KazooAccountModel model = manager.getKazooAccount(accountModel.getAccountId());

            if (model != null) {
                KazooAccountModel.Data data = model.getData();
                if (data != null) {
                    KazooAccountModel.CallerId callerId = data.getCallerId();
                    if (callerId != null) {
                        KazooAccountModel.External external = callerId.getExternal();
                        if (external != null) {
                            String name = external.getName();
                            if (name != null) {
                                result = new Result.Success<>(name);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            result = new Result.Failure<>(ExceptionHandler.INSTANCE.handle(e), null);
        }
        return result;
    }

    /**
     * Fetches the MFA flag and also writes it to configuration through updateMfaFlag. A missing
     * model or data returns the IncorrectDataError failure.
     */
    @Override
    public Result<Boolean> getMfaFlag(AccountModel accountModel) {
        Result<Boolean> result = new Result.Failure<>(
                com.dortevik.android.asl.errorhandling.domain.Error.IncorrectDataError.INSTANCE, null);
        try {
            final WebAPIManager manager =
                    (WebAPIManager)ServiceManager.getInstance().getManager("web_api");
            final KazooAccountModel model = manager.getKazooAccount(accountModel.getAccountId());

            if (model == null || model.getData() == null) {
                return result;
            }

            // The configuration is updated only if LOGIN_BY_PHONE is on, but the returned Result
            // carries the server flag regardless of that feature.
            updateMfaFlag(model);
            result = new Result.Success<>(model.getData().isMfaEnabled());
        } catch (Exception e) {
            result = new Result.Failure<>(ExceptionHandler.INSTANCE.handle(e), null);
        }
        return result;
    }
}
