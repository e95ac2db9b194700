/*
 * Gatekeeps outgoing calls: makeCall launches a main-thread coroutine that runs availability
 * checks, strips separators from the number, decides whether caller ID is blocked, and then
 * requests permissions before SipCallRequest places the call. The checks run in order: emergency
 * numbers, network state, short numbers and extensions, then anonymous numbers. Any check that
 * fails ends the flow with a dialog or an event. The permission set depends on the account's local
 * calling preference. When permissions are not yet granted, a PermissionChangedListener finishes
 * the call or posts an explanation event once the user answers.
 */
package com.dortevik.mobile.utilities

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.PhoneNumberUtils
import androidx.appcompat.app.AppCompatActivity
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.events.PermissionNeedShowExplanationEvent
import com.dortevik.android.asl.events.WebRequestConnErrEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.models.CellularConfig
import com.dortevik.android.asl.network.ConnectivityManager
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.android.asl.utils.NetworkError
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.android.asl.voicemails.domain.manager.VoicemailsManager
import com.dortevik.mobile.R
import com.dortevik.mobile.notifications.NotificationsController
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.MaterialDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class AbsCallHelper {

    /**
     * These getters have no backing field, so each access looks the manager up from ServiceManager
     * again.
     */
    private val connectivityManager: ConnectivityManager
        get() = ServiceManager.getInstance().getManagerV2("connectivityManager") as ConnectivityManager

    private val configurationManager: IConfigurationManager
        get() = ServiceManager.getInstance().getManager("configuration") as IConfigurationManager

    private val loggerManager: ILoggerManager
        get() = ServiceManager.getInstance().getManager("logger") as ILoggerManager

    private val accountPreferencesManager: IAccountPreferencesManager
        get() = ServiceManager.getInstance().getManager("account_prefs") as IAccountPreferencesManager

    private val voicemailManager: VoicemailsManager
        get() = ServiceManager.getInstance().getManagerV2("voicemails_manager") as VoicemailsManager

    private val accountManager: IAccountManager
        get() = ServiceManager.getInstance().getManager("account") as IAccountManager

    /**
     * Runs on the Main dispatcher, so the checks can show dialogs directly, and the suspending
     * voicemail lookup does not block the UI thread.
     */
    private val mainScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Main)


    /**
     * The activity must be a BaseActivity or null, and a null activity does nothing. Any other
     * AppCompatActivity fails the cast with a ClassCastException.
     */
    fun makeCall(activity: AppCompatActivity?, formattedNumber: String) {
        (activity as BaseActivity?)?.let {
            mainScope.launch {
                if (isCallAvailable(it, formattedNumber)) {
                    // Only strings that ContactUtils accepts as phone numbers are stripped: "(555)
                    // 123-4567" becomes "5551234567". Other strings pass through unchanged.
                    val phoneNumber = if (ContactUtils.isPhoneNumber(formattedNumber)) {
                        PhoneNumberUtils.stripSeparators(formattedNumber)
                    } else {
                        formattedNumber
                    }

                    // stripSeparators returns a platform type from Java, so this guards against a
                    // null result before the value is used as a non-null String.
                    if (phoneNumber != null) {
                        makeCallWithCheckPermissions(it, phoneNumber, isAnonymousCall(phoneNumber))
                    } else {
                        ASLog.e("The argument formattedNumber must be not nullable")
                    }
                }
            }
        }
    }

    /**
     * The block prefix comes from CallHelper and falls back to "*67" only when that is null. For
     * example, "*675551234" is blocked and "*825551234" is not. Any other number follows the
     * account's outbound caller-ID setting.
     */
    private fun isAnonymousCall(plainNumber: String): Boolean {
        return if (plainNumber.startsWith(CallHelper.getBlockCallerIdPrefix() ?: ANONYMOUS_BLOCK_PREFIX)) {
            true
        } else if (plainNumber.startsWith(ANONYMOUS_UNBLOCK_PREFIX)) {
            false
        } else {
            CallHelper.isBlockOutboundCallerID()
        }
    }

    /**
     * This is recomputed on each access. Only the VOIP preference selects the VoIP set, and every
     * other preference falls back to the cellular set.
     */
    private val permissionRequest: PermissionRequest
        get() {
            val cellularConfig = accountPreferencesManager.cellularConfigLocal
            return if (cellularConfig.callingPreference == CellularConfig.CallingPreference.VOIP) {
                PermissionRequest.VoIPPermissionRequest
            } else {
                PermissionRequest.CellularPermissionRequest
            }
        }

    /**
     * The request asks for all permissions, optional and mandatory. If they are all granted now,
     * the call is placed at once. Otherwise the listener, which tracks only the mandatory list,
     * decides after the user responds.
     */
    open fun makeCallWithCheckPermissions(activity: BaseActivity, sipNumber: String, isAnonymousCall: Boolean) {
        val applicationContext: Context = activity.applicationContext

        NotificationsController.cancelMissedCallsPermissionNotification(applicationContext)

        val permissionRequest = permissionRequest
        val request = SipCallRequest(sipNumber, isAnonymousCall)
        val listener = PermissionChangedListener(activity, permissionRequest.mandatoryPermissions, request)

        if (activity.permissionsChecker.checkSelfPermission(
                        permissionRequest.allPermissions.toTypedArray(),
                        MAKE_CALL_PERMISSION_REQUEST_ID,
                        listener)
                == PackageManager.PERMISSION_GRANTED) {
            request.makeCall()
        }
    }


    /**
     * The emergency check comes first, so emergency numbers are handed off even with no network
     * and never reach the length checks.
     */
    private suspend fun isCallAvailable(activity: AppCompatActivity, formattedNumber: String): Boolean {
        if (ContactUtils.isEmergencyNumber(formattedNumber)) {
            CallHelper.getInstance().handleEmergencyNumber(activity, formattedNumber)
            return false
        }
        if (!checkNetworkStatus()) {
            return false
        }

        val fullNumber = AbsPhoneNumberFormatter.formatNumber(formattedNumber, AbsPhoneNumberFormatter.NumberFormat.FULL)
        // An extension is rejected only when the isolated-extension configuration is on. The test
        // uses the FULL-formatted number, not the raw input.
        val isExtension = configurationManager.configuration.isIsolatedExtensionEnabled &&
                ContactUtils.isExtension(fullNumber)
        // The personal voicemail box number is exempt from the length and extension rule. For
        // example, "12" has length 2, which is below 3, so it is rejected unless it equals that
        // box number.
        val isMyOwnVmBox = isPersonalVmBoxNumber(formattedNumber)
        if (!isMyOwnVmBox && (formattedNumber.length < CALL_NUMBER_MIN_LENGTH || isExtension)) {
            showShortNumberMessageDialog(activity)
            loggerManager.logCSLEventUIAlert(R.string.UnableToMakeCall, R.string.ShortNumberMessage)
            return false
        }
        if (ContactUtils.isAnonymousNumber(formattedNumber)) {
            showAnonymousCallUnavailableDialog(activity)
            return false
        }
        return true
    }

    /**
     * With no current account this returns false. The comparison is an exact string match against
     * the unstripped input, so separators in the input prevent a match.
     */
    private suspend fun isPersonalVmBoxNumber(phoneNumber: String): Boolean {
        val currentAccount = accountManager.currentAccount ?: return false

        val login = currentAccount.login
        val extension = currentAccount.extension
        val personalVmBoxNumberWithTwoStars =
            voicemailManager.getPersonalVoicemailBoxPhoneNumberWithTwoStars(login, extension)

        return personalVmBoxNumberWithTwoStars == phoneNumber
    }

    /**
     * This is open for subclasses. When the network is unavailable, it posts a
     * WebRequestConnErrEvent that says whether airplane mode or a plain lack of connection is the
     * cause, then returns false.
     */
    open fun checkNetworkStatus(): Boolean {
        if (!connectivityManager.isNetworkAvailable()) {
            val eventError = if (connectivityManager.isAirplaneModeEnabled()) {
                NetworkError.AIRPLANE_CONNECTION_ERROR
            } else {
                NetworkError.NO_NETWORK_CONNECTION_ERROR
            }
            ServiceManager.getInstance().eventBus.post(WebRequestConnErrEvent(eventError))
            return false
        }
        return true
    }

    private fun showAnonymousCallUnavailableDialog(activity: AppCompatActivity) {
        MaterialDialogFragment.createDialog(
                activity.getString(R.string.UnableToMakeCall),
                activity.getString(R.string.AnonymousNumberMessage),
                activity.getString(R.string.Close),
                null,
                null)
                .show(activity.supportFragmentManager)
    }

    private fun showShortNumberMessageDialog(activity: AppCompatActivity) {
        MaterialDialogFragment.createDialog(
                activity.getString(R.string.UnableToMakeCall),
                activity.getString(R.string.ShortNumberMessage),
                activity.getString(R.string.Close),
                null,
                null)
                .show(activity.supportFragmentManager)
    }

    /**
     * Holds the activity and the pending call request until the permission result for
     * MAKE_CALL_PERMISSION_REQUEST_ID arrives.
     */
    private class PermissionChangedListener(
            val activity: BaseActivity,
            val permissions: List<String>,
            val callRequest: CallRequest) : PermissionsChecker.OnPermissionChanged {

        fun isMandatoryPermissionsGranted(activity: BaseActivity) : Boolean {
            // Re-checks only the mandatory permissions, so a call still goes through when the
            // optional contacts permissions were denied.
            return activity.permissionsChecker.checkSelfPermission(permissions.toTypedArray(), false, MAKE_CALL_PERMISSION_REQUEST_ID, null) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Results for other request ids are ignored. A denial that leaves a mandatory permission
         * missing posts PermissionNeedShowExplanationEvent instead of calling.
         */
        override fun onRequestPermissionsResult(requestId: Int, permissions: Array<String?>, isAllowed: Boolean) {
            if (requestId == MAKE_CALL_PERMISSION_REQUEST_ID) {
                if (isAllowed || isMandatoryPermissionsGranted(activity)) {
                    callRequest.makeCall()
                } else {
                    ServiceManager.getInstance().eventBus.post(PermissionNeedShowExplanationEvent())
                }
            }
        }
    }

    sealed class PermissionRequest(
            val optionalPermissions: List<String>?,
            val mandatoryPermissions: List<String>
    ) {
        /**
         * Builds a new list on each access, with the optional permissions first and the mandatory
         * ones after. A null optional list adds nothing.
         */
        val allPermissions: List<String>
            get() {
                val permissions = mutableListOf<String>()
                optionalPermissions?.let {
                    permissions.addAll(it)
                }
                permissions.addAll(mandatoryPermissions)
                return permissions
            }

        /**
         * Contacts access is optional here, while phone permissions are mandatory.
         * READ_PHONE_NUMBERS joins the mandatory list on Android 12 (API level S) and above.
         */
        object CellularPermissionRequest: PermissionRequest(
                listOf(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS),
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) listOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
                else listOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
            )

        /**
         * Has no optional permissions, so allPermissions equals the mandatory list that
         * PermissionsChecker supplies.
         */
        object VoIPPermissionRequest: PermissionRequest(null, PermissionsChecker.getVoipCallMandatoryPermissions().toList())
    }

    companion object {
        /**
         * Numbers shorter than this are rejected unless they match the personal voicemail box
         * number.
         */
        private const val CALL_NUMBER_MIN_LENGTH = 3
        /**
         * Ties the permission check in makeCallWithCheckPermissions to the result handled by
         * PermissionChangedListener.
         */
        private const val MAKE_CALL_PERMISSION_REQUEST_ID = 2342

        /**
         * A number that starts with this prefix is never treated as anonymous. This prefix is
         * checked only after the block prefix.
         */
        private const val ANONYMOUS_UNBLOCK_PREFIX = "*82"
        protected const val ANONYMOUS_BLOCK_PREFIX = "*67"
    }
}
