/*
 * Shows a settings screen of per-box notification switches, loaded through the view model and
 * rebuilt whenever its state changes. onCreatePreferences inflates the XML and keeps the
 * categories, header and error placeholder, onViewCreated wires pull-to-refresh and the LiveData
 * observers, and onStart triggers a load. A Success state shows the matching categories and fills
 * switches, creating them on demand under keys built from the prefix, box id and a type suffix.
 * Shared boxes get a second coworkers switch whose visibility follows the main switch, and taps
 * reach changeBoxesPreferences through a debounced flow.
 */
package com.dortevik.mobile.ui.settings.notifications

import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreference
import com.dortevik.android.asl.events.WebRequestConnErrEvent
import com.dortevik.android.asl.messagingboxes.models.MessagingBoxDomainModel
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.NetworkError
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.AbsActivity
import com.dortevik.mobile.ui.BasePreferenceFragment
import com.dortevik.mobile.ui.messaging.MessagingBoxesMapper
import com.dortevik.mobile.ui.settings.ErrorPlaceholderPreference
import com.dortevik.mobile.ui.settings.notifications.viewmodel.NotificationPreferencesState
import com.dortevik.mobile.ui.settings.notifications.viewmodel.NotificationPreferencesViewModel
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class NotificationsPreferencesFragment : BasePreferenceFragment() {

    private var prefCategoryPersonal: PreferenceCategory? = null
    private var prefCategoryShared: PreferenceCategory? = null
    private var prefHeader: Preference? = null
    private var prefErrorPlaceholder: ErrorPlaceholderPreference? = null

    private val viewModel: NotificationPreferencesViewModel by viewModels()

    override fun onStart() {
        super.onStart()
        setTitle(R.string.Notifications)
        // A load runs on every start, so returning to the screen refetches the boxes.
        getPreferences()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The refresher may be null, in which case no pull-to-refresh is wired.
        refresher?.setOnRefreshListener {
            getPreferences()
        }

        // The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
        // and are added again with the next view.
        observePreferencesState()
        observeLoadingState()
        observeError()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Initialize preference categories we are interested in.
        addPreferencesFromResource(R.xml.preferences_notifications)

        // A key missing from the XML leaves its field null; every later use is null-safe, so that
        // part is just skipped.
        prefCategoryPersonal = findPreference(CATEGORY_PERSONAL_KEY)
        prefCategoryShared = findPreference(CATEGORY_SHARED_KEY)
        prefHeader = findPreference(PREFERENCE_HEADER_TEXT_KEY)
        prefErrorPlaceholder = findPreference(PREFERENCE_ERROR_PLACEHOLDER_KEY)
        prefErrorPlaceholder?.setReloadClickListener {
            getPreferences()
        }
    }

    private fun observePreferencesState() {
        viewModel.messagingBoxesState.observe(viewLifecycleOwner) { state ->
            ASLog.d("$LOG_TAG: observePreferencesState: state = $state")

            when (state) {
                // Initial and Error only change visibility; switches made by an earlier Success
                // stay in their categories.
                NotificationPreferencesState.Initial -> updatePreferences(state)

                NotificationPreferencesState.Error -> updatePreferences(state)

                is NotificationPreferencesState.Success -> {
                    updatePreferences(state)
                    // A repeated Success finds existing switches by key and updates them rather
                    // than adding duplicates.
                    fillInPrefs(state.boxes)
                }
            }
        }
    }

    private fun observeLoadingState() {
        viewModel.loadingState.observe(viewLifecycleOwner) { isLoading ->
            refresher?.isRefreshing = isLoading
        }
    }

    private fun observeError() {
        viewModel.error.observe(viewLifecycleOwner) {
            showConnectionErrorMessage()
        }
    }

    override fun getPreferences() {
        viewModel.getBoxesPreferences()
    }

    /**
     * Enable or disable some of the Preferences and Preference Categories
     * based on the state.
     */
    private fun updatePreferences(state: NotificationPreferencesState) {
        ASLog.d("$LOG_TAG: updatePreferences: state = $state")

        // The error placeholder is visible only in the Error state.
        prefErrorPlaceholder?.isVisible = state is NotificationPreferencesState.Error

        // Header with description must only be shown for valid response.
        prefHeader?.isVisible = state is NotificationPreferencesState.Success

        // Enable or disable categories based on which boxes we got in the response.
        prefCategoryPersonal?.isVisible =
            state is NotificationPreferencesState.Success &&
                    state.categoriesInfo.personalCategoryPresented

        // In Initial or Error both categories are hidden, whatever the previous response held.
        prefCategoryShared?.isVisible =
            state is NotificationPreferencesState.Success &&
                    state.categoriesInfo.sharedBoxesPresented
    }

    private fun fillInPrefs(boxList: List<MessagingBoxDomainModel>) {
        ASLog.d("$LOG_TAG: fillInPrefs: boxList = $boxList")

        // Fill in values according to boxes parameters.
        // Create preferences when it's needed.
        boxList.forEach { box ->
            if (box.isShared) {
                fillBoxAlertPreference(box, prefCategoryShared)

                fillBoxCoworkersAlertPreference(box)
                // Visibility is applied again on each load because a coworkers switch created
                // earlier keeps its old visibility; a null message flag counts as off and hides
                // it.
                setVisibilityForCowokersPreference(box.boxId, box.isMessageAlerts ?: false)
            } else {
                fillBoxAlertPreference(box, prefCategoryPersonal)
            }
        }
    }

    private fun fillBoxAlertPreference(
        box: MessagingBoxDomainModel,
        preferenceCategory: PreferenceCategory?
    ) {
        // Without a prefix no key can be built, so the box is skipped.
        val boxIdPrefix = viewModel.boxIdPrefix ?: return

        // For example, prefix "p" and box id "42" give the key "p_42_sms".
        val key = "${boxIdPrefix}_${box.boxId}_$TYPE_ALERT"
        val pref = findPreference<SwitchPreference>(key)
            ?: createBoxSmsAlertPreference(key, box).also {
                preferenceCategory?.addPreference(it)
            }

        // The checked state is overwritten from the response on every load, including for reused
        // switches.
        pref.isChecked = box.isMessageAlerts ?: false
    }

    private fun fillBoxCoworkersAlertPreference(box: MessagingBoxDomainModel) {
        val boxIdPrefix = viewModel.boxIdPrefix ?: return

        val key = "${boxIdPrefix}_${box.boxId}_$TYPE_COWORKERS"
        val pref = findPreference<SwitchPreference>(key)
            ?: createBoxCoworkersAlertPreference(key, box).also {
                prefCategoryShared?.addPreference(it)
            }

        pref.isChecked = box.isCoworkersAlerts ?: false
    }

    private fun createBoxSmsAlertPreference(prefId: String, box: MessagingBoxDomainModel) =
        SwitchPreference(requireContext()).also { pref ->
            val mapper =  MessagingBoxesMapper()
            // Title and summary come from the mapped view object, title from its title and summary
            // from its number.
            mapper.map(pref.context, box).let { boxVo ->
                pref.key = prefId
                pref.title = boxVo.title
                pref.summary = boxVo.number
            }

            pref.isChecked = box.isMessageAlerts ?: false

            // The box is captured when the switch is created, so later loads update the checked
            // state but not this handler.
            pref.handlePreferenceUpdate { isChecked ->
                if (box.isShared) {
                    // The coworkers switch is shown or hidden at once, before the change is sent.
                    setVisibilityForCowokersPreference(box.boxId, isChecked)
                }

                // Only the message-alert flag is passed here; the coworkers switch sends its own
                // flag by name.
                viewModel.changeBoxesPreferences(box.boxId, isChecked)
            }
        }

    private fun createBoxCoworkersAlertPreference(prefId: String, box: MessagingBoxDomainModel) =
        SwitchPreference(requireContext()).also { pref ->
            pref.key = prefId
            pref.title = resources.getString(R.string.MessagesByCoWorkers)
            pref.isSingleLineTitle = true

            pref.isChecked = box.isCoworkersAlerts ?: false
            // A new coworkers switch starts hidden unless the box's message alerts are on.
            pref.isVisible = box.isMessageAlerts ?: false

            pref.handlePreferenceUpdate { isChecked ->
                viewModel.changeBoxesPreferences(box.boxId, coworkersAlerts = isChecked)
            }
        }

    /**
     * The cast throws ClassCastException if the host activity is not an AbsActivity.
     */
    private fun showConnectionErrorMessage() {
        (activity as AbsActivity)
            .onWebRequestConnErrEvent(WebRequestConnErrEvent(NetworkError.UNABLE_CONNECTION_ERROR))
    }

    // Method to control visibility of coworkers state depending on main toggle state.
    private fun setVisibilityForCowokersPreference(boxId: String, isVisible: Boolean) {
        viewModel.boxIdPrefix?.let { boxIdPrefix ->
            val key = "${boxIdPrefix}_${boxId}_$TYPE_COWORKERS"
            // Does nothing when no coworkers switch with this key exists yet.
            findPreference<Preference>(key)?.isVisible = isVisible
        }
    }

    override val isRefreshingEnabled: Boolean = true

    @OptIn(FlowPreview::class)
    private fun SwitchPreference.handlePreferenceUpdate(action: (Boolean) -> Unit) {
        // With a 300 ms debounce only the last state after a quiet gap is sent; tapping on then
        // off within 200 ms sends only off. Collection runs in the fragment's lifecycleScope, so
        // it lasts until the fragment itself is destroyed.
        this.preferenceChanges()
            .debounce(UPDATE_DEBOUNCE_TIMEOUT_MILLIS)
            .onEach { isChecked -> action(isChecked) }
            .launchIn(lifecycleScope)
    }

    /**
     * A click listener is used: AndroidX Preference toggles a two-state preference in onClick
     * before calling the click listener, so isChecked already holds the new value.
     */
    private fun SwitchPreference.preferenceChanges(): Flow<Boolean> = callbackFlow {
        // The block runs on the collector's dispatcher; lifecycleScope uses the main dispatcher,
        // and any other thread makes check throw IllegalStateException.
        checkMainThread()

        val listener = Preference.OnPreferenceClickListener { preference ->
            trySend((preference as SwitchPreference).isChecked)
            true
        }

        setOnPreferenceClickListener(listener)

        // When collection is cancelled the listener is removed, so the switch no longer refers to
        // this flow.
        awaitClose {
            setOnPreferenceClickListener(null)
        }
    }

    private fun checkMainThread() {
        check(Looper.myLooper() === Looper.getMainLooper()) {
            "Expected to be called on the main thread but was " + Thread.currentThread().name
        }
    }

    companion object {
        const val LOG_TAG = "NotificationsPreferencesFragment:"

        /**
         * These suffixes keep the two switches of one shared box under distinct keys.
         */
        private const val TYPE_ALERT = "sms"
        private const val TYPE_COWORKERS = "coworkers"

        private const val CATEGORY_PERSONAL_KEY = "pref_notifications_pesonal"
        private const val CATEGORY_SHARED_KEY = "pref_notifications_shared"

        private const val PREFERENCE_HEADER_TEXT_KEY = "pref_header_text"

        private const val PREFERENCE_ERROR_PLACEHOLDER_KEY = "pref_error_placeholder"

        /**
         * Quiet period in milliseconds before a switch change is sent to the view model.
         */
        private const val UPDATE_DEBOUNCE_TIMEOUT_MILLIS = 300L
    }
}
