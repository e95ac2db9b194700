/*
 * Bundles a list of messaging notification data with a map from String keys to ContactModel
 * entries. Both are stored as given and the getters return them without copying, so later changes
 * made by the sender remain visible to whoever reads the event.
 */
package com.dortevik.android.asl.events;

import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.models.MessagingNotificationData;

import java.util.HashMap;
import java.util.List;

public class MsgNotificationShowEvent {

    private List<MessagingNotificationData> mNotificationsData;
    /**
     * Lookup of contacts keyed by number string; a key with no entry yields null from HashMap.get.
     */
    private HashMap<String, ContactModel>   mNumbersWithContacts;

    public MsgNotificationShowEvent(List<MessagingNotificationData> notificationData,
                                    HashMap<String,ContactModel> numbersWithContacts) {
        mNotificationsData = notificationData;
        mNumbersWithContacts = numbersWithContacts;
    }

    public List<MessagingNotificationData> getNotificationsData() {
        return mNotificationsData;
    }

    public HashMap<String,ContactModel> getNumbersWithContacts() {
        return mNumbersWithContacts;
    }
}
