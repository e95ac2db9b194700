/*
 * Walks the user through an ordered list of terms pages one at a time. It finishes with RESULT_OK
 * once the terms are accepted, or with RESULT_CANCELED when they are declined. Subclasses supply
 * the list, page loading, button state and the accepted check. This class keeps mCurrentPosition
 * as the index of the page on screen and moves it forward through showNextTerms. Accepting the
 * last page sends mCallMode to the account manager and waits for an AccTermsUpdEvent, whose status
 * decides between finishing and re-enabling the buttons.
 */
package com.dortevik.mobile.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dortevik.android.asl.account.managers.IAccountManager;
import com.dortevik.android.asl.events.AccTermsUpdEvent;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.mobile.R;
import com.dortevik.mobile.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsTermsActivity extends BaseActivity {

    /**
     * Bundle key under which the index of the page on screen survives recreation.
     */
    protected static final String CURRENT_POSITION = "current_position";

    /**
     * Index before any page has been shown; the first showNextTerms call moves it to 0.
     */
    protected static final int INVALID_POSITION = -1;
    protected WebView mWebView;

    protected MaterialDialogFragment mProgressDialog;
    protected int mCurrentPosition = INVALID_POSITION;

    protected List<String> mTermsDefaultsURLs;
    protected AccountModel.CallMode mCallMode;

    public enum TermsType {UNKNOWN, EMERGENCY, EULA, OUTBOUND, INBOUND}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFields(savedInstanceState);
        setContentView(R.layout.activity_terms);
        initViews();

        // Terms already accepted: report success and finish
        if (isTermsAccepted()) {
            onTermsUpdateSuccess();
            return;
        }
        // fillTermsList runs after initFields has created the empty mTermsDefaultsURLs and before
        // showNextTerms reads its size.
        fillTermsList();
        showNextTerms();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_POSITION, mCurrentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestart() {
        // Logs the terms screen view again when the user returns to this activity after it was
        // stopped.
        super.onRestart();
        ((ILoggerManager) ServiceManager.getInstance().getManager("logger"))
                .logCSLEventUIView(AnalyticsHelper.getTermsScreenByType(getTermsType()));
    }

    protected void initFields(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Stores one less than the saved index because onCreate then calls showNextTerms,
            // which adds one back and reloads that same page; a saved 2 becomes 1 here, and page 2
            // is shown again.
            mCurrentPosition = savedInstanceState.getInt(CURRENT_POSITION) - 1;
        }
        mTermsDefaultsURLs = new ArrayList<>();
    }

    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.terms_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        mWebView = (WebView) findViewById(R.id.terms_web_view);
    }

    private void logTermsClickEvent(boolean accepted) {
        // Skips logging while no page has been shown, for example when the list is empty.
        if (mTermsDefaultsURLs.size() > 0 && mCurrentPosition > INVALID_POSITION) {
            ((ILoggerManager) ServiceManager.getInstance().getManager("logger"))
                    .logCSLEventUIEvent(
                            CLTypes.GaCategory.GA_CAT_USER_LOGIN,
                            AnalyticsHelper.getTermsActionByType(getTermsType()),
                            accepted ? CLTypes.GaLabel.EVENT_USER_ACCEPTED :
                                    CLTypes.GaLabel.EVENT_USER_DECLINED);
        }
    }

    protected void onAcceptButtonClicked() {
        // On the last page, such as index 2 of 3 URLs, acceptance submits the call mode instead of
        // advancing. The buttons stay disabled until onTermsUpdateError re-enables them.
        if (mCurrentPosition + 1 == mTermsDefaultsURLs.size()) {
            enableButtons(false);
            saveCallMode();
        } else {
            showNextTerms();
        }
        logTermsClickEvent(true);
    }

    protected void showNextTerms() {
        // Stops at the last index; with an empty list the check is -1 + 1 == 0, so nothing is
        // loaded.
        if (mCurrentPosition + 1 == mTermsDefaultsURLs.size()) {
            return;
        }
        mCurrentPosition++;
        ((ILoggerManager) ServiceManager.getInstance().getManager("logger"))
                .logCSLEventUIView(AnalyticsHelper.getTermsScreenByType(getTermsType()));
        loadUrl();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation is treated as a decline by going through onBackPressed.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the outcome of the update started by saveCallMode. Success finishes with RESULT_OK;
     * failure hides the progress and lets the user press accept again.
     */
    public void onAccTermsUpdEvent(AccTermsUpdEvent event) {
        if (event.getStatus().isSuccess()) {
            onTermsUpdateSuccess();
        } else {
            onTermsUpdateError();
        }
    }

    protected void onDeclineButtonClicked() {
        logTermsClickEvent(false);
        setResult(RESULT_CANCELED);
        finishActivity();
    }

    @Override
    public void onBackPressed() {
        // Back always counts as declining, so the caller receives RESULT_CANCELED.
        onDeclineButtonClicked();
    }

    protected void onTermsUpdateSuccess() {
        dismissProgress();
        setResult(RESULT_OK);
        finishActivity();
    }

    private void finishActivity() {
        // Unregisters both subscribers before finishing so this activity stops receiving bus
        // events once it is closing.
        unregisterSubscriber(mForegroundSubscriber);
        unregisterSubscriber(this);
        finish();
    }

    protected void onTermsUpdateError() {
        dismissProgress();
        enableButtons(true);
    }

    protected void saveCallMode() {
        ((IAccountManager) ServiceManager.getInstance().getManager("account"))
                .updateCallingMode(mCallMode);
        showProgress();
    }

    protected void dismissProgress() {
        // Returns early when there is no fragment manager. The dialog is dismissed only if it is
        // added, and state loss is allowed so dismissal does not fail after the state has been
        // saved.
        if (getSupportFragmentManager() == null) {
            return;
        }
        if (mProgressDialog != null && mProgressDialog.isAdded()) {
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    protected abstract TermsType getTermsType();

    protected abstract void fillTermsList();

    protected abstract void loadUrl();

    protected abstract boolean isTermsAccepted();

    protected abstract void enableButtons(boolean enable);

    abstract void showProgress();
}
