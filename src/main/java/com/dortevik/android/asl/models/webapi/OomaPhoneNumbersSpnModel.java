/*
 * Unwraps the company's phone number answer: Gson fills data, whose phoneNumbers holds the
 * PhoneNumbers object with the main number and assignments.
 */
package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

/**
 * The company's phone numbers from `accounts/{account_id}/ooma_phone_numbers`:
 * `{"data": {"phone_numbers": {"spn", "assignments": [...]}}}`.
 */
public class OomaPhoneNumbersSpnModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Sits between the envelope and PhoneNumbers; getPhoneNumbers returns null when the answer
     * lacks phone_numbers.
     */
    public static class Data {

        @SerializedName("phone_numbers")
        private PhoneNumbers phoneNumbers;

        public PhoneNumbers getPhoneNumbers() {
            return phoneNumbers;
        }

        public void setPhoneNumbers(PhoneNumbers phoneNumbers) {
            this.phoneNumbers = phoneNumbers;
        }
    }
}
