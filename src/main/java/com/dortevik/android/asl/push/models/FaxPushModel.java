/*
 * Builds a fax push from the raw push data map. The id and the sender are copied as given and may
 * be null; only the page count is parsed. All three values are final, so a model never changes
 * after from returns.
 */
package com.dortevik.android.asl.push.models;

import android.text.TextUtils;

import java.util.Map;

/**
 * An "inbound_fax" push: a fax arrived.
 */
public class FaxPushModel extends BasePushMessageModel {

    private static final String KEY_FAX_ID = "fax_id";
    private static final String KEY_PAGES = "pages";
    private static final String KEY_REMOTE_NUMBER = "remote_number";

    private final String id;
    private final int pages;
    private final String remoteNumber;

    public FaxPushModel(String id, int pages, String remoteNumber) {
        this.id = id;
        this.pages = pages;
        this.remoteNumber = remoteNumber;
    }

    /**
     * Reads the fax id, page count (0 when absent or not a number) and sender from the push data.
     */
    public static FaxPushModel from(Map<String, String> pushData) {
        int pages = 0;
        String pagesValue = pushData.get(KEY_PAGES);
        if (!TextUtils.isEmpty(pagesValue)) {
            try {
                // Surrounding spaces are trimmed first, so " 3" gives 3, while "3a" or a number
                // beyond int range throws and falls back to 0.
                pages = Integer.parseInt(pagesValue.trim());
            } catch (NumberFormatException e) {
                pages = 0;
            }
        }
        return new FaxPushModel(pushData.get(KEY_FAX_ID), pages, pushData.get(KEY_REMOTE_NUMBER));
    }

    public String getId() {
        return id;
    }

    public int getPages() {
        return pages;
    }

    public String getRemoteNumber() {
        return remoteNumber;
    }
}
