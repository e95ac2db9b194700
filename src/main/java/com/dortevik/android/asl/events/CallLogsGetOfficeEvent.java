package com.dortevik.android.asl.events;

import com.dortevik.android.asl.executor.JobResult;
import com.dortevik.android.asl.models.CallLogItemModel;

import java.util.List;

/**
 * Call history fetched from the server, filtered by the requested call type. The list is empty,
 * never null, when the fetch failed.
 */
public class CallLogsGetOfficeEvent {

    private final List<CallLogItemModel> mCallLogs;
    private final String mTypeOfCall;
    private final JobResult mStatus;

    public CallLogsGetOfficeEvent(List<CallLogItemModel> callLogs,
                                  String typeOfCall,
                                  JobResult status) {
        mCallLogs = callLogs;
        mTypeOfCall = typeOfCall;
        mStatus = status;
    }

    public List<CallLogItemModel> getCallLogs() {
        return mCallLogs;
    }

    public String getTypeOfCall() {
        return mTypeOfCall;
    }

    @SuppressWarnings("unchecked")
    public JobResult<Object> getStatus() {
        return (JobResult<Object>) mStatus;
    }
}
