/*
 * Shows the sound and haptic settings screen: two sound entries show the current notification and
 * ringtone sound titles and open a sound picker, and a switch turns haptic feedback on and off.
 * Preference lookups happen once in onCreatePreferences and are kept in fields, so onStart can
 * refresh the two sound summaries each time the screen becomes visible again.
 */
package com.dortevik.mobile.ui.settings.sound

import android.media.RingtoneManager
import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.dortevik.mobile.AppConfigStore
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BasePreferenceFragment
import com.dortevik.mobile.utilities.soundTitle

class SoundsPreferenceFragment : BasePreferenceFragment() {

    companion object {
        private const val SOUNDS_NOTIFICATION_KEY = "pref_sounds_notification"
        private const val SOUNDS_RINGTONE_KEY = "pref_sounds_ringtone"
        private const val HAPTIC_KEY = "pref_haptic"
    }

    /**
     * Kept so onStart can update the summaries, and nullable because findPreference returns null
     * when the XML has no entry with that key.
     */
    private var notificationSoundPreference: Preference? = null
    private var ringtoneSoundPreference: Preference? = null
    private var hapticPreference: SwitchPreference? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_sounds)

        notificationSoundPreference = findPreference(SOUNDS_NOTIFICATION_KEY)
        ringtoneSoundPreference = findPreference(SOUNDS_RINGTONE_KEY)
        hapticPreference = findPreference(HAPTIC_KEY)

        // With a missing preference the safe call skips all of its setup without failing.
        notificationSoundPreference?.apply {
            summary = AppConfigStore.notificationSoundUri.soundTitle(requireContext(), RingtoneManager.TYPE_NOTIFICATION)
            // Passes TYPE_NOTIFICATION to the picker screen so it lists notification sounds, and
            // returning true marks the click as handled.
            setOnPreferenceClickListener {
                val directions =
                    SoundsPreferenceFragmentDirections.actionToSelectSound(RingtoneManager.TYPE_NOTIFICATION)
                findNavController().navigate(directions)
                true
            }
        }
        ringtoneSoundPreference?.apply {
            summary = AppConfigStore.ringtoneSoundUri.soundTitle(requireContext(), RingtoneManager.TYPE_RINGTONE)
            setOnPreferenceClickListener {
                val directions =
                    SoundsPreferenceFragmentDirections.actionToSelectSound(RingtoneManager.TYPE_RINGTONE)
                findNavController().navigate(directions)
                true
            }
        }
        hapticPreference?.apply {
            isChecked = AppConfigStore.isHapticEnabled()
            // Writes the new state to AppConfigStore and returns true so the switch keeps the
            // change; the cast holds because a SwitchPreference reports a Boolean value.
            setOnPreferenceChangeListener { preference, newValue -> AppConfigStore.setHapticEnabled(newValue as Boolean); true }
        }
    }

    /**
     * Re-reads both stored URIs here, not just at creation, so a sound changed while this screen
     * was hidden shows up once it is visible again.
     */
    override fun onStart() {
        super.onStart()
        notificationSoundPreference?.summary = AppConfigStore.notificationSoundUri.soundTitle(requireContext(), RingtoneManager.TYPE_NOTIFICATION)
        ringtoneSoundPreference?.summary = AppConfigStore.ringtoneSoundUri.soundTitle(requireContext(), RingtoneManager.TYPE_RINGTONE)
    }
}
