/*
 * Runs permission onboarding as a state machine published through state. setup loads the list and
 * the start page. A button click turns Explanation into Checking. onPermissionResult shows Allowed
 * or Denied, then after a handler delay either advances to the next Explanation or completes.
 * currentPosition is the shared cursor that every per-permission state reports as its page.
 */
package com.dortevik.mobile.ui.onboarding

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.mobile.viewmodelutils.set

class OnboardingPermissionsViewModel : ViewModel() {

    private companion object {
        @Deprecated("")
        private const val SWITCHING_STATE_DELAY_MILLIS = 500L
    }

    internal val state: LiveData<OnboardingState> = MutableLiveData()
    private val handler = Handler()

    internal var permissions: List<Permission> = emptyList()
    var currentPosition: Int = 0
        private set

    private val currentPermission: Permission
        get() = permissions[currentPosition]

    /**
     * After an advance the position is at least 1 and below size, so this is true there; setup
     * does not use it and always passes false.
     */
    private val needAnimation: Boolean
        get() = currentPosition > 0 && currentPosition < permissions.size

    /**
     * When permissionList is non-empty, currentPos must be a valid index into it, because
     * currentPermission reads permissions[currentPosition] with no bounds check. An empty list
     * goes straight to Completed.
     */
    fun setup(permissionList: List<Permission>, currentPos: Int = 0) {
        permissions = permissionList
        currentPosition = currentPos

        if (permissionList.isEmpty()) {
            state.set(OnboardingState.Completed)
        } else {
            state.set(OnboardingState.Explanation(currentPermission, currentPosition, animate = false))
        }
    }

    fun onPermissionButtonClicked() {
        if (state.value is OnboardingState.Explanation) {
            checkPermission()
        }
    }

    fun onPermissionResult(isAllowed: Boolean) {
        state.set(
            if (isAllowed) OnboardingState.Allowed(currentPosition)
            else OnboardingState.Denied(currentPosition)
        )

        // Show the result briefly, then move on to the next permission or finish
        handler.postDelayed({
            // Reads the cursor when the delay fires. With three permissions, position 2 completes,
            // while position 0 becomes 1 and shows the second explanation.
            if (currentPosition == permissions.size - 1) {
                completeOnboarding()
            } else {
                currentPosition++
                state.set(OnboardingState.Explanation(currentPermission, currentPosition, needAnimation))
            }
        }, SWITCHING_STATE_DELAY_MILLIS)
    }

    fun onNextMenuSelected() {
        // Skipping counts as a denial and advances the same way; while a result is already
        // shown, its advance is pending and a repeat skip is ignored.
        val current = state.value
        if (current is OnboardingState.Allowed || current is OnboardingState.Denied) return
        onPermissionResult(isAllowed = false)
    }

    private fun checkPermission() {
        state.set(OnboardingState.Checking(currentPermission, currentPosition))
    }

    private fun completeOnboarding() {
        (ServiceManager.getInstance().getManager("configuration") as IConfigurationManager).also {
            it.setOnboardingPermissionsShown()
        }

        state.set(OnboardingState.Completed)
    }
}
