package com.dortevik.android.asl.events;

/**
 * Posted by the logger manager when an upload of the client logs has finished.
 */
public class CSLLogsUploadedEvent {

    private final boolean success;

    public CSLLogsUploadedEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
