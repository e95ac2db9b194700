/*
 * Declares call-log access: an async fetch by log type with a pagination key, blocking fetch and
 * load-more calls, and a missed-calls counter, plus enums for sort field, sort direction and the
 * log type.
 */
package com.dortevik.android.asl.managers.interfaces;

import com.dortevik.android.asl.models.CallLogItemModel;
import com.dortevik.android.asl.network.exceptions.NetworkException;

import java.io.IOException;
import java.util.ArrayList;

public interface ICallLogsManager {

    enum SortBy {
        TIME, DURATION, LOCAL_NUMBER, REMOTE_NUMBER
    }

    enum SortDirection {
        ASC, DESC
    }

    enum CallLogType {
        MOBILE, HOME;

        @Override
        public String toString() {

            // HOME maps to "telo" and MOBILE to "mobile", the same strings fromValue reads back.
            switch (this) {
                case HOME:
                    return "telo";
                case MOBILE:
                    return "mobile";
            }

            // Only reached if a constant is added without a case; the compiler requires a return
            // after the switch.
            return "";
        }

        public static CallLogType fromValue(String value) {
            // Any string other than "telo", including "mobile" and unknown values, gives MOBILE; a
            // null value throws NullPointerException from the String switch.
            switch (value)
            {
                case "telo":
                    return HOME;
                case "mobile":
                default:
                    return MOBILE;
            }
        }
    }

    /**
     * This method is performed  async getCalls
     *
     * @param callLogType MOBILE or HOME
     * @param startKey    - pagination key.
     */
    void getCallsAsync(CallLogType callLogType, String startKey);

    ArrayList<CallLogItemModel> getCalls() throws IOException, NetworkException;

    ArrayList<CallLogItemModel> loadMoreCalls() throws IOException, NetworkException;

    int getMissedCallsCount();

    void setMissedCalls(int missedCalls);

    void resetMissedCallsCount();
}
