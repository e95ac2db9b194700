/*
 * Works out how each IAM role is shown. A role counts as logged in when its id matches the current
 * account's role id and that account has accepted outbound, 911 and inbound terms and finished
 * onboarding. Otherwise Enterprise roles are selectable and every other role is info only.
 */
package com.dortevik.mobile.ui.profileroles

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.login.iam.interactors.models.AppType
import com.dortevik.android.asl.login.iam.interactors.models.IamRoleDomainModel
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel

val IamRoleDomainModel.state: RoleState
    get() {
        val isSelectableRole by lazy { canBeSelected }
        // The logged-in check comes first, so the current Enterprise role shows as LOGGED_IN_ROLE
        // rather than SELECTABLE.
        return when {
            currentlyLoggedIn -> RoleState.LOGGED_IN_ROLE
            isSelectableRole -> RoleState.SELECTABLE
            else -> RoleState.INFO_ONLY
        }
    }

private val IamRoleDomainModel.canBeSelected: Boolean
    get() = appType == AppType.Enterprise

private val IamRoleDomainModel.currentlyLoggedIn: Boolean
    get() {
        // The account manager is looked up again on every read, so the result follows the current
        // account at call time.
        val manager = ServiceManager.getInstance().getManager("account") as IAccountManager
        // With no current account the role is never treated as logged in.
        return manager.getCurrentAccount()?.let { account ->
            id == account.getRoleId() && account.isTermsAndOnboardingPassed
        } ?: false
    }

private val AccountModel.isTermsAndOnboardingPassed: Boolean
    get() = isOutboundAccepted && is911Accepted && isInboundAccepted && isOnboardingPassed
