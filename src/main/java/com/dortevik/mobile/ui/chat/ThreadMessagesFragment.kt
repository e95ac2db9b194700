/*
 * Displays one chat channel's messages in a vertical list and runs the composer below it,
 * including media attachments picked from the gallery or captured with the camera app. The channel
 * id, title and flags arrive as Bundle arguments from setArguments, and initFragmentArguments
 * copies them into fields. Each onStart reloads the messages, marks the channel as active for
 * notifications, restores the saved draft and starts collecting channel events from the chat
 * manager; onStop undoes the active-channel mark and the event collection. Composer text and
 * attachments go through an activity-scoped PendingMessageViewModel whose state flow drives
 * updateComposerView. Sending, paging older messages and opening media run as coroutines on the
 * view lifecycle scope and report failures through the domain error handler or error dialogs.
 */
package com.dortevik.mobile.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dortevik.android.asl.chat.models.ChannelEventType
import com.dortevik.android.asl.chat.models.ChatMediaRemoteDomainModel
import com.dortevik.android.asl.chat.models.ChatMessageDomainModel
import com.dortevik.android.asl.chat.repository.IChatManager
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.ContactGetMapEvent
import com.dortevik.android.asl.events.ContactUpdEvent
import com.dortevik.android.asl.events.MessagingErrorEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.CollectionUtils
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.AbsActivity
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.IForegroundSubscriber
import com.dortevik.mobile.ui.MaterialDialogFragment
import com.dortevik.mobile.ui.chat.multimedia.MediaItemType
import com.dortevik.mobile.ui.chat.multimedia.MultimediaHelper
import com.dortevik.mobile.ui.chat.multimedia.attachment.IAttachmentView
import com.dortevik.mobile.ui.chat.multimedia.errors.AddMediaError
import com.dortevik.mobile.ui.chat.multimedia.presenter.ComposerMediaData
import com.dortevik.mobile.ui.chat.multimedia.presenter.PendingMessageViewModel
import com.dortevik.mobile.ui.chat.multimedia.web.IWebErrorView
import com.dortevik.mobile.ui.chat.multimedia.web.UiWebError
import com.dortevik.mobile.ui.chat.multimedia.web.WebErrorView
import com.dortevik.mobile.ui.player.PlayerController
import com.dortevik.mobile.utilities.SystemUtils
import com.dortevik.mobile.utilities.setTitleColor
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Shows the messages of a chat channel together with the message composer.
 *
 * Use ThreadMessagesFragment.setArguments to pass the channel to display.
 */
