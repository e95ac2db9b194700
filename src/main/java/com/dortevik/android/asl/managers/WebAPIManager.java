package com.dortevik.android.asl.managers;

import android.content.Context;
import android.text.TextUtils;

import com.dortevik.android.asl.account.managers.IAccountManager;
import com.dortevik.android.asl.base.api.ApiServiceDI;
import com.dortevik.android.asl.events.WebRequestConnErrEvent;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.managers.web.PushRetrofitService;
import com.dortevik.android.asl.managers.web.RetrofitService;
import com.dortevik.android.asl.managers.web.WebAPIHelper;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.ConfigurationModel;
import com.dortevik.android.asl.models.PushTokenModel;
import com.dortevik.android.asl.models.accountprefs.VerificationType;
import com.dortevik.android.asl.models.webapi.AccountSettingsModel;
import com.dortevik.android.asl.models.webapi.CallLogsModel;
import com.dortevik.android.asl.models.webapi.CallflowsParkModel;
import com.dortevik.android.asl.models.webapi.CellularCallingModeModel;
import com.dortevik.android.asl.models.webapi.CellularVerificationCodeModel;
import com.dortevik.android.asl.models.webapi.EditMessageModel;
import com.dortevik.android.asl.models.webapi.EditMessageOrThreadModel;
import com.dortevik.android.asl.models.webapi.ExtensionPreferencesModel;
import com.dortevik.android.asl.models.webapi.ExtensionsModel;
import com.dortevik.android.asl.models.webapi.KazooAccountModel;
import com.dortevik.android.asl.models.webapi.KazooAccountVoicemailConfigModel;
import com.dortevik.android.asl.models.webapi.KazooAllDevicesModel;
import com.dortevik.android.asl.models.webapi.KazooChannels;
import com.dortevik.android.asl.models.webapi.KazooDeviceWithSip;
import com.dortevik.android.asl.models.webapi.KazooUserUpdateUtils;
import com.dortevik.android.asl.models.webapi.KazooUserWebModel;
import com.dortevik.android.asl.models.webapi.MessageContainer;
import com.dortevik.android.asl.models.webapi.OomaPhoneNumbersSpnModel;
import com.dortevik.android.asl.models.webapi.ParkedSlot;
import com.dortevik.android.asl.models.webapi.PostMessageModel;
import com.dortevik.android.asl.models.webapi.PushVerificationModel;
import com.dortevik.android.asl.network.ConnectivityManager;
import com.dortevik.android.asl.network.exceptions.NetworkException;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.NetworkError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * The main mobile API (Kazoo crossbar plus the vendor's extensions) behind one manager, registered
 * as "web_api". Every call is sent through {@link RetrofitService} or
 * {@link PushRetrofitService} and run by {@link WebApiExecuter}, which turns HTTP and API errors
 * into the NetworkException family; transport failures come out as IOException.
 *
 * <p>The base URL is the one given to {@link #setEndpoint(String)} at login. Until then it is the
 * current account's API URL, or the configured server. Requests carry the usual interceptors of
 * {@link ApiServiceDI} (user agent, X-Auth-Token, request log, re-login on 401).
 *
 * <p>Messaging calls return the raw response text, which the native messaging library parses.
 */
public class WebAPIManager extends AbsManager {

    private static final String LOG_TAG = "WebAPIManager: ";

    private final WebApiExecuter mWebApiExecuter;

    /**
     * Base URL set at login; null until then.
     */
    private String mEndpoint;
    /**
     * Base URL the current services were built for.
     */
    private String mServicesUrl;
    private RetrofitService mRetrofitService;
    private PushRetrofitService mPushRetrofitService;

    public WebAPIManager(Context context, WebApiExecuter webApiExecuter) {
        super(context);
        mWebApiExecuter = webApiExecuter;
    }

    // region Endpoint and services

    /**
     * Points every later request at {@code endpoint}, for example "https://host/v2/".
     */
    public synchronized void setEndpoint(String endpoint) {
        ASLog.d(LOG_TAG + "setEndpoint: " + endpoint);
        mEndpoint = endpoint;
    }

    public synchronized String getEndpoint() {
        if (!TextUtils.isEmpty(mEndpoint)) {
            return mEndpoint;
        }
        AccountModel account = getCurrentAccount();
        if (account != null && !TextUtils.isEmpty(account.getOomaUrl())) {
            return account.getOomaUrl();
        }
        IConfigurationManager configurationManager =
                (IConfigurationManager) ServiceManager.getInstance().getManager("configuration");
        ConfigurationModel configuration = configurationManager.getConfiguration();
        return configuration != null ? configuration.getServer() : null;
    }

    private synchronized RetrofitService getService() throws IOException {
        ensureServices();
        return mRetrofitService;
    }

    private synchronized PushRetrofitService getPushService() throws IOException {
        ensureServices();
        return mPushRetrofitService;
    }

    /**
     * (Re)builds the services when the base URL changed since they were made.
     */
    private void ensureServices() throws IOException {
        String url = getEndpoint();
        if (TextUtils.isEmpty(url)) {
            throw new IOException("No server address is configured");
        }
        if (mRetrofitService == null || !url.equals(mServicesUrl)) {
            Interceptor[] interceptors = new ApiServiceDI().getInterceptors().toArray(new Interceptor[0]);
            Retrofit retrofit = WebAPIHelper.getInstance().getRetrofit(url, interceptors, false, false);
            mRetrofitService = retrofit.create(RetrofitService.class);
            mPushRetrofitService = retrofit.create(PushRetrofitService.class);
            mServicesUrl = url;
        }
    }

    private <T> T execute(Call<T> call) throws IOException, NetworkException {
        return mWebApiExecuter.execute(call, true, false);
    }

    /**
     * Messaging payloads can be large and hold message text, so only their length is logged; the
     * length is checked against Content-Length because a cut payload would be parsed as complete.
     */
    private String executeForPayload(Call<ResponseBody> call) throws IOException, NetworkException {
        ResponseBody body = mWebApiExecuter.execute(call, false, true);
        if (body == null) {
            return null;
        }
        try {
            return body.string();
        } finally {
            body.close();
        }
    }

    // endregion

    // region Connection errors

    /**
     * What keeps requests from going out right now: airplane mode, no network at all, or (with a
     * network present) the server cannot be reached.
     */
    public NetworkError getNetworkError() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) ServiceManager.getInstance().getManagerV2("connectivityManager");
        if (connectivityManager.isAirplaneModeEnabled()) {
            return NetworkError.AIRPLANE_CONNECTION_ERROR;
        }
        if (!connectivityManager.isNetworkAvailable()) {
            return NetworkError.NO_NETWORK_CONNECTION_ERROR;
        }
        return NetworkError.UNABLE_CONNECTION_ERROR;
    }

    /**
     * Tells the UI that a web request could not be made (see {@link #getNetworkError()}).
     */
    public void postConnectionErrorNotification() {
        getEventBus().post(new WebRequestConnErrEvent(getNetworkError()));
    }

    // endregion

    // region Account and user

    public KazooAccountModel getKazooAccount(String accountId) throws IOException, NetworkException {
        return execute(getService().getKazooAccount(accountId));
    }

    public KazooAccountVoicemailConfigModel getKazooAccountVoicemailConfig(String accountId)
            throws IOException, NetworkException {
        return execute(getService().getKazooAccountVoicemailConfig(accountId));
    }

    public KazooUserWebModel getUser(String accountId, String ownerId) throws IOException, NetworkException {
        return execute(getService().getUser(accountId, ownerId));
    }

    /**
     * The user's mobile features (SMS, cellular, call screening ...).
     */
    public AccountSettingsModel getAccountSettings(String accountId, String ownerId)
            throws IOException, NetworkException {
        return execute(getService().getOomaMobileFeatures(accountId, ownerId));
    }

    /**
     * Sets the current account user's outgoing caller id, or hides it when {@code isBlocked}.
     * Without a current account nothing is sent.
     */
    public void updateOutgoingCallerId(String callerId, boolean isBlocked) throws IOException, NetworkException {
        AccountModel account = getCurrentAccount();
        if (account == null) {
            ASLog.w(LOG_TAG + "updateOutgoingCallerId: no current account");
            return;
        }
        KazooUserWebModel model = KazooUserUpdateUtils.createUpdateOutgoingCallerIdModel(callerId, isBlocked);
        execute(getService().updateUser(account.getAccountId(), account.getOwnerId(), model));
    }

    /**
     * Switches do-not-disturb of the current account's user. Without a current account nothing is
     * sent.
     */
    public void updateDnDEnabled(boolean enabled) throws IOException, NetworkException {
        AccountModel account = getCurrentAccount();
        if (account == null) {
            ASLog.w(LOG_TAG + "updateDnDEnabled: no current account");
            return;
        }
        KazooUserWebModel model = KazooUserUpdateUtils.createUpdateDndModel(enabled);
        execute(getService().updateUser(account.getAccountId(), account.getOwnerId(), model));
    }

    public OomaPhoneNumbersSpnModel getPhoneNumbers(String accountId) throws IOException, NetworkException {
        return execute(getService().getNumbers(accountId));
    }

    public KazooChannels getKazooChannels(String accountId) throws IOException, NetworkException {
        return execute(getService().getKazooChannels(accountId));
    }

    /**
     * The park-and-retrieve callflows; the first one's feature code number is the park prefix.
     */
    public CallflowsParkModel getCallParkPrefix(String accountId) throws IOException, NetworkException {
        return execute(getService().getCallParkPrefix(accountId));
    }

    public List<ParkedSlot> getParkedSlots(String accountId) throws IOException, NetworkException {
        return execute(getService().getParkedSlots(accountId));
    }

    /**
     * One page (30 entries) of the user's call history; a null start key gives the first page.
     */
    public CallLogsModel getCallLogs(String accountId, String ownerId, String startKey)
            throws IOException, NetworkException {
        return execute(getService().getCallLogs(accountId, ownerId, startKey));
    }

    // endregion

    // region Extensions

    public ExtensionsModel getExtensions(String accountId) throws IOException, NetworkException {
        return execute(getService().getExtensions(accountId));
    }

    public ExtensionPreferencesModel getPreferences(String accountId, String extension)
            throws IOException, NetworkException {
        return execute(getService().getPreferences(accountId, extension));
    }

    /**
     * Stores extension preferences for the current account's extension. Without a current account
     * nothing is sent.
     */
    public void setPreferences(ExtensionPreferencesModel model) throws IOException, NetworkException {
        AccountModel account = getCurrentAccount();
        if (account == null) {
            ASLog.w(LOG_TAG + "setPreferences: no current account");
            return;
        }
        execute(getService().setPreferences(account.getAccountId(), account.getExtension(), model));
    }

    // endregion

    // region Devices

    public KazooDeviceWithSip getConcreteDeviceById(String accountId, String deviceId)
            throws IOException, NetworkException {
        return execute(getService().getConcreteKazooDevice(accountId, deviceId));
    }

    /**
     * Devices of {@code ownerId} bound to the hardware id {@code hwId}; a null filter is left out.
     */
    public KazooAllDevicesModel getKazooDeviceByHwId(String accountId, String ownerId, String hwId)
            throws IOException, NetworkException {
        return execute(getService().getFilteredKazooDevice(accountId, ownerId, hwId));
    }

    public KazooAllDevicesModel getKazooAllDevicesForUser(String accountId, String ownerId)
            throws IOException, NetworkException {
        return execute(getService().getAllKazooDevicesForUser(accountId, ownerId));
    }

    public KazooDeviceWithSip createMobileDevice(KazooDeviceWithSip device, String accountId)
            throws IOException, NetworkException {
        return execute(getService().createMobileDevice(accountId, device));
    }

    /**
     * Writes {@code device} as the account's device (the one with the account's device id).
     */
    public KazooDeviceWithSip updateKazooDevice(AccountModel account, KazooDeviceWithSip device)
            throws IOException, NetworkException {
        return execute(getService().updateKazooDevice(account.getAccountId(), account.getDeviceId(), device));
    }

    /**
     * Asks the server for the code that verifies {@code cellularNumber} for the current account's
     * device. Without a current account nothing is sent and null is returned.
     */
    public CellularVerificationCodeModel getCellularVerificationCode(String cellularNumber,
                                                                     VerificationType verificationType)
            throws IOException, NetworkException {
        AccountModel account = getCurrentAccount();
        if (account == null) {
            ASLog.w(LOG_TAG + "getCellularVerificationCode: no current account");
            return null;
        }
        RetrofitService service = getService();
        Call<CellularVerificationCodeModel> call = verificationType == null
                ? service.getCellularVerificationCode(account.getAccountId(), account.getDeviceId(), cellularNumber)
                : service.getCellularVerificationCode(account.getAccountId(), account.getDeviceId(), cellularNumber,
                        verificationType.name().toLowerCase(Locale.US));
        return execute(call);
    }

    /**
     * Places a call through the cellular bridge.
     */
    public void invokeCellularCall(String accountId, CellularCallingModeModel model)
            throws IOException, NetworkException {
        execute(getService().invokeCellularCall(accountId, model));
    }

    // endregion

    // region Push

    public void registerPushToken(PushTokenModel tokenModel, AccountModel account)
            throws IOException, NetworkException {
        execute(getPushService().registerPushToken(tokenModel, account.getAccountId(), account.getDeviceId()));
    }

    public void unregisterPushToken(PushTokenModel tokenModel, String accountId)
            throws IOException, NetworkException {
        execute(getPushService().unregisterPushToken(tokenModel, accountId));
    }

    /**
     * Asks the server to send a test push to the current account. Without a current account
     * nothing is sent.
     */
    public void verifyPushNotifications(PushVerificationModel model) throws IOException, NetworkException {
        AccountModel account = getCurrentAccount();
        if (account == null) {
            ASLog.w(LOG_TAG + "verifyPushNotifications: no current account");
            return;
        }
        execute(getPushService().verifyPushNotifications(model, account.getAccountId()));
    }

    // endregion

    // region Messaging

    public String sendMessage(PostMessageModel model) throws IOException, NetworkException {
        return executeForPayload(getService().sendMessage(new MessageContainer(model)));
    }

    public String deleteMessages(EditMessageOrThreadModel model) throws IOException, NetworkException {
        return executeForPayload(getService().deleteMessage(new MessageContainer(model)));
    }

    public String markAsRead(EditMessageOrThreadModel model) throws IOException, NetworkException {
        return executeForPayload(getService().markAsRead(new MessageContainer(model)));
    }

    public String markAsUnRead(EditMessageModel model) throws IOException, NetworkException {
        return executeForPayload(getService().markAsUnread(new MessageContainer(model)));
    }

    public String markAsDelivered(EditMessageModel model) throws IOException, NetworkException {
        return executeForPayload(getService().markAsDelivered(new MessageContainer(model)));
    }

    /**
     * Everything that changed on {@code localNumber} since {@code timestamp}.
     */
    public String getMessages(String localNumber, long timestamp) throws IOException, NetworkException {
        return executeForPayload(getService().getMessages(localNumber, timestamp));
    }

    public String getFirstThreadsPage(String localNumber, int pageSize) throws IOException, NetworkException {
        return executeForPayload(getService().getThreads(localNumber, true, pageSize));
    }

    public String getThreads(String localNumber, String startKey, int pageSize) throws IOException, NetworkException {
        return executeForPayload(getService().getThreads(localNumber, true, startKey, pageSize));
    }

    public String getFirstMessagePageForRemoteNumbers(String localNumber, List<String> remoteNumbers, int pageSize)
            throws IOException, NetworkException {
        return executeForPayload(getService().getMessagesForRemoteNumbers(
                localNumber, encodeRemoteNumbers(remoteNumbers), pageSize));
    }

    public String getMessagesForRemoteNumbers(String localNumber, List<String> remoteNumbers, int pageSize,
                                              String startKey) throws IOException, NetworkException {
        return executeForPayload(getService().getMessagesForRemoteNumbers(
                localNumber, encodeRemoteNumbers(remoteNumbers), pageSize, startKey));
    }

    /**
     * The thread's remote numbers as one query value: each number percent-encoded ("+" becomes
     * "%2B"), joined by commas.
     */
    static String encodeRemoteNumbers(List<String> remoteNumbers) {
        if (remoteNumbers == null || remoteNumbers.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String number : remoteNumbers) {
            if (number == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(',');
            }
            try {
                builder.append(URLEncoder.encode(number, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported.
                throw new IllegalStateException(e);
            }
        }
        return builder.toString();
    }

    // endregion

    private AccountModel getCurrentAccount() {
        IAccountManager accountManager = (IAccountManager) ServiceManager.getInstance().getManager("account");
        return accountManager != null ? accountManager.getCurrentAccount() : null;
    }
}
