/*
 * Represents each kind of party a call or directory entry can refer to as one sealed Contact type,
 * so a single list can mix extensions, phone-book contacts, shared entries, remote callers,
 * unknown numbers and the anonymous caller. Each variant supplies a sortKey and a sortName, and
 * compareTo combines them so that entries still on the default "#" key sort after the rest.
 * toFlatNumbers turns a multi-number contact into one copy per number. Each variant is Parcelable:
 * it writes its fields in a fixed order, and its own Creator must read them back in that same
 * order.
 */
package com.dortevik.android.asl.models

import android.os.Parcel
import android.os.Parcelable
import com.dortevik.android.asl.contacts.domain.extension.ExtensionNumber
import com.dortevik.android.asl.contacts.domain.extension.ExtensionType
import com.dortevik.android.asl.contacts.domain.personal.PersonalNumber
import com.dortevik.android.asl.utils.ContactUtils

sealed class Contact : Comparable<Contact>, Parcelable {
    /**
     * Tie-breaker that compareTo uses once two sort keys are equal, compared ignoring case.
     */
    abstract val sortName: String
    /**
     * Default key, kept by Anonymous and Unknown, which therefore always land in the trailing "#"
     * group.
     */
    open val sortKey: String
        get() = "#"

    // Contacts keyed by "#" go after all others; equal keys fall back to a case-insensitive name comparison.
    override fun compareTo(other: Contact): Int {
        val sk1 = sortKey
        val sk2 = other.sortKey
        val isSk1Hash = "#" == sk1
        val isSk2Hash = "#" == sk2

        // Example: keys "B" and "#" give -1 from the first branch. Keys "B" and "C" are compared
        // as plain, case-sensitive strings. Keys "#" and "#" fall through to the names, so "alice"
        // against "Bob" gives a negative result.
        return when {
            !isSk1Hash && isSk2Hash -> -1
            isSk1Hash && !isSk2Hash -> 1
            sk1 != sk2 -> sk1.compareTo(sk2)
            else -> sortName.compareTo(other.sortName, true)
        }
    }

    /**
     * Splits a contact into single-number entries, one for each number, each carrying all the
     * other fields. Variants that hold one number or none return a one-element list containing
     * themselves.
     */
    abstract fun toFlatNumbers(): List<Contact>

    data class Extension(
        val name: String = "",
        val extension: String = "",
        val avatarUrl: String? = null,
        val numbers: List<ExtensionNumber> = emptyList(),
        val type: ExtensionType = ExtensionType.USER,
    ) : Contact() {
        override val sortKey: String
            get() = ContactUtils.getSortKey(name)

        override val sortName: String
            get() = name

        // Example: an extension with numbers [a, b] gives two Extensions, one holding [a] and one
        // holding [b]. With no numbers the result is empty, so the contact drops out of a
        // flattened list.
        override fun toFlatNumbers(): List<Extension> = numbers.map { copy(numbers = listOf(it)) }

        override fun describeContents(): Int = 0

        // The field order here is the parcel format, and createFromParcel reads in exactly this
        // order. Adding, removing or reordering a field must be done in both places.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
            dest.writeString(extension)
            dest.writeString(avatarUrl)
            // The count goes first so the reader knows how many parcelables follow.
            dest.writeInt(numbers.size)
            numbers.forEach { dest.writeParcelable(it, flags) }
            dest.writeString(type.name)
        }

