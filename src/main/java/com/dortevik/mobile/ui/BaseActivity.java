/*
 * Adds cellular-call and roaming handling to every activity built on it. A CellularCallInitiator
 * is prepared on each resume and reports back through the listener methods here. A call that is
 * about to start shows a CircuitSwitchDialog. Readiness either places the call at once or enables
 * the dialog's Continue button, and failure releases the dialog. A ForegroundEventReceiver is
 * registered on the event bus between onStart and onStop and shows a RoamingDialog when a
 * ShowRoamingDialogEvent arrives.
 */
package com.dortevik.mobile.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dortevik.android.asl.account.managers.IAccountManager;
import com.dortevik.android.asl.events.ShowRoamingDialogEvent;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.call.CircuitSwitchDialog;
import com.dortevik.mobile.ui.call.RoamingDialog;
import com.dortevik.mobile.utilities.CallHelper;
import com.dortevik.mobile.utilities.branch.BranchIOHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AbsActivity implements CellularCallInitiator.CellularInitiatorListener,
        CircuitSwitchDialog.CellularDialogListener {

    /**
     * Static field shared by every instance of this class, reassigned from
     * CellularCallInitiator.getInstance in each onCreate.
     */
    private static CellularCallInitiator mCellInitiator;

    private RoamingDialog mRoamingDialog;

    private final ForegroundEventReceiver mForegroundEventReceiver = new ForegroundEventReceiver();

    private CircuitSwitchDialog mCellularCallDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCellInitiator = CellularCallInitiator.getInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Roaming events are handled only while the activity is started; onStop removes the
        // receiver again.
        registerSubscriber(mForegroundEventReceiver);
    }

    @Override
    protected void onStop() {
        unregisterSubscriber(mForegroundEventReceiver);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCellInitiator.prepare(getApplicationContext(), getPermissionsChecker());
        // Each resumed activity sets itself as the listener, so callbacks go to whichever activity
        // resumed most recently.
        mCellInitiator.setInitiatorListener(this);
    }

    @Override
    protected void onResumeFragments() {
        // When CallHelper reports that it showed the emergency dialog, the method returns without
        // calling super.onResumeFragments.
        if(CallHelper.getInstance().showEmergencyDialogIfNeeded(this)){
            return;
        }
        super.onResumeFragments();
    }

    @Override
    public void onCellularCallFailed(boolean showCallFailedMsg) {
        if (showCallFailedMsg) {
            Toast.makeText(getApplicationContext(), R.string.CellCallFailed, Toast.LENGTH_SHORT).show();
        }
        releaseCellularCallDialog();
    }

    @Override
    public void onCellularCallReady() {
        boolean needToShowDialog = ((IAccountManager) ServiceManager.getInstance()
                .getManager("account")).getCurrentAccount().isNeedToShowCellDialog();
        // When no confirmation is needed, the call is placed directly. Otherwise the dialog's
        // Continue button is enabled, and onContinueButtonClicked places the call.
        if (!needToShowDialog) {
            mCellInitiator.placeCall();
        } else if(mCellularCallDialog != null){
            mCellularCallDialog.setContinueEnabled(true);
        }
    }

    @Override
    public void onSimIsNotAvailable() {
        Toast.makeText(getApplicationContext(), R.string.CellularSimIsNotAvailable, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCellularCallIsAboutToStart(String number) {
        boolean needToShowDialog = ((IAccountManager) ServiceManager.getInstance()
                .getManager("account")).getCurrentAccount().isNeedToShowCellDialog();
        showCellularCallDialog(number, needToShowDialog);
    }

    @Override
    public void onContinueButtonClicked() {
        mCellInitiator.placeCall();
    }

    @Override
    protected void onInetUnableToConnectError() {
        // Connection errors are not reported once the cellular call has been canceled.
        if (mCellInitiator.isCanceled()) {
            return;
        }
        super.onInetUnableToConnectError();
    }

    private void releaseCellularCallDialog() {
        if (mCellularCallDialog != null) {
            mCellularCallDialog.release();
        }
    }

    private void showCellularCallDialog(String number, boolean needToShowDialog) {
        // Creates a dialog only when none is currently added and a last called number is stored;
        // with an empty preference no dialog is shown.
        if (mCellularCallDialog == null || !mCellularCallDialog.isAdded()) {
            String lastCalledNumber = ((IPreferenceManager) ServiceManager.getInstance()
                    .getManager("preference")).getString("last_called_number", "");
            if (!TextUtils.isEmpty(lastCalledNumber)) {
                mCellularCallDialog = new CircuitSwitchDialog(this, lastCalledNumber, number, needToShowDialog);
                mCellularCallDialog.setListener(this);
                mCellularCallDialog.show(getSupportFragmentManager());
            }
        }
    }

    @Override
    protected void onLogoutEventReceived(boolean isLogout) {
        // Branch parameters are invalidated before the superclass handles the logout.
        BranchIOHelper.invalidateBranchParams();
        super.onLogoutEventReceived(isLogout);
    }

    private final class ForegroundEventReceiver {

        /**
         * Runs on the main thread because it creates and shows a dialog.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onShowRoamingDialogEvent(ShowRoamingDialogEvent event) {
            // Ignores the event while a roaming dialog is already added, so repeated events do not
            // stack dialogs.
            if (mRoamingDialog == null || !mRoamingDialog.isAdded()) {
                mRoamingDialog = new RoamingDialog(BaseActivity.this, event.getPhoneNumber());
                mRoamingDialog.show(getSupportFragmentManager());
            }
        }
    }
}
