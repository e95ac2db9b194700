/*
 * Carries the data for a selection-list screen through a Parcel: parallel lists of keys and
 * display values, optional per-item summaries, the preselected key and the screen title.
 * createFromParcel must read the fields in exactly the order writeToParcel writes them.
 */
package com.dortevik.mobile.ui.settings

import android.os.Parcel
import android.os.Parcelable

class ListForSelectionData(
    val keys: List<String>,
    val values: List<String>,
    val summary: List<String?>? = null,
    val preselectedKey: String,
    val screenTitle: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeStringList(keys)
        writeStringList(values)
        // A null summary is written as a null list, and createStringArrayList reads it back as
        // null.
        writeStringList(summary)
        writeString(preselectedKey)
        writeString(screenTitle)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ListForSelectionData> = Creator()
    }

    class Creator : Parcelable.Creator<ListForSelectionData> {
        override fun createFromParcel(source: Parcel) = ListForSelectionData(
            keys = source.createStringArrayList(),
            values = source.createStringArrayList(),
            summary = source.createStringArrayList(),
            preselectedKey = source.readString(),
            screenTitle = source.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<ListForSelectionData?>(size)
    }
}
