package com.dortevik.mobile.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortevik.android.asl.utils.ASLog;

/**
 * Reports page loads and main-frame errors of a WebView to its holder screen. Web links stay in
 * the WebView; other links (tel:, mailto:, market: ...) open the app that handles them.
 */
public class OomaWebViewClient extends WebViewClient {

    /**
     * The screen that shows the WebView.
     */
    public interface WebViewHolder {
        /**
         * @param url       the page that failed
         * @param errorCode a negative WebViewClient.ERROR_* code for a connection failure, or the
         *                  HTTP status code of an error response
         */
        void onReceivedError(String url, int errorCode);

        void onPageStarted(String url);

        void onPageFinished(String url);
    }

    private static final String LOG_TAG = "OomaWebViewClient: ";

    private final Context mContext;
    private final WebViewHolder mHolder;

    public OomaWebViewClient(Context context, WebViewHolder holder) {
        mContext = context;
        mHolder = holder;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return openExternally(request.getUrl());
    }

    @Override
    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mHolder.onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mHolder.onPageFinished(url);
    }

    /**
     * Errors of sub-resources such as images are ignored; only the page itself is reported.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            ASLog.e(LOG_TAG + "error " + error.getErrorCode() + " " + error.getDescription());
            mHolder.onReceivedError(request.getUrl().toString(), error.getErrorCode());
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (request.isForMainFrame()) {
            ASLog.e(LOG_TAG + "http error " + errorResponse.getStatusCode());
            mHolder.onReceivedError(request.getUrl().toString(), errorResponse.getStatusCode());
        }
    }

    /**
     * Returns true when the link was handed to another app (or no app could take it), false to
     * let the WebView load it.
     */
    private boolean openExternally(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ASLog.e(LOG_TAG + "no app for " + uri);
        }
        return true;
    }
}
