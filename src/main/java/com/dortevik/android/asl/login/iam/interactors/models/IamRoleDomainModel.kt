/*
 * Carries one IAM role (id, app type, role type, user name and account name) between Android
 * components as a Parcelable. The secondary constructor reads fields in the same order that
 * writeToParcel writes them, and CREATOR is the hook the framework uses to rebuild instances from
 * a parcel.
 */
package com.dortevik.android.asl.login.iam.interactors.models

import android.os.Parcel
import android.os.Parcelable

class IamRoleDomainModel(val id: Long, val appType: AppType, val roleType: RoleType, val userName: String, val accountName: String): Parcelable {
    /**
     * Reads a long, then two enum names, then two strings. A null string fails at !!, and a name
     * with no matching constant makes valueOf throw IllegalArgumentException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        AppType.valueOf(parcel.readString()!!),
        RoleType.valueOf(parcel.readString()!!),
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        // Enums are written by name, so the reader's enum must still have a constant with that
        // exact name.
        parcel.writeString(appType.name)
        parcel.writeString(roleType.name)
        parcel.writeString(userName)
        parcel.writeString(accountName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<IamRoleDomainModel> {
            override fun createFromParcel(parcel: Parcel): IamRoleDomainModel {
                return IamRoleDomainModel(parcel)
            }

            override fun newArray(size: Int): Array<IamRoleDomainModel?> {
                return arrayOfNulls<IamRoleDomainModel?>(size)
            }
        }
    }
}
