/*
 * Holds one contact number with its kind, label and extension type, and carries it across Android
 * Parcels. writeToParcel and Creator.createFromParcel must use the same field order: type, number,
 * label, then the extension type name.
 */
package com.dortevik.android.asl.models

import android.os.Parcel
import android.os.Parcelable
import com.dortevik.android.asl.contacts.domain.extension.ExtensionType

class NumberModel(var type: Int = PHONE, @JvmField var mNumber: String? = null, @JvmField var mLabel: String? = null, var extensionType: ExtensionType  = ExtensionType.USER) : Parcelable {


	/**
	 * The other fields keep their defaults, so the type is PHONE and the extension type is USER.
	 */
	constructor(number: String?):this() {
		mNumber = number
	}

	/**
	 * The getter turns a null mNumber into an empty string.
	 */
	var number: String
		get() = mNumber?:""
		set(value) { mNumber = value }

	var label: String?
		get() = mLabel?:""
		set(value) { mLabel = value }


	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeInt(type)
		out.writeString(mNumber)
		out.writeString(mLabel)
		// The enum is written by name so that createFromParcel can restore it with valueOf.
		out.writeString(extensionType.name)
	}

	class Creator : Parcelable.Creator<NumberModel> {
		override fun createFromParcel(parcel: Parcel): NumberModel {
			// Throws if the stored name is null or is not an ExtensionType constant.
			return NumberModel(parcel.readInt(), parcel.readString(),parcel.readString(),ExtensionType.valueOf(parcel.readString()!!))
		}

		override fun newArray(size: Int): Array<NumberModel?> {
			return arrayOfNulls(size)
		}
	}
	companion object {
		/**
		 * Possible values for type.
		 */
		const val PHONE = 0
		const val EMAIL = 1
		const val EXTENSION = 2
		const val DID = 3
		const val SHARED = 4
		@JvmField
		val CREATOR: Parcelable.Creator<NumberModel> = Creator()
	}
}
