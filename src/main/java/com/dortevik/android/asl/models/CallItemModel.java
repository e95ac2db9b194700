package com.dortevik.android.asl.models;

/**
 * A call shown in a list: the remote party and the contact resolved for it.
 */
public abstract class CallItemModel {

    private String remoteNumber;
    private String remoteName;
    private Contact contact;

    public String getRemoteNumber() {
        return remoteNumber;
    }

    public void setRemoteNumber(String remoteNumber) {
        this.remoteNumber = remoteNumber;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    /**
     * The contact found for the remote party; before a lookup has run, the remote number as an
     * unknown contact.
     */
    public Contact getContact() {
        if (contact != null) {
            return contact;
        }
        return new Contact.Unknown(remoteNumber != null ? remoteNumber : "");
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }
}
