/*
 * Messaging push carrying one limit message string, set only by its constructor.
 */
package com.dortevik.android.asl.push.models;

public class MessagingLimitPush extends MessagingPushModel {

    private String mLimitMessage;

    public MessagingLimitPush(String limitMessage) {
        mLimitMessage = limitMessage;
    }

    public String getLimitMessage() {
        return mLimitMessage;
    }
}
