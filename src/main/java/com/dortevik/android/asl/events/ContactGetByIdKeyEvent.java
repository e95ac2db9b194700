package com.dortevik.android.asl.events;

import com.dortevik.android.asl.models.ContactModel;

/**
 * Reply to a contact lookup by id and lookup key; the contact is null when none was found.
 */
public class ContactGetByIdKeyEvent {

    private final ContactModel mContact;
    private final String mRequestId;

    public ContactGetByIdKeyEvent(ContactModel contact, String requestId) {
        mContact = contact;
        mRequestId = requestId;
    }

    public ContactModel getContact() {
        return mContact;
    }

    public String getRequestId() {
        return mRequestId;
    }
}
