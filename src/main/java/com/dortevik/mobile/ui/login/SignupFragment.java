/*
 * Shows a sign up button and a log in button in the login flow. Log in asks the hosting
 * LoginActivity to switch to its login screen, so the fragment must be hosted by that activity.
 * Sign up starts an AsyncTask that shows a progress dialog, builds the sign up Uri off the main
 * thread, keeps the dialog up for at least DIALOG_DISPLAY_TIME, then opens the Uri in an external
 * app, or shows a toast if no app can open it.
 */
package com.dortevik.mobile.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.SystemUtils;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.MaterialDialogFragment;
import com.dortevik.mobile.utilities.SignupUriUtils;

public class SignupFragment extends Fragment implements View.OnClickListener {

    /**
     * Minimum time in milliseconds that the sign up progress dialog stays visible.
     */
    private static final int DIALOG_DISPLAY_TIME = 2000;
    /**
     * Set in onPreExecute and dismissed in onPostExecute.
     */
    private MaterialDialogFragment mProgressDialog;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootView;
        rootView = inflater.inflate(R.layout.fragment_signup, container, false);

        ((Button) rootView.findViewById(R.id.signup_button)).setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.login_button)).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.login_button) {
            onLoginButtonClicked();
        } else if (id == R.id.signup_button) {
            onSignupButtonClicked();
        }
    }

    private void onLoginButtonClicked() {
        ((LoginActivity) getActivity()).navigateToLoginScreen();
    }

    private void onSignupButtonClicked() {
        // execute returns at once, so the click is logged while the task is still running.
        new SigningUpAsyncTask().execute();
        ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        loggerManager.logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_SIGNUP, CLTypes.GaAction.GA_SIGNUP_BUTTON_CLICK);
    }

    private class SigningUpAsyncTask extends AsyncTask<Void, Void, Uri> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is up before the Uri is
            // built.
            FragmentActivity parentActivity = getActivity();

            mProgressDialog = MaterialDialogFragment.createProgressDialog(parentActivity,
                    null,
                    getString(R.string.Loading));
            mProgressDialog.show(parentActivity.getSupportFragmentManager());
        }

        @Override
        protected Uri doInBackground(final Void... voids) {
            long startTime = System.currentTimeMillis();

            // Actual requesting
            Uri signupUri = SignupUriUtils.getUri(getContext(), getString(R.string.signup_html_link));

            // Additional time for progress dialog
            try {
                // Sleeps only for the rest of the minimum time: if building took 300 ms the thread
                // sleeps 1700 ms, and after 2500 ms it does not sleep.
                long executionTime = System.currentTimeMillis() - startTime;
                if (executionTime < DIALOG_DISPLAY_TIME) {
                    Thread.sleep(DIALOG_DISPLAY_TIME - executionTime);
                }

            } catch (InterruptedException e) {
                ASLog.e("Error occurred during additional sleep of progress dialog: "
                        + e.getMessage());
            }
            ASLog.d("Sign up Uri: " + signupUri.toString());
            return signupUri;
        }

        @Override
        protected void onPostExecute(final Uri signupUri) {
            // The dialog is dismissed before the detached check, so it is closed even when the
            // activity is gone.
            if (mProgressDialog != null && mProgressDialog.isAdded()) {
                mProgressDialog.dismissAllowingStateLoss();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, signupUri);
            // Sets FLAG_ACTIVITY_NEW_TASK so the Uri opens in its own task apart from this app's
            // back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            FragmentActivity parentActivity = getActivity();
            if (parentActivity == null) return;

            if (!SystemUtils.startExternalActivity(parentActivity, intent)) {
                Toast.makeText(parentActivity,
                        R.string.ErrorNoAppsToViewMessage,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
