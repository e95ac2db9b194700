/*
 * Extends AbsCallManager with call transfer, park and flip, and adds a path that places cellular
 * calls through the web API. processCellularCall runs a chain of checks and posts an event for
 * each blocked case. Otherwise it marks a cellular call active and starts a tagged worker job that
 * invokes the call and posts the result. mIsActiveCellCall is shared by that path, hasActiveCall
 * and GsmCallStateCellularObserver. While the flag is true the observer is registered on the event
 * bus, and any GsmCallEvent clears the flag. cancelCellularCall clears the flag and cancels the
 * job by its tag.
 */
package com.dortevik.android.asl.managers

import android.content.Context
import android.telephony.PhoneNumberUtils
import android.telephony.TelephonyManager

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.events.CellularCallEvent
import com.dortevik.android.asl.events.CellularCallInvokedEvent
import com.dortevik.android.asl.events.GsmCallEvent
import com.dortevik.android.asl.events.MultipleCallAttemptEvent
import com.dortevik.android.asl.events.OngoingGSMCallEvent
import com.dortevik.android.asl.events.ShowRoamingDialogEvent
import com.dortevik.android.asl.executor.JobRunnable
import com.dortevik.android.asl.executor.WorkerJob
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.webapi.CellularCallModel
import com.dortevik.android.asl.models.webapi.CellularCallNumbersModel
import com.dortevik.android.asl.models.webapi.CellularCallingModeModel
import com.dortevik.android.asl.network.ConnectivityManager
import com.dortevik.android.asl.network.exceptions.NetworkException
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.android.asl.utils.PhoneNumberFormatter

import java.io.IOException

import org.greenrobot.eventbus.Subscribe

class CallManager(context: Context) : AbsCallManager(context) {

    companion object {
        private val LOG_TAG = "CallManager: "

        private val INT_EXIT_CODE = "011"
        /**
         * This is a regex, so the plus is escaped. makeCellularCall replaces every match with
         * INT_EXIT_CODE, so "+441234" becomes "011441234".
         */
        private val INT_PLUS_SIGN = "\\+"
        /**
         * Prepended to a voicemail extension, so "101" is transferred as "**101".
         */
        private val VOICEMAIL_PREFIX = "**"
        /**
         * Shared by the job built in makeCellularCall and by cancelCellularCall, which cancels by
         * this tag.
         */
        private val MAKE_CELLULAR_CALL_JOB_TAG = "make_cellular_call_tag"
    }

    /**
     * Registered on the event bus only while a cellular call is marked active; see
     * setActiveCellCall.
     */
    private val mObserver = GsmCallStateCellularObserver()

    private val webAPIManager: WebAPIManager
        get() = ServiceManager.getInstance().getManager("web_api") as WebAPIManager

    private val accountPreferencesManager: AccountPreferencesManager
        get() = ServiceManager.getInstance().getManager("account_prefs") as AccountPreferencesManager

    private val connectivityManager: ConnectivityManager
        get() = ServiceManager.getInstance().getManagerV2("connectivityManager") as ConnectivityManager

    private var mIsActiveCellCall: Boolean = false

    private val accountManager: IAccountManager
        get() = ServiceManager.getInstance().getManager("account") as IAccountManager

    private val accountModel: AccountModel?
        get() = accountManager.currentAccount

    /**
     * Emergency numbers take the VoIP path in addition to whatever the base class selects.
     */
    override fun needProcessAsVoipCall(number: String): Boolean {
        return super.needProcessAsVoipCall(number) || ContactUtils.isEmergencyNumber(number)
    }

    override fun hasActiveCall(): Boolean {
        return mIsActiveCellCall || super.hasActiveCall()
    }

    override fun cancelCellularCall() {
        setActiveCellCall(false)
        cancelJob(null, MAKE_CELLULAR_CALL_JOB_TAG)
    }

    override fun transferCallToVoicemail(extension: String?): Boolean {
        // A null extension stays null, so doTransfer logs and returns false.
        return doTransfer(extension?.let { VOICEMAIL_PREFIX + it })
    }

    override fun transferCallToNumber(number: String): Boolean {
        return doTransfer(formatTransferNumber(number))
    }

