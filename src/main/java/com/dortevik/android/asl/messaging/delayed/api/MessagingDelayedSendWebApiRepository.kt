/*
 * Declares the synchronous operations on delayed messages: create, update, trigger an action,
 * cancel one, cancel several by id or by thread, and read a summary, one item or a list. Each
 * returns a Result holding either the decoded data or an error, and each KDoc points to the
 * matching MessagingDelayedSendApi call. After creation a message is addressed by msgId, while
 * creation itself takes a clientId from the caller. Calls that only change state return
 * Result<Void?>, so success carries no payload.
 */
package com.dortevik.android.asl.messaging.delayed.api

import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.messaging.delayed.api.models.CreateDelayedMessageResponseData
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessageActions
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessageItemData
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessagesSummaryData

/**
 * A thread is addressed by a local number plus its remote numbers, not by an id. Note that
 * getDelayedMessagesList takes remoteNumbers as one String, whereas getDelayedMessagesSummary
 * takes a List.
 */
interface MessagingDelayedSendWebApiRepository {

    /**
     *
     * @see MessagingDelayedSendApi.createDelayedMessage
     */
    fun createDelayedMessage(
        clientId: String,
        localNumber: String,
        remoteNumbers: List<String>,
        text: String?,
        mediaIds: List<String>?,
        postedBy: String,
        delaySec: Long?,
        startTs: Long?
    ): Result<CreateDelayedMessageResponseData>

    /**
     *
     * @see MessagingDelayedSendApi.updateDelayedMessage
     */
    fun updateDelayedMessage(
        msgId: String,
        remoteNumbers: List<String>?,
        text: String?,
        mediaIds: List<String>?,
        delaySec: Long?,
        startTs: Long?
    ): Result<DelayedMessageItemData>

    /**
     *
     * @see MessagingDelayedSendApi.performActionDelayedMessage
     */
    fun performActionDelayedMessage(
        msgId: String,
        action: DelayedMessageActions
    ): Result<Void?>

    /**
     *
     * @see MessagingDelayedSendApi.cancelDelayedMessage
     */
    fun cancelDelayedMessage(
        msgId: String
    ): Result<Void?>

    /**
     *
     * @see MessagingDelayedSendApi.cancelDelayedMessagesById
     */
    fun cancelDelayedMessagesById(
        msgIds: List<String>
    ): Result<Void?>

    /**
     *
     * @see MessagingDelayedSendApi.cancelDelayedMessagesByThreadId
     */
    fun cancelDelayedMessagesByThreadId(
        localNumber: String,
        remoteNumbers: List<String>
    ): Result<Void?>

    /**
     *
     * @see MessagingDelayedSendApi.getDelayedMessagesSummary
     */
    fun getDelayedMessagesSummary(
        localNumber: String?,
        remoteNumbers: List<String>?
    ): Result<DelayedMessagesSummaryData>

    /**
     *
     * @see MessagingDelayedSendApi.getDelayedMessage
     */
    fun getDelayedMessage(
        msgId: String
    ): Result<DelayedMessageItemData>

    /**
     *
     * @see MessagingDelayedSendApi.getDelayedMessagesList
     */
    fun getDelayedMessagesList(
        localNumber: String?,
        remoteNumbers: String?,
        modifiedFrom: Long?
    ): Result<List<DelayedMessageItemData>>
}
