/*
 * Shows the top-level "more" settings screen and routes taps on its rows. Both the rows to render
 * and the key of each tapped row come from the activity-scoped MoreViewModel through two LiveData
 * streams, and navigateToDest turns a key into a navigation action, a system screen or a view
 * model call. The DND switch mirrors DndViewModel's state LiveData. onCreatePreferences, run
 * during onCreate, assigns dndPreference before onViewCreated registers the observer that writes
 * to it.
 */
package com.dortevik.mobile.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.annotation.RequiresApi
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.preference.SwitchPreference

import com.dortevik.android.asl.utils.SystemUtils
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BasePreferenceFragment
import com.dortevik.mobile.ui.home.DndViewModel

class MoreFragmentV2 : BasePreferenceFragment() {
    companion object {
        const val NEED_TO_SHOW_MSG_PREFS = "need_to_show_messaging_preferences"

        fun createNeedToShowBundle() = bundleOf(NEED_TO_SHOW_MSG_PREFS to true)
    }

    private val viewModel: MoreViewModel by activityViewModels()
    private val dndViewModel: DndViewModel by activityViewModels()

    private lateinit var dndPreference: SwitchPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments?.getBoolean(NEED_TO_SHOW_MSG_PREFS) == true) {
            // The flag is removed so that recreating the fragment, which keeps its arguments, does
            // not jump to the notifications screen a second time.
            arguments?.remove(NEED_TO_SHOW_MSG_PREFS)
            findNavController().navigate(R.id.notifications_pref)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Converts a ResourceTextVO into display text for renderPreferences: "version" yields the
        // app label and version, "profile" yields its value or an empty string, and any other type
        // yields an empty string.
        val mapper: (resourceVo: ResourceTextVO) -> String = {
            when (it.resourceType) {
                "version" -> appVersion()
                "profile" -> it.value ?: ""
                else -> ""
            }
        }
        viewModel.getPrefLiveData().observe(viewLifecycleOwner) { prefs ->
            renderPreferences(prefs, viewModel, mapper)
        }
        viewModel.getDestinationLiveData().observe(viewLifecycleOwner) {
            navigateToDest(it)
        }
        // Each emitted state sets both the checked and enabled flags of the switch.
        dndViewModel.dndStateLiveData.observe(viewLifecycleOwner) { vo ->
            dndPreference.isChecked = vo.isChecked
            dndPreference.isEnabled = vo.isEnabled
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_more_v2)
        // The !! makes the screen fail immediately if the XML has no do_not_disturb_key row.
        dndPreference = findPreference("do_not_disturb_key")!!
    }

    /**
     * Produces the app label, one space, then the version string from SystemUtils.
     */
    private fun appVersion(): String =
        "${getString(R.string.preferences_ooma_app_label)} ${SystemUtils.getVersion(context)}"

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    private fun navigateToDest(key: String) {
        val navController = findNavController()
        // A key with no branch here is ignored.
        when (key) {
            "notifications_key" -> navController.navigate(R.id.notifications_pref)
            "application_key" -> navController.navigate(R.id.application_pref)
            "help_key" -> navController.navigate(R.id.help_pref)
            "blocklist_key" -> navController.navigate(R.id.blocklist_pref)
            "languages_key" -> showLanguagesScreen()
            "sounds_key" -> navController.navigate(R.id.sounds_pref)
            "do_not_disturb_key" -> toggleDndPreference()
            "calling_key" -> navController.navigate(R.id.calling_pref)
            "profile_key" -> navController.navigate(R.id.profile)
            "vote_feature_key" -> navController.navigate(R.id.vote_on)
            "device_key" -> navController.navigate(R.id.device_pref)
            "push_notifications_verify" -> viewModel.verifyingPushNotifications()
            "push_notifications_console" -> showPushConsole()
            "voicemail_key" -> navController.navigate(R.id.voicemail_settings)
            "messaging_templates_key" -> navController.navigate(R.id.nav_messaging_templates)
            "legal_key" -> navController.navigate(R.id.legal_pref)
        }
    }

    private fun showPushConsole() {
        PushConsoleActivity.start(context)
    }

    private fun toggleDndPreference() {
        // The switch itself changes only when DndViewModel emits a new state to the observer in
        // onViewCreated.
        dndViewModel.run { toggleDnd() }
    }

    private fun showLanguagesScreen() {
        // Below API 33 no branch matches, so tapping the languages row does nothing.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                showLanguagesScreenApi33()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun showLanguagesScreenApi33() {
        Intent(Settings.ACTION_APP_LOCALE_SETTINGS).apply {
            // The package URI makes the system open the per-app language settings for this app.
            data = Uri.fromParts("package", requireActivity().packageName, null)
            requireActivity().startActivity(this)
        }
    }
}
