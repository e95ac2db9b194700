package com.dortevik.mobile.analytics

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.ui.AbsTermsActivity.TermsType

/**
 * Login and terms analytics, recorded as UI views and events of the client logger.
 */
object AnalyticsHelper {

    private val loggerManager: ILoggerManager
        get() = ServiceManager.getInstance().getManager("logger") as ILoggerManager

    /**
     * A failed login that shows the error to the user.
     */
    @JvmStatic
    fun trackLoginError() {
        loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_LOGIN_ERROR)
    }

    /**
     * The answer to the help offer shown after repeated failed logins: true when the user opened
     * help, false when the offer was closed.
     */
    @JvmStatic
    fun trackMultipleLoginFailure(isHelpOpened: Boolean) {
        loggerManager.logCSLEventUIEvent(
            CLTypes.GaCategory.GA_CAT_USER_LOGIN,
            CLTypes.GaAction.GA_USER_LOGIN_LOGIN_FAILURE,
            if (isHelpOpened) CLTypes.GaLabel.EVENT_USER_ACCEPTED else CLTypes.GaLabel.EVENT_USER_DECLINED
        )
    }

    @JvmStatic
    fun getTermsScreenByType(type: TermsType): CLTypes.OomaScreen = when (type) {
        TermsType.EMERGENCY -> CLTypes.OomaScreen.OOMA_SCREEN_911_DISCLAIMER
        TermsType.EULA -> CLTypes.OomaScreen.OOMA_SCREEN_LEGAL
        else -> CLTypes.OomaScreen.OOMA_SCREEN_INVALID
    }

    /**
     * The action under which accepting or declining a terms page is logged. Accepting the terms
     * is a step of the login, and the page itself is told apart by the screen view logged with
     * [getTermsScreenByType], so every type uses the login attempt action.
     */
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun getTermsActionByType(type: TermsType): CLTypes.GaAction = CLTypes.GaAction.GA_USER_LOGIN_LOGIN_ATTEMPT
}
