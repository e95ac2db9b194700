package com.dortevik.mobile.v2.contactdetails.viewmodel

import com.dortevik.android.asl.calllogs.mapper.CallLogType
import com.dortevik.android.asl.recordings.domainmodels.RecordingWithContactDomainModel
import com.dortevik.mobile.v2.recent.view.calllog.data.CallsData
import com.dortevik.mobile.v2.recent.view.calllog.data.ContactData

private const val LOG_TAG = "ContactDetailsViewModel:"

/**
 * Number and contact come from contactData, time and recordings from callsData; isIncoming is true
 * just for CallLogType.INCOMING.
 */
fun RecordingWithContactDomainModel.Companion.from(
    contactData: ContactData,
    callsData: CallsData
) = RecordingWithContactDomainModel(
    remoteNumber = contactData.mainNumber,
    startTimeMs = callsData.callStartEpoch,
    isIncoming = callsData.callLogType == CallLogType.INCOMING,
    recordIdList = callsData.callRecordings,
    contact = contactData.contact
)
