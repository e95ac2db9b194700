package com.dortevik.mobile.v2.recent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dortevik.mobile.ui.fragments.MediaFragmentFactory
import com.dortevik.mobile.v2.contactdetails.view.ContactDetailsActivity
import com.dortevik.mobile.v2.recent.view.calllog.data.DetailsItem
import com.dortevik.mobile.v2.recent.view.media.MediaActivity
import java.lang.ref.WeakReference
import javax.inject.Inject

/**
 * Opens the screens reached from the recents tab. The screen's context is held weakly, since view
 * models keep the router longer than one activity; once it is gone, screens are opened from the
 * application context in a new task.
 */
class NavigationRouter @Inject constructor(context: Context) {

    private val contextReference = WeakReference(context)
    private val applicationContext = context.applicationContext

    fun openContactDetailsScreen(details: DetailsItem) {
        start { ContactDetailsActivity.newIntent(it, details) }
    }

    fun openVoicemailScreen(args: Bundle?) {
        openMediaScreen(MediaFragmentFactory.VOICEMAIL_TAG, args)
    }

    fun openFaxesScreen() {
        openMediaScreen(MediaFragmentFactory.FAXES_TAG, null)
    }

    fun openChatsScreen() {
        openMediaScreen(MediaFragmentFactory.CHATS_TAG, null)
    }

    fun openRecordingScreen() {
        openMediaScreen(MediaFragmentFactory.RECORDINGS_TAG, null)
    }

    private fun openMediaScreen(fragmentTag: String, args: Bundle?) {
        start { context ->
            Intent(context, MediaActivity::class.java).apply {
                putExtra(MediaActivity.EXTRA_FRAGMENT_TAG, fragmentTag)
                args?.let { putExtra(MediaActivity.EXTRA_BUNDLE, it) }
            }
        }
    }

    private fun start(intentBuilder: (Context) -> Intent) {
        val context = contextReference.get()
        if (context != null) {
            context.startActivity(intentBuilder(context))
        } else {
            applicationContext.startActivity(
                intentBuilder(applicationContext).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
