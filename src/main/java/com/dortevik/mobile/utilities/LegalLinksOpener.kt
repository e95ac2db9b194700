/*
 * Opens legal documents for the user: open picks a per-type helper, each helper asks a lazily
 * built LegalUrlUtils for the URL, and the page is shown through PreferencesMoreActivity.loadUrl
 * with a per-type tag. Terms alone may go to an external PDF viewer instead.
 */
package com.dortevik.mobile.utilities

import android.content.Context
import android.net.Uri
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager
import com.dortevik.android.asl.multimedia.MultimediaSupportMimetypes
import com.dortevik.mobile.ui.messaging.multimedia.MultimediaHelper
import com.dortevik.mobile.ui.settings.PreferencesMoreActivity

class LegalLinksOpener {
    /**
     * Built on the first open call and then kept, so the language, dialplan and tenant read by
     * LegalUrlUtils stay fixed for this opener. Either cast throws if the service manager returns
     * null or another type.
     */
    private val legalUrlUtils: LegalUrlUtils by lazy {
        val localizationManager = ServiceManager.getInstance().getManager("localization") as ILocalizationManager
        val accountManager = ServiceManager.getInstance().getManager("account") as IAccountManager
        LegalUrlUtils(localizationManager, accountManager)
    }

    fun open(type: LegalType, context: Context) {
        when (type) {
            LegalType.Terms -> openTerms(context)
            LegalType.Eula -> openEula(context)
            LegalType.Privacy -> openPrivacy(context)
            LegalType.Emergency -> openEmergency(context)
        }
    }

    private fun openTerms(context: Context) {
        val url = legalUrlUtils.getUrl(LegalType.Terms, context)
        // This is a substring test, so any URL with ".pdf" anywhere in it, even in a query, goes
        // to the viewer with the PDF MIME type.
        if (url.contains(".pdf")) {
            openPdfUrl(url, context)
        } else {
            PreferencesMoreActivity.loadUrl(context, url, "legal")
        }
    }

    private fun openEula(context: Context) =
        PreferencesMoreActivity.loadUrl(context, legalUrlUtils.getUrl(LegalType.Eula, context), "eula")

    private fun openPrivacy(context: Context) =
        PreferencesMoreActivity.loadUrl(context, legalUrlUtils.getUrl(LegalType.Privacy, context), "privacy")


    private fun openEmergency(context: Context) =
        PreferencesMoreActivity.loadUrl(context, legalUrlUtils.getUrl(LegalType.Emergency, context), "emergency")


    private fun openPdfUrl(url: String, context: Context) {
        MultimediaHelper.startExternalMediaViewerApp(
            Uri.parse(url),
            MultimediaSupportMimetypes.Application.PDF,
            context
        )
    }
}
