package com.dortevik.mobile.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dortevik.android.asl.events.BridgeNumberInsertedEvent;
import com.dortevik.android.asl.events.CellularCallEvent;
import com.dortevik.android.asl.events.CellularCallInvokedEvent;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager;
import com.dortevik.android.asl.managers.interfaces.ICallManager;
import com.dortevik.android.asl.managers.interfaces.IContactsManager;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.PermissionsChecker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Drives a cellular (circuit-switched) call on the UI side. CallManager asks the server to set up
 * the call; once the server accepts, the bridge number's contact is named after the callee and the
 * phone dials the bridge number over the cellular network. One instance serves every activity: the
 * resumed one registers as listener.
 */
public final class CellularCallInitiator {

    private static final String LOG_TAG = "CellularCallInitiator: ";
    private static final int CALL_PHONE_PERMISSION_REQUEST_ID = 4242;

    /**
     * Callbacks to the resumed activity, on the main thread.
     */
    public interface CellularInitiatorListener {
        /**
         * @param showCallFailedMsg false when the failure was already reported another way, such
         *                          as the connection error dialog
         */
        void onCellularCallFailed(boolean showCallFailedMsg);

        /**
         * The server accepted the call; placeCall may now dial the bridge number.
         */
        void onCellularCallReady();

        void onSimIsNotAvailable();

        /**
         * @param number the bridge number that will be dialled
         */
        void onCellularCallIsAboutToStart(String number);
    }

    private static CellularCallInitiator sInstance;

    @Nullable
    private Context mContext;
    @Nullable
    private PermissionsChecker mPermissionsChecker;
    @Nullable
    private CellularInitiatorListener mListener;

    private boolean mIsCanceled;
    private boolean mIsReady;
    @Nullable
    private String mBridgeNumber;
    @Nullable
    private String mCalleeNumber;

    private CellularCallInitiator() {
    }

    public static synchronized CellularCallInitiator getInstance() {
        if (sInstance == null) {
            sInstance = new CellularCallInitiator();
        }
        return sInstance;
    }

    /**
     * Called by each activity as it resumes. Subscribes to the call events once.
     */
    public void prepare(Context context, PermissionsChecker permissionsChecker) {
        mContext = context.getApplicationContext();
        mPermissionsChecker = permissionsChecker;
        EventBus eventBus = ServiceManager.getInstance().getEventBus();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    public void setInitiatorListener(@Nullable CellularInitiatorListener listener) {
        mListener = listener;
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }

    /**
     * Stops the pending call: the server request is cancelled and a later server answer is
     * ignored.
     */
    public void cancelCall() {
        mIsCanceled = true;
        mIsReady = false;
        ((ICallManager) ServiceManager.getInstance().getManager("call")).cancelCellularCall();
    }

    /**
     * Dials the bridge number. Does nothing unless the server has accepted the call and it was not
     * cancelled. Without the CALL_PHONE permission it is requested first, and the number is dialled
     * once it is granted.
     */
    public void placeCall() {
        if (!mIsReady || mIsCanceled || mContext == null || TextUtils.isEmpty(mBridgeNumber)) {
            return;
        }
        if (mPermissionsChecker != null) {
            int result = mPermissionsChecker.checkSelfPermission(
                    new String[]{Manifest.permission.CALL_PHONE}, true, CALL_PHONE_PERMISSION_REQUEST_ID,
                    (requestId, permissions, isAllowed) -> {
                        if (isAllowed) {
                            dialBridgeNumber();
                        } else {
                            notifyFailed(true);
                        }
                    });
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        dialBridgeNumber();
    }

    private void dialBridgeNumber() {
        if (!mIsReady || mIsCanceled || mContext == null) {
            return;
        }
        mIsReady = false;
        // The phone's dialer shows the bridge number under the callee's name: its contact is
        // written first, and the number is dialled when that is done.
        ((IContactsManager) ServiceManager.getInstance().getManager("contacts"))
                .insertBridgeNumberContactAsync(mCalleeNumber, mBridgeNumber);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBridgeNumberInsertedEvent(BridgeNumberInsertedEvent event) {
        if (mIsCanceled || mContext == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", event.getBridgeNumber(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            ASLog.e(LOG_TAG + "unable to dial the bridge number: " + e);
            notifyFailed(true);
        }
    }

    /**
     * Posted by CallManager when a cellular call is requested: either the SIM is not ready, or the
     * server request is on its way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCellularCallEvent(CellularCallEvent event) {
        if (!event.isSimAvailable()) {
            if (mListener != null) {
                mListener.onSimIsNotAvailable();
            }
            return;
        }
        mIsCanceled = false;
        mIsReady = false;
        mCalleeNumber = event.getNumber();
        IAccountPreferencesManager accountPreferencesManager =
                (IAccountPreferencesManager) ServiceManager.getInstance().getManager("account_prefs");
        mBridgeNumber = accountPreferencesManager.getCellularConfigLocal().getBridgeNumber();
        if (mListener != null) {
            mListener.onCellularCallIsAboutToStart(mBridgeNumber);
        }
    }

    /**
     * The server's answer. A connection failure already shows the connection error, so no second
     * message is asked for then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCellularCallInvokedEvent(CellularCallInvokedEvent event) {
        if (mIsCanceled) {
            return;
        }
        if (event.getStatus().isSuccess()) {
            mIsReady = true;
            if (mListener != null) {
                mListener.onCellularCallReady();
            }
        } else {
            notifyFailed(!event.getStatus().isIoError());
        }
    }

    private void notifyFailed(boolean showCallFailedMsg) {
        mIsReady = false;
        if (mListener != null) {
            mListener.onCellularCallFailed(showCallFailedMsg);
        }
    }
}
