/*
 * Holds one delayed message as Gson reads it from JSON, with each property filled from the wire
 * key in its SerializedName annotation. The attachment list reuses the download-media data type.
 */
package com.dortevik.android.asl.messaging.delayed.api.models

import com.google.gson.annotations.SerializedName
import com.dortevik.android.asl.models.webapi.KazooDownloadMediaData

/**
 * Only text and mediaData are declared nullable, so a message may have neither body nor
 * attachments, and remoteNumber is a list so that it can hold several recipients.
 */
class DelayedMessageItemData(
    @SerializedName("account_id")val accountId: String,
    @SerializedName("attempts") val attempts: Long,
    @SerializedName("failure_reason") val failReason: String,
    @SerializedName("localNumber") val localNumber: String,
    @SerializedName("id")val msgId: String,
    @SerializedName("modified")val modifiedTs: Long,
    @SerializedName("node")val node: String,
    @SerializedName("owner_id")val ownerId: String,
    @SerializedName("retries")val retries: Long,
    @SerializedName("retry_after")val retryAfter: Long,
    @SerializedName("start_timestamp")val startTimestamp: Long,
    @SerializedName("state")val state: String,
    @SerializedName("text")val text: String?,
    @SerializedName("remoteNumber")val remoteNumber: List<String>,
    @SerializedName("media") val mediaData: List<KazooDownloadMediaData.Data>?
)
