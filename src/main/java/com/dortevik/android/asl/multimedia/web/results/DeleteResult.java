/*
 * Carries the deleted media's id; success still means only that no web error was set.
 */
package com.dortevik.android.asl.multimedia.web.results;

/**
 * Result of deleting an uploaded attachment.
 */
public class DeleteResult extends BaseWebResult {
    private String mediaId;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }
}
