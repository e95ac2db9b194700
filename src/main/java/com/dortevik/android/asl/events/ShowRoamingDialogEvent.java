package com.dortevik.android.asl.events;

/**
 * A cellular call to this number was requested while roaming; the user should confirm it.
 */
public class ShowRoamingDialogEvent {

    private final String mPhoneNumber;

    public ShowRoamingDialogEvent(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }
}
