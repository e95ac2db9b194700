/*
 * Holds a contact's ID, lookup key, names, organization, ringtone, avatar URL and phone numbers,
 * and orders contacts by a sort key built from the raw name. Non-null properties wrap the nullable
 * backing fields and return "" in place of null. The two secondary constructors each build a
 * contact with exactly one number: one from a bare phone string, one from an existing contact plus
 * a chosen number. writeToParcel and CREATOR.createFromParcel must keep the same field order, with
 * the number count written just before the numbers.
 */
package com.dortevik.android.asl.models

import android.os.Parcel
import android.os.Parcelable
import com.dortevik.android.asl.utils.ContactUtils

@Deprecated("It's old contact model. Please use new Contact model")
class ContactModel(
    var contactId: Long = 0,
    @JvmField var mLookUpKey: String? = null,
    @JvmField var mOrganization: String? = null,
    var ringtone: String? = null,
    var extensionAvatarUrl: String? = null,
    var numbers: ArrayList<NumberModel> = ArrayList(),
    @JvmField var mName: String? = "",
    var givenName: String? = "",
    var familyName: String? = "",
    var remoteName: String? = null
) : Comparable<ContactModel>, Parcelable {

    var lookupKey: String
        get() = mLookUpKey ?: ""
        set(value) {
            mLookUpKey = value
        }

    var name: String
        get() = mName ?: ""
        set(value) {
            mName = value
        }

    val visibleName : String
        get() {
            // Falls back from givenName to familyName to name, skipping null or empty values; for
            // example, givenName "" and familyName "Lee" give "Lee".
            var visibleName = givenName
            if (visibleName.isNullOrEmpty()) visibleName = familyName
            if (visibleName.isNullOrEmpty()) visibleName  = name
            return visibleName ?: ""
        }

    var organization: String?
        get() = mOrganization ?: ""
        set(value) {
            mOrganization = value
        }

    val sortKey : String
        get() = ContactUtils.getSortKey(mName)

    constructor(phoneNumber: String?) : this() {
        // The phone string doubles as the display name; a null phone gives a null mName and a
        // number of "".
        mName = phoneNumber
        val number = NumberModel()
        number.number = phoneNumber ?: ""
        number.type = NumberModel.PHONE
        numbers.add(number)
    }

    constructor(contactModel: ContactModel, number: NumberModel) : this()
    {
        this.contactId = contactModel.contactId
        // Copies go through the getters, so a null lookup key or organization becomes "" in the
        // copy.
        this.mLookUpKey = contactModel.lookupKey
        this.mOrganization = contactModel.organization
        this.ringtone = contactModel.ringtone
        this.extensionAvatarUrl = contactModel.extensionAvatarUrl
        // Only the supplied number is kept, not the source contact's list.
        this.numbers = ArrayList(listOf(number))
        this.mName = contactModel.name
        this.givenName = contactModel.givenName
        this.familyName = contactModel.familyName
        this.remoteName = contactModel.remoteName
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(contactId)
        parcel.writeString(mLookUpKey)
        parcel.writeString(mOrganization)
        parcel.writeString(ringtone)
        parcel.writeString(extensionAvatarUrl)
        // The count must come first so that createFromParcel knows how many NumberModel entries to
        // read back.
        parcel.writeInt(numbers.size)
        numbers.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(mName)
        parcel.writeString(givenName)
        parcel.writeString(familyName)
        parcel.writeString(remoteName)
    }

    override fun compareTo(other: ContactModel): Int {
        val myKey = this.sortKey
        val thatKey = other.sortKey

        // Contacts whose sort key is "#" are placed after all others.
        val my = "#" == myKey
        val another = "#" == thatKey
        // For example, keys "#" and "A" give my = true and another = false, so this returns 1 and
        // the "#" contact sorts last.
        return if (!my && another) {
            -1
        } else if (my && !another) {
            1
        } else {
            myKey.compareTo(thatKey)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ContactModel> {
            override fun createFromParcel(parcel: Parcel): ContactModel {
                // The argument order mirrors the write order in writeToParcel, so reordering
                // either one misreads every later field.
                return ContactModel(
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    ArrayList<NumberModel>().apply {
                        repeat(parcel.readInt()) {
                            this.add(NumberModel.CREATOR.createFromParcel(parcel))
                        }
                    },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ContactModel?> {
                return arrayOfNulls(size)
            }
        }
    }

}
