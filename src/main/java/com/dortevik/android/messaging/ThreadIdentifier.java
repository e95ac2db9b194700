/*
 * Builds a conversation key from a set of remote numbers by sorting them and joining them with
 * commas, and compares identifiers by that key alone.
 */
package com.dortevik.android.messaging;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ThreadIdentifier {

    private static final String ID_NUMBER_SEPARATOR = ",";

    private final String mId;
    private final List<String> mRemoteNumbers;

    /**
     * Sorts the caller's list in place and keeps that same list, so the caller sees the new order:
     * ["+3", "+1"] becomes ["+1", "+3"] with id "+1,+3", the same id as for ["+1", "+3"].
     * Duplicates are kept, so ["1", "1"] gives "1,1"; a null or empty list gives an empty id.
     */
    public ThreadIdentifier(final List<String> remoteNumbers) {
        final List<String> safeNumbers = remoteNumbers != null ? remoteNumbers : new ArrayList<String>();
        mRemoteNumbers = safeNumbers;

        if (safeNumbers.isEmpty()) {
            mId = "";
        } else {
            Collections.sort(safeNumbers);

            final StringBuilder sb = new StringBuilder();
            String separator = "";
            for (String number : safeNumbers) {
                sb.append(separator);
                sb.append(number);
                separator = ID_NUMBER_SEPARATOR;
            }

            mId = sb.toString();
        }
    }

    public String getId() {
        return mId;
    }

    public List<String> getRemoteNumbers() {
        return mRemoteNumbers;
    }

    /**
     * Equal exactly when the joined ids match, so identifiers built from the same numbers in any
     * order are equal, and hashCode uses that same id.
     */
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof ThreadIdentifier && TextUtils.equals(mId, ((ThreadIdentifier) obj).mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

}
