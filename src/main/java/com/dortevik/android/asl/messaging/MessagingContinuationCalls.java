package com.dortevik.android.asl.messaging;

import com.dortevik.android.asl.errorhandling.domain.Result;
import com.dortevik.android.asl.managers.interfaces.IMessagingManager;
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessageItemData;
import com.dortevik.android.messaging.ThreadIdentifier;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * Hands a continuation to the {@link IMessagingManager} operations that deliver their Result
 * through one. Kotlin 2 reads a Java method whose last parameter is a Continuation as a suspend
 * function and won't take the continuation as an argument; with the continuation first these stay
 * plain calls, so a suspendCoroutine block can pass its own continuation on.
 */
final class MessagingContinuationCalls {

    private MessagingContinuationCalls() {
    }

    static void markAsUnread(Continuation<Result<Object>> continuation, IMessagingManager manager,
                             ThreadIdentifier identifier) {
        manager.markAsUnread(identifier, continuation);
    }

    static void delayedSend(Continuation<Result<Object>> continuation, IMessagingManager manager,
                            List<String> remoteNumbers, String text, long delaySec, List<String> mediaIds) {
        manager.delayedSend(remoteNumbers, text, delaySec, mediaIds, continuation);
    }

    static void sendDelayMessageNow(Continuation<Result<Object>> continuation, IMessagingManager manager,
                                    String msgId) {
        manager.sendDelayMessageNow(msgId, continuation);
    }

    static void updateDelayedMessage(Continuation<Result<Object>> continuation, IMessagingManager manager,
                                     String msgId, List<String> remoteNumbers, String text,
                                     List<String> mediaIds, Long delaySec, Long timeToSend) {
        manager.updateDelayedMessage(msgId, remoteNumbers, text, mediaIds, delaySec, timeToSend, continuation);
    }

    static void cancelDelayedMessagesById(Continuation<Result<Object>> continuation, IMessagingManager manager,
                                          List<String> msgIds) {
        manager.cancelDelayedMessagesById(msgIds, continuation);
    }

    static void cancelDelayedMessagesByThreadId(Continuation<Result<Object>> continuation,
                                                IMessagingManager manager, ThreadIdentifier threadId) {
        manager.cancelDelayedMessagesByThreadId(threadId, continuation);
    }

    static void fetchDelayedMessages(Continuation<Result<List<DelayedMessageItemData>>> continuation,
                                     IMessagingManager manager, ThreadIdentifier identifier, long offset) {
        manager.fetchDelayedMessages(identifier, offset, continuation);
    }
}
