/*
 * Builds the JSON bodies for scheduling, changing, acting on and cancelling scheduled messages.
 * Each outer class takes plain constructor parameters, which are not fields, and builds its nested
 * Data at once. Gson therefore writes only the "data" wrapper and the values inside it.
 */
package com.dortevik.android.asl.messaging.delayed.api.models

import com.google.gson.annotations.SerializedName

/**
 * Schedules a message: `{"data":{"clientMsgId","localNumber","remoteNumber":[],"text","media":[],
 * "postedBy","delay","start_timestamp"}}`. delay is in seconds; start_timestamp in ms.
 */
class CreateDelayedMessageApiRequestModel(
    guid: String,
    localNumber: String,
    remoteNumbers: List<String>,
    body: String?,
    mediaIds: List<String>?,
    postedBy: String,
    delaySec: Long?,
    startTs: Long?
) {
    @SerializedName("data")
    val data = Data(guid, localNumber, remoteNumbers, body, mediaIds, postedBy, delaySec, startTs)

    /**
     * Field names follow the server's keys: remoteNumbers is written as "remoteNumber" though it
     * holds a list, and guid is written as "clientMsgId".
     */
    class Data(
        @SerializedName("clientMsgId")
        val guid: String,
        @SerializedName("localNumber")
        val localNumber: String,
        @SerializedName("remoteNumber")
        val remoteNumbers: List<String>,
        @SerializedName("text")
        val body: String?,
        @SerializedName("media")
        val mediaIds: List<String>?,
        @SerializedName("postedBy")
        val postedBy: String,
        @SerializedName("delay")
        val delaySec: Long?,
        @SerializedName("start_timestamp")
        val startTs: Long?
    )
}

/**
 * Changes a scheduled message; fields left null stay as they are.
 */
class UpdateDelayedMessageApiRequestModel(
    remoteNumbers: List<String>?,
    body: String?,
    mediaIds: List<String>?,
    delaySec: Long?,
    startTs: Long?
) {
    @SerializedName("data")
    val data = Data(remoteNumbers, body, mediaIds, delaySec, startTs)

    /**
     * These are the same keys as the create body, without clientMsgId, localNumber and postedBy,
     * so those three cannot be changed through this body.
     */
    class Data(
        @SerializedName("remoteNumber")
        val remoteNumbers: List<String>?,
        @SerializedName("text")
        val body: String?,
        @SerializedName("media")
        val mediaIds: List<String>?,
        @SerializedName("delay")
        val delaySec: Long?,
        @SerializedName("start_timestamp")
        val startTs: Long?
    )
}

/**
 * `{"data":{"action":"send_now"}}`.
 */
class ActionDelayedMessageApiRequestModel(action: DelayedMessageActions) {
    /**
     * Only the enum's value string is sent; for example, PAUSE becomes "pause".
     */
    @SerializedName("data")
    val data = Data(action.value)

    class Data(
        @SerializedName("action")
        val action: String
    )
}

/**
 * `{"data":{"ids":[...]}}`.
 */
class CancelDelayedMessagesByIdApiRequestModel(msgIds: List<String>) {
    @SerializedName("data")
    val data = Data(msgIds)

    /**
     * The list is written under "ids" as given, so an empty list goes out as an empty array.
     */
    class Data(
        @SerializedName("ids")
        val msgIds: List<String>
    )
}

/**
 * Every scheduled message of one conversation: `{"data":{"localNumber","remoteNumber":[]}}`.
 */
class CancelDelayedMessagesByThreadIdApiRequestModel(localNumber: String, remoteNumbers: List<String>) {
    @SerializedName("data")
    val data = Data(localNumber, remoteNumbers)

    /**
     * localNumber and the remoteNumbers list together pick out the conversation, and the list goes
     * out under "remoteNumber".
     */
    class Data(
        @SerializedName("localNumber")
        val localNumber: String,
        @SerializedName("remoteNumber")
        val remoteNumbers: List<String>
    )
}
