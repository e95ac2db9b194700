/*
 * Holds a display name and a map of contacts keyed by string, both set at construction. A bitmap
 * stays null until setBitmap is called.
 */
package com.dortevik.mobile.ui.chat;

import android.graphics.Bitmap;

import com.dortevik.android.asl.models.ContactModel;

import java.util.Map;

public class MessagingContactData {

	private String mName;
	private Map<String, ContactModel> mContactsMap;
	private Bitmap mBitmap;

	MessagingContactData(String name, Map<String, ContactModel> contactsMap) {
		mName = name;
		mContactsMap = contactsMap;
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
		mBitmap = bitmap;
	}
}
