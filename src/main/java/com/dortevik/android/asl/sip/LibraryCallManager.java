/*
 * Adapts a native call-stack wrapper to the SIP layer: the constructor obtains the wrapper and a
 * call-state receiver, init configures it from the current account and configuration, and most
 * other methods forward one call-ID operation to the wrapper after logging. Registration callbacks
 * from the stack update the cached isRegistered flag. Each successful registration triggers a
 * cleanup that asks the server for active channels and ends local incoming calls that have none.
 * Call state is read back by wrapping the stack's CallInfo objects in CallInfoContaiter, and stop
 * releases the wrapper and clears the flag.
 */
package com.dortevik.android.asl.sip;

import android.content.Context;
import android.text.TextUtils;

import com.dortevik.android.asl.account.managers.IAccountManager;
import com.dortevik.android.asl.appstate.featuretoggles.Feature;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.WebAPIManager;
import com.dortevik.android.asl.managers.interfaces.ICallManager;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.ConfigurationModel;
import com.dortevik.android.asl.models.webapi.KazooChannelData;
import com.dortevik.android.asl.models.webapi.KazooChannels;
import com.dortevik.android.asl.network.exceptions.NetworkException;
import com.dortevik.android.asl.sip.models.CallInfoContaiter;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.CollectionUtils;
import com.dortevik.android.asl.utils.SystemUtils;
import com.dortevik.call.CallInfo;
import com.dortevik.callmanager.CallListener;
import com.dortevik.callmanager.CallManagerCSLBridge;
import com.dortevik.callmanager.CallManagerListener;
import com.dortevik.callmanager.CallManagerWrapper;
import com.dortevik.callmanager.CallType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class LibraryCallManager {

    private static final String LOG_TAG = "LibraryCallManager: ";

    private static final int LOG_LEVEL_SIP = 4;

    private final CallManagerWrapper callManagerWrapper;
    private final CallListener callStateListener;
    /**
     * Looked up once at construction; every later read of the current account goes through this
     * reference.
     */
    private IAccountManager accountManager = (IAccountManager) ServiceManager.getInstance().getManager("account");
    private Context mContext;
    /**
     * The last registration state that the stack reported; false once the stack is released.
     */
    private volatile boolean isRegistered;

    /**
     * Creates only the wrapper and the call-state receiver; no account or configuration is read
     * until init.
     */
    LibraryCallManager(Context context) {
        ASLog.d(LOG_TAG + "Creating LibraryCallManager");
        this.mContext = context;
        callManagerWrapper = CallManagerNativeWrapperProvider.getInstance().createWrapper();
        callStateListener = new CallStateReceiver(mContext);
    }

    /**
     * Reads the current account without a null check, so a signed-in account is required. The SIP
     * domain comes from the configuration when SIP_USE_SIP_DOMAIN is on, otherwise from the
     * account host, falling back to the SIP realm when the host is empty (host "" and realm R
     * gives domain R).
     */
    public void init(Context aContext, ConfigurationModel configurationModel) {
        final AccountModel accountModel = accountManager.getCurrentAccount();

        String sipAuthRealm = accountModel.getSipRealm();
        String configSipDomain;

        if(Feature.SIP_USE_SIP_DOMAIN.isEnabled()) {
            configSipDomain = configurationModel.getSipDomain();
        }
        else {
            configSipDomain = accountModel.getHost();
            if (TextUtils.isEmpty(configSipDomain)) {
                configSipDomain = sipAuthRealm;
            }
        }

        final CallManagerListener callManagerListener = new CallManagerListener() {

            final CallManagerStateReceiver stateReceiver = new CallManagerStateReceiver();

            // Stores the new state first so isRegistered() already reflects it inside the cleanup
            // and the forwarded callback. On a successful registration the missed-call cleanup,
            // which waits on a server request, runs on the callback's thread before the state
            // receiver is told.
            @Override
            public void onRegState(boolean isRegistered, int statusCode, String statusText) {
                LibraryCallManager.this.isRegistered = isRegistered;
                if (isRegistered) {
                    dropMissedIncomingCalls();
                }
                stateReceiver.onRegState(isRegistered, statusCode, statusText);
            }

            @Override
            public void onNewIncomingCall(String callId, String remoteContact, String displayName, String extra) {
                stateReceiver.onNewIncomingCall(callId, remoteContact, displayName, extra);
            }
        };

        ArrayList<String> dnsAddresses = configurationModel.getDnsServerAddresses();
        ArrayList<String> stunAddresses = configurationModel.getStunServerAddresses();
        // A missing STUN list is replaced by an empty one so the wrapper always receives a list.
        if (stunAddresses == null) {
            stunAddresses = new ArrayList<>();
        }

        // Hands the stack credentials, realm and domain, dialling prefixes, DNS and STUN servers,
        // feature flags, the native log level and three callbacks: registration events, per-call
        // state and native log forwarding.
        callManagerWrapper.init(accountModel.getSipLogin(),
                accountModel.getSipPassword(),
                sipAuthRealm,
                accountModel.getSipRealm(),
                configSipDomain,
                accountModel.getLogin(),
                SystemUtils.getUserAgent(aContext),
                SystemUtils.getExternalAppDirectoryPath(aContext),
                1F,
                configurationModel.getInternationalPrefix(),
                configurationModel.getCurrentCountryCode(),
                configurationModel.getAnonymousNumberPrefix(),
                dnsAddresses,
                stunAddresses,
                configurationModel.isCallRecEnabled(),
                Feature.SIP_DISABLE_TRANSPORT_SECURITY.isEnabled(),
                LOG_LEVEL_SIP,
                callManagerListener,
                callStateListener,
                new CallManagerCSLBridge() {
                    @Override
                    public void addDebugLogNative(int logLevel, long msg) {
                        // Native log lines go to the logger manager tagged PJSIP; the manager is
                        // looked up again for every message.
                        ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
                        loggerManager.logNativeMessage(logLevel, "PJSIP", msg);
                    }
                });
    }

    void makeCall(String callId, String phone, boolean anonymous) {
        ASLog.d(LOG_TAG + "Making a call to " + phone + ". Anonymous: " + anonymous);
        callManagerWrapper.makeCall(callId, phone);
    }

    void handleIncomingCall(String callId, String remoteContact) {
        callManagerWrapper.handleIncomingCall(callId, remoteContact);
    }

    String getSipCallId(String callId) {
        return callManagerWrapper.getSipCallId(callId);
    }

    void hangUp(String callId, boolean isDecline) {
        ASLog.d(LOG_TAG + "Hanging up a call. Declined: " + isDecline);
        // Declining and hanging up are separate stack operations, chosen by the flag.
        if (isDecline) {
            callManagerWrapper.decline(callId);
        } else {
            callManagerWrapper.hangUp(callId);
        }
    }

    void hangUpAllCalls() {
        ASLog.d(LOG_TAG + "Hanging up all calls...");
        callManagerWrapper.hangUpAll();
    }

    void answer(String callId) {
        ASLog.d(LOG_TAG + "Answering a call...");
        callManagerWrapper.answerCall(callId);
    }

    void stop() {
        ASLog.d(LOG_TAG + "Stopping JCC...");
        callManagerWrapper.release();
        isRegistered = false;
    }

    void hold(String callId) {
        ASLog.d(LOG_TAG + "Holding a call... callId = " + callId);
        callManagerWrapper.hold(callId);
    }

    void unhold(String callId) {
        ASLog.d(LOG_TAG + "Unholding a call... callId = " + callId);
        callManagerWrapper.unhold(callId);
    }

    void mute(boolean isMuted) {
        ASLog.d(LOG_TAG + "Un/Muting the microphone... " + isMuted);
        if (isMuted) {
            callManagerWrapper.mute();
        } else {
            callManagerWrapper.unmute();
        }
    }

    void setSoundDeviceEnabled(boolean isEnabled) {
        callManagerWrapper.setSoundDeviceEnabled(isEnabled);
    }

    void sendDtmf(String callId, int key) {
        ASLog.d(LOG_TAG + "Sending DTMF for a key with code = " + key + ", callId = " + callId);
        // Example: key 5 sends "5" and key 10 sends "*"; any code other than 10 or 11, such as 12,
        // is sent as its decimal digits.
        String saveStr = String.valueOf(key);
        //Key codes 10 and 11 stand for * and #
        if (key == 10) {
            saveStr = "*";
        } else if (key == 11) {
            saveStr = "#";
        }

        callManagerWrapper.sendDtmf(callId, saveStr);
    }

    void transferCall(String callId, String phoneNumber) {
        ASLog.d(LOG_TAG + "Transferring call: " + callId + " to: " + phoneNumber);
        callManagerWrapper.transfer(callId, phoneNumber);
    }

    void transferCallAttended(String callId, String targetCallId) {
        ASLog.d(LOG_TAG + "Transferring call: " + callId + " to attended call: " + targetCallId);
        callManagerWrapper.transferCallAttended(callId, targetCallId);
    }

    void mergeCall(String conferenceCallId, String conferenceMemberCallId) {
        ASLog.d(LOG_TAG + "Merge calls: " + conferenceCallId + " and " + conferenceMemberCallId);
        callManagerWrapper.mergeCall(conferenceCallId, conferenceMemberCallId);
    }

    CallInfoContaiter getCallState(String callId) {
        CallInfo callInfo = callManagerWrapper.getCallInfo(callId);
        // Null means the stack knows no call with this ID, and callers get null rather than an
        // empty container.
        if (callInfo == null) {
            return null;
        }

        return new CallInfoContaiter(callInfo);
    }

    public List<CallInfoContaiter> getAllCalls() {
        // Never returns null: a null or empty list from the stack yields an empty list, otherwise
        // each CallInfo is wrapped in order.
        List<CallInfoContaiter> allCalls = new ArrayList<>();

        List<CallInfo> calls = callManagerWrapper.getAllCalls();

        if (!CollectionUtils.isNullOrEmpty(calls)) {
            for (CallInfo callInfo : calls) {
                allCalls.add(new CallInfoContaiter(callInfo));
            }
        }

        return allCalls;
    }

    boolean isStarted() {
        return callManagerWrapper.isStarted();
    }

    /**
     * Returns the flag cached from the last registration callback or stop, without asking the
     * stack, unlike isStarted.
     */
    boolean isRegistered() {
        return isRegistered;
    }

    void onNetworkChanged(boolean isNetworkAvailable) {
        ASLog.d(LOG_TAG + "onNetworkChanged... networkAvailable = " + isNetworkAvailable);
        // Lets the stack react to connectivity changes; this class keeps no network state of its
        // own.
        callManagerWrapper.networkChanged(isNetworkAvailable);
    }

    /**
     * Method collects Kazoo Channel IDs, referencing active calls on the current account
     *
     * @return Set of channel IDs used by Kazoo.
     */
    private Set<String> getKazooActiveChannelIds() {
        // No account or empty data returns an empty set, and the caller then treats every incoming
        // call as missed and ends it. A null response or a network or IO error returns null.
        final AccountModel accountModel = accountManager.getCurrentAccount();
        if (accountModel == null) {
            return new HashSet<>();
        }
        try {
            // The server request runs on the calling thread, which here is the registration
            // callback; the web API manager is found by its "web_api" key.
            KazooChannels kazooChannels = ((WebAPIManager) ServiceManager.getInstance().getManager("web_api"))
                    .getKazooChannels(accountModel.getAccountId());
            if (kazooChannels == null) {
                ASLog.w(LOG_TAG + "dropMissedIncomingCalls: cound not get active channels from server");
                return null;
            }
            List<KazooChannelData> channels = kazooChannels.getData();
            if (CollectionUtils.isNullOrEmpty(channels)) {
                return new HashSet<>();
            }

            Set<String> uuids = new HashSet<>();
            // Blank and null UUIDs are skipped: channels with UUIDs "a", "" and null give the set
            // {"a"}.
            for (KazooChannelData channel : channels) {
                String uuid = channel.getUuid();
                if (!TextUtils.isEmpty(uuid)) {
                    uuids.add(uuid);
                }
            }

            return uuids;
        } catch (NetworkException | IOException e) {
            ASLog.w(LOG_TAG + "dropMissedIncomingCalls: cound not get active channels from server");
        }
        return null;
    }

    /**
     * PJSIP native API returns all calls, including those that were dismissed
     * from the server (missed calls).
     * Should be found only by making request to the server and cleared in local storage.
     */
    private void dropMissedIncomingCalls() {
        List<CallInfo> allCalls = callManagerWrapper.getAllCalls();
        // With no local calls the server is not contacted at all.
        if (CollectionUtils.isNullOrEmpty(allCalls)) {
            return;
        }

        final Set<String> activeChannels = getKazooActiveChannelIds();
        // Null means the server state is unknown, so the cleanup ends nothing.
        if (activeChannels == null) {
            return;
        }

        // Calls are ended through the ICallManager registered as "call", not through the wrapper
        // directly.
        ICallManager callManager = (ICallManager) ServiceManager.getInstance().getManager("call");
        for (CallInfo call : allCalls) {
            // Only incoming calls are checked; outgoing ones are kept whatever the server reports.
            if (CallType.INCOMING != call.getCallType()) {
                continue;
            }
            String callId = call.getCallID();
            /* Collecting calls for drop is determined by match of their callIDs and
             * on absence of corresponding Channel IDs on Kazoo backend server.
             */
            boolean toDrop = !activeChannels.contains(callId);
            // Example: local incoming calls x and y with server channels {x} end only y.
            if (toDrop) {
                callManager.endCall(callId);
            }
        }
    }

    double getCallIncomingPacketLoss() {
        return 0;
    }

    String getCurrentCodecName() {
        return "";
    }

    String getCallStatistics() {
        return "";
    }

    String getRemoteDtmf() {
        return "";
    }

    void generateFakeDisconnectedState() {
    }
}
