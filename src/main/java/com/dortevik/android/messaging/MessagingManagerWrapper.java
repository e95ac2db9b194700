/*
 * Exposes the native messaging library to Java as static methods, most of them declared native.
 * Where the native side takes text as bytes, public wrappers encode the String to UTF-8 and pass
 * it to a package-private native overload of the same name, so callers outside the package pass
 * Strings. Listener and bridge objects are handed over through init, and results come back as the
 * package's Message, Thread, MessageMedia, ThreadIdentifier and BulkCampaign types.
 */
package com.dortevik.android.messaging;

import java.nio.charset.Charset;
import java.util.List;

public class MessagingManagerWrapper {

    /**
     * One charset for both directions, so bytes made by getBytes decode back to the same string in
     * getStringFromUtf8Array.
     */
    private static final Charset JNI_CHARSET = Charset.forName("UTF-8");

    /**
     * Callback set passed to init; no Java code in this file invokes these methods.
     */
    public interface MessagingListener {

        void onMustReinit();

        void onMessagesChanged(List<ThreadIdentifier> threads);

        void onMessagesDeliveredReceived(List<String> msgIds);

        void onMessagesDeletedReceived(List<Message> msgIds);

        void onMessagesReadByOtherUserReceived(List<ThreadIdentifier> threads);

        void onMessagesNotificationReceived(List<Message> messages);

    }

    /**
     * Second callback object passed to init alongside the listener.
     */
    public interface CLBridge {

        void addCustomClJsonNative(long ptr);

        boolean isDetailedLogsEnabled();

    }

    /**
     * A null value throws NullPointerException here, before any native call, which is how a null
     * payload, text or name fails in the wrappers below.
     */
    private static byte[] getBytes(final String value) {
        return value.getBytes(JNI_CHARSET);
    }

    /**
     * A null array throws NullPointerException from the String constructor.
     */
    public static String getStringFromUtf8Array(byte[] utf8bytes) {
        return new String(utf8bytes, JNI_CHARSET);
    }

    /**
     * Same as the three-argument form with a null filter thread.
     */
    public static long processPayload(final String payload, boolean notifyNewPayload) {
        return processPayload(payload, notifyNewPayload, null);
    }

    /**
     * Encodes the payload and forwards it to the native byte-array overload, returning its long
     * result unchanged.
     */
    public static long processPayload(final String payload, boolean notifyNewPayload, final ThreadIdentifier filterThread) {
        return processPayload(getBytes(payload), notifyNewPayload, filterThread);
    }

    /**
     * Encodes the payload and returns the native int result unchanged.
     */
    public static int processThreadsPayload(final String payload) {
        return processThreadsPayload(getBytes(payload));
    }

    /**
     * Text-only variant that passes a null media id list to the native call.
     */
    public static void addMessage(final String localNumber, final ThreadIdentifier threadId, final String text,
            final String clientMsgId) {
        addMessage(localNumber, threadId, getBytes(text), null, clientMsgId);
    }

    public static void addMessage(final String localNumber, final ThreadIdentifier threadId, final String text,
            List<String> mediaIds, final String clientMsgId) {
        addMessage(localNumber, threadId, getBytes(text), mediaIds, clientMsgId);
    }

    /**
     * Only name and text are encoded to bytes, so both must be non-null; ids, numbers, timestamps
     * and the delivered flag pass through as given.
     */
    public static void addBulkCampaign(final String campaignId, final String localNumber,
            final ThreadIdentifier remoteNumbers, final String name, final String text, List<String> mediaIds,
            final long createdTs, final long lastModifiedTs, final long sendDate, final boolean delivered) {
        addBulkCampaign(campaignId, localNumber, remoteNumbers, getBytes(name), getBytes(text),
                mediaIds, createdTs, lastModifiedTs, sendDate, delivered);
    }

    // JNI API
    public static native int init(final String persistentStorageDir, MessagingListener listener,
            CLBridge clBridge, int numOfPtrs);

    /**
     * Package-private, so callers outside the package reach it through the String overloads above.
     */
    static native long processPayload(final byte[] payload, boolean notifyNewPayload,
            final ThreadIdentifier filterThread);

    static native int processThreadsPayload(final byte[] payload);

    public static native void deleteMessages(final List<String> messageIds);

    public static native void deleteMessagesWithClientIds(final List<String> messageIds);

    public static native void deleteThreads(final List<ThreadIdentifier> threads);

    /**
     * Thread here is this package's class, which takes precedence over java.lang.Thread inside
     * this package, so code here must use the full name to reach the platform thread type.
     */
    public static native Thread getThread(final ThreadIdentifier threads);

    public static native void markThreadsAsRead(final List<ThreadIdentifier> threads);

    public static native void setErrorRetryState(final String msgId, final ThreadIdentifier threadId);

    public static native List<Message> getMessagesForThread(final ThreadIdentifier thread, double dateTs,
            int count);
    
    public static native String getNextStartKeyForMessages(ThreadIdentifier thread);

    public static native String getNextStartKeyForThreads();

    public static native String getNextStartKeyNoMoreData();

    public static native String getNextStartKeyUnknown();

    public static native List<Message> getMessagesForThreadBeforeTs(
            ThreadIdentifier threadIdentifier, double beforeTs);

    public static native List<Thread> getThreadsList(double beforeTs, int limit);

    public static native void updateMediaId(final String oldId, final String newId);

    public static native int getUnreadMessagesCount();

    public static native long getLastUpdateTS();

    public static native void setLocalNumber(String localNumber);

    public static native void addMedia(final ThreadIdentifier threadId, final MessageMedia mediaData);

    public static native void updateMedia(final MessageMedia mediaData);

    public static native MessageMedia getMedia(final String id);

    public static native List<MessageMedia> getMediaForThreadId(final ThreadIdentifier threadId);

    public static native void deleteMedia(final String id);

    public static native void deleteMediaForThreadId(final ThreadIdentifier threadId);

    /**
     * Receives the text already UTF-8 encoded by the public addMessage wrappers.
     */
    static native void addMessage(final String localNumber, final ThreadIdentifier threadId,
            final byte[] text, List<String> mediaIds, final String clientMsgId);

    public static native void addPinnedThread(final ThreadIdentifier threadId, long pinnedTimestamp);

    public static native void deletePinnedThread(final ThreadIdentifier threadId);

    public static native void deleteAllPinnedThreads();

    public static native List<ThreadIdentifier> getPinnedThreads();

    public static native List<ThreadIdentifier> getUninitializedPinnedThreads();

    /**
     * Receives name and text as UTF-8 bytes from the addBulkCampaign wrapper above.
     */
    static native void addBulkCampaign(final String campaignId, final String localNumber,
            final ThreadIdentifier remoteNumbers, final byte[] name, final byte[] text,
            List<String> mediaIds, final long createdTs, final long lastModifiedTs,
            final long sendDate, final boolean delivered);

    public static native void deleteBulkCampaign(final String campaignId);

    public static native List<BulkCampaign> getBulkCampaigns();

    public static native boolean tryParseJson(final String json);

    public static native boolean tryParseJsonBytes(final byte[] json);

    public static native List<Message> getUnreadMessagesForThread(final ThreadIdentifier thread);

    public static native List<Message> getPendingMessages();

    public static native List<Message> getErrorRetryMessages(final ThreadIdentifier thread);

    public static native List<Message> getPendingDeleteMessages();

}
