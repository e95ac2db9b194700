package com.dortevik.android.asl.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The messaging DIDs (numbers that send and receive SMS) of the account together with the state
 * of the lookup that produced them.
 */
public class DidsWithStatus {

    /**
     * State of the account's messaging DID. The value is what the account table stores.
     */
    public enum DidStatus {
        /** Not known yet or not reachable; a refresh of the messaging boxes is needed. */
        NOT_AVAILABLE(0),
        /** A messaging DID is set up and messaging can run. */
        SUCCESS(1),
        /** The account has no messaging DID. */
        NOT_SUPPORTED(2),
        /** No lookup has run in this session. */
        NOT_INITIALIZED(3);

        private final int value;

        DidStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values, including the 0 of a column never written, give NOT_AVAILABLE.
         */
        public static DidStatus fromInteger(int value) {
            for (DidStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return NOT_AVAILABLE;
        }
    }

    private final List<String> mDids;
    private final DidStatus mStatus;

    /**
     * A null list is kept as an empty one.
     */
    public DidsWithStatus(List<String> dids, DidStatus status) {
        mDids = dids != null ? dids : new ArrayList<>();
        mStatus = status;
    }

    public List<String> getDids() {
        return mDids;
    }

    public DidStatus getStatus() {
        return mStatus;
    }
}
