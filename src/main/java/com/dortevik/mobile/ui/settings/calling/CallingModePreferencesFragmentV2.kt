/*
 * A settings screen lets the user choose between VoIP and cellular calling and, for cellular, edit
 * the number and a keypress switch. On resume, init applies the locally cached CellularConfig and
 * starts an async settings fetch with the spinner on. Results arrive as event-bus events and pass
 * through handleCellularConfig, which stores the config and syncs the radio buttons and
 * cellular-only rows. User edits are refused while no config is held or the spinner runs;
 * otherwise they mutate cellularConfig and checkAndUpdateGlobalCellConfig sends the whole config.
 * The number editor is reached by navigation, and its answer returns through a fragment result
 * keyed by EXTRA_CELLULAR_CHANGE_KEY.
 */
package com.dortevik.mobile.ui.settings.calling

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.Preference.OnPreferenceChangeListener
import androidx.preference.Preference.OnPreferenceClickListener
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreference

import com.dortevik.android.asl.events.CallingModeReceivedEvent
import com.dortevik.android.asl.events.CellularConfigUpdatedEvent
import com.dortevik.android.asl.executor.JobResult
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.models.CellularConfig
import com.dortevik.android.asl.models.CellularConfig.CallingPreference
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.registerBusSubscriber
import com.dortevik.android.asl.utils.unregisterBusSubscriber
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BasePreferenceFragment
import com.dortevik.mobile.ui.MaterialDialogFragment
import com.dortevik.mobile.ui.settings.AbsPreference
import com.dortevik.mobile.ui.settings.CustomRadioButtonPreference
import com.dortevik.mobile.ui.settings.PreferencesMoreActivity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CallingModePreferencesFragmentV2 : BasePreferenceFragment(), OnPreferenceClickListener,
    OnPreferenceChangeListener, AbsPreference.OnPreferenceStateListener {

    /**
     * Cleared in onPause so the next init fetches settings again; set after the first fetch so
     * that init, called from both onViewBinded and onResume, requests only once per resume.
     */
    private var mIsInitialized = false
    private var prefScreen: PreferenceScreen? = null
    private var prefVoipRadioBtn: CustomRadioButtonPreference? = null
    private var prefCellularRadioBtn: CustomRadioButtonPreference? = null
    private var prefCellularNumber: Preference? = null
    private var prefCellularRequireKeypress: SwitchPreference? = null
    private var currentToast: Toast? = null
    private var progressDialog: MaterialDialogFragment? = null

    /**
     * Replaced only by a successful CallingModeReceivedEvent, so the change-number screen gets an
     * empty array if opened before that event.
     */
    private var directNumbers: List<String> = ArrayList()
    private val accountPreferencesManager: IAccountPreferencesManager
        get() = ServiceManager.getInstance().getManager("account_prefs") as IAccountPreferencesManager

    private val loggerManager: ILoggerManager
        get() = ServiceManager.getInstance().getManager("logger") as ILoggerManager

    private val configManager: IConfigurationManager
        get() = ServiceManager.getInstance().getManager("configuration") as IConfigurationManager

    /**
     * Working copy that edits mutate in place before sending; while it is null,
     * isPreferenceCanBeUpdated blocks every edit.
     */
    private var cellularConfig: CellularConfig? = null

    override val isRefreshingEnabled: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A result bundle without the number string yields null, which onActivityResultOk ignores.
        setFragmentResultListener(EXTRA_CELLULAR_CHANGE_KEY) { _, bundle ->
            val callingNumber = bundle.getString(BUNDLE_CELLULAR_NUMBER)
            onActivityResultOk(callingNumber)
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_calling_mode)
        prefScreen = findPreference(SCREEN_KEY)

        // VoIP
        prefVoipRadioBtn = findPreference(VOIP_RADIO_BTN)
        prefVoipRadioBtn?.apply {
            setIconClickListener { showDetails(CallingPreference.VOIP) }
            onPreferenceClickListener = this@CallingModePreferencesFragmentV2
        }

        prefCellularRadioBtn = findPreference(CELLULAR_RADIO_BTN)
        prefCellularRadioBtn?.apply {
            setIconClickListener { showDetails(CallingPreference.CELLULAR) }
            onPreferenceClickListener = this@CallingModePreferencesFragmentV2
            setListener(this@CallingModePreferencesFragmentV2)
        }

        prefCellularNumber = findPreference(CELLULAR_NUMBER)
        prefCellularRequireKeypress = findPreference(CELLULAR_REQUIRE_KEYPRESS)
        // The cellular rows start detached and are re-added only when the mode resolves to
        // CELLULAR in setCallingPreferenceState.
        showCellularPrefs(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView, so bus handlers that touch the preferences
        // and the refresher are only delivered while the view exists.
        registerBusSubscriber(this)
        // Pull-to-refresh reuses getPreferences, restarting the fetch and the spinner.
        refresher.setOnRefreshListener { getPreferences() }
    }

    override fun onViewBinded() {
        init()
    }

    override fun onResume() {
        super.onResume()
        init()
    }

    private fun init() {
        // The local cache is read only while no config is held; afterwards, events replace the
        // config through handleCellularConfig.
        if (cellularConfig == null) {
            cellularConfig = accountPreferencesManager.cellularConfigLocal
        }
        if (!mIsInitialized) {
            getPreferences()
            mIsInitialized = true
        }
        // Runs even while the fetch is pending, so the screen first shows the cached state.
        handleCellularConfig(cellularConfig)
    }

    override fun onPause() {
        mIsInitialized = false
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_PREFERENCES_CALLING_MODE)
    }

    override fun getPreferences() {
        super.getPreferences()
        accountPreferencesManager.getKazooAccountSettingsAsync()
        // The spinner stays on until onCallingModeReceived or processErrorEvent clears it, and
        // edits are blocked until then.
        refresher.setRefreshing(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterBusSubscriber(this)
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        return when (preference.key) {
            // setCallingMode returns false when the mode is already selected or edits are blocked,
            // reporting the click as unhandled.
            VOIP_RADIO_BTN -> setCallingMode(CallingPreference.VOIP)
            VOIP_DETAILS -> {
                showDetails(CallingPreference.VOIP)
                true
            }

            CELLULAR_RADIO_BTN -> setCallingMode(CallingPreference.CELLULAR)
            CELLULAR_DETAILS -> {
                showDetails(CallingPreference.CELLULAR)
                true
            }

            CELLULAR_NUMBER -> {
                // The current number goes as an empty string when none is held.
                val directive = CallingModePreferencesFragmentV2Directions.actionToChangeNumberScreen(
                    directNumbers.toTypedArray(),
                    configManager.configuration.dialplan,
                    cellularConfig?.cellularNumber.orEmpty()
                )
                findNavController().navigate(directive)
                true
            }

            else -> false
        }
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // Returning false, for other keys or when blocked, tells the preference framework not to
        // store the new value.
        return CELLULAR_REQUIRE_KEYPRESS == preference.key &&
                setRequireKeypress(preference as SwitchPreference, newValue)
    }

    private fun setRequireKeypress(preference: SwitchPreference, newValue: Any): Boolean {
        return if (isPreferenceCanBeUpdated) {
            cellularConfig?.requireKeypress = (newValue as Boolean)
            preference.isChecked = (newValue as Boolean)
            // The whole config is sent at once, not just the keypress field.
            checkAndUpdateGlobalCellConfig()
            true
        } else {
            false
        }
    }

    private fun setCallingMode(callingPreference: CallingPreference): Boolean {
        // For example, with the config at VOIP, tapping VOIP fails this check and nothing is sent
        // or logged; tapping CELLULAR passes once a config is held and the spinner is off.
        return if (isCallingPreferenceCanBeUpdated(callingPreference)) {
            // This writes the mode into cellularConfig before checkAndUpdateGlobalCellConfig reads
            // it; reversed, the old mode would be sent.
            setCallingPreferenceState(callingPreference)
            checkAndUpdateGlobalCellConfig()
            logCallingMode(callingPreference)
            true
        } else {
            false
        }
    }

    private fun logCallingMode(callingPreference: CallingPreference) {
        if (callingPreference == CallingPreference.CELLULAR) {
            loggerManager.logCircuitSwitchEnabled()
        } else {
            loggerManager.logCircuitSwitchDisabled()
        }
    }

    private fun isCallingPreferenceCanBeUpdated(callingPreference: CallingPreference): Boolean {
        return isPreferenceCanBeUpdated &&
                cellularConfig?.callingPreference != callingPreference
    }

    private val isPreferenceCanBeUpdated: Boolean
        get() = cellularConfig != null && !refresher.isRefreshing

    /**
     * Rebases on the local cached config, then forces the new number and CELLULAR mode and sends
     * directly, without the progress dialog or the empty-number check.
     */
    private fun onActivityResultOk(newCellularNumber: String?) {
        if (newCellularNumber != null) {
            handleCellularConfig(accountPreferencesManager.cellularConfigLocal)
            cellularConfig?.cellularNumber = newCellularNumber
            cellularConfig?.callingPreference = CallingPreference.CELLULAR
            accountPreferencesManager.updateCellularConfigAsync(cellularConfig)
        }
    }

    /**
     * Adding re-attaches the Preference objects looked up in onCreatePreferences, and their
     * listeners are set again on each show. A null or empty number shows a prompt instead of a
     * formatted summary, and with no config the switch shows unchecked.
     */
    private fun showCellularPrefs(isShow: Boolean) {
        if (isShow) {
            prefCellularNumber?.let { prefScreen?.addPreference(it) }
            prefCellularRequireKeypress?.let { prefScreen?.addPreference(it) }
            prefCellularNumber?.onPreferenceClickListener = this
            prefCellularRequireKeypress?.onPreferenceChangeListener = this
            val cellularNumber = cellularConfig?.cellularNumber
            if (cellularNumber.isNullOrEmpty()) {
                prefCellularNumber?.setSummary(R.string.PleaseEnterValidCellularNumber)
            } else {
                prefCellularNumber?.summary = PhoneNumberFormatter.formatNumber(cellularNumber)
            }
            prefCellularRequireKeypress?.setChecked(cellularConfig?.requireKeypress ?: false)
        } else {
            prefCellularNumber?.let { prefScreen?.removePreference(it) }
            prefCellularRequireKeypress?.let { prefScreen?.removePreference(it) }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCellularConfigUpdated(event: CellularConfigUpdatedEvent) {
        // The dialog is dismissed whether the update succeeded or not.
        dismissProgressDialog()
        handleCellularConfig(event.config, event.status)
    }

    /**
     * Priority 1 makes the bus call this subscriber before lower-priority subscribers of the same
     * event.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    fun onCallingModeReceived(event: CallingModeReceivedEvent) {
        // Turned off first so edits are accepted as soon as the settings arrive, even on failure.
        refresher.isRefreshing = false
        if (event.status.isSuccess) {
            directNumbers = event.directNumbers
        } else {
            ASLog.d("Can't get account's direct numbers.")
        }
        handleCellularConfig(event.deviceModel, event.status)
    }

    /**
     * On success the config is applied and the message is empty. A failure that is not an IO error
     * yields the connection-error text. An IO error yields an empty message, so no dialog appears.
     * In every case processErrorEvent stops the spinner.
     */
    private fun handleCellularConfig(cellCfg: CellularConfig?, result: JobResult<*>) {
        val error = if (result.isSuccess) {
            handleCellularConfig(cellCfg)
            ""
        } else if (!result.isIoError) {
            getString(R.string.ErrorUnableToConnect)
        } else ""
        processErrorEvent(error)
    }

    /**
     * A null config is ignored, so the previously held config and radio state stay.
     */
    private fun handleCellularConfig(cellCfg: CellularConfig?) {
        if (cellCfg != null) {
            cellularConfig = cellCfg
            setCallingPreferenceState(cellCfg.callingPreference)
        }
    }

    private fun checkAndUpdateGlobalCellConfig() {
        // Only CELLULAR needs a number. With an empty number, a toast appears and nothing is sent,
        // though the mode and radio buttons have already switched in memory.
        if (cellularConfig?.callingPreference == CellularConfig.CallingPreference.CELLULAR) {
            val cellularNumber = cellularConfig?.cellularNumber
            if (cellularNumber.isNullOrEmpty()) {
                showEmptyCellNumberToast()
                return
            }
        }
        showProgressDialog()
        accountPreferencesManager.updateCellularConfigAsync(cellularConfig)
        accountPreferencesManager.resetRoamingCheckTimestamp()
    }

    private fun processErrorEvent(errorMessage: String) {
        val activity = activity
        // An empty message or a detached fragment means no dialog, but the spinner is still
        // cleared.
        if (activity != null && errorMessage.isNotEmpty()) {
            MaterialDialogFragment.createDialog(
                getString(R.string.ErrorDlgTitleConnectionError),
                errorMessage, getString(R.string.Ok), null, null
            ).show(activity.supportFragmentManager)
        }
        refresher.isRefreshing = false
    }

    private fun showDetails(state: CallingPreference) {
        // Only VOIP and CELLULAR map to a detail id; any other value does nothing.
        val refId = if (state == CallingPreference.CELLULAR) "cellular"
        else if (state == CallingPreference.VOIP) "voip"
        else null
        if (refId != null) PreferencesMoreActivity.loadUrl(context, refId)
    }

    /**
     * A null mode is ignored. Otherwise the mode is mirrored into the config, exactly one radio
     * button is checked, and the cellular rows are shown or hidden to match.
     */
    private fun setCallingPreferenceState(callingPreference: CallingPreference?) {
        if (callingPreference != null) {
            val isCellular = callingPreference == CallingPreference.CELLULAR
            cellularConfig?.callingPreference = callingPreference
            setRadioButtonChecked(prefVoipRadioBtn, !isCellular)
            setRadioButtonChecked(prefCellularRadioBtn, isCellular)
            showCellularPrefs(isCellular)
        }
    }

    private fun setRadioButtonChecked(
        radioButtonPreference: CustomRadioButtonPreference?,
        isChecked: Boolean
    ) {
        // Sets the radio widget directly; nothing is stored as a preference value.
        radioButtonPreference?.radioButton?.isChecked = isChecked
    }

    private fun showEmptyCellNumberToast() {
        // Cancelling the previous toast keeps repeated taps from queueing several toasts.
        currentToast?.cancel()
        currentToast = Toast.makeText(
            requireActivity().applicationContext,
            R.string.CellPhoneEmptyNumber, Toast.LENGTH_SHORT
        )
        currentToast?.show()
    }

    private fun showProgressDialog() {
        val activity = activity
        if (activity != null) {
            progressDialog =
                MaterialDialogFragment.createProgressDialog(activity, null, getString(R.string.Loading))
            progressDialog?.show(activity.supportFragmentManager)
        }
    }

    private fun dismissProgressDialog() {
        // Dismissal is skipped unless the dialog is added. dismissAllowingStateLoss lets this run
        // even if state was already saved when the event arrives.
        if (isProgressDialogShowing) {
            progressDialog?.dismissAllowingStateLoss()
        }
    }

    private val isProgressDialogShowing: Boolean
        get() = progressDialog?.isAdded == true

    companion object {
        const val VERIFICATION_REQUEST_CODE: Int = 128

        /**
         * The change-number screen must send its result under this key, and the number under
         * BUNDLE_CELLULAR_NUMBER, for onCreate's listener to receive it.
         */
        const val EXTRA_CELLULAR_CHANGE_KEY: String = "ChangeCellularRequestKey"
        const val BUNDLE_CELLULAR_NUMBER: String = "CelluralChangeNumber"

        private const val SCREEN_KEY = "pref_calling_mode_screen"
        private const val VOIP_RADIO_BTN = "pref_radio_btn_voip"
        private const val VOIP_DETAILS = "pref_voip_details"
        private const val CELLULAR_NUMBER = "pref_cellular_number"
        private const val CELLULAR_RADIO_BTN = "pref_radio_btn_cellular"
        private const val CELLULAR_DETAILS = "pref_cellular_details"
        private const val CELLULAR_REQUIRE_KEYPRESS = "pref_cellular_require_keypress"
    }
}
