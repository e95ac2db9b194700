/*
 * Bundles one call's type, date and start strings, epoch start time, recording list and duration,
 * with @Parcelize generating the Parcelable code so it can be passed between Android components.
 */
package com.dortevik.mobile.v2.recent.view.calllog.data

import android.os.Parcelable
import com.dortevik.android.asl.calllogs.mapper.CallLogType
import kotlinx.parcelize.Parcelize

@Parcelize
data class CallsData(val callLogType: CallLogType, val dateWhen: String, val callStart: String,
                     val callStartEpoch: Long, val callRecordings : MutableList<String>,
                     val duration : String) : Parcelable
