package com.dortevik.mobile.ui.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dortevik.mobile.ui.faxes.v2.sending.AttachedFilesFragment
import com.dortevik.mobile.ui.faxes.v2.sending.SendFaxFragment

/**
 * The screens of the send fax flow: the form, its attached files, and the fax contacts picker of
 * the contact screens.
 */
class SendFaxFragmentFactory : AbsContactsFragmentFactory() {
    companion object {
        const val SEND_FAX_TAG = "SendFaxFragment"
        const val ATTACHED_FILES_TAG = "AttachedFilesFragment"
    }

    /**
     * Returns the fragment already added under the tag, if any, so a screen is never added twice.
     */
    override fun getFragment(fm: FragmentManager, tag: String?): Fragment? {
        fm.findFragmentByTag(tag)?.let { return it }
        return when (tag) {
            SEND_FAX_TAG -> SendFaxFragment()
            ATTACHED_FILES_TAG -> AttachedFilesFragment()
            else -> super.getFragment(fm, tag)
        }
    }
}
