package com.dortevik.android.asl.managers;

import android.content.Context;

import com.dortevik.android.messaging.BulkCampaign;
import com.dortevik.android.messaging.Message;
import com.dortevik.android.messaging.MessageMedia;
import com.dortevik.android.messaging.ThreadIdentifier;

import java.util.List;

/**
 * The wrapper over the messaging library.
 */
interface IMessagingLibraryWrapper {

    /**
     * Initializing the library
     *
     * @param context Application Context
     * @param listener MessagingListener used for callbacks (new messages, delivered, ...)
     */
    void init(Context context, final com.dortevik.android.asl.managers.IMessagingLibraryWrapper.MessagingListener listener);

    /**
     * Release the library
     *
     * @param listener -- MessagingListener to unregister
     */
    void release(MessagingListener listener);


    /**
     * Incoming Payload received
     *
     * @param payload -- incoming JSON payload
     * @param isDelivery -- whether the payload is a delivery notification
     * @return message id
     */
    long processPayload(String payload, boolean isDelivery);

    /**
     * Incoming Payload received
     *
     * @param payload -- incoming JSON payload
     * @param isDelivery -- whether the payload is a delivery notification
     * @param threadIdentifier -- thread the payload belongs to
     * @return message id
     */
    long processPayload(String payload, boolean isDelivery, ThreadIdentifier threadIdentifier);

    /***
     * Sets the local message histories to send state "error_retry".
     */
    void setErrorRetryState(final String earliestLastMessageSeen, final ThreadIdentifier earliestLastRemoteChannelSeen);

    void setLocalNumber(String localNumber);

    /**
     * Get all pending messages
     *
     * @return List of messages
     */
    List<Message> getPendingMessages();

    /**
     * Get all messages that are flagged for deletion
     *
     * @return List of messages
     */
    List<Message> getPendingDeleteMessages();

    /**
     * Get all unread messages for thread
     *
     * @param threadIdentifier -- for which Thread get the list of unread messages
     * @return List of messages
     */
    List<Message> getUnreadMessagesForThread(final ThreadIdentifier threadIdentifier);

    /**
     * Delete the messages with the given client ids
     *
     * @param messages -- client ids of the messages to delete
     */
    void deleteMessagesWithClientIds(final List<String> messages);

    /**
     * Delete the presented messages
     *
     * @param messages - to process
     */
    void deleteMessages(final List<String> messages);

    /**
     * Get all messages in error retry state
     *
     * @param threadIdentifier -- thread for which to get the messages
     * @return List of messages
     */
    List<Message> getErrorRetryMessages(final ThreadIdentifier threadIdentifier);

    /**
     * @return latest TS of local data
     */
    long getLastUpdateTS();

    /**
     * @param beforeTs      -- start date for the requested results
     * @param limit         -- number of threads to fetch
     *
     * @return returns a list of MM threads
     */
    List<com.dortevik.android.messaging.Thread> getThreadsList(double beforeTs, int limit);

    /**
     * @param withChannelIdentifier -- get thread object by channel identifier
     *
     * @return Thread
     */
    com.dortevik.android.messaging.Thread getThread(final ThreadIdentifier withChannelIdentifier);

    /**
     * @param payload       -- ThreadsArray part of MultiMessaging response JSON
     *
     * @return number of updates in store
     */
    int processThreadsPayload(final String payload);

    /**
     * @param threadIdentifier -- channel identifier for threads to return messages for
     * @param beforeTs -- start date for the requested results
     *
     * @return returns a list of MM messages
     */
    List<Message> getMessagesForThreadBeforeTs(final ThreadIdentifier threadIdentifier, double beforeTs);

    /**
     * @param threadIdentifier -- channel identifier for threads to return messages for
     * @param beforeTs      -- start date for the requested results
     * @param limit         -- number of messages to fetch
     *
     * @return returns a list of MM messages
     */
    List<Message> getMessagesForThread(final ThreadIdentifier threadIdentifier, double beforeTs, int limit);

    /***
     * @param threadIdentifier   -- channel identifier to mark as read
     */
    void markThreadsAsRead(List<ThreadIdentifier> threadIdentifier);

    /**
     * @param threadIdentifier threads to delete
     */
    void deleteThreads(final List<ThreadIdentifier> threadIdentifier);

    /**
     * @return returns the count of unread messages.
     */
    int getUnreadMessagesCount();

    /**
     * Start keys are produced by the library as plain strings. Compare returned keys against
     * getNextStartKeyUnknown and getNextStartKeyNoMoreData instead of hard-coding key text.
     */
    String getNextStartKeyUnknown();

    String getNextStartKeyNoMoreData();

    String getNextStartKeyForThreads();

    /**
     * Message paging keys are per thread, while the thread-list key takes no argument.
     */
    String getNextStartKeyForMessages(final ThreadIdentifier threadIdentifier);

    /**
     * The thread is given both as a client-side thread id and as a channel identifier.
     */
    void addMessage(final String clientThreadId, final ThreadIdentifier withChannelIdentifier,
                    String message, List<String> parts, String mediaId);

    void addMedia(ThreadIdentifier withChannelIdentifier, MessageMedia mediaItem);

    /**
     * Media is keyed by uuid. After updateMediaId, getMedia and deleteMedia need the new uuid.
     */
    MessageMedia getMedia(String uuid);

    /**
     * Media per thread is addressed by channel identifier, not by client thread id.
     */
    List<MessageMedia> getMediaForThreadId(ThreadIdentifier channelIdentifier);

    void updateMedia(MessageMedia mediaItem);

    void deleteMediaForThreadId(ThreadIdentifier channelIdentifier);

    void deleteMedia(String uuid);

    void updateMediaId(String oldUuid, String newUuid);

    List<BulkCampaign> getBulkCampaigns();

    /**
     * These timestamps are long values, while the thread and message queries take double
     * timestamps. Convert explicitly when passing one to the other.
     */
    void addBulkCampaign(String campaignId, String uuid, ThreadIdentifier channelIdentifier, String message,
                         String mediaId, List<String> dids, long expiresTs,
                         long validBeforeTs, long validAfterTs, boolean isActive);

    void deleteBulkCampaign(String campaignId);

    /**
     * The pin time is a boxed Long, unlike the primitive timestamps elsewhere in this interface.
     */
    void addPinnedThread(ThreadIdentifier channelIdentifier, Long lastPinnedTime);

    void deletePinnedThread(ThreadIdentifier channelIdentifier);

    List<ThreadIdentifier> getPinnedThreads();

    /**
     * Callbacks differ in payload: some give thread identifiers, some give full messages, and the
     * delivery callback gives message ids as strings.
     */
    interface MessagingListener {

        void onMustReinit();

        /**
         * Notifies  the client application that messages were added or updated
         *
         * @param threads -- the threads, to which new Messages were added
         */
        void onMessagesChanged(List<ThreadIdentifier> threads);


        /**
         * Notifies  the client application that messages were added or updated.
         *
         * @param msgArray -- the new messages we've received
         *
         */
        void onMessagesNotificationReceived(List<Message> msgArray);

        /**
         * Notifies  the client application that messages
         * were delivered to the remote party
         *
         * @param msgArray -- the messages we've delivered
         */
        void onMessagesDeliveredReceived(List<String> msgArray);


        /**
         * Notifies  the client application that messages were deleted on remote side
         *
         * @param msgArray -- the deleted messages we've received
         */
        void onMessagesDeletedReceived(List<Message> msgArray);

        /**
         * Called, when remote party read our messages.
         */
        void onMessagesReadByOtherUserReceived(List<ThreadIdentifier> threads);
    }

}