        class Creator : Parcelable.Creator<Extension> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): Extension {
                val name = parcel.readString()
                val extension = parcel.readString()
                val avatarUrl = parcel.readString()
                val numbersSize = parcel.readInt()

                // Elements are read with the class loader of Extension. readParcelable may return
                // null, and the unchecked cast below does not check the elements.
                val numbers = ArrayList<ExtensionNumber?>(numbersSize)
                for (i in 0 until numbersSize) {
                    numbers.add(parcel.readParcelable(Extension::class.java.classLoader))
                }

                // The enum travels as its constant name, and valueOf throws if the name read is
                // not a constant of ExtensionType.
                val type = ExtensionType.valueOf(parcel.readString()!!)

                // The !! on name and extension throw NullPointerException if a null string was
                // read; writeToParcel only writes these from non-null properties.
                return Extension(name!!, extension!!, avatarUrl, numbers as List<ExtensionNumber>, type)
            }

            /**
             * Required by Parcelable.Creator for typed arrays; every entry starts as null.
             */
            override fun newArray(size: Int): Array<Extension?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Extension> = Creator()
        }
    }

    data class Personal(
        val contactId: Long,
        val name: String,
        val givenName: String? = null,
        val familyName: String? = null,
        val numbers: List<PersonalNumber> = emptyList(),
        val lookUpKey: String,
        val organization: String? = null,
        val ringtoneUri: String? = null,
    ) : Contact() {
        override val sortKey: String
            get() = ContactUtils.getSortKey(name)

        override val sortName: String
            get() = name

        override fun toFlatNumbers(): List<Personal> = numbers.map { copy(numbers = listOf(it)) }

        override fun describeContents(): Int = 0

        /**
         * Same contract as Extension: this order, including the count before the numbers, must
         * match createFromParcel. The nullable strings may be written as null and are read back as
         * null.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(contactId)
            dest.writeString(name)
            dest.writeString(givenName)
            dest.writeString(familyName)
            dest.writeInt(numbers.size)
            numbers.forEach { dest.writeParcelable(it, flags) }
            dest.writeString(lookUpKey)
            dest.writeString(organization)
            dest.writeString(ringtoneUri)
        }

        class Creator : Parcelable.Creator<Personal> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): Personal {
                val contactId = parcel.readLong()
                val name = parcel.readString()
                val givenName = parcel.readString()
                val familyName = parcel.readString()
                val numbersSize = parcel.readInt()

                val numbers = ArrayList<PersonalNumber?>(numbersSize)
                for (i in 0 until numbersSize) {
                    numbers.add(parcel.readParcelable(Personal::class.java.classLoader))
                }

                val lookUpKey = parcel.readString()
                val organization = parcel.readString()
                val ringtoneUri = parcel.readString()

                // Only name and lookUpKey are asserted non-null; the other strings keep whatever
                // null the writer stored.
                return Personal(contactId, name!!, givenName, familyName, numbers as List<PersonalNumber>, lookUpKey!!, organization, ringtoneUri)
            }

            override fun newArray(size: Int): Array<Personal?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Personal> = Creator()
        }
    }

    /**
     * Stands for a caller without identity. As a singleton it has one shared instance, so every
     * Anonymous compares equal to itself.
     */
    object Anonymous : Contact() {
        const val UNAVAILABLE = "Unavailable"
        const val RESTRICTED_NUMBER = "Restricted"
        const val ANONYMOUS_NAME = "Anonymous"

        @JvmField
        val CREATOR: Parcelable.Creator<Anonymous> = Creator()

        override val sortName: String
            get() = ANONYMOUS_NAME

        override fun toFlatNumbers(): List<Contact> = listOf(this)

        override fun describeContents(): Int = 0

        // Singleton: only a marker value is written, the instance itself is restored on read.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        /**
         * Substring match ignoring case against any of the three labels, so "rest" matches
         * "Restricted" and "ANON" matches "Anonymous".
         */
        fun contains(text: String): Boolean =
            UNAVAILABLE.contains(text, true) || RESTRICTED_NUMBER.contains(text, true) || ANONYMOUS_NAME.contains(text, true)

        /**
         * Whole-string match ignoring case, so "restricted" matches but "rest" does not.
         */
        fun hasNumber(number: String): Boolean =
            UNAVAILABLE.equals(number, true) || RESTRICTED_NUMBER.equals(number, true) || ANONYMOUS_NAME.equals(number, true)

        class Creator : Parcelable.Creator<Anonymous> {
            override fun createFromParcel(source: Parcel): Anonymous {
                // Consumes the marker written by writeToParcel so the parcel position moves past
                // it; the returned value is always the singleton.
                source.readInt()
                return Anonymous
            }

            override fun newArray(size: Int): Array<Anonymous?> = arrayOfNulls(size)

        }
    }

    data class Shared(val name: String, val numbers: List<String>) : Contact() {
        override val sortKey: String
            get() = ContactUtils.getSortKey(name)
        override val sortName: String
            get() = name

        override fun toFlatNumbers(): List<Shared> = numbers.map { copy(numbers = listOf(it)) }

        override fun describeContents(): Int = 0

        /**
         * writeStringList pairs with createStringArrayList in the Creator, which rebuilds the
         * numbers as an ArrayList.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
            dest.writeStringList(numbers)
        }

        class Creator : Parcelable.Creator<Shared> {
            override fun createFromParcel(parcel: Parcel): Shared {
                return Shared(
                    parcel.readString()!!,
                    parcel.createStringArrayList()!!
                )
            }

            override fun newArray(size: Int): Array<Shared?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Shared> = Creator()
        }
    }

    data class Remote(val number: String, val name: String = "") : Contact() {
        override val sortKey: String
            get() = ContactUtils.getSortKey(name)
        override val sortName: String
            get() = name

        override fun toFlatNumbers(): List<Contact> = listOf(this)

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(number)
            dest.writeString(name)
        }

        class Creator : Parcelable.Creator<Remote> {
            override fun createFromParcel(parcel: Parcel): Remote {
                // The arguments are evaluated left to right, so number is read first and then
                // name, matching the write order.
                return Remote(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Remote?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Remote> = Creator()
        }
    }

    data class Unknown(val number: String) : Contact() {
        /**
         * With no name, the number itself is the tie-breaker. Unknown keeps the "#" key, so
         * unknown numbers sort after contacts that have other keys and are ordered by their number
         * text within the "#" group.
         */
        override val sortName: String
            get() = number

        override fun toFlatNumbers(): List<Contact> = listOf(this)

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(number)
        }

        class Creator : Parcelable.Creator<Unknown> {
            override fun createFromParcel(parcel: Parcel): Unknown {
                return Unknown(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Unknown?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Unknown> = Creator()
        }
    }
}
