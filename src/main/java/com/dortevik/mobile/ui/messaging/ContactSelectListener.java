/*
 * Notified with the picked number and its contact, and answers with a boolean.
 */
package com.dortevik.mobile.ui.messaging;

import com.dortevik.android.asl.models.ContactModel;

public interface ContactSelectListener {
    boolean onContactSelected(String number, ContactModel contact);
}
