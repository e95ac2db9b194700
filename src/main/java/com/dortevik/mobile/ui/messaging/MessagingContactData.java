/*
 * Holds a display name, a map from string keys to contacts and a bitmap. The name and map are
 * fixed at construction, while the bitmap starts null and is set later.
 */
package com.dortevik.mobile.ui.messaging;

import android.graphics.Bitmap;

import com.dortevik.android.asl.models.ContactModel;

import java.util.Map;

public class MessagingContactData {

    private String mName;
    private Map<String, ContactModel> mContactsMap;
    private Bitmap mBitmap;

    public MessagingContactData(String name, Map<String, ContactModel> contactsMap) {
        this.mName = name;
        // The map is kept as passed, so later changes by the caller show through getContactsMap.
        this.mContactsMap = contactsMap;
    }

    public String getName() {
        return mName;
    }

    public Map<String, ContactModel> getContactsMap() {
        return mContactsMap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }
}
