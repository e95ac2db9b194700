/*
 * Builds a spannable chip from display text and a phone number.
 */
package com.dortevik.mobile.ui.messaging.search.chip;

import android.text.Spannable;

public interface ChipSpannableFactory {
    Spannable create(String name, String phoneNumber);
}
