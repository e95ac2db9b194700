/*
 * Shows the current account's call forwarding settings and keeps them in step with
 * CallForwardingViewModel. onResume and pull-to-refresh ask the view model to load, and its
 * LiveData streams fill in the switches, the number summary and the category title. Flipping a
 * switch goes through onPreferenceChange, which writes the value back through the view model.
 * Tapping the number opens a navigation destination whose result returns under
 * "EXTRA_CALL_FORWARD_KEY" and is cleaned in updateExternalNumber. The number and prompt
 * preferences start hidden and are added or removed as the forwarding flag changes, while
 * connection errors arrive both from the view model and from EventBus.
 */
package com.dortevik.mobile.ui.settings.calling

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreference
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.events.WebRequestConnErrEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.network.models.ConnectionQuality
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.android.asl.utils.registerBusSubscriber
import com.dortevik.android.asl.utils.unregisterBusSubscriber
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BasePreferenceFragment
import com.dortevik.mobile.ui.MaterialDialogFragment
import com.dortevik.mobile.ui.network.ConnectivityViewModel
import com.dortevik.mobile.utilities.formatPhoneNumber
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CallForwardPreferencesFragment : BasePreferenceFragment(),
    Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener {

    /**
     * These references are kept so the number and prompt preferences can be added again after
     * removePreference takes them off the screen. All of them are null until onCreatePreferences
     * runs.
     */
    private var prefScreen: PreferenceScreen? = null
    private var prefMainCategory: PreferenceCategory? = null
    private var prefRingExternal: SwitchPreference? = null
    private var prefExtNumber: Preference? = null
    private var prefExtPrompt: SwitchPreference? = null

    private val connectivityViewModel by activityViewModels<ConnectivityViewModel>()
    private val callForwardingViewModel by activityViewModels<CallForwardingViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing number string becomes "", which updateExternalNumber treats as empty: it shows
        // a toast and saves nothing.
        setFragmentResultListener("EXTRA_CALL_FORWARD_KEY") { _, bundle ->
            val newNumber = bundle.getString("BUNDLE_CALL_FORWARD_CHANGE_NUMBER") ?: ""
            updateExternalNumber(newNumber)
        }

        // Registration is paired with onDestroy rather than onStart/onStop, so connection-error
        // events still arrive while the fragment is stopped.
        registerBusSubscriber(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_callforward)
        prefScreen = findPreference(SCREEN_KEY)
        prefMainCategory = findPreference(CATEGORY_KEY)
        prefRingExternal = findPreference(RING_EXTERNAL_KEY)
        prefExtNumber = findPreference(EXTERNAL_NUMBER_KEY)
        prefExtPrompt = findPreference(EXTERNAL_PROMPT_KEY)

        // Installs the screen loaded from XML before showDefaultPreferences runs, because that
        // call removes preferences from prefScreen.
        preferenceScreen = prefScreen
        showDefaultPreferences()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresher.setOnRefreshListener {
            getPreferences()
        }

        // The error value itself is ignored, and any emission shows the connection error dialog.
        callForwardingViewModel.error.observe(viewLifecycleOwner) {
            showConnectionErrorDialog()
        }

        callForwardingViewModel.loading.observe(viewLifecycleOwner) {
            refresher.isRefreshing = it
        }

        callForwardingViewModel.chosenNumber.observe(viewLifecycleOwner) {
            prefMainCategory?.title = PhoneNumberFormatter.formatNumber(it)
        }

        // This flag drives both the switch and whether the number and prompt preferences are on
        // screen, so they are visible only while forwarding is on.
        callForwardingViewModel.callForwardingEnabled.observe(viewLifecycleOwner) {
            prefRingExternal?.isChecked = it
            showExternalNumbersPrefs(it)
        }

        // An empty number leaves the previous summary in place, and the toast appears only while
        // the forwarding switch is checked.
        callForwardingViewModel.externalNumber.observe(viewLifecycleOwner) { number ->
            if (number.isNullOrEmpty()) {
                if (prefRingExternal?.isChecked == true) {
                    Toast.makeText(context, R.string.ForwardingEmptyNumber, Toast.LENGTH_SHORT)
                        .show()
                }
            } else {
                prefExtNumber?.summary = number.formatPhoneNumber()
            }
        }

        callForwardingViewModel.keyPressOnAnswerEnabled.observe(viewLifecycleOwner) {
            // A null value shows the switch as off.
            prefExtPrompt?.isChecked = it ?: false
        }

        // Only stops the spinner when connectivity is absent. The pending request is left running.
        connectivityViewModel.connectivityStatus.observe(viewLifecycleOwner) {
            if (it == ConnectionQuality.ABSENT) {
                refresher.isRefreshing = false
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val loggerManager =
            ServiceManager.getInstance().getManager("logger") as ILoggerManager
        loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_PREFERENCES_CALLFWD)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the number editor also triggers a fresh
        // request.
        getPreferences()
    }

    override fun getPreferences() {
        callForwardingViewModel.requestCallForwardingPreferences()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterBusSubscriber(this)
    }

    override val isRefreshingEnabled = true

    override fun onPreferenceClick(preference: Preference): Boolean {
        if (preference.key == EXTERNAL_NUMBER_KEY) {
            // The summary holds the formatted number, so that formatted text, or "" when no
            // summary is set, is what the editor receives.
            val currentNumber = preference.summary?.toString() ?: ""
            val action =
                CallForwardPreferencesFragmentDirections.actionToChangeCallForwardNumberPref(
                    currentNumber
                )
            findNavController().navigate(action)
            return true
        }
        return false
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // Returning true accepts the change. Any other key returns false, which rejects it.
        return when (preference.key) {
            RING_EXTERNAL_KEY -> saveRingExternalPreference(preference as SwitchPreference, newValue)
            EXTERNAL_PROMPT_KEY -> saveExtPromptPreference(preference as SwitchPreference, newValue)
            else -> false
        }
    }

    protected fun saveRingExternalPreference(preference: SwitchPreference?, newValue: Any): Boolean {
        // A switch preference delivers a Boolean, and the cast throws for any other type.
        val isChecked = newValue as Boolean
        preference?.isChecked = isChecked
        callForwardingViewModel.updateCallForwardingEnabled(isChecked)
        return true
    }

    private fun saveExtPromptPreference(preference: SwitchPreference, newValue: Any?): Boolean {
        val isChecked = newValue as Boolean
        preference.isChecked = isChecked
        callForwardingViewModel.updateKeyPressOnAnswer(isChecked)
        return true
    }


    /**
     * The click listener is set again each time a preference is shown. onPreferenceClick acts only
     * on the number key, so a click on the prompt switch returns false.
     */
    protected fun showExternalNumbersPrefs(isShow: Boolean) {
        prefExtNumber?.let {
            if (isShow) {
                prefScreen?.addPreference(it)
                it.onPreferenceClickListener = this
            } else {
                prefScreen?.removePreference(it)
            }
        }
        prefExtPrompt?.let {
            if (isShow) {
                prefScreen?.addPreference(it)
                it.onPreferenceClickListener = this
            } else {
                prefScreen?.removePreference(it)
            }
        }
    }


    private fun updateExternalNumber(newNumber: String?) {
        // Keep only digits, '#' and '*'
        val digitsOnly = newNumber?.replace("[^#*0-9]".toRegex(), "")
        // For example, "(555) 123-4567 ext*9" becomes "5551234567*9" before formatting, and null
        // input becomes "".
        val formatNumber = (digitsOnly ?: "").formatPhoneNumber()
        prefExtNumber?.summary = formatNumber
        // The summary is updated even when empty, but only a non-empty digit string is sent to the
        // view model.
        if (digitsOnly.isNullOrEmpty()) {
            activity?.let { activity ->
                Toast.makeText(activity, R.string.ForwardingEmptyNumber, Toast.LENGTH_SHORT).show()
            }
        } else {
            callForwardingViewModel.updateExternalNumber(digitsOnly)
        }
    }

    //    EventBus subscribers
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    fun onWebRequestConnErrEvent(event: WebRequestConnErrEvent) {
        // The message is empty, so processErrorEvent shows no dialog here and only stops the
        // refresh spinner.
        processErrorEvent(getString(R.string.ErrorDlgTitleConnectionError), "", null)
    }

    /**
     * A dialog appears only for a non-empty message. The error dialog that carries a cause is
     * chosen when errorCause has text, and the spinner is cleared in every case, even when there
     * is no activity.
     */
    protected fun processErrorEvent(errorTitle: String?, errorMessage: String, errorCause: String?) {
        activity?.let {
            if (errorMessage.isNotEmpty()) {
                val btnText = getString(R.string.Ok)
                val errorDlg = if (!TextUtils.isEmpty(errorCause)) {
                    MaterialDialogFragment.createErrorDialog(
                        it,
                        errorTitle,
                        errorMessage,
                        errorCause,
                        btnText
                    )
                } else {
                    MaterialDialogFragment.createDialog(
                        errorTitle,
                        errorMessage,
                        btnText,
                        null,
                        null
                    )
                }
                errorDlg.show(fragmentManager)
            }
        }
        refresher.isRefreshing = false
    }

    private fun showDefaultPreferences() {
        val accountManager =
            ServiceManager.getInstance().getManager("account") as IAccountManager
        // The title starts as the account login until chosenNumber replaces it, and it falls back
        // to "" when there is no current account.
        val currentNumber = accountManager.currentAccount?.login ?: ""
        prefMainCategory?.title = PhoneNumberFormatter.formatNumber(currentNumber)
        prefRingExternal?.onPreferenceChangeListener = this
        prefExtPrompt?.onPreferenceChangeListener = this
        showExternalNumbersPrefs(false)
    }

    companion object {
        /**
         * These keys must match those in R.xml.preferences_callforward. Otherwise findPreference
         * returns null and every use of that preference does nothing, because each access is
         * null-safe.
         */
        private const val SCREEN_KEY = "pref_callforward_screen"
        private const val CATEGORY_KEY = "pref_callforward_category"
        private const val RING_EXTERNAL_KEY = "pref_ring_external"
        private const val EXTERNAL_NUMBER_KEY = "pref_external_number"
        private const val EXTERNAL_PROMPT_KEY = "pref_external_prompt"
    }
}
