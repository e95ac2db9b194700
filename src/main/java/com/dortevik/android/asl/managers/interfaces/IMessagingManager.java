/*
 * Contract for the messaging feature. It covers media files and URIs, sending, retrying and
 * deleting messages, marking threads read or unread, and pinning threads. It also pages threads
 * and messages from the server or the local database and handles messaging pushes and
 * notifications. Delayed messages can be scheduled, updated, sent at once, cancelled and fetched.
 * Methods that take a Kotlin Continuation return void, so their Result reaches the caller only
 * through that continuation.
 */
package com.dortevik.android.asl.managers.interfaces;

import android.net.Uri;

import com.dortevik.android.asl.errorhandling.domain.Result;
import com.dortevik.android.asl.managers.AddMediaCallback;
import com.dortevik.android.asl.managers.GetMediaCallback;
import com.dortevik.android.asl.managers.MessagingNotificationHelper;
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessageItemData;
import com.dortevik.android.asl.push.models.MessagingNotificationPushModel;
import com.dortevik.android.messaging.Message;
import com.dortevik.android.messaging.ThreadIdentifier;

import java.io.File;
import java.util.List;

import kotlin.coroutines.Continuation;

public interface IMessagingManager {

    String getOomaMediaFolder();
    boolean isFileExist(String path);
    File getFileFromUri(Uri uri) ;
    String getMimetype(Uri uri);
    Uri createNewMediaFile(String suffix);
    /**
     * Returns a String at once while the outcome of adding the media is also passed to the
     * callback.
     */
    String addMediaFile(final Uri uri, ThreadIdentifier threadIdentifier, AddMediaCallback callback);
    void getMediaThumbnail(final String path, GetMediaCallback callback);
    void getFullMedia(String fileName, GetMediaCallback callback);
    void enableMessagingIfNeeded();
    void requestThreadInfo(ThreadIdentifier threadIdentifier);
    Uri getContentUriFromFileUri(Uri imageUri);
    void setupDIDNumber(String did);

    /**
     * Returns the sent messages wrapped in a Result instead of throwing.
     */
    Result<List<Message>> sendMessages(ThreadIdentifier threadIdentifier, String message, List<String> mediaIds);
    void deleteThreads(List<ThreadIdentifier> conversationIdentifiers);
    void deleteMessages(List<Message> messages);
    void deleteMedia(List<String> miserMediaUrls);
    void deleteMediaLocally(List<String> miserMediaUrls);
    void retryToSendMessages(List<Message> messages);
    void markAsRead(ThreadIdentifier threadIdentifier);
    void markAsRead(List<ThreadIdentifier> conversationIdentifier);
    /**
     * Push notification kinds, each tied to a short wire value.
     */
    enum MessagingNotificationType {
        INCOMING_MESSAGES("in"),
        OUTGOING_MESSAGES("out"),
        ERROR_MESSAGES("error");

        private final String value;

        MessagingNotificationType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * "out" gives OUTGOING_MESSAGES and "error" gives ERROR_MESSAGES; any other value,
         * including null, falls back to INCOMING_MESSAGES, since equals on null returns false.
         */
        public static MessagingNotificationType fromString(String type) {
            if (OUTGOING_MESSAGES.getValue().equals(type)) {
                return OUTGOING_MESSAGES;
            } else if (ERROR_MESSAGES.getValue().equals(type)) {
                return ERROR_MESSAGES;
            }
            return INCOMING_MESSAGES;
        }
    }
    void processMessagingPush(long when);
    void processNotificationMessage(MessagingNotificationPushModel payload);
    Result<Object> getNextThreads(long date, int count);
    MessagingNotificationHelper getNotificationHelper();
    void pinUnpinThreads(List<ThreadIdentifier> conversationIdentifiers, boolean pin, String owner);
    void getMessagesBeforeTsFromDB(ThreadIdentifier threadId, long ts, int count);
    Result<Object> getThreadsOnEvent(boolean pinReloaded);
    Result<Object> getThreadsUserRequest(boolean pinReloaded);
    void getNextMessages(ThreadIdentifier threadId, long ts);
    void getMessagesForEmptyPinnedThreads(List<ThreadIdentifier> threadIds);
    /**
     * sendTime and expirationTime are boxed Long, so callers can pass null for either.
     */
    void updateDelayedMessage(String message,
                              List<String> recipients,
                              String text,
                              List<String> mediaIds,
                              Long sendTime,
                              Long expirationTime, Continuation<Result<Object>> continuation);
    void getMessages(ThreadIdentifier threadId);
    void markAsUnread(ThreadIdentifier identifier, Continuation<Result<Object>> continuation);
    void cancelDelayedMessage(String requestId);
    void cancelDelayedMessagesById(List<String> messageIds, Continuation<Result<Object>> continuation);
    void cancelDelayedMessagesByThreadId(ThreadIdentifier threadId, Continuation<Result<Object>> continuation);
    void sendDelayMessageNow(String getMessage, Continuation<Result<Object>> continuation);
    void delayedSend(List<String> did, String text, long sendTime, List<String> mediaIds, Continuation<Result<Object>> continuation);
    /**
     * Delivers the delayed items of a thread, up to the given limit, through the continuation.
     */
    void fetchDelayedMessages(ThreadIdentifier identifier, long limit, Continuation<Result<List<DelayedMessageItemData>>> continuation);
    void fetchDelayedMessageSummary(ThreadIdentifier identifier);
}
