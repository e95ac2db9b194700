/*
 * Shows the profile settings screen as a preference list and turns view-model signals into
 * navigation, dialogs, toasts and connection-error reports. The preference XML is chosen once from
 * a view-model flag. Each time the view is created, observers tied to the view lifecycle render
 * preferences, drive the refresh spinner and react to events. Data reloads on every resume and on
 * pull-to-refresh. An email changed on another screen comes back through a fragment result
 * listener.
 */
package com.dortevik.mobile.ui.settings.profile

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.dortevik.android.asl.events.WebRequestConnErrEvent
import com.dortevik.android.asl.login.iam.interactors.models.IamRoles
import com.dortevik.android.asl.utils.NetworkError
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.AbsActivity
import com.dortevik.mobile.ui.BasePreferenceFragment
import com.dortevik.mobile.ui.settings.ResourceTextVO
import com.dortevik.mobile.ui.settings.renderPreferences

class ProfileFragmentV2 : BasePreferenceFragment() {

    private val viewModelV2 by viewModels<ProfileViewModelV2>()
    /**
     * Holds the logout dialog currently shown, or null, so it can be replaced or dismissed when
     * the view is destroyed.
     */
    private var materialDialog: AlertDialog? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The flag picks which XML resource builds the preference tree; the choice is not
        // revisited after creation.
        val preferencesResId = if (viewModelV2.isIsolatedExtension) {
            R.xml.preferences_profile_regus
        } else {
            R.xml.preferences_profile
        }
        addPreferencesFromResource(preferencesResId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate, so it is tied to the fragment lifecycle rather than the view's.
        // A bundle without BUNDLE_CHANGED_EMAIL passes null to onEmailChanged.
        setFragmentResultListener("EXTRA_EMAIL_CHANGE_KEY") { _, bundle ->
            val result = bundle.getString("BUNDLE_CHANGED_EMAIL", null)
            viewModelV2.onEmailChanged(result)
        }
    }

    override val isRefreshingEnabled = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresher.setOnRefreshListener { viewModelV2.update() }
        // Turns resource-type keys into localized titles; any unknown key yields an empty title
        // instead of failing.
        val preferencesTitleMapper: (ResourceTextVO) -> String = { resourceTextVO ->
            when (resourceTextVO.resourceType) {
                "COMPANY_NUMBER_TITLE" -> getString(R.string.CompanyNumber)
                "COMPANY_NAME_TITLE" -> getString(R.string.CompanyName)
                "VOICEMAIL_CHANGE_TITLE" -> getString(R.string.ChangeVoicemailPIN)
                "PASSWORD_CHANGE_TITLE" -> getString(R.string.ChangePassword)
                else -> ""
            }
        }

        // Using viewLifecycleOwner removes these observers when the view is destroyed, so a
        // recreated view does not stack duplicate observers.
        viewModelV2.prefLiveData.observe(viewLifecycleOwner) {
            renderPreferences(it, viewModelV2, preferencesTitleMapper)
        }

        viewModelV2.loading.observe(viewLifecycleOwner) { isLoading ->
            refresher.isRefreshing = isLoading
        }

        viewModelV2.error.observe(viewLifecycleOwner) {
            showConnectionErrorMessage()
        }

        viewModelV2.emailDialogLiveData.observe(viewLifecycleOwner) { email ->
            val action = ProfileFragmentV2Directions.actionToChangeEmailScreen(email)
            findNavController().navigate(action)
        }

        viewModelV2.deviceNameLiveData.observe(viewLifecycleOwner) { deviceName ->
            val action = ProfileFragmentV2Directions.actionToChangeDeviceName(deviceName)
            findNavController().navigate(action)
        }

        viewModelV2.passChangeDialogLiveData.observe(viewLifecycleOwner) {
            findNavController().navigate(R.id.change_password_screen)
        }

        viewModelV2.logoutDialogLiveData.observe(viewLifecycleOwner) {
            // Dismissing any earlier dialog first keeps two logout dialogs from showing at once;
            // the lambda passed in is what calls logout.
            materialDialog?.dismiss()
            materialDialog = ProfileDialogs.createLogoutDialog(requireContext()) {
                viewModelV2.logout()
            }
            materialDialog?.show()
        }

        viewModelV2.logoutWhenActiveCallLiveData.observe(viewLifecycleOwner) {
            Toast.makeText(requireActivity(), R.string.EndTheCallBeforeLogout, Toast.LENGTH_SHORT)
                .show()
        }

        viewModelV2.switchProfilesEvent.observe(viewLifecycleOwner) { roles ->
            val action = ProfileFragmentV2Directions.actionToProfileRolesScreen(IamRoles(roles))
            findNavController().navigate(action)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes data changed on other screens, such as after
        // returning from the email or device-name screens.
        viewModelV2.update()
    }

    override fun onDestroyView() {
        // Dismissed and cleared before super so the dialog does not outlive the view it was shown
        // over.
        materialDialog?.dismiss()
        materialDialog = null
        super.onDestroyView()
    }

    /**
     * Requires the fragment to be attached to an AbsActivity; any other host makes the cast throw.
     */
    private fun showConnectionErrorMessage() {
        (activity as AbsActivity).onWebRequestConnErrEvent(
            WebRequestConnErrEvent(NetworkError.UNABLE_CONNECTION_ERROR)
        )
    }
}
