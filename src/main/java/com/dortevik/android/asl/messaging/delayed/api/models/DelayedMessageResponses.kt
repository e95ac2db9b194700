/*
 * Models the server's answers about scheduled messages. Each envelope pairs a "data" payload with
 * a "status" string. Because data is nullable, a caller has to handle an answer that lacks it.
 */
package com.dortevik.android.asl.messaging.delayed.api.models

import com.google.gson.annotations.SerializedName

/**
 * The scheduled message the server created.
 */
class CreateDelayedMessageResponseData(
    @SerializedName("id")
    val msgId: String,
    @SerializedName("clientMsgId")
    val clientMsgId: String?,
    @SerializedName("state")
    val state: String?,
    @SerializedName("start_timestamp")
    val startTimestamp: Long?
)

/**
 * This is the answer to creating a scheduled message; data carries the server's id for it.
 */
class CreateDelayedMessageApiResponseModel(
    @SerializedName("data")
    val data: CreateDelayedMessageResponseData?,
    @SerializedName("status")
    val status: String?
)

/**
 * This is the answer to reading or changing one scheduled message.
 */
internal class DelayedMessageApiResponseModel(
    @SerializedName("data")
    val data: DelayedMessageItemData?,
    @SerializedName("status")
    val status: String?
)

/**
 * This is the answer to listing scheduled messages; data is the list itself.
 */
internal class DelayedMessagesListApiResponseModel(
    @SerializedName("data")
    val data: List<DelayedMessageItemData>?,
    @SerializedName("status")
    val status: String?
)

/**
 * How many messages are scheduled, in total and per state.
 */
class DelayedMessagesSummaryData(
    @SerializedName("total")
    val totalMessages: Int,
    @SerializedName("pending")
    val pendingMessages: Int = 0,
    @SerializedName("failed")
    val failedMessages: Int = 0
)

/**
 * This is the answer to the summary call.
 */
class DelayedMessagesSummaryApiResponseModel(
    @SerializedName("data")
    val data: DelayedMessagesSummaryData?,
    @SerializedName("status")
    val status: String?
)
