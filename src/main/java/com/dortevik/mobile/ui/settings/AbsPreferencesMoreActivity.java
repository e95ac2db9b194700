/*
 * Shows a help or legal page in a WebView with pull-to-refresh, started by the static loadUrl
 * helpers, which pass a URL and a page type as intent extras. onCreate reads three locale
 * parameters and the extras, then updateFragment picks a URL, loads it and sets the title; a
 * pull-to-refresh runs it again. The WebView client's page start and finish callbacks drive the
 * refresh spinner. Load errors walk a fallback chain from the app locale to the dialplan locale to
 * the bundled local page, tracked through mLastLoadedUrl. Back steps through the WebView history
 * before leaving the screen.
 */
package com.dortevik.mobile.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LifecycleKt;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.models.DialplanModel;
import com.dortevik.android.asl.network.ConnectivityManager;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.NetworkError;
import com.dortevik.android.asl.utils.SystemUtils;
import com.dortevik.jcc.types.CLTypes;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.BaseActivity;
import com.dortevik.mobile.ui.OomaWebViewClient;
import com.dortevik.mobile.ui.SwipeStateRefreshLayout;
import com.dortevik.mobile.ui.player.PlayerController;

public abstract class AbsPreferencesMoreActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OomaWebViewClient.WebViewHolder {

    private final static String TAG = "AbsPreferencesMoreActivity";
    /**
     * Returned by getTitleResId when the type has no title, so the title is left as it is.
     */
    private final static int INVALIDE_RES_ID = -1;

    public static final String TYPE_LEGAL = "legal";
    public static final String TYPE_HELP = "help";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TYPE = "type";
    private static final String HTML_EXT = ".html";
    /**
     * Bundled help page in the app assets, loaded when there is no network or when the locale
     * fallbacks end.
     */
    private static final String URL_LOCAL_HELP = "file:///android_asset/" + TYPE_HELP + HTML_EXT;
    private static final String LOCAL_TYPE = "file:";

    private SwipeStateRefreshLayout mSwipeLayout;
    private WebView mWebView;
    private String mUrl;
    /**
     * URL this class most recently asked the WebView to load; onReceivedError compares the failed
     * URL with it to ignore other failures and to pick the next fallback.
     */
    private String mLastLoadedUrl;
    private String mAppLocaleParam;
    /**
     * The locale parameters are read once in onCreate and put into URLs in place of "%@".
     */
    private String mDialplanLocaleParam;
    private String mDefaultLocaleParam;
    protected String mType;

