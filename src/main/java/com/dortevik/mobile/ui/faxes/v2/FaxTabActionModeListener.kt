package com.dortevik.mobile.ui.faxes.v2

/**
 * Told by a fax list tab when its selection (action) mode starts and ends, so the host screen
 * can step its own controls aside.
 */
interface FaxTabActionModeListener {
    fun onActionModeStarted()
    fun onActionModeFinished()
}
