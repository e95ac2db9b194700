package com.dortevik.mobile.ui.faxes.v2.sending

import android.content.Context
import androidx.core.content.ContextCompat
import com.dortevik.mobile.R

/**
 * Ten or more recipients switch away from the secondary text colour.
 */
private fun Context.colorOfRecipientsCounter(number: Int) =
    ContextCompat.getColor(this, if (number < 10) R.color.text_secondary else R.color.const_5)
