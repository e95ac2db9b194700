package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The company's phone numbers: the main number (SPN) and the assignments of its other numbers to
 * extensions, each a direct ("number") or a fax ("fax") number.
 */
public class PhoneNumbers {

    public static final String TYPE_NUMBER = "number";
    public static final String TYPE_FAX = "fax";

    /** Service (main) phone number of the company. */
    @SerializedName("spn")
    private String spn;

    @SerializedName("assignments")
    private List<Assignment> assignments;

    public String getSpn() {
        return spn;
    }

    public void setSpn(String spn) {
        this.spn = spn;
    }

    /**
     * Null when the answer has no assignments.
     */
    public List<Assignment> getAssignments() {
        return assignments;
    }

    public void setAssignments(List<Assignment> assignments) {
        this.assignments = assignments;
    }

    public static class Assignment {

        @SerializedName("phone_number")
        private String phoneNumber;

        /** What the number is assigned to: the owner id of the extension's user. */
        @SerializedName("extension")
        private String extension;

        @SerializedName("type")
        private String type;

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isFaxType() {
            return TYPE_FAX.equals(type);
        }
    }
}
