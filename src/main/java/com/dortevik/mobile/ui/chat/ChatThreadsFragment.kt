/*
 * Shows the user's chat channels in a swipe-to-refresh list and keeps that list in step with a
 * chat manager, which is fetched from the ServiceManager singleton on every call. onViewCreated
 * starts two collectors that run while the view is at least STARTED. The state flow decides what
 * is visible and fills the adapter on Ready, and the event flow stops the refresh spinner on
 * ChannelsUpdate. Refreshes and retries only ask the manager for data, and their results come back
 * through those flows. A long press starts a multi-select action mode whose menu marks the
 * selected channels read, while taps and launch arguments open a channel screen.
 */
package com.dortevik.mobile.ui.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dortevik.android.asl.chat.models.ChatChannelDomainModel
import com.dortevik.android.asl.chat.models.ChatEventType
import com.dortevik.android.asl.chat.models.ChatStateDomainModel
import com.dortevik.android.asl.chat.repository.IChatManager
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.events.ContactUpdEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.SwipeStateRefreshLayout

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatThreadsFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    LoadingRecyclerViewAdapter.OnLoadMoreListener {

    private lateinit var mThreads: RecyclerView
    private lateinit var mSwipeLayout: SwipeStateRefreshLayout
    private lateinit var mAdapter: ThreadsAdapter
    lateinit var mNoContentLayout: ViewGroup
    private lateinit var mOfflneLayout: ViewGroup
    private lateinit var mTryAgainButton: Button
    private lateinit var mReasonTextView: TextView
    private var mToolbar: Toolbar? = null
    private var mToolbarRootView: View? = null
    private var actionMode: ActionMode? = null
    private var markAsReadMenuItem: MenuItem? = null
    private var chatEventSubscriberJob: Job? = null

    val chatDomainErrorHandler = DomainErrorHandlerCommon(this)

    private lateinit var fab: FloatingActionButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs before inflation and uses only the arguments and the context, so it does not need
        // any view field to be assigned yet.
        handleArguments()

        val rootView = inflater.inflate(R.layout.fragment_threads_v2, container, false)
        mSwipeLayout = rootView.findViewById(R.id.threads_swiper)
        // A pull gesture calls onRefresh on this fragment.
        mSwipeLayout.setOnRefreshListener(this)
        mThreads = mSwipeLayout.findViewById(R.id.threads_list)

        mOfflneLayout = rootView.findViewById(R.id.offline_layout)
        mNoContentLayout = rootView.findViewById(R.id.no_content)
        mTryAgainButton = rootView.findViewById(R.id.try_again)
        // Try again re-runs the whole initChatManager path instead of only asking for channels
        // again, so the manager is initialised again first.
        mTryAgainButton.setOnClickListener {
            initChatManager()
        }
        mReasonTextView = rootView.findViewById(R.id.reason_description)
        rootView.findViewById<ViewGroup>(R.id.schedule_msg).visibility = View.GONE
        // This only launches a coroutine that waits for STARTED, so the visibilities are actually
        // applied after onStart and not here.
        updateViews()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(getString(R.string.TeamChat))
        // Paired with unregisterSubscriber in onDestroyView, which lets onContactUpdEvent be
        // delivered while the view exists.
        registerSubscriber(this)

        fab = view.findViewById(R.id.fab)
        fab.setOnClickListener {
            fabClick()
        }

        // Must come before the collectors below, because the Ready branch writes to mAdapter,
        // which is lateinit.
        setupThreadsList(requireContext())

        //execute each on lifecycle
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the collection when the view stops and starts it again on
            // the next start, so a returning screen re-collects the current state.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                getChatManager().getStateFlow().collect {
                    // Availability is queried again on every emission, whatever the state, so the
                    // panels and the FAB follow each change.
                    updateViews()
                    updateFabVisibility()
                    when (it) {
                        ChatStateDomainModel.Idle,
                        ChatStateDomainModel.Initialized -> {
                            //ignore
                        }
                        ChatStateDomainModel.Unavailable -> {
                            chatDomainErrorHandler.processDomainError(Error.UnavailableFeatureError)
                        }
                        is ChatStateDomainModel.Ready -> {
                            mAdapter.updateItems(it.channels)
                            // The empty view is switched only here, so the Idle, Initialized and
                            // Unavailable states leave it as it was.
                            if (it.channels.isEmpty()) {
                                mNoContentLayout.visibility = View.VISIBLE
                            } else {
                                mNoContentLayout.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                getChatManager().getEventFlow().collect {
                    when (it) {
                        ChatEventType.ChannelsUpdate -> {
                            // This ends the spinner started by onRefresh or initChatManager; other
                            // event types are ignored.
                            setRefreshing(false)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    private fun handleArguments() {
        //open the channel passed in the arguments, then drop it so it opens only once
        arguments?.let {
            it.getString("channel_id")?.let { channelId ->
                startChannelActivity(
                    channelId,
                    it.getString("channel_display_name"),
                    it.getBoolean("channel_is_direct")
                )
                it.remove("channel_id")
                it.remove("channel_display_name")
                it.remove("channel_is_direct")
            }
        }
    }

    fun updateViews() {
        lifecycleScope.launchWhenStarted {
            val isChatAvailable = getChatManager().isChatAvailable()
            setViewsVisibilities(isChatAvailable)
            // With swipe disabled while chat is unavailable, the user can recover only through the
            // try again button.
            mSwipeLayout.setEnabled(isChatAvailable)
        }
    }

    /**
     * The list and the offline group (layout, reason text and try again button) are always set to
     * opposite visibilities.
     */
    private fun setViewsVisibilities(isChatAvailable: Boolean) {
        if (isChatAvailable) {
            mThreads.visibility = View.VISIBLE
            mTryAgainButton.visibility = View.GONE
            mReasonTextView.visibility = View.GONE
            mOfflneLayout.visibility = View.GONE
        } else {
            mThreads.visibility = View.GONE
            mTryAgainButton.visibility = View.VISIBLE
            mReasonTextView.visibility = View.VISIBLE
            mOfflneLayout.visibility = View.VISIBLE
        }
    }

    /**
     * The manager is not cached; the cast throws ClassCastException if the object registered under
     * this key is not an IChatManager.
     */
    fun getChatManager(): IChatManager =
        ServiceManager.getInstance().getManagerV2("mattermost_chat") as IChatManager

    /**
     * Suspending because the availability query suspends, so it can only be called from a
     * coroutine such as the state collector or initChatManager.
     */
    suspend fun updateFabVisibility() {
        if (getChatManager().isChatAvailable()) {
            fab.show()
        } else {
            fab.hide()
        }
    }

    private fun fabClick() {
        val context = requireContext()
        context.startActivity(Intent(context, NewChannelActivity::class.java))
    }

    override fun onStart() {
        super.onStart()
        setToolbarTitleVisibility(true)
        logThreadsScreen()
        // Each start, including a return from a channel screen, re-requests channels with the
        // spinner shown.
        onRefresh()
    }

    private fun logThreadsScreen() {
        //not implemented now
    }

    override fun onStop() {
        super.onStop()
        chatEventSubscriberJob?.cancel()
        setToolbarTitleVisibility(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Finishing the mode calls onDestroyActionMode, which turns selection off and clears the
        // actionMode field.
        actionMode?.finish()
        unregisterSubscriber(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContactUpdEvent(event: ContactUpdEvent) {
        // A contact change re-runs initialisation, the availability check and the channel request.
        initChatManager()
    }

    override fun onRefresh() {
        // Skips the request once the fragment's state has been saved, so no spinner or request is
        // started at that point.
        if (isStateSaved) return
        getThreadListIfNeeded(true, true)
    }

    private val mThreadListActionListener: AbsMessagingAdapter.ListActionListener =
        object : AbsMessagingAdapter.ListActionListener {
            override fun onItemClick(position: Int) {
                val channel = mAdapter.getItem(position)
                // While an action mode is active, taps toggle selection instead of opening the
                // channel.
                if (actionMode != null) {
                    changeItemState(channel)
                } else {
                    showThreadScreen(channel)
                }
            }

            override fun onItemLongClick(position: Int) {
                // Only the first long press enables selection and starts the mode;
                // onCreateActionMode then stores it. Every long press, including that first one,
                // toggles the pressed item.
                if (actionMode == null) {
                    if (!mAdapter.isSelectable()) {
                        mAdapter.isSelectable = true
                        requireActivity().startActionMode(actionModeCallback)
                    }
                }
                changeItemState(mAdapter.getItem(position))
            }

            private fun changeItemState(channel: ChatChannelDomainModel?) {
                // getItem may return null for a position, in which case the tap changes nothing.
                if (channel == null) return
                mAdapter.changeItemState(channel)
                // If the adapter is still selectable after the toggle, the mode title shows the
                // count, so three selected channels give the title "3". Otherwise the mode is
                // finished.
                if (mAdapter.isSelectable()) {
                    actionMode?.title = mAdapter.selectedItemsSize.toString()
                    markAsReadMenuItem?.isEnabled = mAdapter.isMaskAsReadAvailableForSelectedItems
                } else {
                    actionMode?.finish()
                }
            }

            private fun showThreadScreen(channel: ChatChannelDomainModel) {
                startChannelActivity(channel.id, channel.userVisibleName, channel.isDirectChannel)
            }
        }

    private val actionModeCallback: ActionMode.Callback = object : ActionMode.Callback {
        override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
            mAdapter.isSelectable = true
            // Returning false tells the framework the menu was not changed here.
            return false
        }

        override fun onDestroyActionMode(actionMode: ActionMode) {
            mAdapter.isSelectable = false
            // Clearing the field lets the next long press start a new action mode.
            this@ChatThreadsFragment.actionMode = null
        }

        override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
            this@ChatThreadsFragment.actionMode = actionMode
            requireActivity().menuInflater
                .inflate(R.menu.menu_chat_threads_action_mode, menu)
            markAsReadMenuItem = menu.findItem(R.id.action_mark_as_read)
            // Returning true is what lets the action mode start.
            return true
        }

        override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
            if (menuItem.itemId == R.id.action_mark_as_read) {
                onActionMarkAsReadSelected()
                actionMode.finish()
            }
            // Returns true for any item, so every action-mode click counts as handled.
            return true
        }

        private fun onActionMarkAsReadSelected() {
            // The ids are copied now, before actionMode.finish() runs and turns selection off.
            val channelsToMarkAsRead: ArrayList<String> = getSelectedThreadIdentifiers()
            // Runs on the fragment's lifecycleScope rather than the view's, and the spinner is
            // shown for the duration of the mark-as-read call.
            lifecycleScope.launch {
                setRefreshing(true)
                getChatManager().markChannelsAsRead(channelsToMarkAsRead)
                setRefreshing(false)
            }
            // Called right away, without waiting for the coroutine above to finish marking.
            removeNotifications(channelsToMarkAsRead)
        }

        private fun removeNotifications(channelIdsToMarkAsRead: ArrayList<String>) {
            ChatNotificationController.getInstance()
                .removeNotifications(channelIdsToMarkAsRead)
        }

        private fun getSelectedThreadIdentifiers(): ArrayList<String> =
            ArrayList(mAdapter.getSelectedItems().map { it.id })
    }

    override fun onLoadMore() {
        // Currently not implemented
    }

    /**
     * Adds or removes the toolbar title view only when both the toolbar and the title view are
     * set; otherwise it does nothing.
     */
    private fun setToolbarTitleVisibility(isVisible: Boolean) {
        mToolbar?.let {
            mToolbarRootView?.let { rootView ->
                if (isVisible) {
                    it.addView(rootView,
                        ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT))
                } else {
                    it.removeView(rootView)
                }
            }
        }
    }

    private fun initChatManager() {
        // The spinner is shown at once, even though the coroutine below waits until the view is
        // STARTED.
        setRefreshing(true)
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            getChatManager().apply {
                // After init, an unavailable chat stops the spinner, shows the connection error
                // dialog and returns without requesting channels.
                init()
                if (!isChatAvailable()) {
                    setRefreshing(false)
                    showConnectionErrorDialog()
                    return@launchWhenStarted
                }
                updateViews()
                updateFabVisibility()
                // The spinner is already on from the start of this method, so the no-flag overload
                // does not turn it on again.
                getThreadListIfNeeded()
            }
        }
    }

    private fun setupThreadsList(context: Context) {
        mThreads.layoutManager = LinearLayoutManager(context)
        mThreads.setHasFixedSize(true)
        // The fragment is passed as the load-more listener, so onLoadMore is what gets called.
        mAdapter = ThreadsAdapter(context, this, mThreadListActionListener)
        mAdapter.attachToParentView(mThreads)
        mThreads.adapter = mAdapter
    }

    private fun getThreadListIfNeeded() {
        getThreadListIfNeeded(false, false)
    }

    private fun getThreadListIfNeeded(needUpdate: Boolean, needRefreshSpinner: Boolean) {
        if (needRefreshSpinner) {
            // The spinner is shown only when asked for; onRefresh asks for it and initChatManager
            // has already shown it.
            setRefreshing(true)
        }
        // Nothing is returned here: channels arrive as a Ready state and the spinner stops on a
        // ChannelsUpdate event.
        getChatManager().requestChannels(false)
    }

    fun setRefreshing(isVisible: Boolean) {
        mSwipeLayout.isRefreshing = isVisible
        // Showing the spinner hides the try again button and the reason text, but hiding it does
        // not bring them back; setViewsVisibilities does that.
        if (isVisible) {
            mTryAgainButton.visibility = View.GONE
            mReasonTextView.visibility = View.GONE
        }
    }

    private fun startChannelActivity(
        channelId: String,
        displayName: String?,
        isDirectChannel: Boolean?,
        notification: String? = null
    ) {
        // Once the fragment has no context, for example after it is detached, no activity is
        // started.
        context?.let {
            it.startActivity(
                ChatThreadActivity.newIntent(
                    it,
                    channelId,
                    displayName,
                    isDirectChannel,
                    notification
                )
            )
        }
    }
}
