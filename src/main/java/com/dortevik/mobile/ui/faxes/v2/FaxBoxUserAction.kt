package com.dortevik.mobile.ui.faxes.v2

/**
 * What the user does on the fax boxes screen that its view model handles.
 */
sealed class FaxBoxUserAction {
    /** The list was pulled down to reload the faxes. */
    object PullToRefreshAction : FaxBoxUserAction()
}
