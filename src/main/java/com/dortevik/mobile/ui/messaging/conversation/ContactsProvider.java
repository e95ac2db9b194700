/*
 * Gives read access to a map of contacts keyed by string.
 */
package com.dortevik.mobile.ui.messaging.conversation;

import com.dortevik.android.asl.models.ContactModel;

import java.util.Map;

public interface ContactsProvider {

    Map<String, ContactModel> getContacts();

}
