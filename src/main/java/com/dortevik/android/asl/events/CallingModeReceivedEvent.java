package com.dortevik.android.asl.events;

import com.dortevik.android.asl.executor.JobResult;
import com.dortevik.android.asl.models.CellularConfig;

import java.util.List;

/**
 * Calling mode settings fetched from the server: the cellular configuration (null when there is
 * no account or the fetch failed) and the company's direct numbers.
 */
public class CallingModeReceivedEvent {

    private final CellularConfig mDeviceModel;
    private final List<String> mDirectNumbers;
    private final JobResult mStatus;

    public CallingModeReceivedEvent(CellularConfig deviceModel,
                                    List<String> directNumbers,
                                    JobResult status) {
        mDeviceModel = deviceModel;
        mDirectNumbers = directNumbers;
        mStatus = status;
    }

    public CellularConfig getDeviceModel() {
        return mDeviceModel;
    }

    public List<String> getDirectNumbers() {
        return mDirectNumbers;
    }

    @SuppressWarnings("unchecked")
    public JobResult<Object> getStatus() {
        return (JobResult<Object>) mStatus;
    }
}
