package com.dortevik.android.asl.events;

import com.dortevik.android.asl.models.ContactModel;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Contacts found for a number.
 */
public class ContactGetByNumberEvent {

    private final ArrayList<ContactModel> mContactModelList;
    private final String mNumber;

    public ContactGetByNumberEvent(ArrayList<ContactModel> contactModelList, String number) {
        mContactModelList = contactModelList;
        mNumber = number;
    }

    public ArrayList<ContactModel> getContactModelList() {
        return mContactModelList;
    }

    public String getNumber() {
        return mNumber;
    }

    /**
     * Whether this is the reply for the given number (the same string that was looked up).
     */
    public boolean isThisForMe(String number) {
        return Objects.equals(mNumber, number);
    }
}
