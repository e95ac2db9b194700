/*
 * Lets the user pick contacts from a list and create a chat channel with them, then opens that
 * channel's thread screen and finishes the host activity. Contacts come from the chat manager,
 * merged with presence statuses, and are reloaded on every start and on each event-bus contact
 * update; presence events refresh the adapter in place. Taps toggle selection in the adapter while
 * a separate counter, capped by an optional member limit, is reported to the host through
 * NewChatBridge and shown in the subtitle. The confirm menu item sends the selected chat user ids
 * to createNewChannel with a title taken from the bridge.
 */
package com.dortevik.mobile.ui.chat

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.chat.repository.IChatManager
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.ContactUpdEvent
import com.dortevik.android.asl.events.MattermostUserStatusUpdatedEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.UserPresenceManager
import com.dortevik.android.asl.models.UsersPresenceDomainModel
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.CollectionUtils
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.chat.adapters.ContactPickerAdapter
import com.dortevik.mobile.ui.chat.details.ChatUserVO
import com.dortevik.mobile.utilities.SystemUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewConversationFragment : AbsConversationFragment() {

    /**
     * Picked up in onAttach only when the host context implements it; without it no counts are
     * reported and confirm returns before creating anything.
     */
    interface NewChatBridge {
        fun getCustomChatTitle(): String
        fun onContactsSelectionChanged(totalContactsSelected: Int)
    }

    private val mContactsSubscriber = ContactUpdateSubscriber()
    private lateinit var mAdapter: ContactPickerAdapter
    private lateinit var mContactsList: ListView
    private var mNewChannelBridge: NewChatBridge? = null

    private var mGroupMode = false
    private var mConfirmEnabled = false
    /**
     * Set around the suspending createNewChannel call so a second confirm tap during the request
     * returns early instead of creating a duplicate channel.
     */
    private var isCreatingNewChannel = false

    /**
     * Registered on the event bus only between onStart and onStop; handlers run on the main
     * thread, so they can update the adapter directly.
     */
    inner class ContactUpdateSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onContactUpdEvent(event: ContactUpdEvent) {
            loadContacts()
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onMattermostUserStatusUpdatedEvent(event: MattermostUserStatusUpdatedEvent) {
            // Only refreshes presence on the current items; the contact list itself is not
            // reloaded.
            val userPresenceManager = ServiceManager.getInstance().getManagerV2("mattermost_user_manager") as UserPresenceManager
            val usersPresence = userPresenceManager.getStatuses()
            mAdapter.updateItems(usersPresence)
        }
    }

    private val domainResultHandler = DomainErrorHandlerCommon(this)
    private val chatManager = ServiceManager.getInstance().getManagerV2("mattermost_chat") as IChatManager
    /**
     * Kept apart from the adapter's own selection state and bounded to 0..adapter.count whenever
     * it changes.
     */
    private var mTotalSelectedContacts = 0

    private val mItemSelectedListener =
        AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            val chatMaxUsers = chatUsersMaxNumber
            // With the limit of 7 and 7 already selected, tapping an unselected contact is
            // ignored, while tapping a selected one still goes through and unselects it; with -1
            // there is no check.
            if (chatMaxUsers != CHAT_MAX_MEMBERS_NOT_LIMITED)
                if (mAdapter.isContactSelected(position)
                    || mTotalSelectedContacts < chatMaxUsers) {
                    // Allow selecting below the limit and always allow unselecting
                } else {
                    return@OnItemClickListener
                }

            mAdapter.toggleItemSelection(position)

            if (mAdapter.isContactSelected(position)) {
                // Bounds keep the counter within 0..adapter.count, so it can't exceed the number
                // of listed contacts or go negative.
                if (mTotalSelectedContacts < mAdapter.count) {
                    mTotalSelectedContacts++
                }
            } else {
                if (mTotalSelectedContacts > 0) {
                    mTotalSelectedContacts--
                }
            }
            this@NewConversationFragment.mNewChannelBridge?.onContactsSelectionChanged(mTotalSelectedContacts)

            // Gives, for example, "3/7 Recipients" with a limit and "3 Recipients" without one.
            if (chatUsersMaxNumber != CHAT_MAX_MEMBERS_NOT_LIMITED) {
                setSubtitle("$mTotalSelectedContacts/$chatUsersMaxNumber ${getString(R.string.Recipients)}")
            } else {
                setSubtitle("$mTotalSelectedContacts ${getString(R.string.Recipients)}")
            }
            // True only when the limit is reached; with no limit the -1 sentinel never equals the
            // non-negative count.
            setSubTitleColor(mTotalSelectedContacts == chatUsersMaxNumber)

        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context passed here is the host activity.
        mNewChannelBridge = if (context is NewChatBridge) {
            context
        } else {
            null
        }
    }

    override fun onDetach() {
        mNewChannelBridge = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_new_conversation, menu)
        ASLog.d("NewConversation, onCreateOptionsMenu isGroupMode $mGroupMode")
        ASLog.d("NewConversation, onCreateOptionsMenu isConfirmEnabled $mConfirmEnabled")

        val item = menu.findItem(R.id.action_confirm)
        // Shown only when the arguments set EXTRA_CONFIRM_ENABLE to true; the menu exists at all
        // because onCreate calls setHasOptionsMenu(true).
        item.isVisible = mConfirmEnabled
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_confirm) {
            // Tied to the view lifecycle, so the block pauses while the fragment is stopped and is
            // cancelled when the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                if (isCreatingNewChannel) {
                    return@launchWhenStarted
                }

                val contacts =
                    getSelectedContacts()
                // An empty selection sends no request.
                if (CollectionUtils.isNullOrEmpty(contacts)) {
                    return@launchWhenStarted
                }

                val newChathandler = mNewChannelBridge ?: return@launchWhenStarted
                isCreatingNewChannel = true
                // Suspends until the server answers; the title is whatever the host supplies,
                // possibly empty.
                val result = chatManager.createNewChannel(title = newChathandler.getCustomChatTitle(), contactIds = contacts)
                isCreatingNewChannel = false
                when (result) {
                    is Result.Success -> {
                        // A success with no data leaves the user on this screen.
                        val data = result.data ?: return@launchWhenStarted
                        navigateToChannel(data.channelId, data.channelDisplayName, data.isDirectChannel)
                    }
                    is Result.Failure -> {
                        // Falls back to the generic connection dialog only when the domain handler
                        // reports it did not handle the error.
                        if (!domainResultHandler.processDomainError(result)) {
                            showConnectionErrorDialog()
                        }
                    }
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun navigateToChannel(channelId: String, channelDisplayName: String, isDirectChannel: Boolean) {
        val activity = this.activity ?: return
        val intent = Intent(activity, ChatThreadActivity::class.java)
        intent.putExtra("channel_id", channelId)
        intent.putExtra("channel_display_name", channelDisplayName)
        intent.putExtra("channel_is_direct", isDirectChannel)
        startActivity(intent)
        // Finishing the host means pressing back in the thread does not return to the contact
        // picker.
        activity.finish()
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_new_conversation, container, false)
        mContactsList = v.findViewById<View>(R.id.contacts_list) as ListView
        mContactsList.setEmptyView(v.findViewById(R.id.contacts_empty))
        // The group-conversation entry is always hidden on this screen.
        v.findViewById<View>(R.id.start_group_conversation).visibility = View.GONE
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Gives the host the current count once its creation has finished, so its UI starts in
        // step with this fragment.
        mNewChannelBridge?.onContactsSelectionChanged(mTotalSelectedContacts)
        setupContactsListView()
        // Opens the soft keyboard when the screen is entered.
        requireActivity().window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    override fun dispatchArgumentsToViews() {
        initFragmentArguments()
    }

    override fun onStart() {
        super.onStart()
        val bus: EventBus = ServiceManager.getInstance().eventBus
        // EventBus throws when an already registered subscriber is registered again, so the check
        // keeps repeated starts from failing.
        if (!bus.isRegistered(mContactsSubscriber)) {
            bus.register(mContactsSubscriber)
        }
        // Reloading on every start picks up contact changes made while the fragment was stopped.
        loadContacts()
    }

    override fun onStop() {
        val bus: EventBus = ServiceManager.getInstance().eventBus
        if (bus.isRegistered(mContactsSubscriber)) {
            bus.unregister(mContactsSubscriber)
        }
        super.onStop()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupContactsListView() {
        // The adapter starts empty and is filled by loadContacts; this must run in
        // onActivityCreated, before onStart, because the lateinit mAdapter is used there.
        mAdapter = ContactPickerAdapter(requireContext(), mutableListOf())
        mContactsList.adapter = mAdapter
        mContactsList.onItemClickListener = mItemSelectedListener
        // Any touch on a non-empty list hides the keyboard; returning false lets the list still
        // handle clicks and scrolling.
        mContactsList.setOnTouchListener { view, _ ->
            if ((view as ListView).count > 0) {
                SystemUtils.hideKeyboard(
                    view.getWindowToken(),
                    view.getContext()
                )
            }
            false
        }
    }

    /**
     * Returns chat user ids, not display names, in list order.
     */
    private fun getSelectedContacts(): List<String> {
        val result = mutableListOf<String>()
        for (i in 0 until mAdapter.count) {
            if (mAdapter.isContactSelected(i)) {
                // Skip contacts without a chat user id
                val contactName = mAdapter.getItem(i).second.chatUserId
                if (!TextUtils.isEmpty(contactName)) {
                    result.add(contactName)
                }
            }
        }
        return result
    }

    override fun initFragmentArguments() {
        // Missing arguments leave both flags false, which hides the confirm item.
        val args = arguments

        if (args != null) {
            mGroupMode = args.getBoolean(EXTRA_GROUP_MODE, false)
            mConfirmEnabled = args.getBoolean(EXTRA_CONFIRM_ENABLE, false)
        }
    }

    private fun loadContacts() {
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            val chatManager = ServiceManager.getInstance().getManagerV2("mattermost_chat") as IChatManager
            when (val result = chatManager.getContacts()) {
                is Result.Success -> {
                    val data = result.data ?: return@launchWhenStarted

                    // Get users presence
                    val userPresenceManager =
                        ServiceManager.getInstance().getManagerV2("mattermost_user_manager") as UserPresenceManager
                    // Presence may be null; mapFrom receives it as is.
                    val usersPresence: UsersPresenceDomainModel? =
                        userPresenceManager.getStatuses()

                    mAdapter.updateItems(
                        items = ChatUserVO.mapFrom(data, usersPresence)
                    )
                }
                is Result.Failure -> domainResultHandler.processDomainError(result)
            }

        }
    }

    companion object {
        private const val CHAT_MAX_MEMBERS_NOT_LIMITED = -1
        /**
         * Evaluated once when the companion object is initialised, so the limit stays fixed for
         * the life of the process.
         */
        private val chatUsersMaxNumber = if (Feature.CHAT_KAZOO.isEnabled) 7 else CHAT_MAX_MEMBERS_NOT_LIMITED
        /**
         * Argument keys read by initFragmentArguments.
         */
        const val EXTRA_GROUP_MODE = "extra_group_mode"
        const val EXTRA_CONFIRM_ENABLE = "extra_confirm_enable"
    }
}
