/*
 * Sets the media output when a call starts: incoming calls get OUTPUT_NONE, and every other call
 * type keeps the output already in place.
 */
package com.dortevik.android.asl.sip

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.audio.IMediaManager
import com.dortevik.android.asl.sip.models.CallInfoContaiter
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.callmanager.CallType

class CallMediaController {

    private val mediaManager: IMediaManager
        get() = ServiceManager.getInstance().getManager("audio") as IMediaManager

    fun newCallStarted(callInfoContainer: CallInfoContaiter) {
        ASLog.d("${LOG_TAG}newCallStarted: callId = ${callInfoContainer.callId}")
        mediaManager.mediaOutput = if (callInfoContainer.callInfo.callType == CallType.INCOMING) {
            IMediaManager.MediaOutput.OUTPUT_NONE
        } else {
            // For non-incoming calls the current output is read and assigned back unchanged.
            mediaManager.mediaOutput
        }
    }

    companion object {
        private const val LOG_TAG = "CallMediaController: "
    }
}
