package com.dortevik.android.asl.events;

import com.dortevik.android.asl.executor.JobResult;
import com.dortevik.android.asl.models.accountprefs.VoicemailAccountPreferencesModel;

/**
 * Result of loading or updating the voicemail preferences. The model is null when nothing could
 * be loaded.
 */
public class AccPrefsVoicemailEvent {

    private final VoicemailAccountPreferencesModel mVoicemailModel;
    private final JobResult mStatus;

    public AccPrefsVoicemailEvent(VoicemailAccountPreferencesModel voicemailModel,
                                  JobResult status) {
        mVoicemailModel = voicemailModel;
        mStatus = status;
    }

    public VoicemailAccountPreferencesModel getVoicemailModel() {
        return mVoicemailModel;
    }

    @SuppressWarnings("unchecked")
    public JobResult<Object> getStatus() {
        return (JobResult<Object>) mStatus;
    }
}
