/*
 * Turns a localized legal notice into tappable links. It picks one of two string resources and
 * finds the marked link ranges in it. Each range gets a coloured, non-underlined span that passes
 * its legal type and the build-time context to LegalLinksOpener when tapped.
 */
package com.dortevik.mobile.ui.login

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.extensions.findSpannableBoundaries
import com.dortevik.mobile.utilities.LegalLinksOpener
import com.dortevik.mobile.utilities.LegalType

class LegalLinkHelper {

    companion object {
        fun applyLegalLinkFor(textView: TextView, isRegus: Boolean, context: Context) {
            // When isRegus is true, the alternate text has no privacy link, so only the terms and
            // EULA ranges are looked up and spanned.
            val string = if (isRegus) R.string.LegalDialogTextIsolatedExtension else R.string.LegalDialogText
            val stringBuilder: StringBuilder = StringBuilder(context.getString(string))
            // All three lookups share one builder and run in the order terms, privacy, EULA. The
            // displayed text is read from the builder only after them, so any change they make to
            // it appears on screen.
            val termsBoundaries = findSpannableBoundaries(stringBuilder, SEPARATOR)
            // Pair(0, 0) is never applied, because the privacy span is set only when isRegus is
            // false.
            val privacyBoundaries = if (!isRegus) findSpannableBoundaries(stringBuilder, SEPARATOR) else Pair(0, 0)
            val eulaBoundaries = findSpannableBoundaries(stringBuilder, SEPARATOR)
            val spannableString = SpannableString(stringBuilder.toString())
            val textColor: Int = ContextCompat.getColor(context, R.color.text_clickable_link)
            val linkTermsClickableSpan: ClickableSpan = LinkClickableSpan(LegalType.Terms, textColor, context)
            val linkEulaClickableSpan: ClickableSpan = LinkClickableSpan(LegalType.Eula, textColor, context)
            val linkPrivacyClickableSpan: ClickableSpan = LinkClickableSpan(LegalType.Privacy, textColor, context)
            spannableString.setSpan(linkTermsClickableSpan, termsBoundaries.first, termsBoundaries.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (!isRegus) spannableString.setSpan(linkPrivacyClickableSpan, privacyBoundaries.first, privacyBoundaries.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(linkEulaClickableSpan, eulaBoundaries.first, eulaBoundaries.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Without LinkMovementMethod the TextView would not send touches to the
            // ClickableSpans.
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.text = spannableString
        }

        private const val SEPARATOR = "#"
    }

    private class LinkClickableSpan internal constructor(private val mType: LegalType, private val mColor: Int, private val context: Context) : ClickableSpan() {

        override fun onClick(textView: View) {
            LegalLinksOpener().open(mType, context)
        }

        /**
         * Keeps the base link styling, then removes the underline and applies the colour resolved
         * from text_clickable_link.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = mColor
        }
    }
}
