/*
 * Shows the participants of one chat channel, whose id must arrive in the "channel_id" intent
 * extra. Each onStart fetches the channel details from the chat manager in a coroutine, merges the
 * users with the presence manager's statuses through ThreadDetailsChatUserVO.mapFrom and hands the
 * result to the adapter. An event-bus subscriber is registered in onCreate and removed in
 * onDestroy. It refetches on contact updates and pushes fresh statuses on presence updates. Row
 * taps open contact details, and call taps log an outgoing-call attempt and dial the participant's
 * extension.
 */
package com.dortevik.mobile.ui.chat

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.chat.models.ChatUserDomainModel
import com.dortevik.android.asl.chat.repository.IChatManager
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.ContactUpdEvent
import com.dortevik.android.asl.events.MattermostUserStatusUpdatedEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.UserPresenceManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.chat.details.ThreadDetailsChatUserVO
import com.dortevik.mobile.ui.player.PlayerController
import com.dortevik.mobile.utilities.CallHelper
import com.dortevik.mobile.v2.contactdetails.view.ContactDetailsActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ThreadDetailsActivity : BaseActivity() {

    private lateinit var mParticipants: RecyclerView
    private lateinit var mAdapter: ThreadParticipantsAdapter
    private val mContactUpdateSubscriber = ContactUpdateSubscriber()

    private var mChannelId: String? = null
    /**
     * This starts as "" rather than null, so the guard in participantSelected passes before any
     * details load. It becomes null only if the loaded details carry a null current user id.
     */
    private var mCurrentUserId: String? = ""

    private val mParticipantActionListener: ThreadParticipantsAdapter.ParticipantActionListener =
        object : ThreadParticipantsAdapter.ParticipantActionListener {
            override fun participantSelected(participant: ChatUserDomainModel) {

                if (mCurrentUserId == null) return

                val intent = ContactDetailsActivity.newIntent(
                    this@ThreadDetailsActivity, prepareContact(
                        participant
                    ), participant.extension
                )
                startActivity(intent)
            }

            override fun callOptionSelected(participant: ChatUserDomainModel) {
                val logManager = ServiceManager
                    .getInstance()
                    .getManager("logger") as ILoggerManager

                logManager.logCSLEventUIEvent(
                    CLTypes.GaCategory.GA_CAT_OUT_CALL_ATTEMPT,
                    CLTypes.GaAction.GA_MSG_FROM_MSG_LIST_SCREEN
                )

                CallHelper.getInstance().makeCall(
                    this@ThreadDetailsActivity,
                    participant.extension
                )
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mChannelId = intent.getStringExtra("channel_id")
        // The check runs before setContentView, so a missing or empty id throws out of onCreate
        // before any layout is set.
        if (mChannelId.isNullOrEmpty()) {
            throw IllegalArgumentException("Channel ID should be passed.")
        }
        setContentView(R.layout.activity_thread_details)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.Details)
        }

        mParticipants = findViewById(R.id.thread_contacts_list)
        setupParticipantsList()

        // The add-people and delete options in the layout are hidden for every thread on this
        // screen.
        findViewById<View>(R.id.thread_details_option_add_people).visibility = View.GONE
        findViewById<View>(R.id.thread_details_option_delete).visibility = View.GONE

        registerSubscriber(mContactUpdateSubscriber)


        // The subscription is tied to the lifecycle's coroutine scope, so it ends when the
        // activity is destroyed.
        PlayerController.subscribeToMiniPlayer(lifecycle.coroutineScope, findViewById(R.id.slidingPanel))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // super is still called after handling Up, so the return value comes from the base
            // class.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()

        // This runs on every start, so coming back from contact details or a call reloads the
        // list.
        getChannelDetails()
        logScreenShown()
    }

    override fun onDestroy() {
        unregisterSubscriber(mContactUpdateSubscriber)
        super.onDestroy()
    }

    private fun setupParticipantsList() {
        mParticipants.layoutManager = LinearLayoutManager(this)
        mParticipants.setHasFixedSize(true)

        mAdapter = ThreadParticipantsAdapter(this, mParticipantActionListener)
        mParticipants.adapter = mAdapter
    }

    private fun getChannelDetails() {
        lifecycleScope.launchWhenStarted {
            // The value is copied to a local so the null/empty check smart-casts, since the
            // property is a var.
            val channelId = mChannelId
            if (channelId == null || channelId.isEmpty()) return@launchWhenStarted

            val chatManager = ServiceManager.getInstance().getManagerV2("mattermost_chat") as IChatManager
            when (val channelDetailsResult = chatManager.getChannelDetails(channelId)) {
                is Result.Success -> {
                    // A success without data or without users returns early and leaves whatever
                    // the adapter already shows.
                    val channelDetails = channelDetailsResult.data ?: return@launchWhenStarted
                    mCurrentUserId = channelDetails.currentChatUserId

                    if (channelDetails.users.isNullOrEmpty()) return@launchWhenStarted

                    val statusMap =
                        (ServiceManager.getInstance().getManagerV2("mattermost_user_manager") as UserPresenceManager).getStatuses()
                    mAdapter.updateData(
                        ThreadDetailsChatUserVO.mapFrom(
                            channelDetails.users,
                            statusMap,
                            mCurrentUserId ?: ""
                        )
                    )
                }
                is Result.Failure -> {
                    // Only a missing feature closes the screen; any other failure is ignored and
                    // the list keeps its last contents.
                    if (channelDetailsResult.error is com.dortevik.android.asl.errorhandling.domain.Error.UnavailableFeatureError) {
                        // Feature is not supported or not enabled.
                        finish()
                    }
                }
            }
        }
    }

    private fun logScreenShown() {
        val logManager = ServiceManager
            .getInstance()
            .getManager("logger") as ILoggerManager

        logManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_MSG_THREAD_DETAILS)
    }

    /**
     * This class is responsible for handling the Subscribe events
     */
    inner class ContactUpdateSubscriber {

        /**
         * Events are delivered on the main thread, where the adapter must be updated.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onContactUpdEvent(event: ContactUpdEvent) {
            // Everything is refetched, because a contact change can alter names or avatars; the
            // launch waits while the activity is stopped.
            getChannelDetails()
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onMattermostUserStatusUpdatedEvent(event: MattermostUserStatusUpdatedEvent) {
            val statusMap =
                (ServiceManager.getInstance().getManagerV2("mattermost_user_manager") as UserPresenceManager).getStatuses()
            // Presence changes don't refetch the channel; only the new status map is passed to the
            // adapter.
            mAdapter.updateData(statusMap)
        }
    }

    companion object {

        /**
         * Builds an extension contact from the chat user's name, extension and avatar for
         * ContactDetailsActivity.
         */
        private fun prepareContact(user: ChatUserDomainModel): Contact {
            return Contact.Extension(
                user.userName,
                user.extension,
                user.avatarUrl
            )
        }
    }
}