    /**
     * With no account or no call-park setting, the prefix is empty and slot 5 dials just "5".
     * Otherwise prefixWithAsterisk is prepended as is.
     */
    override fun getParkedSlotDialNumber(parkingSlotId: Int): String {
        val prefix = accountModel?.callPark?.prefixWithAsterisk ?: ""
        return prefix + parkingSlotId
    }

    override fun parkCall(parkingSlotId: Int): Boolean {
        return doTransfer(getParkedSlotDialNumber(parkingSlotId))
    }

    override fun flipCall(callId: String) {
        // Flipping sends three DTMF codes to the given call rather than going through doTransfer.
        sendDtmfCodes(callId, 10, 4, 4)
    }

    private val isInRoaming: Boolean
        get() = connectivityManager.isInRoaming()

    /**
     * Roaming state is only checked when the account preference asks for roaming notices.
     */
    private val isNeedNotifyAboutRoaming: Boolean
        get() = accountPreferencesManager.needNotifyAboutRoaming() && isInRoaming

    /**
     * Extensions pass through unchanged. Other numbers become their country form with a leading
     * plus, and separators such as spaces and dashes are then stripped.
     */
    private fun formatTransferNumber(number: String): String {
        var transferNumber = number
        if (!ContactUtils.isExtension(number)) {
            transferNumber = PhoneNumberFormatter.getFormattedNumbers(transferNumber)
                .countryNumberWithPlus

            transferNumber = PhoneNumberUtils.stripSeparators(transferNumber)
        }
        return transferNumber
    }

    /**
     * The result reflects only the preconditions (non-null number, available service, an active
     * call). It does not report the outcome of transferCall.
     */
    private fun doTransfer(transferNumber: String?): Boolean {
        val activeCall = this.activeCall
        var success = false

        ASLog.d(LOG_TAG + "Trying to transfer: " + transferNumber)

        if (transferNumber != null && isServiceAvailable() && activeCall != null) {
            success = true
            ASLog.d(LOG_TAG + "call transfered")
            if (mService != null) mService!!.transferCall(activeCall.callId, transferNumber)
        } else {
            ASLog.d(LOG_TAG + "call didn't transfer")
        }

        return success
    }

    /**
     * Same checks as doTransfer, minus the number: the given attendee call is joined to the
     * current active call.
     */
    override fun transferAttendeeCallToActiveCall(attendeeCallId: String): Boolean {
        val activeCall = this.activeCall
        var success = false
        ASLog.d(LOG_TAG + "Trying to transfer attendee: " + attendeeCallId)

        if (isServiceAvailable() && activeCall != null) {
            success = true
            ASLog.d(LOG_TAG + "attendee call transfered")
            if (mService != null) mService!!.transferCallAttended(
                attendeeCallId,
                activeCall.callId
            )
        } else {
            ASLog.d(LOG_TAG + "attendee call didn't transfer")
        }

        return success
    }

    /**
     * The checks run in this order, and the first that fails posts its event and returns. When a
     * roaming notice is due, only ShowRoamingDialogEvent is posted, and no call is started or
     * marked active.
     */
    override fun processCellularCall(number: String?) {
        if (hasActiveCall()) {
            eventBus.post(MultipleCallAttemptEvent())
            return
        }

        if (!isSimAvailable) {
            eventBus.post(CellularCallEvent(number, false))
            return
        }

        if (isActiveGSMCall) {
            eventBus.post(OngoingGSMCallEvent())
            return
        }

        if (isNeedNotifyAboutRoaming) {
            eventBus.post(ShowRoamingDialogEvent(number))
        } else {
            // The flag is set before the job starts, so hasActiveCall is already true and a second
            // attempt gets MultipleCallAttemptEvent.
            setActiveCellCall(true)

            eventBus.post(CellularCallEvent(number, true))
            makeCellularCall(number)
        }
    }

