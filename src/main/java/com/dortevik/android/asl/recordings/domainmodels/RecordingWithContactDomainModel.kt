/*
 * Pairs a recording with its resolved Contact in a Parcelable data class, so it can be put in a
 * Bundle or Intent. The from function copies the recording's fields, but it drops remoteName in
 * favour of the Contact.
 */
package com.dortevik.android.asl.recordings.domainmodels

import android.os.Parcelable

import com.dortevik.android.asl.models.Contact

import kotlinx.parcelize.Parcelize

@Parcelize
data class RecordingWithContactDomainModel(
    val remoteNumber: String?,
    val startTimeMs: Long,
    val isIncoming: Boolean,
    val recordIdList: List<String>,
    val contact: Contact,
) : Parcelable {

    companion object {
        const val START_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"

        fun from(
            recordingModel: RecordingDomainModel,
            contact: Contact,
        ): RecordingWithContactDomainModel {
            // recordIdList is passed by reference, so this model shares the same list instance as
            // the source model.
            return RecordingWithContactDomainModel(
                recordingModel.remoteNumber,
                recordingModel.startTimeMs,
                recordingModel.isIncoming,
                recordingModel.recordIdList,
                contact,
            )
        }
    }
}
