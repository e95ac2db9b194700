/*
 * Resolves Branch referral parameters from the launch URI, then hands over to LoginActivity.
 * onStart shows a progress dialog and asks BranchIOHelper for the parameters of the intent data.
 * The callback dismisses the dialog and starts login. Launches from history, without network or
 * with an active session go straight to login from onCreate.
 */
package com.dortevik.mobile.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.ILoginManager;
import com.dortevik.android.asl.network.ConnectivityManager;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.login.LoginActivity;
import com.dortevik.mobile.utilities.branch.BranchHelperListener;
import com.dortevik.mobile.utilities.branch.BranchIOHelper;
import com.dortevik.mobile.utilities.branch.BranchRefParams;

public class BranchIOActivity extends AppCompatActivity implements BranchHelperListener {
    private MaterialDialogFragment mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ILoginManager loginManager = (ILoginManager) ServiceManager.getInstance().getManager("login");
        ConnectivityManager connectivityManager =
                (ConnectivityManager) ServiceManager.getInstance().getManagerV2("connectivityManager");
        // Because startLoginActivity calls finish inside onCreate, Android skips onStart for this
        // instance, and no Branch request is made.
        if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)
            || !connectivityManager.isNetworkAvailable()
            || loginManager.isUserSessionActive()) {
            // Opened from history, no network connection or session already active:
            // fall back to the normal login flow.
            startLoginActivity();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new progress dialog is created on every onStart and stays up until the parameters
        // arrive or the activity pauses.
        mProgressDialog = MaterialDialogFragment.createProgressDialog(this, getString(R.string.Loading), getString(R.string.Loading));
        mProgressDialog.show(getSupportFragmentManager());

        BranchIOHelper.create(this).requestBranchParams(getIntent().getData(), this);
    }

    @Override
    public void onBranchParamsReceived(BranchRefParams params) {
        if (mProgressDialog != null && mProgressDialog.isAdded()) {
            mProgressDialog.dismissAllowingStateLoss();
        }
        startLoginActivity();
    }

    private void startLoginActivity() {
        Intent i = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK starts login in a fresh task and clears the task this
        // activity was in.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish(); // finish BranchIOActivity
        startActivity(i);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Keeps the newest intent so the next onStart requests parameters for its URI.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed when the activity leaves the foreground, so it is not left
        // attached while paused.
        if (mProgressDialog != null && mProgressDialog.isAdded()) {
            mProgressDialog.dismissAllowingStateLoss();
        }
    }
}
