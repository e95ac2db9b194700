package com.dortevik.android.asl.events;

import com.dortevik.android.asl.executor.JobResult;

/**
 * Result of requesting a verification code for the user's cell number; the code is null when the
 * request failed.
 */
public class VerificationCodeSentEvent {

    private final JobResult mStatus;
    private final String mVerificationCode;

    public VerificationCodeSentEvent(JobResult status, String verificationCode) {
        mStatus = status;
        mVerificationCode = verificationCode;
    }

    @SuppressWarnings("unchecked")
    public JobResult<Object> getStatus() {
        return (JobResult<Object>) mStatus;
    }

    public String getVerificationCode() {
        return mVerificationCode;
    }
}
