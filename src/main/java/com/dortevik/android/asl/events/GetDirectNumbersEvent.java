package com.dortevik.android.asl.events;

import com.dortevik.android.asl.executor.JobResult;

import java.util.List;

/**
 * The company's direct numbers: those assigned to the current user and all of the account's.
 * On failure they are the stored numbers.
 */
public class GetDirectNumbersEvent {

    private final List<String> mOwnDirectNumbers;
    private final List<String> mAccountDirectNumbers;
    private final JobResult mStatus;

    public GetDirectNumbersEvent(List<String> ownDirectNumbers,
                                 List<String> accountDirectNumbers,
                                 JobResult status) {
        mOwnDirectNumbers = ownDirectNumbers;
        mAccountDirectNumbers = accountDirectNumbers;
        mStatus = status;
    }

    public List<String> getOwnDirectNumbers() {
        return mOwnDirectNumbers;
    }

    public List<String> getAccountDirectNumbers() {
        return mAccountDirectNumbers;
    }

    @SuppressWarnings("unchecked")
    public JobResult<Object> getStatus() {
        return (JobResult<Object>) mStatus;
    }
}
