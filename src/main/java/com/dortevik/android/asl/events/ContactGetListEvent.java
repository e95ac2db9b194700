/*
 * Immutable reply to a contact list request: the contacts read, whether a filter was applied, the
 * job status and the requester's code, so each listener can pick out its own reply.
 */
package com.dortevik.android.asl.events;

import com.dortevik.android.asl.executor.JobResult;
import com.dortevik.android.asl.models.ContactModel;

import java.util.ArrayList;

/**
 * Contacts read for a list request; requestCode is the requester's code, -1 for none.
 */
public class ContactGetListEvent {

    private final ArrayList<ContactModel> mContactModelList;
    private final boolean mFiltered;
    private final JobResult mStatus;
    /**
     * Compare with your own code to ignore replies to other requests; -1 marks a reply with no
     * requester.
     */
    private final int mRequestCode;

    public ContactGetListEvent(ArrayList<ContactModel> contactModelList,
                               boolean filtered,
                               JobResult status,
                               int requestCode) {
        mContactModelList = contactModelList;
        mFiltered = filtered;
        mStatus = status;
        mRequestCode = requestCode;
    }

    /**
     * Returns the same list instance the constructor received, with no copy.
     */
    public ArrayList<ContactModel> getContactModelList() {
        return mContactModelList;
    }

    public boolean isFiltered() {
        return mFiltered;
    }

    @SuppressWarnings("unchecked")
    public JobResult<Object> getStatus() {
        return (JobResult<Object>) mStatus;
    }

    public int getRequestCode() {
        return mRequestCode;
    }
}
