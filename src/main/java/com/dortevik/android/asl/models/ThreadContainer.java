package com.dortevik.android.asl.models;

import com.dortevik.android.asl.contacts.LegacyContactModelUtilsKt;
import com.dortevik.android.messaging.Thread;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper class to keep a thread and its Participants & ContactModels.
 */
public class ThreadContainer {

    // The Thread object
    private Thread mThread;

    // Map of Participant ID to ContactModel
    private Map<String, ContactModel> mContactsMap;

    // The display name of the thread
    private String mDisplayName;

    /**
     * @return Thread
     */
    public Thread getThread() {
        return mThread;
    }

    /**
     * @return Map<String, {@link ContactModel}>
     */
    public Map<String, ContactModel> getContacts() {
        // Returns the stored map itself, not a copy, so changes made by the caller show up here.
        return mContactsMap;
    }

    /**
     * @return String
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * @param thread {@link Thread}
     */
    public void setThread(Thread thread) {
        mThread = thread;
    }

    /**
     * @param contacts Map<String, {@link ContactModel}>
     */
    public void setContacts(Map<String, ContactModel> contacts) {
        mContactsMap = contacts;
    }

    /**
     * @param contactMap key: userId - {@link com.dortevik.android.messaging.Participant}; value: {@link Contact} corresponding to key
     */
    public void setContactsV2(Map<String, Contact> contactMap) {
        // Builds a new HashMap and replaces the previous contacts entirely, leaving the caller's
        // map untouched. Iteration order is not kept, and a null argument throws
        // NullPointerException.
        Map<String, ContactModel> targetContactModelMap = new HashMap<>();
        for (Map.Entry<String, Contact> contactEntry : contactMap.entrySet()) {
            ContactModel localContactModel = LegacyContactModelUtilsKt.toContactModel(contactEntry.getValue());
            targetContactModelMap.put(contactEntry.getKey(), localContactModel);
        }
        setContacts(targetContactModelMap);
    }

    /**
     * @param displayName String
     */
    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

}
