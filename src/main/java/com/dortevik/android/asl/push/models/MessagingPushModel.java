package com.dortevik.android.asl.push.models;

/**
 * A "messaging" push: the messages of the local number changed on the server.
 */
public class MessagingPushModel extends BasePushMessageModel {
}
