/*
 * Callers build the arguments with createArgs. The url both picks the page to load and forms the
 * preference key of the "don't show again" flag, so guides with the same url share one flag.
 * onCreate reads the flag and dismisses the sheet before it shows; the checkbox writes the flag on
 * each change. The title, text and checkbox label are string resource ids read from the arguments
 * in onViewCreated.
 */
package com.dortevik.mobile.v2.call

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager
import com.dortevik.mobile.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A guide page (a bundled asset or a support page) in a bottom sheet with a title, a short text
 * and a "don't show again" box. Once the box was ticked, the guide for the same url closes as soon
 * as it is opened.
 */
class SupportWebViewBottomSheetDialog : BottomSheetDialogFragment() {

    private val preferenceManager: IPreferenceManager
        get() = ServiceManager.getInstance().getManager("preference") as IPreferenceManager

    private val url: String
        get() = requireArguments().getString(ARG_URL).orEmpty()

    private val doNotShowKey: String
        get() = PREF_DO_NOT_SHOW_PREFIX + url

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (preferenceManager.getBoolean(doNotShowKey, false)) {
            // dismissAllowingStateLoss does not throw when the state was already saved, where
            // dismiss would.
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_support_webview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // getInt returns 0 for a missing argument, and setText(0) finds no resource, so all three
        // ids must come from createArgs.
        view.findViewById<TextView>(R.id.support_webview_title).setText(args.getInt(ARG_TITLE))
        view.findViewById<TextView>(R.id.support_webview_text).setText(args.getInt(ARG_TEXT))
        view.findViewById<CheckBox>(R.id.support_webview_do_not_show).apply {
            setText(args.getInt(ARG_CHECKBOX_TEXT))
            isChecked = preferenceManager.getBoolean(doNotShowKey, false)
            // Writes on every toggle, so unticking clears the flag again.
            setOnCheckedChangeListener { _, isChecked -> preferenceManager.putBoolean(doNotShowKey, isChecked) }
        }
        view.findViewById<View>(R.id.support_webview_close).setOnClickListener { dismiss() }
        view.findViewById<WebView>(R.id.support_webview).loadUrl(url)
    }

    companion object {
        private const val ARG_TITLE = "support_webview_title"
        private const val ARG_TEXT = "support_webview_text"
        private const val ARG_CHECKBOX_TEXT = "support_webview_checkbox_text"
        private const val ARG_URL = "support_webview_url"
        private const val PREF_DO_NOT_SHOW_PREFIX = "key_support_webview_do_not_show_"

        fun createArgs(
            @StringRes titleRes: Int,
            @StringRes textRes: Int,
            @StringRes checkboxTextRes: Int,
            url: String
        ): Bundle = bundleOf(
            ARG_TITLE to titleRes,
            ARG_TEXT to textRes,
            ARG_CHECKBOX_TEXT to checkboxTextRes,
            ARG_URL to url
        )
    }
}
