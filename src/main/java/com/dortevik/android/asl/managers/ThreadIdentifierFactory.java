package com.dortevik.android.asl.managers;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortevik.android.asl.utils.PhoneNumberFormatter;
import com.dortevik.android.messaging.ThreadIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds the identifier of a messaging thread from its remote numbers, which are first brought to
 * the messaging format, so the same participants written differently give the same thread.
 */
public final class ThreadIdentifierFactory {

    private ThreadIdentifierFactory() {
    }

    @NonNull
    public static ThreadIdentifier create(@Nullable Collection<String> remoteNumbers) {
        Set<String> numbers = new LinkedHashSet<>();
        if (remoteNumbers != null) {
            for (String number : remoteNumbers) {
                if (!TextUtils.isEmpty(number)) {
                    numbers.add(PhoneNumberFormatter.getMessagingFormatNumber(number));
                }
            }
        }
        return new ThreadIdentifier(new ArrayList<>(numbers));
    }
}
