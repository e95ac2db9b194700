/*
 * Immutable event handing receivers a cellular configuration together with the status of the
 * update job that produced it.
 */
package com.dortevik.android.asl.events;

import com.dortevik.android.asl.executor.JobResult;
import com.dortevik.android.asl.models.CellularConfig;

/**
 * Result of updating the cellular configuration; on failure the stored configuration.
 */
public class CellularConfigUpdatedEvent {

    private final CellularConfig mConfig;
    private final JobResult mStatus;

    public CellularConfigUpdatedEvent(CellularConfig config, JobResult status) {
        mConfig = config;
        mStatus = status;
    }

    /**
     * A failed update carries the stored configuration, so check the status before treating this
     * value as applied.
     */
    public CellularConfig getConfig() {
        return mConfig;
    }

    @SuppressWarnings("unchecked")
    public JobResult<Object> getStatus() {
        return (JobResult<Object>) mStatus;
    }
}
