/*
 * Immutable event handing receivers the model of a push message that has just arrived.
 */
package com.dortevik.android.asl.events;

import com.dortevik.android.asl.push.models.BasePushMessageModel;

/**
 * A push message arrived.
 */
public class PushNotifReceivedEvent {

    private final BasePushMessageModel mModel;

    public PushNotifReceivedEvent(BasePushMessageModel model) {
        mModel = model;
    }

    public BasePushMessageModel getModel() {
        return mModel;
    }
}
