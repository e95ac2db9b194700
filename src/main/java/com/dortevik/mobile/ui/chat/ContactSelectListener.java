package com.dortevik.mobile.ui.chat;

import com.dortevik.android.asl.models.ContactModel;

/**
 * Callback for a contact selected by its number.
 */

public interface ContactSelectListener {
    /**
     * The returned boolean goes back to whichever caller offered the selection.
     */
    boolean onContactSelected(String number, ContactModel contactModel);
}