    /**
     * The screen started is PreferencesMoreActivity; a null url means only the type's local page
     * is loaded.
     */
    public static void loadUrl(Context context, String url, String type) {
        Intent intent = new Intent(context, PreferencesMoreActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    public static void loadUrl(Context context, String type) {
        loadUrl(context, null, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences_more);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mSwipeLayout = findViewById(R.id.refresh);
        mSwipeLayout.setOnRefreshListener(this);

        mWebView = findViewById(R.id.webview);
        // The client reports page start, page finish and load errors back through this activity's
        // holder methods.
        mWebView.setWebViewClient(new OomaWebViewClient(this, this));
        mWebView.getSettings().setJavaScriptEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mAppLocaleParam = SystemUtils.getTncLocaleParam(DialplanModel.LocaleType.APP);
        mDialplanLocaleParam = SystemUtils.getTncLocaleParam(DialplanModel.LocaleType.DIALPLAN);
        mDefaultLocaleParam = SystemUtils.getTncLocaleParam(DialplanModel.LocaleType.DEFAULT);

        mUrl = getIntent().getStringExtra(EXTRA_URL);
        mType = getIntent().getStringExtra(EXTRA_TYPE);
        updateFragment();

        PlayerController.INSTANCE.subscribeToMiniPlayer(LifecycleKt.getCoroutineScope(getLifecycle()), findViewById(R.id.slidingPanel));
    }

    private void updateFragment() {
        // The local page with the default locale is the baseline. It stays when there is no
        // network or no remote URL was given.
        mLastLoadedUrl = getLocalizedUrl(getLocalUrl(), mDefaultLocaleParam);
        ConnectivityManager networkManager = (ConnectivityManager)ServiceManager.getInstance().getManagerV2("connectivityManager");
        if (!networkManager.isNetworkAvailable()) {
            NetworkError error = networkManager.isAirplaneModeEnabled() ? NetworkError.AIRPLANE_CONNECTION_ERROR : NetworkError.NO_NETWORK_CONNECTION_ERROR;
            showNetworkErrorDialog(error);
            // While offline, the dialog is shown and the local page is loaded instead of the
            // remote one, and any spinner a pull-to-refresh started is stopped.
            mSwipeLayout.setRefreshing(false);
        } else if (!TextUtils.isEmpty(mUrl)) {
            // For example, mUrl "tnc_%@" with app parameter "en" gives "tnc_en".
            mLastLoadedUrl = getLocalizedUrl(mUrl, mAppLocaleParam);
        }
        mWebView.loadUrl(mLastLoadedUrl);
        ASLog.d(TAG + ": updateFragment load url: " + mLastLoadedUrl);

        int titleResId = getTitleResId();
        if (titleResId != INVALIDE_RES_ID) {
            setTitle(titleResId);
        }
    }

    @StringRes
    protected int getTitleResId() {
        switch (mType) {
            case TYPE_LEGAL:
                return R.string.Legal;

            case TYPE_HELP:
                return R.string.Help;
        }
        return INVALIDE_RES_ID;
    }

    private String getLocalizedUrl(String url, String localeParam) {
        // Every "%@" in url is replaced; a URL without the placeholder comes back unchanged.
        return url.replaceAll("%@", localeParam);
    }

    protected String getLocalUrl() {
        switch (mType) {
            case PreferencesMoreActivity.TYPE_HELP:
                return URL_LOCAL_HELP;
        }
        // Types other than help have no bundled page and get an empty string.
        return "";
    }

    @Override
    public void onStart() {
        super.onStart();
        final ILoggerManager loggerManager = (ILoggerManager)ServiceManager.getInstance().getManager("logger");
        // Logs a screen-view event each time the screen becomes visible.
        loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_MORE);
    }

    @Override
    public void onRefresh() {
        updateFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up arrow behaves like Back, so it also steps back through the WebView history first.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onReceivedError(String url, int errorCode) {
        // A negative code shows the bundled error page and a connection dialog without any locale
        // fallback; other codes go through the fallback chain below.
        if (errorCode < 0) {
            mWebView.loadUrl("file:///android_asset/error.html");
            showNetworkErrorDialog(NetworkError.UNABLE_CONNECTION_ERROR);
            mSwipeLayout.setRefreshing(false);
        } else {
            // A failure on any URL other than the one last requested only stops the spinner.
            if (TextUtils.isEmpty(url) || !url.equals(mLastLoadedUrl)) {
                mSwipeLayout.setRefreshing(false);
                return;
            }

            // Fall back from the app locale to the dialplan locale, then to the local page
            if (!mAppLocaleParam.equals(mDialplanLocaleParam) && url.contains(mAppLocaleParam)) {
                // For example, app parameter "fr" and dialplan parameter "en": a failed "tnc_fr"
                // moves to "tnc_en". This builds from mUrl, the remote template.
                mLastLoadedUrl = getLocalizedUrl(mUrl, mDialplanLocaleParam);
            } else if (url.contains(mDialplanLocaleParam)) {
                // The last step switches to the bundled page, which is an empty string for types
                // other than help.
                mLastLoadedUrl = getLocalizedUrl(getLocalUrl(), mDefaultLocaleParam);
            }
            // The fallback URL is loaded only when it differs from the failed one, so an error on
            // the last fallback ends the chain.
            if (!url.equals(mLastLoadedUrl)) {
                mWebView.loadUrl(mLastLoadedUrl);
            }
            ASLog.d(TAG + ": onErrorReceived load url: " + mLastLoadedUrl);
        }
    }

    @Override
    public void onPageStarted(String url) {
        // The spinner stays on until onPageFinished or an error handler turns it off.
        mSwipeLayout.setRefreshing(true);
    }

    @Override
    public void onPageFinished(String url) {
        mSwipeLayout.setRefreshing(false);
    }
}
