package com.dortevik.android.asl.events;

import com.dortevik.android.asl.executor.JobResult;

/**
 * Result of storing the accepted terms (calling mode) on the account's device.
 */
public class AccTermsUpdEvent {

    private final JobResult mStatus;

    public AccTermsUpdEvent(JobResult status) {
        mStatus = status;
    }

    @SuppressWarnings("unchecked")
    public JobResult<Object> getStatus() {
        return (JobResult<Object>) mStatus;
    }
}
