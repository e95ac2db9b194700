/*
 * Shows the emergency-calling terms in a WebView with pull-to-refresh and an accept button,
 * filling hooks declared by AbsTermsActivity. fillTermsList resolves one URL through LegalUrlUtils
 * and adds it to both URL lists, and loadUrl picks a localized default when the network is down or
 * that resolved URL when it is up. WebView callbacks drive the refresh spinner, and a load error
 * swaps in a local error page and disables accepting. Acceptance counts only when the current
 * account has accepted inbound, outbound and 911 terms.
 */
package com.dortevik.mobile.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dortevik.android.asl.account.managers.IAccountManager;
import com.dortevik.android.asl.events.AccTermsUpdEvent;
import com.dortevik.android.asl.executor.JobResult;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.DialplanModel;
import com.dortevik.android.asl.network.ConnectivityManager;
import com.dortevik.android.asl.utils.NetworkError;
import com.dortevik.android.asl.utils.SystemUtils;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.mobile.R;
import com.dortevik.mobile.utilities.LegalType;
import com.dortevik.mobile.utilities.LegalUrlUtils;
import com.dortevik.mobile.utilities.LocalizationUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TermsActivity extends AbsTermsActivity implements
        SwipeRefreshLayout.OnRefreshListener, OomaWebViewClient.WebViewHolder {

    /**
     * Positions index mTermsDefaultsURLs and choose the terms type and screen log event; this
     * class adds only the emergency URL.
     */
    protected static final int EMERGENCY_POSITION = 0;
    private static final int EULA_POSITION =  1;

    protected ProgressMaterialButton mButton;
    private SwipeStateRefreshLayout mSwipeLayout;

    private String emergencyLink;
    private String mDefaultLocaleParam;
    private String mLastLoadedUrl;
    private List<String> mTermsURLs;

    private View mBehaviorLayout;

    @Override
    protected void initFields(Bundle bundle) {
        super.initFields(bundle);
        updateLocaleParams();
        mTermsURLs = new ArrayList<>();
        // Sets the inherited call mode to cover both inbound and outbound calls.
        mCallMode = AccountModel.CallMode.INBOUND_AND_OUTBOUND;
    }

    @Override
    protected void enableButtons(boolean enabled) {
        mButton.setEnabled(enabled);
    }

    private void updateLocaleParams() {
        // The locale parameter fills the "%@" placeholders in default URLs.
        mDefaultLocaleParam = SystemUtils.getTncLocaleParam(DialplanModel.LocaleType.DEFAULT);
    }

    @Override
    protected void initViews() {
        super.initViews();

        mSwipeLayout = (SwipeStateRefreshLayout) findViewById(R.id.refresh);
        mSwipeLayout.setOnRefreshListener(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setTitle(R.string.EmergencyCallingNotice);
        }

        // This activity receives the client's page callbacks through the WebViewHolder interface.
        mWebView.setWebViewClient(new OomaWebViewClient(this, this));
        mWebView.getSettings().setJavaScriptEnabled(true);

        mButton = (ProgressMaterialButton) findViewById(R.id.terms_accept_view);
        mButton.setOnClickListener(view -> onAcceptButtonClicked());
        // Accept stays disabled until loadUrl runs.
        enableButtons(false);

		mBehaviorLayout = findViewById(R.id.layout);

		// The bottom sheet is locked expanded and not draggable, so the accept area cannot be
		// swiped away.
		BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(mBehaviorLayout);
		bottomSheetBehavior.setDraggable(false);
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
	}

    @Override
    protected TermsType getTermsType() {
        // Any position other than the two constants maps to UNKNOWN.
        switch (mCurrentPosition) {
            case EMERGENCY_POSITION:
                return TermsType.EMERGENCY;
            case EULA_POSITION:
                return TermsType.EULA;
            default:
                return TermsType.UNKNOWN;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ILoggerManager loggerManager =
                (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        if (mCurrentPosition == EMERGENCY_POSITION) {
            loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_911_DISCLAIMER);
        } else if (mCurrentPosition == EULA_POSITION) {
            loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_LEGAL);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_terms, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The close action is treated as a decline; true is returned for every item.
        if (id == R.id.action_close) {
            onDeclineButtonClicked();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history before leaving the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean isTermsAccepted() {
        IAccountManager accountManager = (IAccountManager)
                ServiceManager.getInstance().getManager("account");
        AccountModel account = accountManager.getCurrentAccount();
        // All three acceptances are needed; a missing account counts as not accepted.
        return account != null && account.isInboundAccepted()
                && account.isOutboundAccepted() && account.is911Accepted();
    }

    @Override
    protected void showProgress() {
        mButton.setLoading(true);
    }

    @Override
    protected void dismissProgress() {
        mButton.setLoading(false);
    }

    @Override
    protected void fillTermsList() {
        ServiceManager serviceManager = ServiceManager.getInstance();
        ILocalizationManager localizationManager = (ILocalizationManager)
                serviceManager.getManager("localization");
        IAccountManager accountManager = (IAccountManager)
                serviceManager.getManager("account");
        LegalUrlUtils legalUrlUtils = new LegalUrlUtils(localizationManager, accountManager);

        emergencyLink = legalUrlUtils.getUrl(LegalType.Emergency, this);
        mTermsURLs.add(emergencyLink);
        mTermsDefaultsURLs.add(emergencyLink);
    }

    @Override
    protected void loadUrl() {
        // With param "en", a default URL ending in "lang=%@" becomes one ending in "lang=en"; this
        // value is used only when offline.
        mLastLoadedUrl = getLocalizedUrl(mTermsDefaultsURLs.get(mCurrentPosition), mDefaultLocaleParam);
        ConnectivityManager connectivityManager = (ConnectivityManager)
                ServiceManager.getInstance().getManagerV2("connectivityManager");

        if (!connectivityManager.isNetworkAvailable()) {
	        showNetworkErrorDialog(connectivityManager.isAirplaneModeEnabled()
			         ? NetworkError.AIRPLANE_CONNECTION_ERROR
	                 : NetworkError.NO_NETWORK_CONNECTION_ERROR);
	        // No load is started offline for the spinner to track, so it is stopped here.
	        mSwipeLayout.setRefreshing(false);
        } else {
            mLastLoadedUrl = emergencyLink;
        }

        mWebView.loadUrl(mLastLoadedUrl);
        // Accept is enabled after either branch, including offline.
        enableButtons(true);
    }


    private String getLocalizedUrl(String url, String locale) {
        // Replaces every "%@" occurrence; neither character is special in a regex, so the match is
        // literal.
        return url.replaceAll("%@", locale);
    }

    @Override
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onAccTermsUpdEvent(AccTermsUpdEvent event) {
        super.onAccTermsUpdEvent(event);
        JobResult result = event.getStatus();
        // Failures other than IO errors show an error dialog with a localized message and an
        // optional expandable cause.
        if (!result.isSuccess() && !result.isIoError()) {
            String message =
                    LocalizationUtils.getLocalizedError(this, result);
            String cause = result.getErrorCause();
            MaterialDialogFragment.createErrorDialog(this, null,
                    message, cause, getString(R.string.Ok), null, null)
                    .show(getSupportFragmentManager());
        }
    }

    @Override
    public void onRefresh() {
        loadUrl();
    }

    @Override
    public void onReceivedError(String description, int errorCode) {
        // Only negative codes swap in the local error page and disable accepting; the spinner
        // stops either way.
        if (errorCode < 0) {
            mWebView.loadUrl("file:///android_asset/error.html");
	        showNetworkErrorDialog(NetworkError.UNABLE_CONNECTION_ERROR);
            enableButtons(false);
        }
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onPageStarted(String url) {
        // The spinner tracks page loads, so it runs from start to finish or error.
        mSwipeLayout.setRefreshing(true);
    }

    @Override
    public void onPageFinished(String url) {
        mSwipeLayout.setRefreshing(false);
    }

	@Override
	public boolean showDndEnabledHeader() {
		return false;
	}
}
