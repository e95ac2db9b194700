package com.dortevik.android.asl.events;

import com.dortevik.android.asl.executor.JobResult;
import com.dortevik.android.asl.models.webapi.AdvancedModel;

/**
 * Result of loading the advanced preferences (outgoing caller id). The model is null when the
 * load failed.
 */
public class AccPrefsAdvancedEvent {

    private final AdvancedModel mAdvancedModel;
    private final JobResult mStatus;

    public AccPrefsAdvancedEvent(AdvancedModel advancedModel, JobResult status) {
        mAdvancedModel = advancedModel;
        mStatus = status;
    }

    public AdvancedModel getAdvancedModel() {
        return mAdvancedModel;
    }

    @SuppressWarnings("unchecked")
    public JobResult<Object> getStatus() {
        return (JobResult<Object>) mStatus;
    }
}
