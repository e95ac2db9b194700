/*
 * Immutable event carrying the company numbers that are in a call right now, taken from the
 * account's active channels, along with the status of the job that fetched them.
 */
package com.dortevik.android.asl.events;

import com.dortevik.android.asl.executor.JobResult;
import com.dortevik.android.asl.models.webapi.KazooExtensionInCallPresence;

import java.util.List;

/**
 * Company numbers that are in a call right now, from the account's active channels.
 */
public class KazooAccountChannelsReceivedEvent {

    private final List<KazooExtensionInCallPresence> mList;
    private final JobResult mStatus;

    public KazooAccountChannelsReceivedEvent(List<KazooExtensionInCallPresence> list,
                                             JobResult status) {
        mList = list;
        mStatus = status;
    }

    /**
     * Returns the list as it was passed in, with no null guard, so receivers should check the
     * status and allow for null.
     */
    public List<KazooExtensionInCallPresence> getList() {
        return mList;
    }

    @SuppressWarnings("unchecked")
    public JobResult<Object> getStatus() {
        return (JobResult<Object>) mStatus;
    }
}
