package com.dortevik.android.asl.managers.interfaces;

import com.dortevik.android.asl.push.models.BasePushMessageModel;

/**
 * Handles the pushes the app receives.
 */
public interface ICommonPushManager {

    /**
     * Processes the push when it is meant for the current user and of a type this app handles.
     */
    void handleMessage(BasePushMessageModel model);
}
