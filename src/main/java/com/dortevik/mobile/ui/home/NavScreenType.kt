/*
 * The navigable screens with their navigation ids; FINISH and CONTACT_DETAILS carry sentinel ids
 * instead of graph ids.
 */
package com.dortevik.mobile.ui.home

import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.mobile.R

enum class NavScreenType(val id: Int) {
    FINISH(FINISH_ID),
    /**
     * The toggle is read once, when the enum is initialized.
     */
    HOME_OR_RECENTS(if (Feature.HOME_PAGE.isEnabled) R.id.home else R.id.recents),
    CONTACTS(R.id.contacts),
    KEYPAD(R.id.keypad),
    MESSAGES(R.id.messages),
    VOICEMAIL(R.id.voicemail),
    CHATS(R.id.chats),
    MORE(R.id.more),
    MORE_ROOT_SCREEN(R.id.more_screen),
    CONTACT_DETAILS(IS_NEED_TO_USE_ACTION),
    FAXES(R.id.faxes)
}
