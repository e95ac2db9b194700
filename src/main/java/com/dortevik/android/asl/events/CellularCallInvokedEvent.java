/*
 * Immutable event pairing the number a cellular call was requested for with the status of that
 * request's job.
 */
package com.dortevik.android.asl.events;

import com.dortevik.android.asl.executor.JobResult;

/**
 * Result of asking the server to place a cellular call.
 */
public class CellularCallInvokedEvent {

    private final String mNumber;
    private final JobResult mStatus;

    public CellularCallInvokedEvent(String number, JobResult status) {
        mNumber = number;
        mStatus = status;
    }

    public String getNumber() {
        return mNumber;
    }

    /**
     * The unchecked cast only retypes the raw status for callers; because of erasure nothing is
     * checked at runtime.
     */
    @SuppressWarnings("unchecked")
    public JobResult<Object> getStatus() {
        return (JobResult<Object>) mStatus;
    }
}
