package com.dortevik.android.asl.events;

import com.dortevik.android.asl.models.ContactModel;

import java.util.Map;

/**
 * Contacts found for a set of numbers, keyed by number, for the request identified by id.
 */
public class ContactGetMapEvent {

    private final Map<String, ContactModel> mContactModelMap;
    private final String mId;

    public ContactGetMapEvent(Map<String, ContactModel> contactModelMap, String id) {
        mContactModelMap = contactModelMap;
        mId = id;
    }

    public Map<String, ContactModel> getContactModelMap() {
        return mContactModelMap;
    }

    public String getId() {
        return mId;
    }
}
