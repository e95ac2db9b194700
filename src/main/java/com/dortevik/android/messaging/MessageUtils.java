/*
 * Holds the two presence checks that Message and Thread use for their media lists and text.
 */
package com.dortevik.android.messaging;

import android.text.TextUtils;

import java.util.Collection;

public final class MessageUtils {

    /**
     * Null and empty collections both count as absent.
     */
    public static boolean isMessageMediaPresent(final Collection<MessageMedia> mediaArray) {
        return mediaArray != null && !mediaArray.isEmpty();
    }

    public static boolean isMessageTextPresent(final String text) {
        return !TextUtils.isEmpty(text);
    }

}