class ThreadMessagesFragment : AbsConversationFragment(),
    LoadingRecyclerViewAdapter.OnLoadMoreListener, View.OnClickListener, IAttachmentView.AttachmentListener {

    /**
     * Bound to this fragment; its processDomainError return value decides below whether a fallback
     * dialog is still shown.
     */
    internal val chatDomainErrorHandler = DomainErrorHandlerCommon(this)

    /**
     * Set from EXTRA_REQUEST_MSG_FOCUS; while true, every updateData call focuses the input field
     * and opens the keyboard.
     */
    private var mIsRequestMsgFocus = false
    /**
     * Guards onLoadMore so that only one page request runs at a time; set before the request and
     * cleared once a result for the current channel arrives.
     */
    private var mLoadingMore = false
    /**
     * Read from the arguments and handed to the adapter in onActivityCreated, so the arguments
     * must be read before that point.
     */
    private var mIsDirectChannel = false
    /**
     * A null or empty id blocks refreshing, paging, sending and activity results; isCurrentChannel
     * compares against it to drop results that belong to another channel.
     */
    private var mChannelId :String? = null
    /**
     * Kept so that showErrorDialog can skip a new dialog while this one is still added.
     */
    private var mErrorDialog: MaterialDialogFragment? = null
    /**
     * Non-null while the download progress dialog is shown, which stops showGlobalProgressBar from
     * stacking a second one.
     */
    private var mProgressDialog: MaterialDialogFragment? = null
    /**
     * The host context, cast in onAttach and cleared in onDetach; after that, updateTitle does
     * nothing.
     */
    private var mTitleBridge: TitleBridge? = null
    private lateinit var mOptionDetails: MenuItem

    private lateinit var mAttachBottomSheetDialog : BottomSheetDialog
    /**
     * Obtained from the activity's ViewModelProvider, so the composer state outlives this
     * fragment's view.
     */
    private lateinit var pendingMessageViewModel: PendingMessageViewModel
    private lateinit var mAttachmentView: IAttachmentView

    /**
     * Both drawables are built in setupSendButtonView and swapped by enableSending, which must not
     * run before they are set.
     */
    private lateinit var mSendBtnResDisabled: Drawable
    private lateinit var mSendBtnResEnabled: Drawable

    private lateinit var mMessagesList: RecyclerView
    private lateinit var mRefreshLayout: SwipeRefreshLayout
    private lateinit var mMessageText: EditText
    private lateinit var mSendBtn: ImageButton
    private var screenTitle: String? = null
    /**
     * Created in onActivityCreated; any member that reads it earlier throws, because it is an
     * uninitialized lateinit.
     */
    lateinit var mAdapter: MessagesAdapter
    internal val chatManager: IChatManager
    /**
     * Started in onStart and cancelled in onStop, so channel events are handled only while the
     * fragment is started.
     */
    private var mChatEventSubscriberJob: Job? = null
    private var mWebErrorView: IWebErrorView? = null
    /**
     * The pending debounced draft save; each text change cancels it and schedules a new one.
     */
    private var mSavingDraftJob: Job? = null
    /**
     * Non-null while selection mode is open, which turns item clicks into selection toggles.
     */
    internal var mActionMode: ActionMode? = null
    internal var mActionCopyMessage: MenuItem? = null
    internal var mActionShareMessage: MenuItem? = null
    internal var mActionDelete: MenuItem? = null
    internal var mActionDetailsMessage: MenuItem? = null
    internal var mActionRetry: MenuItem? = null

    /**
     * The request codes are the ordinals of these entries, so reordering them changes the numbers
     * sent with gallery, camera and permission requests.
     */
    private enum class ThreadMessagesRequestCodes {
        REQUEST_GET_FROM_GALLERY,
        REQUEST_IMAGE_CAPTURE,
        REQUEST_VIDEO_CAPTURE,
        PERMISSION_REQUEST_CODE,
        REQUEST_INVALID
        ;

        companion object {
            /**
             * Turns a request code back into its entry, e.g. 1 gives REQUEST_IMAGE_CAPTURE; any
             * value with no matching ordinal, including negative ones, gives REQUEST_INVALID.
             */
            fun fromValue(value: Int): ThreadMessagesRequestCodes {
                return values().find { value == it.ordinal } ?: REQUEST_INVALID
            }
        }
    }

    init {
        // Looked up once per instance at construction time; the cast throws if the registered
        // manager does not implement IChatManager.
        this.chatManager = ServiceManager.getInstance().getManagerV2("mattermost_chat") as IChatManager
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws a ClassCastException if the host does not implement TitleBridge.
        mTitleBridge = context as TitleBridge
    }

    override fun onDetach() {
        mTitleBridge = null
        super.onDetach()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pendingMessageViewModel = ViewModelProvider(requireActivity()).get(PendingMessageViewModel::class.java)

        // Hands the base class an inner subscriber whose handler reacts to messaging errors.
        setForegroundSubscriber(ForegroundSubscriber())
        val eventBus = ServiceManager.getInstance().eventBus
        // The isRegistered check keeps EventBus from registering the same subscriber twice;
        // onDestroy removes the registration.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)

        val view = inflater.inflate(R.layout.fragment_chat_messages, container, false)

        mMessagesList = view.findViewById(R.id.messages_list)

        mAttachmentView = view.findViewById<View>(R.id.attachment) as IAttachmentView
        mAttachmentView.addListener(this)
        mMessageText = view.findViewById(R.id.compose_message_text)
        mMessageText.addTextChangedListener(mOnMessageTextChangeListener)
        mSendBtn = view.findViewById(R.id.send_btn)
        mSendBtn.setOnClickListener(this)

        val attachBtn = view.findViewById<ImageButton>(R.id.add_attachment)
        attachBtn.setOnClickListener(this)
        // The sheet view inside the layout stays hidden; the attach options are shown through the
        // separate BottomSheetDialog built below.
        view.findViewById<View>(R.id.attach_bottom_sheet_view).visibility = View.GONE
        // Attach Bottom Sheet
        val attachBottomSheetView = this.layoutInflater.inflate(R.layout.bottom_sheet_attach_media, null)

        mAttachBottomSheetDialog = BottomSheetDialog(requireActivity())
        mAttachBottomSheetDialog.setContentView(attachBottomSheetView)

        val mAddFromGalleryButton = attachBottomSheetView.findViewById<Button>(R.id.add_from_gallery)
        mAddFromGalleryButton.setOnClickListener(this)
        val mTakePhotoButton = attachBottomSheetView.findViewById<Button>(R.id.take_photo)
        mTakePhotoButton.setOnClickListener(this)
        val mTakeVideoButton = attachBottomSheetView.findViewById<Button>(R.id.take_video)
        mTakeVideoButton.setOnClickListener(this)

        mRefreshLayout = view.findViewById(R.id.messages_swiper)
        // Pull-to-refresh gesture is disabled
        mRefreshLayout.isEnabled = false

        // Every emission of the pending message state redraws the composer; launchWhenStarted
        // suspends collection while the view is below STARTED.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            pendingMessageViewModel.pendingMessageStateFlow.collect { data ->
                updateComposerView(data)
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This watcher schedules a debounced draft save after every edit, alongside the watcher
        // added in onCreateView that forwards the text to the view model.
        mMessageText.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { saveMessageDraft() }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val context = activity
        // Builds the send drawables and starts with sending disabled, before the first composer
        // state can call enableSending.
        setupSendButtonView(context)
        setupMessagesList(context)
        // Created with the activity and destroyed in onDestroy; showWebError draws through it.
        mWebErrorView = WebErrorView(context)

        // Uses mIsDirectChannel, so initFragmentArguments must already have run.
        mAdapter = MessagesAdapter(this.context, this, mIsDirectChannel, mMessageListActionListener, mMediaItemActionListener)
        mAdapter.attachToParentView(mMessagesList)
    }

    override fun onDestroy() {
        super.onDestroy()

        val eventBus = ServiceManager.getInstance().eventBus
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }

        mWebErrorView?.destroy()
    }

    /**
     * Deleting the channel closes the host activity, updated posts trigger a full reload of the
     * list, and every other event type is ignored.
     */
    internal fun processChannelEventType(eventType: ChannelEventType) {
        when (eventType) {
            is ChannelEventType.ChannelDeleted -> activity?.finish()
            is ChannelEventType.PostsUpdated -> refreshMessagesList()
            else -> { /* no need to process */ }
        }
    }

    override fun onStart() {
        super.onStart()

        // Hides the player container while this screen is started; onStop shows it again.
        PlayerController.setPlayerContainerVisibility(this, false)

        mChatEventSubscriberJob = viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            chatManager.getEventFlow().collect { event ->
                if (event is ChannelEventType) {
                    processChannelEventType(event)
                }
            }
        }

        // Loads the messages and title first, then tells the notification controller which channel
        // is shown, then puts the saved draft into an empty input field.
        updateData()
        setActiveThread()
        applyMessageDraft()
        val logger = ServiceManager.getInstance().getManager("logger") as ILoggerManager
        logger.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_MSG_MSG_LIST)
    }

    override fun onStop() {
        // Mirrors setActiveThread in onStart, with the same channel id.
        clearActiveThread()

        mChatEventSubscriberJob?.cancel()
        PlayerController.setPlayerContainerVisibility(this, true)

        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_chat_messages, menu)
        val mOptionCall = menu.findItem(R.id.action_thread_call)
        // The call option is always hidden, and the details option gets its contact-details title.
        mOptionCall.isVisible = false
        mOptionDetails = menu.findItem(R.id.action_thread_details)
        mOptionDetails.setTitle(getString(R.string.ThreadActionContactDetails))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_thread_call -> {
                onCallOptionSelected()
                true
            }
            R.id.action_thread_details -> {
                onDetailsOptionSelected()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setActiveThread () {
        // Tells the notification controller which channel is on screen; mChannelId can be null
        // here.
        ChatNotificationController.getInstance().setActiveChannel(mChannelId)
    }

    internal fun isCurrentChannel(channelId: String): Boolean {
        // An empty id never matches, so results for an empty id count as stale.
        return channelId.isNotEmpty() && channelId == mChannelId
    }

    internal fun updateComposerView(data: PendingMessageViewModel.PendingMessageData) {
        // Text is only replaced when it differs, because setText fires the watchers on this field,
        // including the one that reports text back to the view model, and moves the cursor.
        if (data.text != mMessageText.text.toString()) {
            mMessageText.setText(data.text)
        }
        enableSending(data.isSendMessagePossible)

        // With no attachments the preview is hidden and the rest of the method is skipped.
        if (data.attachments.isEmpty()) {
            mAttachmentView.hide()
            return
        }

        // Only the first attachment is displayed
        val attachment = data.attachments.first()
        val mediaItemType = MultimediaHelper.getMediaItemType(attachment.mimetype)
        // STARTED shows a spinner and blocks opening the attachment; UPLOADED shows the thumbnail,
        // or a generic preview when there is none, adds type-specific buttons and allows opening;
        // any other state shows a generic item and an upload error dialog.
        when (attachment.state) {
            ComposerMediaData.MediaState.STARTED -> {
                mAttachmentView.setAttachmentClickable(false)
                mAttachmentView.show(mediaItemType)
                mAttachmentView.showProgressBar()
            }
            ComposerMediaData.MediaState.UPLOADED -> {
                val thumbnailUri = attachment.thumbnailUri
                if (thumbnailUri == null) {
                    mAttachmentView.show(mediaItemType)
                } else {
                    mAttachmentView.show(mediaItemType, thumbnailUri)
                }
                mAttachmentView.showMediaSpecificButtons(mediaItemType)
                mAttachmentView.setAttachmentClickable(true)
                mAttachmentView.hideProgressBar()
            }
            else -> {
                mAttachmentView.setAttachmentClickable(false)
                mAttachmentView.show(MediaItemType.MEDIA_TYPE_OTHER)
                mAttachmentView.hideProgressBar()
                showMediaError(AddMediaError.UPLOAD)
            }
        }
    }

    private fun applyMessageDraft() {
        // The draft stays null when no channel id is set.
        val draft = mChannelId?.let {
            chatManager.retrieveDraft(it)
        }

        // A stored draft only fills an empty field, so text already restored from the composer
        // state is not overwritten.
        if (mMessageText.text.isEmpty() && !draft.isNullOrEmpty()) {
            mMessageText.setText(draft)
            mMessageText.requestFocus()
        }
    }

    private fun saveMessageDraft() {
        // Debounces saving: each edit cancels the previous job, so only text left unchanged for
        // TIMEOUT_DRAFTS (300 ms) is saved; typing "a", "b", "c" within that window saves "abc"
        // once.
        mSavingDraftJob?.cancel()
        mSavingDraftJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(TIMEOUT_DRAFTS)
            mSavingDraftJob?.let { job ->
                if (!job.isCancelled) {
                    // The text is read when the delay ends, not when the job was scheduled; with
                    // no channel id, nothing is saved.
                    chatManager.saveDraft(mChannelId ?: return@launch, mMessageText.text.toString())
                }

            }
        }
    }

    private fun clearActiveThread() = ChatNotificationController.getInstance().clearActiveChannel(mChannelId)

    /**
     * Scrolls only when both messages exist and the new one was created later; createdAt 100 then
     * 120 scrolls, 120 then 120 does not, and a first load into an empty adapter has no old
     * message and never scrolls.
     */
    private fun scrollListIfNeeded(oldLastMessage: ChatMessageDomainModel?, newLastMessage: ChatMessageDomainModel?) {
        oldLastMessage ?: return
        newLastMessage ?: return
        if (oldLastMessage.createdAt < newLastMessage.createdAt) {
            scrollListToNewMessage(true)
        }
    }

    /**
     * Handles taps and long presses on list rows coming from the adapter.
     */
    private val mMessageListActionListener = object : AbsMessagingAdapter.ListActionListener {
        override fun onItemClick(position: Int) {
            val message = mAdapter.getItem(position)
            // If ActionMode is opened
            if (mActionMode != null) {
                changeItemState(message)
            } else {
                if (needRetryToSendMessage(message)) {
                    val selectedMessageList = ArrayList<ChatMessageDomainModel>()
                    selectedMessageList.add(message)
                    retryToSendMessages(selectedMessageList, null, R.string.ThreadActionRetryMessage)
                } else {
                    showErrorDialogIfNeeded(message)
                }
            }
        }

        override fun onItemLongClick(position: Int) {
            // Only the first long press opens the action mode, by making the adapter selectable
            // and starting ThreadMessagesActionModeCallback with this fragment.
            if (mActionMode == null) {
                if (!mAdapter.isSelectable) {
                    mAdapter.isSelectable = true
                    val activity = activity
                    activity?.startActionMode(ThreadMessagesActionModeCallback(this@ThreadMessagesFragment))
                }
            }
            val message = mAdapter.getItem(position)
            // changeItemState does nothing while mActionMode is null, so the pressed row is only
            // toggled once the action mode field has been set.
            changeItemState(message)
        }

        private fun changeItemState(message : ChatMessageDomainModel?) {
            message ?: return
            mActionMode ?: return
            // Toggles the message, then rebuilds the action menu from the new selection, or closes
            // the action mode when the adapter is no longer selectable.
            mAdapter.changeItemState(message)
            if (mAdapter.isSelectable) {
                val selectedItemsCount = mAdapter.selectedItemsSize

                // Copy and share need exactly one selected message with non-empty text, details
                // needs exactly one, and retry needs one that needNeedRetry accepts; with 3
                // selected the title reads "3" and only delete can stay visible.
                val isSingleMessageSelected = selectedItemsCount == 1
                val isTextMessage = isSingleMessageSelected && mAdapter.getSelectedItems()[0]?.let {
                    !TextUtils.isEmpty(it.text)
                } ?: false

                // Update menu items visibility
                mActionCopyMessage?.isVisible = isTextMessage
                mActionCopyMessage?.apply {
                    setTitleColor(context, R.color.text_primary)
                }

                mActionDetailsMessage?.isVisible = isSingleMessageSelected
                mActionDetailsMessage?.apply {
                    setTitleColor(context, R.color.text_primary)
                }

                mActionShareMessage?.isVisible = isTextMessage
                mActionShareMessage?.apply {
                    setTitleColor(context, R.color.text_primary)
                }
                mActionRetry?.isVisible = isSingleMessageSelected && needRetryToSendMessage(mAdapter.getSelectedItems()[0])
                mActionRetry?.apply {
                    setTitleColor(context, R.color.text_primary)
                }
                mActionMode?.title = selectedItemsCount.toString()

                // delete is not available for incoming messages
                mActionDelete?.run {
                    // Delete is shown only when every selected message is outgoing.
                    isVisible = hasOnlyOutgoingSelectedMessages(mAdapter.getSelectedItems())
                }
            } else {
                // Turning off ActionMode directly
                mActionMode?.finish()
            }
        }

        // Returns at the first incoming message; an empty list gives true.
        private fun hasOnlyOutgoingSelectedMessages(messages: ArrayList<ChatMessageDomainModel>): Boolean {
            for (message in messages) {
                if (MessagingHelper.isIncoming(message)) {
                    return false
                }
            }
            return true
        }

        private fun needRetryToSendMessage(message: ChatMessageDomainModel): Boolean {
            return false
        }

        private fun showErrorDialogIfNeeded(message: ChatMessageDomainModel) {
        }
    }

    /**
     * In selection mode a media tap acts as a normal row click; otherwise the media opens only
     * after the read-media permission is granted.
     */
    private val mMediaItemActionListener = MessagesAdapter.MediaItemActionListener { position ->
        if (mActionMode != null) {
            mMessageListActionListener.onItemClick(position)
        } else {
            checkExternalStoragePermission(object : PermissionChangedListener() {
                override fun permissionAllowed() {
                    onMediaClicked(position)
                }
            })
        }
    }

    /**
     * Forwards the message input text to the pending message view model
     */
    private val mOnMessageTextChangeListener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // Reports every edit, including ones made by setText, to the view model.
            pendingMessageViewModel.messageTextChanged(s)
        }
    }

    private val mActionModeCallback: ActionMode.Callback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mActionMode = mode
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = false

        // Clearing both the field and the adapter flag lets the next long press start a fresh
        // action mode.
        override fun onDestroyActionMode(mode: ActionMode) {
            mActionMode = null
            mAdapter.isSelectable = false
        }
    }

    private fun setupMessagesList(context: Context?) {
        // reverseLayout draws position 0 at the bottom, which is where scrollListToNewMessage
        // moves to.
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)

        mMessagesList.layoutManager = layoutManager
        mMessagesList.setHasFixedSize(true)
        // Touching a non-empty list hides the keyboard; returning false leaves the touch to the
        // list for scrolling and clicks.
        mMessagesList.setOnTouchListener { v, _ ->
            val adapter = (v as RecyclerView).adapter
            if (adapter != null && adapter.itemCount > 0) {
                SystemUtils.hideKeyboard(v.getWindowToken(), v.context)
            }
            false
        }
    }

    override fun onClick(v: View) {
        // Clicks that arrive while the fragment has no activity are ignored.
        activity ?: return
        when(v.id) {
            R.id.add_attachment -> onAttachMediaClicked()
            R.id.add_from_gallery -> onChooseFromGalleryClicked()
            R.id.send_btn -> onSendButtonClicked()
            R.id.take_photo -> takePhotoClicked()
            R.id.take_video -> takeVideoClicked()
        }
    }

    override fun onCancelAttachmentMedia() {
        pendingMessageViewModel.mediaCancelled()
    }

    override fun onOpenAttachmentMedia() {
        // Only the first attachment is used, and it can only be opened once its upload has
        // finished.
        val composerMedia = pendingMessageViewModel.pendingMessageStateFlow.value.attachments.firstOrNull() ?: return
        if (composerMedia.state != ComposerMediaData.MediaState.UPLOADED)
            return

        downloadAndShowFullMedia(composerMedia.id)
    }

    override fun onLoadMore() {
        if (mLoadingMore) {
            ASLog.d("${LOG_TAG}onLoadMore: loading is in progress, return")
            return
        }

        val channelId  = mChannelId
        // Paging needs a channel id; without one the progress view is never shown.
        if (channelId.isNullOrEmpty()) {
            ASLog.d("${LOG_TAG}onLoadMore: current number is invalid.")
            return
        }

        // The adapter's first item counts as the oldest message; an empty adapter gives no id, and
        // nothing is requested.
        val oldestMessageId = getOldestMessageId() ?: return
        mLoadingMore = true
        mAdapter.showProgressView()

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {

            // Suspends while the next page loads; by the time it returns, the fragment may show a
            // different channel.
            val result = chatManager.getNextMessagesForChannel(channelId, oldestMessageId)
            // Ignore when current channel changed at this point
            if (!isCurrentChannel(channelId)) {
                ASLog.d("${LOG_TAG}MessagesNextLoadedEvent: Ignore. Current thread is not $channelId")
                return@launchWhenStarted
            }
            mLoadingMore = false
            when(result) {
                is Result.Success -> {
                    mAdapter.hideProgressView()
                    // A null page leaves the list unchanged; otherwise its messages are added to
                    // the adapter.
                    result.data?.let {
                        mAdapter.addItems(it)
                    }
                }
                is Result.Failure -> {
                    mAdapter.hideProgressView()
                    chatDomainErrorHandler.processDomainError(result)
                }
            }

        }
    }

    /**
     * Get arguments and bind to corresponding fields
     */
    override fun initFragmentArguments(){
        // Without arguments, every field keeps its current value.
        arguments?.run {
            mChannelId = getString(EXTRA_CHANNEL_ID)
            ASLog.d("ThreadMessagesFragment: Channel ID is $mChannelId")
            screenTitle = getString(EXTRA_CHANNEL_DISPLAY_NAME, null)

            // Both flags default to false when missing from the bundle.
            mIsDirectChannel= getBoolean(EXTRA_IS_DIRECT_CHANNEL, false)
            mIsRequestMsgFocus = getBoolean(EXTRA_REQUEST_MSG_FOCUS, false)
        }
    }

    override fun dispatchArgumentsToViews() {
        // Runs the same refresh, title and focus steps as onStart.
        updateData()
    }

    fun updateData() {
        refreshMessagesList()
        updateTitle()
        if (mIsRequestMsgFocus) {
            mMessageText.requestFocus()
            SystemUtils.showKeyboard(mMessageText, context)
        }
    }

    /**
     * Refreshes the messages list.
     * It requests the messages of the current channel and marks the channel as read.
     */
    private fun refreshMessagesList() {
        val channelId  = mChannelId
        // Without a channel id there is nothing to load and no spinner is shown.
        if (channelId.isNullOrEmpty()) {
            ASLog.d("${LOG_TAG}refreshMessagesList: current number is invalid.")
            return
        }

        // Since the pull gesture is disabled, the refresh indicator serves only as a loading
        // spinner and is turned off on both outcomes.
        setRefreshingAnimation(true)

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {

            val result = chatManager.getMessagesForChannel(channelId)
            // Ignore when current channel changed at this point
            if (!isCurrentChannel(channelId)) {
                ASLog.d("${LOG_TAG}MessagesReceivedEvent: Ignore. Current thread is not $channelId")
                return@launchWhenStarted
            }
            when(result) {
                is Result.Success -> {
                    setRefreshingAnimation(false)
                    result.data?.let {
                        // Captured before updateItems so that the previous and the new last
                        // message can be compared for auto-scrolling.
                        val oldLastMessage = mAdapter.getLastItem()
                        mAdapter.updateItems(it)
                        // An empty result still replaces the list, but it neither scrolls nor
                        // marks the channel as read.
                        if (!CollectionUtils.isNullOrEmpty(it)) {
                            scrollListIfNeeded(oldLastMessage, mAdapter.getLastItem())
                            chatManager.markChannelsAsRead(listOf(channelId))
                        }
                    }
                }
                is Result.Failure -> {
                    setRefreshingAnimation(false)
                    chatDomainErrorHandler.processDomainError(result)
                    return@launchWhenStarted
                }
            }

        }
    }

    private fun getOldestMessageId() : String? {
        return mAdapter.getFirstItem()?.id
    }

    private fun getDisplayedMessagesCount(): Int {
        return mAdapter.onlyItemsCount
    }

    private fun setRefreshingAnimation(isRefreshing: Boolean) {
        mRefreshLayout.isRefreshing = isRefreshing
    }

    private fun onCallOptionSelected() {}

    private fun onDetailsOptionSelected() {
        // Opens the details screen with the channel id under the same extra key this fragment
        // reads.
        val intent = Intent(activity as Activity, ThreadDetailsActivity::class.java)
        intent.putExtra(EXTRA_CHANNEL_ID, mChannelId)
        startActivity(intent)
    }

    private fun isContactValid(contactModel : ContactModel?) : Boolean {
        return contactModel != null && !TextUtils.isEmpty(contactModel.lookupKey)
    }

    fun onMediaClicked(mediaItemPosition: Int) {
        val message = mAdapter.getItem(mediaItemPosition)
        downloadAndShowFullMedia(message.mediaId)
    }

    private fun openDownloadedMediaFile(mediaData: ChatMediaRemoteDomainModel?) {
        // Missing media data shows an invalid-file error; a missing or unsupported mime type shows
        // an error that includes that type.
        mediaData ?: return showMediaError(AddMediaError.INVALID_FILE_DATA)

        val mimetype = mediaData.mimetype
        if (mimetype.isNullOrEmpty() || !MultimediaHelper.isIncomimgMimetypeSupported(mimetype)) {
            showMediaError(AddMediaError.UNSUPPORTED_TYPE, mimetype)
            return
        }

        // The chat manager turns the downloaded file URI into a content URI before it is handed to
        // an external viewer.
        openNativeViewer(chatManager.getContentUriFromFileUri(mediaData.mediaFileUri), mimetype)
    }

    private fun downloadAndShowFullMedia(mediaId: String?) {
        mediaId ?: return
        // A null or empty id returns before any progress dialog is shown.
        if (mediaId.isEmpty()) {
            return
        }

        // The progress dialog opens before the download and is hidden on both outcomes.
        showGlobalProgressBar()
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {

            when(val result = chatManager.getFullMedia(mediaId)) {
                is Result.Success -> {
                    hideGlobalProgressBar()
                    openDownloadedMediaFile(result.data)
                }

                is Result.Failure -> {
                    hideGlobalProgressBar()
                    // The generic invalid-file dialog appears only when the domain handler did not
                    // handle the error.
                    if (!chatDomainErrorHandler.processDomainError(result.error)) {
                        showMediaError(AddMediaError.INVALID_FILE_DATA)
                    }
                }
            }

        }
    }

    private fun onSendButtonClicked() {
        val channelId  = mChannelId
        if (channelId.isNullOrEmpty()) {
            showInvalidNumberError()
            return
        }

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {

            // The view model turns the composer contents into messages for this channel; success
            // with a null or empty list counts as a connection error, otherwise the messages are
            // added and the list jumps to position 0 without animation.
            when(val result = pendingMessageViewModel.messageComposed(channelId)) {
                is Result.Success -> {
                    val messages = result.data
                    if (messages.isNullOrEmpty()) {
                        showConnectionErrorDialog()
                    } else {
                        addNewMessages(messages)
                        scrollListToNewMessage(false)
                        updateTitle()
                    }
                }

                is Result.Failure -> {
                    if (!chatDomainErrorHandler.processDomainError(result)) {
                        showConnectionErrorDialog()
                    }
                }
            }

        }
    }



    private fun onAttachMediaClicked() {
        checkExternalStoragePermission(object: PermissionChangedListener() {
            override fun permissionAllowed() {
                showAttachBottomSheetDialog()
            }
        })
    }

    private fun checkExternalStoragePermission(listener: PermissionChangedListener) {
        // Throws if the host is not a BaseActivity. When the permission is already granted the
        // action runs at once; the listener also goes to the checker, and its result callback
        // either runs the action or shows the explanation dialog.
        val activity = activity as BaseActivity

        val permissionCheckResult = activity.permissionsChecker.checkSelfPermission(
            PermissionsChecker.getReadMediaPermissions(),
            ThreadMessagesRequestCodes.PERMISSION_REQUEST_CODE.ordinal,
            listener
        )

        if (permissionCheckResult == PackageManager.PERMISSION_GRANTED) {
            listener.permissionAllowed()
        }
    }

    private fun showStoragePermissionNeedExplanationDialog() {
        (activity as? AbsActivity)?.let { activity ->
            val explanationText = getString(R.string.PermissionsExternalStorageExplain)
            activity.showPermissionNeedExplanationDialog(explanationText)
        }
    }

    /**
     * Use device's camera app to take photos
     */
    private fun takePhotoClicked() {
        onRecordNewMediaClicked(MediaItemType.MEDIA_TYPE_IMAGE)
    }

    /**
     * Use device's camera app to take videos
     */
    private fun takeVideoClicked() {
        onRecordNewMediaClicked(MediaItemType.MEDIA_TYPE_VIDEO)
    }

    private fun onRecordNewMediaClicked(mediaType: MediaItemType) {
        // The sheet is closed before the asynchronous file creation starts.
        dismissAttachBottomSheetDialog()

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {

            // The view model creates the target file; with no URI the create-file error is shown,
            // otherwise the camera app is asked to write into that URI.
            val fileData = pendingMessageViewModel.createNewMediaFile(mediaType)

            val uri = fileData.uri
            if (uri == null) {
                showMediaError(AddMediaError.FAILED_TO_CREATE_NEW_FILE)
            } else {
                openCaptureApp(uri, fileData.mimetype)
            }

        }
    }

    /**
     * Displays device's albums, for a user to choose a file from
     */
    private fun onChooseFromGalleryClicked() {
        dismissAttachBottomSheetDialog()

        // Picks from the shared images collection; the result comes back in onActivityResult under
        // request code 0.
        val pickIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )

        val requestCode = ThreadMessagesRequestCodes.REQUEST_GET_FROM_GALLERY.ordinal
        // A false return means no app could handle the pick, which shows a short toast instead.
        if (!com.dortevik.android.asl.utils.SystemUtils.startExternalActivityForResult(
                this,
                pickIntent,
                requestCode
            )) {
            Toast.makeText(
                requireActivity().applicationContext,
                R.string.ErrorNoAppsToSelectMediaMessage,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //Ignore result if fragment is already detached
        val context = context ?: return
        val channelId  = mChannelId
        if (channelId.isNullOrEmpty()) {
            return
        }

        // Cancelled or failed pick and capture results are dropped.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // The media permission is checked again on return; if it is denied, the result is dropped
        // and the explanation dialog is shown.
        if (PermissionsChecker.checkSelfPermission(context, PermissionsChecker.getReadMediaPermissions()) ==
            PackageManager.PERMISSION_DENIED) {
            ASLog.w("Chat ThreadMessagesFragment.onActivityResult: storage permissions missing, return, return")
            showStoragePermissionNeedExplanationDialog()
            return
        }


        when(ThreadMessagesRequestCodes.fromValue(requestCode)){
            ThreadMessagesRequestCodes.REQUEST_GET_FROM_GALLERY -> {
                // GetMultipleContents reads both a single data URI and clip data; only the first
                // URI is attached.
                val mediaUris = ActivityResultContracts.GetMultipleContents().parseResult(resultCode, data)

                // Only the first URI is processed
                if (mediaUris.isNotEmpty()) {
                    pendingMessageViewModel.onMediaFileSelected(mediaUris.first(), channelId)
                }
            }

            // Both capture codes share one path: the view model learns that the file was written,
            // then the media folder is scanned so the new file shows up in the gallery.
            ThreadMessagesRequestCodes.REQUEST_IMAGE_CAPTURE,
            ThreadMessagesRequestCodes.REQUEST_VIDEO_CAPTURE -> {
                //We were recording a new media file
                pendingMessageViewModel.newMediaFileCaptured(channelId)
                //We need to rescan the gallery when a new file has been created
                //so that it appears in the gallery as soon as possible
                val folder = chatManager.getMediaDirectoryPath()
                if (!folder.isNullOrEmpty()) {
                    startGalleryScanning(folder)
                }
            }
            else -> {}
        }
    }

    fun retryToSendMessages(messagesToRetry: ArrayList<ChatMessageDomainModel>, actionMode: ActionMode?, dialogMessageResId : Int) {
        // The positive button only closes the given action mode, if there is one; the negative
        // button does nothing.
        MessagingHelper.showMessagingConfirmationDialog(activity as AppCompatActivity?,
                getString(dialogMessageResId),
                object : MaterialDialogFragment.OnClickDialogListener {
                    override fun onDialogPositiveClick(dialog: androidx.fragment.app.DialogFragment) {
                        actionMode?.finish()
                    }

                    override fun onDialogNegativeClick(dialog: androidx.fragment.app.DialogFragment) {}
                },
                getString(R.string.Ok),
                getString(R.string.Cancel))
    }

    private fun showInvalidNumberError() {
        val title = getString(R.string.ThreadMessageNonRetryErrorMsg)
        val message = getString(R.string.InvalidDestinationNumberMsg)
        showErrorDialog(title, message)
    }

    private fun showErrorDialog(title: String, message: String) {
        // The progress dialog is hidden even when the new error dialog is then skipped.
        hideGlobalProgressBar()

        // Only one error dialog is shown at a time; errors raised while it is added are dropped
        // without being logged.
        if (mErrorDialog?.isAdded == true) {
            return
        }

        val logger = ServiceManager.getInstance().getManager("logger") as ILoggerManager
        logger.logCSLEventUIAlert(title, message)

        // Not cancelable, so it closes only through its Ok button.
        mErrorDialog = MaterialDialogFragment
            .createDialog(title, message, getString(R.string.Ok), null, null)
            .apply {
                isCancelable = false
                show(childFragmentManager)
            }
    }

    private fun setupSendButtonView(context: Context?) {
        mSendBtnResEnabled = SystemUtils.getColorizedDrawable(context, R.drawable.ic_send_white_24dp, R.color.message_accent_color)
        mSendBtnResDisabled = SystemUtils.getColorizedDrawable(context, R.drawable.ic_send_white_24dp, R.color.message_light_grey_color)

        enableSending(false)
    }

    private fun showAttachBottomSheetDialog() {
        if (!mAttachBottomSheetDialog.isShowing) {
            mAttachBottomSheetDialog.show()
        }
    }

    private fun dismissAttachBottomSheetDialog() {
        if (mAttachBottomSheetDialog.isShowing) {
            mAttachBottomSheetDialog.dismiss()
        }
    }

    private fun showMediaError(error: AddMediaError, mimetype: String? = null) {
        // The default message stays for any error kind not matched below.
        var msgId = R.string.MmsUnableCompressAttachmentDlgMsg
        when (error) {
            AddMediaError.INVALID_FILE_DATA, AddMediaError.FAILED_TO_CREATE_NEW_FILE -> msgId = R.string.MediaEncoderCompressionError
            AddMediaError.UNSUPPORTED_LARGE_FILE -> msgId = R.string.MediaEncoderOverThreshold
            AddMediaError.UNSUPPORTED_TYPE -> msgId = R.string.MediaEncoderUnsupportedFormatError
            AddMediaError.UPLOAD -> msgId = R.string.FailedToUpload
            else -> {}
        }

        val title = getString(R.string.ErrorTitle)
        // Only the unsupported-type message is formatted with the mime type, which may be null.
        val message = if (error == AddMediaError.UNSUPPORTED_TYPE) {
            getString(msgId, mimetype)
        } else {
            getString(msgId)
        }

        showErrorDialog(title, message)
    }

    fun showGlobalProgressBar() {
        // At most one progress dialog exists; it is shown on the activity's fragment manager, and
        // hideGlobalProgressBar removes it.
        if (mProgressDialog != null) {
            return
        }

        val activity = activity ?: return

        mProgressDialog = MaterialDialogFragment.createProgressDialog(
            activity,
            getString(R.string.Downloading),
            null
        ).apply {
            show(activity.supportFragmentManager)
        }
    }

    fun hideGlobalProgressBar() {
        // Calling this with no dialog shown does nothing.
        mProgressDialog?.dismiss()
        mProgressDialog = null
    }

    private fun enableSending(enable: Boolean) {
        mSendBtn.isEnabled = enable
        mSendBtn.setImageDrawable(if (enable) mSendBtnResEnabled else mSendBtnResDisabled)
    }

    abstract inner class PermissionChangedListener : PermissionsChecker.OnPermissionChanged {
        /**
         * A granted permission runs the subclass action; a refusal shows the storage explanation
         * dialog.
         */
        override fun onRequestPermissionsResult(requestId: Int, permissions: Array<String>, isAllowed: Boolean) {
            if (isAllowed) {
                permissionAllowed()
            } else {
                showStoragePermissionNeedExplanationDialog()
            }
        }

        abstract fun permissionAllowed()
    }

    fun addNewMessages(messages: Iterable<ChatMessageDomainModel>) {
        // New messages go into the adapter before the host is told that a message was sent.
        mAdapter.addNew(messages)
        // A host that does not implement OnThreadActionListener is not notified; an error is
        // logged instead.
        if (activity is OnThreadActionListener) {
            (activity as OnThreadActionListener).onMessageSent()
        }else {
            ASLog.e(LOG_TAG + "Activity should implement OnThreadActionListener interface")
        }
    }

    fun scrollListToNewMessage(smoothScroll: Boolean) {
        if (smoothScroll) {
            val context = context
            // SNAP_TO_START lines position 0 up with the start edge of the list when the scroll
            // ends.
            val smoothScroller : RecyclerView.SmoothScroller  = object : LinearSmoothScroller(context) {
                override fun getVerticalSnapPreference(): Int = SNAP_TO_START
            }
            smoothScroller.targetPosition = 0
            // Throws if the list has no layout manager, which setupMessagesList provides.
            mMessagesList.layoutManager!!.startSmoothScroll(smoothScroller)
        } else {
            // Jumps to position 0 without animation.
            mMessagesList.scrollToPosition(0)
        }
    }

    private fun updateTitle() {
        mTitleBridge?.setupTitle(screenTitle, null)
    }

    /**
     * Open device's camera app for a new media file to be recorded
     *
     * @param mediaType - type of the media that we need to record - image or video
     */
    private fun openCaptureApp(uri: Uri, mediaType: MediaItemType) {
        // The capture app writes its output into the given URI; the flag grants it read access to
        // that URI.
        val intent = Intent(getActionForNewMediaIntent(mediaType)).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putExtra(MediaStore.EXTRA_OUTPUT, uri)
        }

        val context: Context? = activity
        if (!com.dortevik.android.asl.utils.SystemUtils.startExternalActivityForResult(this, intent, getRequestCodeForNewMediaIntent(mediaType))) {
            Toast.makeText(context, getErrorTextForNewMediaIntent(mediaType), Toast.LENGTH_SHORT).show()
        }
    }

    private fun getRequestCodeForNewMediaIntent(mediaType: MediaItemType): Int {
        // An image gives REQUEST_IMAGE_CAPTURE (1); any other type gives REQUEST_VIDEO_CAPTURE
        // (2).
        val requestCode = if (mediaType == MediaItemType.MEDIA_TYPE_IMAGE) ThreadMessagesRequestCodes.REQUEST_IMAGE_CAPTURE else ThreadMessagesRequestCodes.REQUEST_VIDEO_CAPTURE
        return requestCode.ordinal
    }

    private fun getActionForNewMediaIntent(mediaType: MediaItemType): String {
        // Anything other than an image starts video capture.
        return if (mediaType == MediaItemType.MEDIA_TYPE_IMAGE) {
            MediaStore.ACTION_IMAGE_CAPTURE
        } else {
            MediaStore.ACTION_VIDEO_CAPTURE
        }
    }

    private fun getErrorTextForNewMediaIntent(mediaType: MediaItemType): Int {
        return if (mediaType == MediaItemType.MEDIA_TYPE_IMAGE) {
            R.string.ErrorNoAppsToTakePhotoMessage
        } else {
            R.string.ErrorNoAppsToTakeVideoMessage
        }
    }

    fun startGalleryScanning(folder: String) {
        // Scans the folder path with no mime types and no completion callback.
        MediaScannerConnection.scanFile(activity, arrayOf(folder), null, null)
    }

    fun openNativeViewer(fullMediaContentUri: Uri?, mimetype: String) {
        // A non-zero return is a string resource describing why no viewer could be started, shown
        // as a toast.
        val errorResourceId = MultimediaHelper.startExternalMediaViewerApp(fullMediaContentUri, mimetype, requireContext())
        if (errorResourceId != 0) {
            Toast.makeText(context, errorResourceId, Toast.LENGTH_SHORT).show()
        }
    }

    fun setArguments(
        notificationType: String?,
        isRequestMsgFocus: Boolean,
        channelId: String?,
        channelDisplayName: String?,
        isDirectChannel: Boolean) {
        // Stored under the same keys that initFragmentArguments reads.
        val arguments = Bundle()
        arguments.putString(EXTRA_NOTIFICATION_TYPE, notificationType)
        arguments.putBoolean(EXTRA_REQUEST_MSG_FOCUS, isRequestMsgFocus)
        arguments.putString(EXTRA_CHANNEL_ID, channelId)
        arguments.putString(EXTRA_CHANNEL_DISPLAY_NAME, channelDisplayName)
        arguments.putBoolean(EXTRA_IS_DIRECT_CHANNEL, isDirectChannel)
        // Fragment.setArguments rejects calls once the fragment's state has been saved.
        setArguments(arguments)
    }

    fun showWebError(uiWebError: UiWebError) {
        mWebErrorView?.showError(uiWebError)
    }

    /**
     * Bus Event Listeners
     */

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun onContactUpdEvent(contactUpdEvent: ContactUpdEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun onContactGetMapEvent(contactEventsMapEvent: ContactGetMapEvent) {
    }

    /**
     * Inner Classes
     */

    inner class ForegroundSubscriber : IForegroundSubscriber {

        /**
         * Registered through ForegroundSubscriber; insufficient storage shows a full-inbox dialog,
         * and every other code shows the connection error dialog.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onMessagingErrorRecieved(event: MessagingErrorEvent) {
            if (event.code == MessagingErrorEvent.Error.INSUFFICIENT_STORAGE) {
                showErrorDialog(getString(R.string.MessagingUnableToSendMessageTitle), getString(R.string.MessagingInboxIsFullMessage))
            } else {
                showConnectionErrorDialog()
            }
        }
    }

    /**
     * Implemented by the host activity, which draws the channel name as the screen title.
     */
    interface TitleBridge {
        fun setupTitle(title: String?, subtitle: String?)
    }

    companion object {
        private const val CLASS_NAME = "ThreadMessagesFragment"

        private val LOG_TAG = CLASS_NAME + ": "

        /**
         * Provide the channel ID to build a conversation
         */
        const val EXTRA_CHANNEL_ID = "channel_id"

        /**
         * Provide the channel display name to build a conversation
         */
        const val EXTRA_CHANNEL_DISPLAY_NAME = "channel_display_name"

        /**
         * Provide the is_direct boolean to display DM messages
         */
        const val EXTRA_IS_DIRECT_CHANNEL= "channel_is_direct"

        /**
         * Provide the notification type
         */
        const val EXTRA_NOTIFICATION_TYPE = "notification_type"

        /**
         * Provide a boolean to specify if by default the message edittext field should have the focus
         */
        const val EXTRA_REQUEST_MSG_FOCUS = "extra_request_msg_focus"

        /**
         * Debounce time for draft saving, in milliseconds, as passed to delay.
         */
        private const val TIMEOUT_DRAFTS = 300L
    }

    /**
     * Interface to communicate with parent Activity
     */
    interface OnThreadActionListener {
        /**
         * Called by addNewMessages after sent messages have been added to the list.
         */
        fun onMessageSent()
    }
}
