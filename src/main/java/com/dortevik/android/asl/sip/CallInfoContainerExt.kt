/*
 * Reads merge state from mergedWithCallId and treats a map of calls as multiline when it holds
 * more than one entry.
 */
package com.dortevik.android.asl.sip

import android.text.TextUtils

import com.dortevik.android.asl.sip.models.CallInfoContaiter

fun CallInfoContaiter.isMerged(): Boolean = !mergedWithCallId.isNullOrEmpty()
fun CallInfoContaiter.isMergedWith(otherCall: CallInfoContaiter): Boolean = !otherCall.mergedWithCallId.isNullOrEmpty() && mergedWithCallId == otherCall.mergedWithCallId
fun Map<String, CallInfoContaiter>.isMerged(): Boolean {
    // A map counts as merged only when some call's mergedWithCallId equals its own callId, not
    // merely when the field is set.
    values.forEach { contaiter ->  if (!TextUtils.isEmpty(contaiter.mergedWithCallId) && TextUtils.equals(contaiter.mergedWithCallId, contaiter.callId)) return true}
    return false
}
fun Map<String, CallInfoContaiter>.isMultiline() = size > 1
