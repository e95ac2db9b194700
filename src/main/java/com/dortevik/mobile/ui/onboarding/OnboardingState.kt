/*
 * Every state of the onboarding flow. Each per-permission state carries its page index, and
 * Completed carries none.
 */
package com.dortevik.mobile.ui.onboarding

internal sealed class OnboardingState {
    data class Explanation(val permission: Permission, val page: Int, val animate: Boolean) : OnboardingState()
    data class Allowed(val page: Int) : OnboardingState()
    data class Denied(val page: Int) : OnboardingState()
    data class Checking(val permission: Permission, val page: Int) : OnboardingState()
    object Completed : OnboardingState()
}
