/*
 * Immutable event pairing the account's messaging numbers with the status of the job that fetched
 * them.
 */
package com.dortevik.android.asl.events;

import com.dortevik.android.asl.executor.JobResult;
import com.dortevik.android.asl.models.DidsWithStatus;

/**
 * The account's messaging numbers (DIDs) with the result of fetching them.
 */
public class GetDidsEvent {

    private final DidsWithStatus mDidsList;
    private final JobResult mDidsResult;

    public GetDidsEvent(DidsWithStatus didsList, JobResult didsResult) {
        mDidsList = didsList;
        mDidsResult = didsResult;
    }

    public DidsWithStatus getDidsList() {
        return mDidsList;
    }

    /**
     * The unchecked cast only retypes the raw result field for callers; because of erasure nothing
     * is checked at runtime.
     */
    @SuppressWarnings("unchecked")
    public JobResult<Object> getDidsResult() {
        return (JobResult<Object>) mDidsResult;
    }
}
