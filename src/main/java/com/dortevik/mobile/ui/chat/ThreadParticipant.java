/*
 * Pairs a remote number with a contact model; both are set only in the constructor and are exposed
 * through getters without setters.
 */
package com.dortevik.mobile.ui.chat;

import com.dortevik.android.asl.models.ContactModel;

class ThreadParticipant {

    private String mRemoteNumber;
    private ContactModel mContact;

    ThreadParticipant(String remoteNumber, ContactModel contact) {
        mRemoteNumber = remoteNumber;
        mContact = contact;
    }

    public String getRemoteNumber() {
        return mRemoteNumber;
    }

    public ContactModel getContact() {
        return mContact;
    }
}
