package com.dortevik.mobile.ui.messaging.v2.messagelist.view

// PermissionChangedListener is an inner class of the fragment, so it is created with the fragment as receiver.
fun ThreadMessagesFragment.mediaItemPermissionListener(
        position: Int
): ThreadMessagesFragment.PermissionChangedListener = object : ThreadMessagesFragment.PermissionChangedListener() {
    // Opens the media at this position only once permission is allowed.
    override fun permissionAllowed() {
        onMediaClicked(position)
    }
}
