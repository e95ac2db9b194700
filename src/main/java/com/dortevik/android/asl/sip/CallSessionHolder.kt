package com.dortevik.android.asl.sip

import com.dortevik.android.asl.sip.models.CallInfoContaiter

/**
 * Returns a copy of the mutable container with a copied call info.
 */
internal fun CallInfoContaiter.copy(): CallInfoContaiter =
    CallInfoContaiter().let {
        // callInfo is copied rather than shared with the source container.
        it.callInfo = this.callInfo.copy()
        it.remoteName = remoteName
        it.connectionTime = connectionTime
        it.inceptionNumber = inceptionNumber
        it.mergedWithCallId = mergedWithCallId
        it
    }
