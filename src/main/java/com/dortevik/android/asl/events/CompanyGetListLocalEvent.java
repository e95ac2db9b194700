package com.dortevik.android.asl.events;

import com.dortevik.android.asl.models.webapi.ExtensionsModel;

import java.util.List;

/**
 * Reply to a request for the stored company directory, for the requester identified by
 * requestId.
 */
public class CompanyGetListLocalEvent {

    private final List<ExtensionsModel.Extension> mExtensionsModelList;
    private final String mRequestId;

    public CompanyGetListLocalEvent(List<ExtensionsModel.Extension> extensionsModelList,
                                    String requestId) {
        mExtensionsModelList = extensionsModelList;
        mRequestId = requestId;
    }

    public List<ExtensionsModel.Extension> getExtensionsModelList() {
        return mExtensionsModelList;
    }

    public String getRequestId() {
        return mRequestId;
    }
}
