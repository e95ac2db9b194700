/*
 * Converts the destination picker's arguments to and from a Bundle under the keys "extensions",
 * "mode" and "selectedExtension". fromBundle requires the first two and leaves the selection null
 * when it is absent. equals and hashCode are written out so that the extensions array is compared
 * by content rather than by reference.
 */
package com.dortevik.mobile.ui.settings.calling.v2.common

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.dortevik.android.asl.models.Contact

/**
 * Arguments of the destination picker: the extensions offered, which one is chosen now (by
 * extension number) and what the pick is for.
 */
data class DestinationContactsFragmentArgs(
    val extensions: Array<Contact.Extension>,
    val mode: ContactSelectMode,
    val selectedExtension: String? = null
) : NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()
        // Stored as a Parcelable array; fromBundle casts each element back to Contact.Extension.
        result.putParcelableArray("extensions", extensions)
        result.putSerializable("mode", mode)
        result.putString("selectedExtension", selectedExtension)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DestinationContactsFragmentArgs {
            // The class loader is set before any read, so the parcelled extensions can be
            // unmarshalled with this class's loader.
            bundle.classLoader = DestinationContactsFragmentArgs::class.java.classLoader
            require(bundle.containsKey("extensions")) { "Required argument \"extensions\" is missing and does not have an android:defaultValue" }
            // getParcelableArray returns a Parcelable array, not a typed one, so each element is
            // cast and a new typed array is built; an element of another type throws
            // ClassCastException.
            val extensions = bundle.getParcelableArray("extensions")
                ?.map { it as Contact.Extension }
                ?.toTypedArray()
                ?: throw IllegalArgumentException("Argument \"extensions\" is marked as non-null but was passed a null value.")
            // A missing key fails require with one message, and a key stored as null fails the
            // elvis throw with another.
            require(bundle.containsKey("mode")) { "Required argument \"mode\" is missing and does not have an android:defaultValue" }
            val mode = bundle.getSerializable("mode") as ContactSelectMode?
                ?: throw IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value.")
            // Optional: when the key is absent or null, nothing is selected.
            val selectedExtension = bundle.getString("selectedExtension")
            return DestinationContactsFragmentArgs(extensions, mode, selectedExtension)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DestinationContactsFragmentArgs) return false
        // Compared by content: two args whose extensions are equal and in the same order are equal
        // even when they hold different arrays.
        return extensions.contentEquals(other.extensions) && mode == other.mode &&
            selectedExtension == other.selectedExtension
    }

    override fun hashCode(): Int {
        // Built from the same fields as equals, so equal args hash alike; a null selection
        // contributes 0.
        var result = extensions.contentHashCode()
        result = 31 * result + mode.hashCode()
        result = 31 * result + (selectedExtension?.hashCode() ?: 0)
        return result
    }
}
