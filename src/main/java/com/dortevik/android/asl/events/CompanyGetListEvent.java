package com.dortevik.android.asl.events;

import com.dortevik.android.asl.executor.JobResult;
import com.dortevik.android.asl.models.webapi.ExtensionsModel;

import java.util.List;

/**
 * Reply to a company directory request, fetched from the server (or the stored list when that
 * failed), for the requester identified by requestId.
 */
public class CompanyGetListEvent {

    private final List<ExtensionsModel.Extension> mExtensionsModelList;
    private final JobResult mStatus;
    private final String mRequestId;

    public CompanyGetListEvent(List<ExtensionsModel.Extension> extensionsModelList,
                               JobResult status,
                               String requestId) {
        mExtensionsModelList = extensionsModelList;
        mStatus = status;
        mRequestId = requestId;
    }

    public List<ExtensionsModel.Extension> getExtensionsModelList() {
        return mExtensionsModelList;
    }

    @SuppressWarnings("unchecked")
    public JobResult<Object> getStatus() {
        return (JobResult<Object>) mStatus;
    }

    public String getRequestId() {
        return mRequestId;
    }
}
