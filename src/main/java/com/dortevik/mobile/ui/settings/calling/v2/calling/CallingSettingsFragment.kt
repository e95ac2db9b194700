/*
 * Shows the calling settings as a preference screen driven by CallingSettingsViewModel. onCreate
 * gives the view model the localized blocked label and listens for the caller-id choice sent back
 * under a fragment result key. onViewCreated finds the three preferences, hooks pull-to-refresh
 * and observes view states and one-off effects. Each state sets the visibility, enabled flag and
 * summary of the preferences. The GoToOutgoingCallerId effect builds the option lists and
 * navigates to the selection screen, whose answer returns through the result listener and is saved
 * via the view model.
 */
package com.dortevik.mobile.ui.settings.calling.v2.calling

import android.os.Bundle
import android.view.View
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BasePreferenceFragment
import com.dortevik.mobile.ui.settings.ListForSelectionData
import com.dortevik.mobile.ui.settings.calling.v2.calling.viewModel.CallingSettingsViewModel
import com.dortevik.mobile.ui.settings.calling.v2.calling.viewModel.CallingViewState

class CallingSettingsFragment : BasePreferenceFragment() {

    override val isRefreshingEnabled = true

    private val viewModel: CallingSettingsViewModel by viewModels()

    /**
     * Held as fields so render can update them; they stay null until onViewCreated runs the setup
     * methods, and the safe calls in render turn a null preference into a no-op.
     */
    private var callingModePref: Preference? = null
    private var outgoingCallerIdPref: Preference? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_calling)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model gets the localized blocked label once, in onCreate, before any view state
        // is observed.
        val blockedString = getString(OUTGOING_CALLER_ID_BLOCKED)
        viewModel.setCallerBlockedStr(blockedString)

        // Receives the option picked on the selection screen, with an empty string when the key is
        // missing; the flag is true only when the picked text equals the blocked label, as with
        // the last row built in renderEffect.
        setFragmentResultListener("EXTRA_RADIO_GROUP_SELECTED_KEY") { _: String, bundle: Bundle ->
            val selection = bundle.getString("BUNDLE_SELECTED_KEY", "")
            viewModel.saveCallerIdPreference(
                selection,
                getString(OUTGOING_CALLER_ID_BLOCKED) == selection
            )
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupCallingModePreference()
        setupCallerIdPreference()
        setupCallForwardPreference()

        refresher.setOnRefreshListener { viewModel.refresh() }

        // Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
        // even while the fragment itself lives on.
        viewModel.viewStates().observe(viewLifecycleOwner, this::render)
        viewModel.viewEffects().observe(viewLifecycleOwner) {
            // Every effect is cast to CallingEffect, so any other effect type would throw
            // ClassCastException here.
            renderEffect(it as CallingSettingsViewModel.CallingEffect)
        }
    }

    private fun render(viewState: CallingViewState) {
        refresher.isRefreshing = viewState.isRefreshing
        refresher.isEnabled = viewState.isRefreshingEnabled

        callingModePref?.isVisible = viewState.cellularModeEnabled

        outgoingCallerIdPref?.isVisible = viewState.outgoingCallerIdVisible
        outgoingCallerIdPref?.isEnabled = viewState.outgoingCallerIdEnabled
        // This summary is also passed as the current selection when the list screen is opened in
        // renderEffect.
        outgoingCallerIdPref?.summary = viewState.currentOutgoingCallerId
    }

    private fun renderEffect(effect: CallingSettingsViewModel.CallingEffect) {
        when (effect) {
            is CallingSettingsViewModel.CallingEffect.GoToOutgoingCallerId -> {

                // items, summary and extra are parallel lists: index i in each describes the same
                // row, so each branch below adds exactly one entry to every list.
                val items = mutableListOf<String>()
                val summary = mutableListOf<String>()
                val extra = mutableListOf<String?>()

                // With profileName set, each number shows the profile name as its summary and
                // keeps the number in extra; otherwise the number is the summary and extra is
                // null, e.g. numbers [A, B] with profile P give summaries [P, P] and extras [A,
                // B].
                effect.directNumbers.forEach { directD ->
                    items.add(directD)
                    // add values for ListForSelectionData creation
                    if(effect.profileName != null){
                        summary.add(effect.profileName)
                        extra.add(directD)
                    }
                    else{
                        summary.add(directD)
                        extra.add(null)
                    }
                }
                items.add(effect.accountNumber)
                // Same rule for the account number, keyed on an empty accountName instead of a
                // null one.
                if(effect.accountName.isNotEmpty()){
                    summary.add(effect.accountName)
                    extra.add(effect.accountNumber)
                }else{
                    summary.add(effect.accountNumber)
                    extra.add(null)
                }

                // The blocked option is always the last row, using the same label as both item and
                // summary.
                items.add(getString(OUTGOING_CALLER_ID_BLOCKED))
                summary.add(getString(OUTGOING_CALLER_ID_BLOCKED))
                extra.add(null)

                // If outgoingCallerIdPref is null, the preselected value becomes the text "null",
                // because toString is called on a null summary.
                val listForSelection = ListForSelectionData(
                    items.toList(),
                    summary.toList(),
                    extra.toList(),
                    outgoingCallerIdPref?.summary.toString(),
                    getString(R.string.OutgoingCallerId)
                )
                findNavController().navigate(
                    CallingSettingsFragmentDirections.actionToChangeCallerId(listForSelection)
                )
            }
            is CallingSettingsViewModel.CallingEffect.NetworkError -> showConnectionErrorDialog()
        }
    }

    private fun setupCallingModePreference() {
        callingModePref = findPreference(MODE_KEY)
        callingModePref?.setOnPreferenceClickListener {
            findNavController().navigate(R.id.calling_mode_pref)
            true
        }
    }

    private fun setupCallerIdPreference() {
        outgoingCallerIdPref = findPreference(CALLER_ID_KEY)
        outgoingCallerIdPref?.setOnPreferenceClickListener {
            viewModel.outgoingCallerIdClicked()
            true
        }
    }

    private fun setupCallForwardPreference() {
        findPreference<Preference>(CALL_FORWARD_KEY)?.setOnPreferenceClickListener {
            // The toggle is read at click time, so the destination follows its value at the moment
            // of the tap.
            val isV2 = Feature.CALL_HANDLING_V2.isEnabled
            val actionId = if (isV2) R.id.calling_forward_pref_v2 else R.id.calling_forward_pref

            findNavController().navigate(actionId)

            true
        }
    }

    companion object {
        private const val CALLER_ID_KEY = "caller_id_key"
        private const val CALL_FORWARD_KEY = "call_forward_key"
        private const val MODE_KEY = "calling_mode_key"
        /**
         * A string resource id rather than text, resolved with getString wherever the label is
         * needed.
         */
        private val OUTGOING_CALLER_ID_BLOCKED = R.string.BlockedOutgoingCallerId
    }
}
