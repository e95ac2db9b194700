package com.dortevik.mobile.ui.settings.sound

import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortevik.mobile.AppConfigStore
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentRadioGroupPreferencesBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.settings.RadioSelectionAdapter
import com.dortevik.mobile.utilities.titleFromQuery

/**
 * The sound picker of the Sounds screen: the app's own sounds of the "soundType" argument
 * (RingtoneManager.TYPE_NOTIFICATION or TYPE_RINGTONE), and None. The sound picked is kept in
 * AppConfigStore, and the Sounds screen shows it when it starts again.
 */
class SelectSoundFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentRadioGroupPreferencesBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val isRingtone = requireArguments().getInt("soundType") == RingtoneManager.TYPE_RINGTONE
        val sounds = if (isRingtone) AppConfigStore.ringtoneAppSoundList else AppConfigStore.notificationAppSoundList
        val current = if (isRingtone) AppConfigStore.ringtoneSoundUri else AppConfigStore.notificationSoundUri
        // None is the empty key; a sound that is none of the app's (the system's) checks no row.
        val keys = sounds.map { it.toString() } + ""
        val titles = sounds.map { it.titleFromQuery().orEmpty() } + getString(R.string.SoundNone)
        FragmentRadioGroupPreferencesBinding.bind(view).recycler.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = RadioSelectionAdapter({ pick(isRingtone, it) }, keys, null, titles, current?.toString().orEmpty())
        }
        setTitle(getString(if (isRingtone) R.string.PrefRingtoneSound else R.string.PrefNotificationSound))
    }

    private fun pick(isRingtone: Boolean, key: String) {
        val uri = key.ifEmpty { null }?.let(Uri::parse)
        if (isRingtone) AppConfigStore.setRingtoneSound(uri) else AppConfigStore.setNotificationSound(uri)
        findNavController().navigateUp()
    }
}
