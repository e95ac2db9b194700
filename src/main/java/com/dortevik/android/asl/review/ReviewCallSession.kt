package com.dortevik.android.asl.review

import com.dortevik.android.asl.sip.models.CallInfoContaiter

/**
 * A finished call, as far as the review prompt cares: VoIP calls (with their details) count
 * towards it, cellular ones do not.
 */
sealed class ReviewCallSession {

    class VoipCall(val callInfo: CallInfoContaiter) : ReviewCallSession()

    object CellularCall : ReviewCallSession()

    companion object {
        @JvmStatic
        fun voip(callInfo: CallInfoContaiter): ReviewCallSession = VoipCall(callInfo)

        @JvmStatic
        fun cellular(): ReviewCallSession = CellularCall
    }
}
