/*
 * Receives call manager callbacks and forwards new incoming calls to the app's call manager. Calls
 * without an id or number are dropped; otherwise the number is logged. Then, on the UI thread, a
 * SIP user name that matches an extension of the current account is replaced by that extension's
 * number before the call is handed on. Registration state changes are ignored.
 */
package com.dortevik.android.asl.sip

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.webapi.ExtensionsModel
import com.dortevik.android.asl.repository.extension.ExtensionHelper
import com.dortevik.android.asl.utils.ThreadUtils
import com.dortevik.callmanager.CallManagerListener
import com.dortevik.jcc.types.CLTypes

class CallManagerStateReceiver : CallManagerListener {
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val loggerManager: ILoggerManager
        get() = serviceManager.getManager("logger") as ILoggerManager

    private val callManager: ICallManager
        get() = serviceManager.getManager("call") as ICallManager

    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    override fun onNewIncomingCall(callId: String?, phoneNumber: String?, callerName: String?, sipInceptionNum: String?) {
        if (callId.isNullOrEmpty() || phoneNumber.isNullOrEmpty()) return
        loggerManager.logMessage(
            CLTypes.LogLevel.LOG_LEVEL_DEBUG,
            "CallManagerStateReceiver - Enterprise - CallManager newCallFromPjSip to $phoneNumber"
        )
        // The account lookup and call handling run later on the UI thread, not inside this
        // callback.
        ThreadUtils.performOnUiThread {
            val account: AccountModel? = accountManager.currentAccount
            val extension: ExtensionsModel.Extension? = account?.let {
                ExtensionHelper().findExtensionByUserName(phoneNumber, it)
            }
            // Falls back to the raw number when there is no account, no matching extension or an
            // empty extension number.
            val phone = extension?.number?.takeIf { it.isNotEmpty() } ?: phoneNumber
            // A null caller name is passed on as an empty string.
            callManager.handleIncomingCall(callerName ?: "", phone, null, callId, null)
        }
    }

    override fun onRegState(registered: Boolean, errorCode: Int, errorDescription: String?) {
        // do nothing
    }

}
