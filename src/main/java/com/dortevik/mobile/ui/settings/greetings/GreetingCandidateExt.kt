/*
 * Maps each kind of greeting candidate to the editor tab that shows it: the server default goes to
 * DEFAULT, text-to-speech greetings, drafts and their dummy go to TEXT_TO_SPEECH, and uploads,
 * recordings, local files and the media dummy go to CUSTOM_MEDIA. The when has no else branch, so
 * any new candidate type has to be given a tab here.
 */
package com.dortevik.mobile.ui.settings.greetings

import com.dortevik.android.asl.voicemail.greetings.domain.GreetingCandidate
import com.dortevik.android.asl.voicemail.greetings.domain.LocalGreetingCandidate
import com.dortevik.android.asl.voicemail.greetings.domain.RemoteGreetingCandidate
import com.dortevik.mobile.ui.settings.greetings.VmGreetingsViewModel.GreetingCategory

/**
 * The editor tab a greeting belongs to. With no greeting chosen, the default tab.
 */
fun GreetingCandidate.category(): GreetingCategory = when (this) {
    GreetingCandidate.None,
    RemoteGreetingCandidate.Default -> GreetingCategory.DEFAULT
    GreetingCandidate.GreetingDummyTts,
    is RemoteGreetingCandidate.GreetingTts,
    is RemoteGreetingCandidate.GreetingDraftTts -> GreetingCategory.TEXT_TO_SPEECH
    GreetingCandidate.GreetingDummyMedia,
    is RemoteGreetingCandidate.GreetingUpload,
    is RemoteGreetingCandidate.GreetingRecording,
    is LocalGreetingCandidate -> GreetingCategory.CUSTOM_MEDIA
}