    private fun makeCellularCall(number: String?) {
        // On success mResult is marked successful. A NetworkException is only logged, leaving both
        // success and ioError false. An IOException sets ioError.
        val workerJob = WorkerJob.Builder.webApiBuilder().runnable(object : JobRunnable() {

            override fun onJobRun() {
                try {
                    // Caller and bridge numbers come from the locally stored cellular config; only
                    // the destination comes from the argument.
                    val cellularConfigLocal = accountPreferencesManager.cellularConfigLocal
                    val cellularNumber = cellularConfigLocal.cellularNumber

                    val cellularCallNumbers = CellularCallNumbersModel()
                    // Replace the international plus sign with the dialing exit code
                    cellularCallNumbers.destinationNumber =
                        number?.replace(INT_PLUS_SIGN.toRegex(), INT_EXIT_CODE)
                    cellularCallNumbers.callerNumber = cellularNumber
                    cellularCallNumbers.bridgeNumber = cellularConfigLocal.bridgeNumber

                    val cellularCall = CellularCallModel()
                    cellularCall.cellularCallNumbers = cellularCallNumbers
                    cellularCall.userId = accountModel?.ownerId

                    val cellularCallingModel = CellularCallingModeModel()
                    cellularCallingModel.cellularCallModel = cellularCall

                    webAPIManager.invokeCellularCall(accountModel?.accountId, cellularCallingModel)
                    mResult.setSuccess(true)
                } catch (e: NetworkException) {
                    ASLog.e("Network error occurred during cellular call.", e)
                } catch (e: IOException) {
                    ASLog.e("Connection error occurred during cellular call.", e)
                    mResult.setIoError(true)
                }

                // Any failure, including a logged NetworkException, clears the flag and
                // unregisters the observer before onJobFinish posts the result.
                if (!mResult.isSuccess) {
                    setActiveCellCall(false)
                }
            }

            override fun onJobFinish() {
                eventBus.post(CellularCallInvokedEvent(number, mResult))
                // Only IO errors raise the connection-error notification; network errors just
                // reach subscribers through the posted result.
                if (mResult.isIoError) {
                    webAPIManager.postConnectionErrorNotification()
                }
            }
        })
            .tags(MAKE_CELLULAR_CALL_JOB_TAG)
            .build()

        performJobWithReplacement(workerJob)
    }

    /**
     * Observer registration always follows the flag, so GsmCallEvents are received only while a
     * cellular call is marked active.
     */
    private fun setActiveCellCall(isCellular: Boolean) {
        mIsActiveCellCall = isCellular

        if (mIsActiveCellCall) {
            eventBus.register(mObserver)
        } else {
            eventBus.unregister(mObserver)
        }
    }

    private val isSimAvailable: Boolean
        get() {
            val mobileNetwork =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Only SIM_STATE_READY counts. Absent, locked, PIN- or PUK-required and unknown states
            // all block the call with a failed CellularCallEvent.
            val simAvaiable = mobileNetwork.simState == TelephonyManager.SIM_STATE_READY
            ASLog.d("isSimAvailable = " + getSimState(mobileNetwork.simState))
            return simAvaiable
        }

    /**
     * Used only for the log line. States not listed map to an empty string.
     */
    private fun getSimState(simState: Int): String {
        return when (simState) {
            TelephonyManager.SIM_STATE_ABSENT -> "SIM_STATE_ABSENT"
            TelephonyManager.SIM_STATE_NETWORK_LOCKED -> "SIM_STATE_NETWORK_LOCKED"
            TelephonyManager.SIM_STATE_PIN_REQUIRED -> "SIM_STATE_PIN_REQUIRED"
            TelephonyManager.SIM_STATE_PUK_REQUIRED -> "SIM_STATE_PUK_REQUIRED"
            TelephonyManager.SIM_STATE_READY -> "SIM_STATE_READY"
            TelephonyManager.SIM_STATE_UNKNOWN -> "SIM_STATE_UNKNOWN"
            else -> ""
        }
    }

    inner class GsmCallStateCellularObserver {

        /**
         * Priority 2 delivers this ahead of lower-priority GsmCallEvent subscribers in the same
         * thread mode. Any such event, whatever it carries, clears the cellular-call flag and
         * unregisters this observer.
         */
        @Subscribe(priority = 2)
        fun onGsmCallStateChanged(event: GsmCallEvent?) {
            setActiveCellCall(false)
        }

    }

}
