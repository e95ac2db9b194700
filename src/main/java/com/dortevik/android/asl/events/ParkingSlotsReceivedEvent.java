/*
 * Immutable event carrying the account's parked calls and the status of the job that fetched them.
 */
package com.dortevik.android.asl.events;

import com.dortevik.android.asl.executor.JobResult;
import com.dortevik.android.asl.models.webapi.ParkedSlot;

import java.util.Collections;
import java.util.List;

/**
 * Parked calls of the account. The slot list is empty when the fetch failed.
 */
public class ParkingSlotsReceivedEvent {

    private final JobResult mStatus;
    private final List<ParkedSlot> mSlots;

    public ParkingSlotsReceivedEvent(JobResult status, List<ParkedSlot> slots) {
        mStatus = status;
        mSlots = slots;
    }

    @SuppressWarnings("unchecked")
    public JobResult<Object> getStatus() {
        return (JobResult<Object>) mStatus;
    }

    public List<ParkedSlot> getSlots() {
        // A null list from the constructor becomes an immutable empty list, so receivers can
        // iterate without a null check.
        return mSlots != null ? mSlots : Collections.<ParkedSlot>emptyList();
    }
}
