/*
 * Shows a URL in a full-screen bottom sheet that cannot be hidden, with a title bar and a close
 * button. newInstance stores the URL and title in the arguments bundle, and onCreate reads them
 * back into fields. onCreateView inflates the binding and sets the title. onViewCreated then wires
 * the close button and loads the URL, so the page loads only after the WebView reference exists.
 */
package com.dortevik.mobile.ui.views.webview

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dortevik.mobile.BaseBottomSheetDialog
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentDialogWebviewBinding

class WebViewFragmentDialog : BottomSheetDialogFragment() {
    private lateinit var url: String
    private lateinit var title: String
    private lateinit var binding: FragmentDialogWebviewBinding
    private lateinit var webView: WebView
    private lateinit var webViewTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both fields are set only when arguments exist. newInstance always supplies them, and a
        // missing key reads as an empty string.
        arguments?.let {
            url = it.getString(URL_KEY, "")
            title = it.getString(TITLE_KEY, "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = FragmentDialogWebviewBinding.inflate(layoutInflater)
        webView = binding.webviewView
        webViewTitle = binding.webviewTitle
        webViewTitle.text = title
        return binding.root
    }

    /**
     * Supplies BaseBottomSheetDialog in place of the default dialog, marked full-screen and not
     * hideable.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = BaseBottomSheetDialog(requireContext()).apply {
        isFullscreenDialog = true
        isHideable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The close button is found on the inflated root by id rather than through the binding,
        // and tapping it dismisses the sheet.
        view.findViewById<ImageView>(R.id.close_bs).setOnClickListener { dismiss() }
        webView.loadUrl(url)
    }

    companion object {
        const val URL_KEY = "webview_url"
        const val TITLE_KEY = "webview_title"

        @JvmStatic
        fun newInstance(url: String, title: String = ""): BottomSheetDialogFragment =
            WebViewFragmentDialog().apply {
                arguments = Bundle().apply {
                    putString(URL_KEY, url)
                    putString(TITLE_KEY, title)
                }
            }
    }
}
