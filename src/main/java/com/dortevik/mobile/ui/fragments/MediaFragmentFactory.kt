/*
 * Maps tab tags to the fragments of the media section. It reuses a fragment the fragment manager
 * already holds under that tag and otherwise creates a new one; unknown tags yield null.
 */
package com.dortevik.mobile.ui.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dortevik.mobile.ui.chat.ChatThreadsFragment
import com.dortevik.mobile.ui.faxes.v2.FaxesBoxesFragment
import com.dortevik.mobile.ui.recording.recordinglist.RecordingsFragment
import com.dortevik.mobile.ui.voicemails.list.view.BoxesVoicemailsFragment

class MediaFragmentFactory : AbstractFragmentFactory() {
    companion object {
        const val FAXES_TAG = "FaxesFragment"
        const val CHATS_TAG = "ChatsFragment"
        const val VOICEMAIL_TAG = "VoicemailFragment"
        const val RECORDINGS_TAG = "RecordingsFragment"
    }

    override fun getFragment(fm: FragmentManager, tag: String?): Fragment? {
        // A null tag is also looked up here; when nothing is found it matches none of the
        // constants, so the else branch returns null.
        val result = fm.findFragmentByTag(tag)
        if (result != null) {
            return result
        }
        return when (tag) {
            FAXES_TAG -> getFaxesFragment()
            CHATS_TAG -> ChatThreadsFragment()
            VOICEMAIL_TAG -> BoxesVoicemailsFragment()
            RECORDINGS_TAG -> RecordingsFragment()
            else -> null
        }
    }

    private fun getFaxesFragment(): Fragment {
        return FaxesBoxesFragment()
    }
}
