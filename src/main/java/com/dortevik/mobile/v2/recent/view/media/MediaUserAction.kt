package com.dortevik.mobile.v2.recent.view.media

/**
 * Click actions the media buttons send to MediaViewModel.handle, one object per button.
 */
sealed class MediaUserAction {
    object RecordingClickedAction : MediaUserAction()
    object VoicemailClickedAction : MediaUserAction()
    object ChatsClickedAction : MediaUserAction()
    object FaxesClickedAction : MediaUserAction()
}
