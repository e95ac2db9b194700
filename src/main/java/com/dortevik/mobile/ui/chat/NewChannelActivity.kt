/*
 * Hosts the screen for starting a new team chat. It sets up the toolbar and mini player, then on
 * each start has the base activity show the conversation fragment built by its private factory.
 * The fragment calls back through the bridge: selection changes toggle the optional chat-name
 * field, and the fragment reads the trimmed name from it. A chat-unavailable error closes the
 * activity.
 */
package com.dortevik.mobile.ui.chat

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.coroutineScope
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.fragments.AbstractFragmentFactory
import com.dortevik.mobile.ui.player.PlayerController

/**
 * Handles showing fragment for creating new team chat
 */
class NewChannelActivity : BaseActivity(), NewConversationFragment.NewChatBridge, ChatDomainErrorHandler {

    private lateinit var toolbar: Toolbar
    private lateinit var channelTitleView: TextView
    /**
     * Read once when the activity is constructed, so a later change to the toggle takes effect
     * only in a new instance.
     */
    private val isCustomChatNameAvailable = Feature.CHAT_MATTERMOST.isEnabled

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_channel)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        channelTitleView = findViewById(R.id.channel_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        PlayerController.subscribeToMiniPlayer(lifecycle.coroutineScope, findViewById(R.id.slidingPanel))
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, not only on creation, so the fragment request and title are applied
        // again after returning to the screen.
        showFragment(NewChannelFragmentFactory.TAG_FRAGMENT_NEW_CHANNEL, R.id.chat_fragment_container)
        supportActionBar?.setTitle(R.string.NewTeamChat)
    }

    override fun getFragmentFactory(): AbstractFragmentFactory {
        return NewChannelFragmentFactory()
    }

    override fun onContactsSelectionChanged(totalContactsSelected: Int) {
        // With the flag on, 2 selected contacts shows the name field, while 1 or 0 hides it. With
        // the flag off it stays hidden.
        channelTitleView.visibility = if (isCustomChatNameAvailable && totalContactsSelected > 1) View.VISIBLE else View.GONE
    }

    override fun getCustomChatTitle(): String =
        with(channelTitleView) {
            if (visibility == View.VISIBLE) {
                // Trims spaces and control characters (anything at or below ' '). Yields "" when
                // the field is hidden or empty.
                text?.toString()?.trim { it <= ' ' } ?: ""
            } else ""
        }

    override fun onChatUnavaliableError() {
        finish()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            // Up is routed through back handling, and the item is still passed to the superclass.
            onBackPressed()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    private class NewChannelFragmentFactory : AbstractFragmentFactory() {

        companion object {
            const val TAG_FRAGMENT_NEW_CHANNEL = "chat_new_channel_fragment"
        }

        override fun getFragment(fm: FragmentManager, tag: String): Fragment {
            // Any other tag throws, since this factory builds only the one fragment.
            return if (TAG_FRAGMENT_NEW_CHANNEL != tag) {
                throw IllegalArgumentException("Only $TAG_FRAGMENT_NEW_CHANNEL is supported here")
            } else {
                val args = Bundle()
                args.putBoolean("extra_confirm_enable", true)
                args.putBoolean("extra_group_mode", true)
                NewConversationFragment().also { it.arguments = args }
            }
        }
    }
}
