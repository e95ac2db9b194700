/*
 * Shows one messaging thread as a reversed message list above a composer, and ties three
 * collaborators together. ThreadMessagesViewModel owns the list, the draft, loading and pin state;
 * it pushes each ThreadMessagesState to render and each ThreadMessagesViewEffect to renderEffect.
 * The messages presenter handles composing, attachments and capture, and calls back through the
 * IMessagesView methods; the messaging manager fetches, marks read, retries and deletes. The
 * thread comes from the arguments, the view model is set up once in onViewCreated or
 * dispatchArgumentsToViews, and the presenter is attached only between onStart and onStop. Gallery
 * and camera results return through onActivityResult keyed by enum ordinals, while template and
 * details results use registered launchers.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.view

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.events.DidsChangedEvent
import com.dortevik.android.asl.events.MessagesChangedEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.IMessagingManager
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.android.messaging.Message
import com.dortevik.android.messaging.ThreadIdentifier
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentMessagesBinding
import com.dortevik.mobile.ui.AbsActivity
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.IForegroundSubscriber
import com.dortevik.mobile.ui.MaterialDialogFragment
import com.dortevik.mobile.ui.messaging.AbsConversationFragment
import com.dortevik.mobile.ui.messaging.MediaViewerActivity
import com.dortevik.mobile.ui.messaging.MessagingHelper
import com.dortevik.mobile.ui.messaging.MessagingNotificationController
import com.dortevik.mobile.ui.messaging.TitleConfigurator
import com.dortevik.mobile.ui.messaging.multimedia.MediaItemType
import com.dortevik.mobile.ui.messaging.multimedia.MultimediaHelper
import com.dortevik.mobile.ui.messaging.multimedia.attachment.AttachmentAdapter
import com.dortevik.mobile.ui.messaging.multimedia.attachment.AttachmentError
import com.dortevik.mobile.ui.messaging.multimedia.attachment.AttachmentListener
import com.dortevik.mobile.ui.messaging.multimedia.attachment.AttachmentVO
import com.dortevik.mobile.ui.messaging.multimedia.attachment.toAttachmentError
import com.dortevik.mobile.ui.messaging.multimedia.errors.AddMediaError
import com.dortevik.mobile.ui.messaging.multimedia.presenter.IMessagesPresenter
import com.dortevik.mobile.ui.messaging.multimedia.presenter.IMessagesView
import com.dortevik.mobile.ui.messaging.multimedia.presenter.MessagesPresenterFactory
import com.dortevik.mobile.ui.messaging.multimedia.web.UiWebError
import com.dortevik.mobile.ui.messaging.v2.PinOptionState
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.LoadingState
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.MessageItemVO
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.State
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.ThreadMessagesState
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.ThreadMessagesUserAction
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.ThreadMessagesViewEffect
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.ThreadMessagesViewModel
import com.dortevik.mobile.ui.messaging.v2.scheduledmessaglist.ScheduledThreadMessagesFragment
import com.dortevik.mobile.ui.messaging.threaddetails.view.ThreadDetailsActivity
import com.dortevik.mobile.utilities.SystemUtils
import com.dortevik.mobile.v2.messagingtemplates.activity.MessagingTemplatesActivity
import com.dortevik.mobile.v2.messagingtemplates.models.TemplateParam
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.parceler.Parcels

/**
 * The messages of one SMS/MMS thread with the composer below them. The thread is given by the
 * "contacts_with_numbers" argument: its keys are the remote numbers. The list comes from
 * [ThreadMessagesViewModel]; attachments and sending go through the messages presenter.
 */
class ThreadMessagesFragment : AbsConversationFragment(), AttachmentListener, IMessagesView {

    /**
     * Request codes are the ordinals, shared with the scheduled messages screen.
     */
    enum class ThreadMessagesRequestCodes {
        /**
         * The ordinals are the request codes: gallery 0, image 1, video 2, permission 3 and
         * invalid 4. Adding or reordering entries changes the codes that onActivityResult and the
         * permission request match.
         */
        REQUEST_GET_FROM_GALLERY,
        REQUEST_IMAGE_CAPTURE,
        REQUEST_VIDEO_CAPTURE,
        PERMISSION_REQUEST_CODE,
        REQUEST_INVALID;

        /**
         * Example: fromValue(2) gives REQUEST_VIDEO_CAPTURE, while fromValue(9) or a negative code
         * gives REQUEST_INVALID.
         */
        companion object {
            /**
             * A code with no matching ordinal is REQUEST_INVALID, which is ignored.
             */
            fun fromValue(value: Int): ThreadMessagesRequestCodes =
                values().find { it.ordinal == value } ?: REQUEST_INVALID
        }
    }

    /**
     * Implemented by the host activity.
     */
    interface OnThreadActionListener {
        /**
         * Called from addNewMessages after the presenter hands over the newly sent messages, and
         * only when the host activity implements this interface.
         */
        fun onMessageSent()

        /**
         * The messaging number changed, so this thread no longer belongs to it.
         */
        fun onDidsChanged()
    }

    /**
     * Keeps the unsent text of the thread while the screen is away.
     */
    interface DraftMessageKeeper {
        /**
         * Written in onStop with the composer's current text.
         */
        fun setDraftMessage(draft: String?)
        /**
         * Read through keptDraft when the view model is set up or restarted; a null here becomes
         * an empty draft.
         */
        fun getDraftMessage(): String?
    }

    /**
     * Scoped to this fragment, so it outlives the view and a configuration change.
     * isViewModelInitialized tells whether initViewModel already ran on it.
     */
    internal val viewModel: ThreadMessagesViewModel by viewModels()

    /**
     * Created in setupMessagesList. The list, selection and loading callbacks all read it, so none
     * of them may run before onViewCreated.
     */
    lateinit var mAdapter: MessagesAdapter

    private var _binding: FragmentMessagesBinding? = null

    /**
     * Valid between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Created in onCreateView and attached to this view only between onStart and onStop. Its
     * mediaIds go with a scheduled message.
     */
    private lateinit var messagesPresenter: IMessagesPresenter
    /**
     * Backs the horizontal attachment strip. Its rows are added, updated and removed by the
     * IMessagesView callbacks, keyed by media id.
     */
    private lateinit var attachmentAdapter: AttachmentAdapter

    /**
     * Maps remote number to contact and is copied from the arguments. For the title and the
     * details screen, the view model's contactsMap wins once it is not empty.
     */
    private var contacts: HashMap<String, ContactModel> = HashMap()
    /**
     * Null when the arguments carried no contacts. Then fetching, sending, refreshing and result
     * handling all return early.
     */
    private var threadIdentifier: ThreadIdentifier? = null
    /**
     * From EXTRA_HANDLE_TITLE; updateTitle does nothing while it is false.
     */
    private var isHandleTitle = false
    /**
     * From EXTRA_REQUEST_MSG_FOCUS. While it is true, each onStart focuses the composer and opens
     * the keyboard.
     */
    private var isRequestMsgFocus = false

    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. While it is set, taps
     * select messages instead of opening or retrying them.
     */
    private var actionMode: ActionMode? = null
    /**
     * These four items are found in onCreateActionMode and nulled in onDestroyActionMode, so the
     * null-checked updates in changeItemState do nothing when no mode is active.
     */
    private var actionCopy: MenuItem? = null
    private var actionShare: MenuItem? = null
    private var actionDetails: MenuItem? = null
    private var actionRetry: MenuItem? = null
    /**
     * The pin state last applied to the menu. render compares the new state against it, so the
     * options menu is rebuilt only on a change.
     */
    private var pinMenuState: PinOptionState = PinOptionState.NONE
    /**
     * The dialog last shown by showErrorDialog. It is checked so that a second error is dropped
     * while this one is still added.
     */
    private var errorDialog: MaterialDialogFragment? = null

    /**
     * Looked up from ServiceManager on every access rather than held.
     */
    private val messagingManager: IMessagingManager
        get() = ServiceManager.getInstance().getManager("messaging_manager") as IMessagingManager

    private val loggerManager: ILoggerManager
        get() = ServiceManager.getInstance().getManager("logger") as ILoggerManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        setForegroundSubscriber(ForegroundSubscriber())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The presenter and attachment adapter are created here, before onViewCreated wires them
        // to views and onStart attaches the presenter.
        _binding = FragmentMessagesBinding.inflate(inflater, container, false)
        messagesPresenter = MessagesPresenterFactory().getMediaPresenter()
        attachmentAdapter = AttachmentAdapter(requireContext(), this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list and composer need the binding and the presenter made in onCreateView. Both
        // sheets start hidden.
        setupMessagesList()
        setupComposer()
        setupAttachSheet()
        setupScheduleSheet()

        // Pull-to-refresh fetches again. The scheduled banner tap is passed to the view model.
        binding.messagesSwiper.setOnRefreshListener { refreshMessages() }
        binding.viewScheduled.setOnClickListener { viewModel.viewScheduledMessagesClicked() }

        // The view model is set up only once. After a configuration change it is already
        // initialized and keeps its state, and without a thread it is left alone.
        val threadId = threadIdentifier
        if (threadId != null && !isViewModelInitialized()) {
            viewModel.initViewModel(contacts, threadId, keptDraft())
            // RequestContacts follows initViewModel, so it runs against the thread just set.
            viewModel.handle(ThreadMessagesUserAction.RequestContacts)
        }

        // Observing with viewLifecycleOwner stops delivery after onDestroyView, when binding would
        // throw.
        viewModel.viewStates().observe(viewLifecycleOwner) { render(it) }
        // Effects arrive untyped and are cast to ThreadMessagesViewEffect before renderEffect
        // handles them.
        viewModel.viewEffects().observe(viewLifecycleOwner) { renderEffect(it as ThreadMessagesViewEffect) }
    }

    override fun onStart() {
        super.onStart()
        // Attached on every start and detached in onStop, so presenter callbacks reach this view
        // only while it is started.
        messagesPresenter.attach(this)
        val threadId = threadIdentifier ?: return
        // Each start fetches the thread's messages, marks the thread read, registers it with the
        // notification controller as the active thread for the current messaging number, and logs
        // the screen view.
        messagingManager.getMessages(threadId)
        messagingManager.markAsRead(threadId)
        MessagingNotificationController.getInstance().setActiveMessagingThread(threadId, messagingDid())
        loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_MSG_MSG_LIST)
        // Only when the arguments asked for it, the composer takes focus and the keyboard opens,
        // again on every start.
        if (isRequestMsgFocus) {
            binding.composeMessageText.requestFocus()
            SystemUtils.showKeyboard(binding.composeMessageText, context)
        }
    }

    override fun onStop() {
        // Detached here, matching the attach in onStart.
        messagesPresenter.detach()
        threadIdentifier?.let {
            // Undoes setActiveMessagingThread from onStart for the same thread and number.
            MessagingNotificationController.getInstance().clearActiveMessagingNumber(it, messagingDid())
        }
        (activity as? DraftMessageKeeper)?.setDraftMessage(binding.composeMessageText.text.toString())
        super.onStop()
    }

    override fun onDestroyView() {
        // Ending the action mode here runs onDestroyActionMode before the binding is released.
        actionMode?.finish()
        // From here, binding throws until the next onCreateView.
        _binding = null
        super.onDestroyView()
    }

    /**
     * Reads the thread from the arguments; the views are updated in [dispatchArgumentsToViews].
     */
    override fun initFragmentArguments() {
        // With no arguments, the previous contacts and thread stay in place.
        val args = arguments ?: return
        // The contacts map arrives wrapped by Parceler. A missing map gives empty contacts and a
        // null thread.
        val contactsArg: Map<String, ContactModel>? = Parcels.unwrap(args.getParcelable(EXTRA_NUMBERS_WITH_CONTACTS))
        contacts = HashMap(contactsArg.orEmpty())
        // The identifier is built from a list of every key, in the map's iteration order. For
        // example, a map with keys A and B gives a ThreadIdentifier over both numbers.
        threadIdentifier = if (contacts.isEmpty()) null else ThreadIdentifier(ArrayList(contacts.keys))
        isHandleTitle = args.getBoolean(EXTRA_HANDLE_TITLE, false)
        isRequestMsgFocus = args.getBoolean(EXTRA_REQUEST_MSG_FOCUS, false)
    }

    /**
     * New arguments while the view exists: the same thread keeps its messages, another thread is
     * loaded in their place.
     */
    override fun dispatchArgumentsToViews() {
        // Without a thread, the views keep whatever they showed.
        val threadId = threadIdentifier ?: return
        if (isViewModelInitialized()) {
            // RestartThread hands the view model the new contacts, thread and kept draft in one
            // action, so an initialized view model is switched over rather than set up again.
            viewModel.handle(ThreadMessagesUserAction.RestartThread(contacts, threadId, keptDraft()))
        } else {
            viewModel.initViewModel(contacts, threadId, keptDraft())
            viewModel.handle(ThreadMessagesUserAction.RequestContacts)
        }
        // Fetches only when started; otherwise onStart fetches for the new thread.
        if (isStateAtLeastStarted()) {
            messagingManager.getMessages(threadId)
        }
        // Rebuilds the menu, since whether the call item shows depends on whether the new thread
        // is a group.
        activity?.invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_thread_messages, menu)
        // Calling is offered only for a thread with one other person.
        menu.findItem(R.id.action_thread_call)?.isVisible =
            threadIdentifier?.let { !MessagingHelper.isGroupThread(it) } ?: false
        // Hidden while the state is NONE. UNPIN shows the Unpin title, and any other state shows
        // Pin.
        menu.findItem(R.id.action_pin_unpin)?.apply {
            isVisible = pinMenuState != PinOptionState.NONE
            setTitle(if (pinMenuState == PinOptionState.UNPIN) R.string.Unpin else R.string.Pin)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item returns true to consume the click; any other id goes to the base
        // class.
        return when (item.itemId) {
            R.id.action_thread_call -> {
                callRemoteNumber()
                true
            }
            R.id.action_pin_unpin -> {
                // The menu title follows whatever pinMenuState the view model's next state
                // carries.
                viewModel.handle(ThreadMessagesUserAction.PinUnpinThread)
                true
            }
            R.id.action_thread_details -> {
                showThreadDetails()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun render(state: ThreadMessagesState) {
        // Each state hands the adapter its full message list.
        mAdapter.updateItems(state.messages)
        // The swiper spins only for REFRESHING and the progress row shows only for LOADING_MORE.
        // Since there is one loadingState, the two never show together.
        binding.messagesSwiper.isRefreshing = state.loadingState == LoadingState.REFRESHING
        if (state.loadingState == LoadingState.LOADING_MORE) {
            mAdapter.showProgressView()
        } else {
            mAdapter.hideProgressView()
        }

        // The equality check stops the text watcher from writing the same text back.
        if (binding.composeMessageText.text.toString() != state.draftText) {
            binding.composeMessageText.setText(state.draftText)
            binding.composeMessageText.setSelection(state.draftText.length)
        }

        // While typing, the extra composer buttons fold behind the "more" button.
        val areButtonsVisible = state.isOnPause || state.draftText.isEmpty()
        binding.addAttachment.visibility = if (areButtonsVisible) View.VISIBLE else View.GONE
        // Schedule and template each also need their feature check, so they can stay hidden while
        // attach shows.
        binding.scheduleBtn.visibility = if (areButtonsVisible && isSchedulingAvailable()) View.VISIBLE else View.GONE
        binding.useTemplate.visibility =
            if (areButtonsVisible && viewModel.isMessagingTemplatesEnabled()) View.VISIBLE else View.GONE
        binding.more.visibility = if (areButtonsVisible) View.GONE else View.VISIBLE

        // No scheduled info hides the banner. With info, only the count text is set, for example
        // the plural form for 3 when the count is 3; showing the banner is left to the
        // ShowNotification effect.
        val info = state.scheduledInfo
        if (info == null) {
            binding.scheduledNotificationView.visibility = View.GONE
        } else {
            binding.scheduledNotify.text = resources.getQuantityString(R.plurals.scheduled_messages_count, info.count, info.count)
        }

        // Invalidating the options menu makes onCreateOptionsMenu run again with the new
        // pinMenuState.
        if (pinMenuState != state.pinMenuState) {
            pinMenuState = state.pinMenuState
            activity?.invalidateOptionsMenu()
        }
        // Runs on every state, so the title picks up the contacts the view model loaded.
        updateTitle()
    }

    private fun renderEffect(effect: ThreadMessagesViewEffect) {
        // Error dialogs go through showErrorDialog, which allows one at a time; the pin-limit
        // dialog is shown directly.
        when (effect) {
            is ThreadMessagesViewEffect.ShowNotification ->
                binding.scheduledNotificationView.visibility = if (effect.show) View.VISIBLE else View.GONE
            is ThreadMessagesViewEffect.ShowThreadPinnedUnpinnedMessageEffect ->
                Toast.makeText(
                    requireContext(),
                    if (effect.pinned) R.string.NotifyThreadPinned else R.string.NotifyThreadUnPinned,
                    Toast.LENGTH_SHORT
                ).show()
            is ThreadMessagesViewEffect.ShowScheduledMessages -> showScheduledMessages(effect.remoteNumbers)
            ThreadMessagesViewEffect.ShowInsufficientStorageErrorDialog ->
                showErrorDialog(getString(R.string.MessagingUnableToSendMessageTitle), getString(R.string.MessagingInboxIsFullMessage))
            ThreadMessagesViewEffect.ShowMaximumPinnedThreadsLimitReachedEffect ->
                MaterialDialogFragment.createDialog(getString(R.string.MaxPinThreadsReached), null,
                    getString(R.string.Ok), null, null).show(childFragmentManager)
            ThreadMessagesViewEffect.ShowConnectionErrorDialog -> showConnectionErrorDialog()
            // After a scheduled send succeeds, the presenter is told through delaySent as well as
            // the user through a toast.
            ThreadMessagesViewEffect.ScheduledMessageSendSuccess -> {
                Toast.makeText(requireContext(), R.string.ScheduledMessagesSendSuccess, Toast.LENGTH_SHORT).show()
                messagesPresenter.delaySent()
            }
            ThreadMessagesViewEffect.ScheduledMessageSendFailed ->
                showErrorDialog(getString(R.string.ErrorTitle), getString(R.string.ScheduledMessagesSendError))
        }
    }

    private fun setupMessagesList() {
        // Reversed, so position 0, the newest message, sits at the bottom.
        binding.messagesList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
        // A fixed size lets RecyclerView skip measuring the list itself when its items change.
        binding.messagesList.setHasFixedSize(true)
        // Any touch on a non-empty list hides the keyboard. Returning false lets the list still
        // scroll and deliver clicks.
        binding.messagesList.setOnTouchListener { v, _ ->
            if (((v as RecyclerView).adapter?.itemCount ?: 0) > 0) {
                SystemUtils.hideKeyboard(v.windowToken, v.context)
            }
            false
        }
        // The click, media and long-click handlers are the lambdas below, and the adapter's
        // load-more callback runs loadMoreMessages.
        mAdapter = MessagesAdapter(
            requireContext(),
            onLoadMoreListener = { loadMoreMessages() },
            binding.messagesList,
            messageListActionListener = messageClickListener,
            mediaItemActionListener = mediaClickListener,
            messageLongClickListener = messageLongClickListener
        )
        binding.messagesList.adapter = mAdapter
    }

    private fun setupComposer() {
        binding.attachment.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.attachment.adapter = attachmentAdapter
        // Send and schedule start disabled until the presenter calls enableSending.
        enableSending(false)

        binding.composeMessageText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Every edit, typed or set in code, reaches the presenter and, once the view model is
            // set up, the view model's draft. render writes that draft back only when it differs.
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString().orEmpty()
                messagesPresenter.messageTextChanged(text)
                if (isViewModelInitialized()) {
                    viewModel.handle(ThreadMessagesUserAction.ChangeDraftMessage(text))
                }
            }
        })
        // Only focus loss is reported, and only after setup; the more button sends the same
        // action.
        binding.composeMessageText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && isViewModelInitialized()) {
                viewModel.handle(ThreadMessagesUserAction.TextFieldLostFocus)
            }
        }

        binding.sendBtn.setOnClickListener { onSendClicked() }
        binding.addAttachment.setOnClickListener {
            // The attach sheet opens only with the media permission: at once if it is granted, or
            // after the user allows it.
            checkExternalStoragePermission(object : PermissionChangedListener() {
                override fun permissionAllowed() {
                    showAttachBottomSheetDialog()
                }
            })
        }
        binding.more.setOnClickListener { viewModel.handle(ThreadMessagesUserAction.TextFieldLostFocus) }
        binding.scheduleBtn.setOnClickListener { showScheduleSheet() }
        // A chosen template comes back through templatesResult.
        binding.useTemplate.setOnClickListener {
            templatesResult.launch(Intent(requireActivity(), MessagingTemplatesActivity::class.java))
        }
    }

    private fun setupAttachSheet() {
        val sheet = binding.attachBottomSheetView
        // Both sheets start hidden. showAttachBottomSheetDialog and showScheduleSheet each hide
        // the other, so at most one is visible.
        sheet.root.visibility = View.GONE
        // Gallery picking is handled here; photo and video are left to the presenter.
        sheet.addFromGallery.setOnClickListener { onChooseFromGalleryClicked() }
        sheet.takePhoto.setOnClickListener { messagesPresenter.takePhotoClicked() }
        sheet.takeVideo.setOnClickListener { messagesPresenter.takeVideoClicked() }
    }

    private fun setupScheduleSheet() {
        val sheet = binding.attachBottomScheduleView
        sheet.root.visibility = View.GONE
        sheet.closeImageView.setOnClickListener {
            // Closing also folds the pickers back before hiding the sheet.
            sheet.dayPicker.showPickers(false)
            sheet.root.visibility = View.GONE
        }
        // The picked time, the composer text and the presenter's attachment media ids go to the
        // view model together.
        sheet.dayPicker.setBtnClickListener { time ->
            sheet.root.visibility = View.GONE
            viewModel.sendScheduledMessage(time, binding.composeMessageText.text.toString(), messagesPresenter.mediaIds)
        }
    }

    private fun showScheduleSheet() {
        dismissAttachBottomSheetDialog()
        binding.attachBottomScheduleView.root.visibility = View.VISIBLE
    }

    /**
     * Read from the feature toggle on each render.
     */
    private fun isSchedulingAvailable(): Boolean =
        com.dortevik.android.asl.appstate.featuretoggles.Feature.SCHEDULED_MESSAGES.isEnabled

    private fun onSendClicked() {
        val threadId = threadIdentifier ?: return
        // Without a thread the tap does nothing. The presenter gets the raw editable text together
        // with the thread.
        messagesPresenter.messageComposed(binding.composeMessageText.text, threadId)
    }

    private fun refreshMessages() {
        val threadId = threadIdentifier ?: return
        // The view model is told before the manager is asked for the messages again.
        viewModel.handle(ThreadMessagesUserAction.RefreshMessages)
        messagingManager.getMessages(threadId)
    }

    /**
     * Asks for the messages older than the oldest one shown; one page at a time.
     */
    private fun loadMoreMessages() {
        val threadId = threadIdentifier ?: return
        // Runs only from NOT_LOADING, so a load-more during a refresh or during another load-more
        // is ignored. An empty adapter also ends here.
        if (viewModel.getViewState().loadingState != LoadingState.NOT_LOADING) return
        val oldest = mAdapter.firstItem ?: return
        viewModel.handle(ThreadMessagesUserAction.LoadMoreMessages)
        // The oldest shown message's createdTs is passed as the point from which the next page is
        // asked for.
        messagingManager.getNextMessages(threadId, oldest.createdTs)
    }

    /**
     * Returns false only when the position has no item. In action mode a tap toggles selection;
     * otherwise a message in ERROR_RETRY prompts for a retry, and any other message does nothing.
     */
    private val messageClickListener: (Int) -> Boolean = { position ->
        mAdapter.getItem(position)?.let { item ->
            if (actionMode != null) {
                changeItemState(item)
            } else if (item.state == State.ERROR_RETRY) {
                retryMessages(listOf(item), null)
            }
            true
        } ?: false
    }

    /**
     * In action mode a media tap selects just like a message tap. Otherwise, opening waits on the
     * media read permission through the listener built for that position.
     */
    private val mediaClickListener: (Int) -> Boolean = { position ->
        if (actionMode != null) {
            messageClickListener(position)
        } else {
            checkExternalStoragePermission(mediaItemPermissionListener(position))
            true
        }
    }

    /**
     * Starting the action mode sets actionMode through onCreateActionMode, so the item toggled
     * next updates the new menu.
     */
    private val messageLongClickListener: (Int) -> Boolean = { position ->
        if (actionMode == null) {
            mAdapter.isSelectable = true
            requireActivity().startActionMode(actionModeCallback)
        }
        mAdapter.getItem(position)?.let { changeItemState(it) }
        true
    }

    /**
     * Opens the first media of the message at this position.
     */
    fun onMediaClicked(position: Int) {
        // Nothing happens for a position with no item, an item with no stored Message, or a
        // message without media.
        val item = mAdapter.getItem(position) ?: return
        viewModel.getMessage(item)?.media?.firstOrNull()?.let { messagesPresenter.mediaClicked(it) }
    }

    private fun changeItemState(message: MessageItemVO) {
        // The item is toggled in the adapter first. If the adapter then reports it is no longer
        // selectable, the action mode ends.
        mAdapter.changeItemState(message)
        if (!mAdapter.isSelectable) {
            actionMode?.finish()
            return
        }
        val selected = mAdapter.selectedItems
        // Example: two selected messages give the title 2, hide copy, share and details, and show
        // retry only if both are ERROR_RETRY. One selected message with text shows copy, share and
        // details.
        actionMode?.title = selected.size.toString()
        val single = selected.singleOrNull()
        val hasText = single?.messageText?.isNotEmpty() == true
        actionCopy?.isVisible = hasText
        actionShare?.isVisible = hasText
        actionDetails?.isVisible = single != null
        actionRetry?.isVisible = selected.isNotEmpty() && selected.all { it.state == State.ERROR_RETRY }
    }

    private val actionModeCallback = object : ActionMode.Callback {
        // Keeps the mode and its items so changeItemState can adjust them as the selection
        // changes.
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            actionMode = mode
            requireActivity().menuInflater.inflate(R.menu.menu_chat_action_mode, menu)
            actionCopy = menu.findItem(R.id.action_copy_message)
            actionDetails = menu.findItem(R.id.action_details_message)
            actionShare = menu.findItem(R.id.action_share_message)
            actionRetry = menu.findItem(R.id.action_retry_message)
            return true
        }

        // Returns false because the menu items are changed directly in changeItemState.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

        // Copy, share and details act on the first selected item and end the mode. Retry ends it
        // only on confirmation, and delete hands the mode to ActionDeleteDialogListener.
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            val selected = mAdapter.selectedItems
            when (item.itemId) {
                R.id.action_copy_message -> {
                    copyText(selected.firstOrNull())
                    mode.finish()
                }
                R.id.action_share_message -> {
                    shareText(selected.firstOrNull())
                    mode.finish()
                }
                R.id.action_details_message -> {
                    showMessageDetails(selected.firstOrNull())
                    mode.finish()
                }
                R.id.action_retry_message -> retryMessages(selected, mode)
                R.id.action_delete_message -> deleteMessages(selected.size, mode)
                else -> return false
            }
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Turns selection off in the adapter and drops the mode and its items, whether the
            // mode ended by a button, by back, or from onDestroyView.
            mAdapter.isSelectable = false
            actionMode = null
            actionCopy = null
            actionShare = null
            actionDetails = null
            actionRetry = null
        }
    }

    private fun copyText(message: MessageItemVO?) {
        val text = message?.messageText
        if (text.isNullOrEmpty()) return
        // The clip is labelled with the Copy string. Nothing is copied when the item or its text
        // is missing or empty.
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.Copy), text))
    }

    private fun shareText(message: MessageItemVO?) {
        val text = message?.messageText
        if (text.isNullOrEmpty()) return
        // A plain-text ACTION_SEND shown through a chooser, so the user picks the target app.
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_TEXT, text)
            type = "text/plain"
        }
        startActivity(Intent.createChooser(sendIntent, resources.getText(R.string.Share)))
    }

    private fun showMessageDetails(message: MessageItemVO?) {
        val item = message ?: return
        // The details are built from the stored Message behind the item; if none is found, no
        // dialog shows.
        val details = viewModel.getMessage(item) ?: return
        MaterialDialogFragment.createDialog(
            getString(R.string.MessageDetails),
            MessageDetails.getDetailsString(requireContext(), details),
            null, null, null
        ).show(childFragmentManager)
    }

    /**
     * Asks before sending the failed messages again; confirming also ends the selection.
     */
    private fun retryMessages(messages: List<MessageItemVO>, mode: ActionMode?) {
        // Only items the view model can map to stored messages are retried; if none map, no dialog
        // shows.
        val toRetry = viewModel.getMessages(messages)
        if (toRetry.isEmpty()) return
        MessagingHelper.showMessagingConfirmationDialog(
            activity as AppCompatActivity?,
            getString(R.string.ThreadActionRetryMessage),
            object : MaterialDialogFragment.OnClickDialogListener {
                override fun onDialogPositiveClick(dialog: DialogFragment) {
                    messagingManager.retryToSendMessages(toRetry)
                    dialog.dismiss()
                    // A retry started from a single tap passes a null mode, so only an action-mode
                    // retry ends a selection here.
                    mode?.finish()
                }

                override fun onDialogNegativeClick(dialog: DialogFragment) {
                    // Cancel keeps both the selection and the action mode.
                    dialog.dismiss()
                }
            },
            getString(R.string.Ok),
            getString(R.string.Cancel)
        )
    }

    /**
     * The prompt uses the plural for count, e.g. the form for three messages when 3 are selected.
     * The confirm handling lies in ActionDeleteDialogListener, which gets this fragment and the
     * mode.
     */
    private fun deleteMessages(count: Int, mode: ActionMode) {
        MessagingHelper.showDeleteConfirmationDialog(
            activity as AppCompatActivity?,
            resources.getQuantityString(R.plurals.thread_delete_messages, count, count),
            ActionDeleteDialogListener(this, mode)
        )
    }

    private fun showThreadDetails() {
        // Without contacts, the details screen is not opened.
        if (contacts.isEmpty()) return
        val intent = Intent(requireContext(), ThreadDetailsActivity::class.java).apply {
            // Prefers the view model's contactsMap and falls back to the argument contacts when it
            // is empty. The copy into a HashMap is what Parceler wraps.
            putExtra(EXTRA_NUMBERS_WITH_CONTACTS, Parcels.wrap(HashMap(viewModel.getViewState().contactsMap.ifEmpty { contacts })))
        }
        threadDetailsResult.launch(intent)
    }

    /**
     * The details screen reports a deleted thread; the host is told so it can close.
     */
    private val threadDetailsResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK &&
                result.data?.getBooleanExtra(RESULT_THREAD_WAS_DELETED, false) == true
            ) {
                // As a property initializer, the launcher is registered before the fragment is
                // created, as the result API requires. A deleted thread is also deleted through
                // the manager, then reported to the parent under RESULT_THREAD_WAS_DELETED along
                // with the contacts.
                threadIdentifier?.let { messagingManager.deleteThreads(listOf(it)) }
                parentFragmentManager.setFragmentResult(
                    RESULT_THREAD_WAS_DELETED,
                    Bundle().apply { putParcelable(EXTRA_NUMBERS_WITH_CONTACTS, Parcels.wrap(contacts)) }
                )
            }
        }

    /**
     * A chosen template replaces the text being composed.
     */
    private val templatesResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // setText goes through the text watcher, so the presenter and the view model's
                // draft both see the template body; the cursor moves to its end.
                result.data?.getParcelableExtra<TemplateParam>(MessagingTemplatesActivity.EXTRA_TEMPLATE)?.let {
                    binding.composeMessageText.setText(it.body)
                    binding.composeMessageText.setSelection(it.body.length)
                }
            }
        }

    private fun callRemoteNumber() {
        // Only a thread with exactly one remote number is called, and the attempt is logged before
        // the call.
        val number = threadIdentifier?.remoteNumbers?.singleOrNull() ?: return
        loggerManager.logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_OUT_CALL_ATTEMPT, CLTypes.GaAction.GA_MSG_FROM_MSG_LIST_SCREEN)
        com.dortevik.mobile.utilities.CallHelper.getInstance().makeCall(activity as AppCompatActivity?, number)
    }

    private fun showScheduledMessages(remoteNumbers: List<String>) {
        // The new fragment takes this fragment's container, found as the parent view's id, and the
        // back stack entry lets back return to the thread. With no view or parent, nothing
        // happens.
        val containerId = (view?.parent as? ViewGroup)?.id ?: return
        parentFragmentManager.beginTransaction()
            .replace(containerId, ScheduledThreadMessagesFragment.newInstance(remoteNumbers))
            .addToBackStack(null)
            .commit()
    }

    private fun onChooseFromGalleryClicked() {
        dismissAttachBottomSheetDialog()
        // The picker covers images only, and its result returns with
        // REQUEST_GET_FROM_GALLERY.ordinal.
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // A false return means no app took the intent, and a toast says so.
        if (!com.dortevik.android.asl.utils.SystemUtils.startExternalActivityForResult(
                this, pickIntent, ThreadMessagesRequestCodes.REQUEST_GET_FROM_GALLERY.ordinal
            )
        ) {
            Toast.makeText(requireContext(), R.string.ErrorNoAppsToSelectMediaMessage, Toast.LENGTH_SHORT).show()
        }
    }

    @Deprecated("Results of the gallery and camera apps are still delivered by request code.")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are dropped without a thread, on a result other than OK, or when the fragment is
        // detached.
        val threadId = threadIdentifier ?: return
        if (resultCode != Activity.RESULT_OK) return
        val context = context ?: return
        // Without the media read permission at return time, nothing is added and the explanation
        // dialog shows instead.
        if (PermissionsChecker.checkSelfPermission(context, PermissionsChecker.getReadMediaPermissions()) ==
            PackageManager.PERMISSION_DENIED
        ) {
            showStoragePermissionNeedExplanationDialog()
            return
        }
        when (ThreadMessagesRequestCodes.fromValue(requestCode)) {
            // GetMultipleContents.parseResult yields the picked uris, one or many, and each goes
            // to the presenter for this thread.
            ThreadMessagesRequestCodes.REQUEST_GET_FROM_GALLERY ->
                ActivityResultContracts.GetMultipleContents().parseResult(resultCode, data)
                    .forEach { messagesPresenter.mediaFileSelected(it, threadId) }
            // Both capture codes go to newMediaFileCaptured; the returned intent is not read.
            ThreadMessagesRequestCodes.REQUEST_IMAGE_CAPTURE,
            ThreadMessagesRequestCodes.REQUEST_VIDEO_CAPTURE -> messagesPresenter.newMediaFileCaptured(threadId)
            else -> {}
        }
    }

    // AttachmentListener
    override fun onCancelAttachmentMedia(mediaId: String) {
        // The presenter is told which media id the user cancelled.
        messagesPresenter.mediaCancelled(mediaId)
    }

    override fun onOpenAttachmentMedia(mediaId: String, error: AttachmentError) {
        // Only an attachment without an error opens. Each error kind shows its own dialog: media
        // errors through getAddMediaErrorText, connection errors through getWebErrorText.
        when (error) {
            AttachmentError.NO_ERROR -> messagesPresenter.attachmentMediaClicked(mediaId)
            AttachmentError.UPLOAD -> showMediaError(AddMediaError.UPLOAD)
            AttachmentError.COMPRESSION -> showMediaError(AddMediaError.COMPRESSION)
            AttachmentError.UNSUPPORTED_LARGE_FILE -> showMediaError(AddMediaError.UNSUPPORTED_LARGE_FILE)
            AttachmentError.UNSUPPORTED_TYPE -> showMediaError(AddMediaError.UNSUPPORTED_TYPE)
            AttachmentError.FAILED_TO_CREATE_NEW_FILE -> showMediaError(AddMediaError.FAILED_TO_CREATE_NEW_FILE)
            AttachmentError.INVALID_FILE_DATA -> showMediaError(AddMediaError.INVALID_FILE_DATA)
            AttachmentError.UNABLE_CONNECTION -> showWebError(UiWebError.UNABLE_CONNECTION)
            AttachmentError.AIRPLANE_CONNECTION -> showWebError(UiWebError.AIRPLANE_CONNECTION)
            AttachmentError.NO_NETWORK_CONNECTION -> showWebError(UiWebError.NO_NETWORK_CONNECTION)
            AttachmentError.INSUFFICIENT_STORAGE -> showWebError(UiWebError.INSUFFICIENT_STORAGE)
        }
    }

    // IMessagesView
    override fun openCaptureApp(mediaFileDestinationUri: Uri, mediaItemType: MediaItemType) {
        val isImage = mediaItemType == MediaItemType.MEDIA_TYPE_IMAGE
        // EXTRA_OUTPUT gives the capture app the destination uri, and the flag grants it read
        // access to that uri.
        val intent = Intent(if (isImage) MediaStore.ACTION_IMAGE_CAPTURE else MediaStore.ACTION_VIDEO_CAPTURE).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putExtra(MediaStore.EXTRA_OUTPUT, mediaFileDestinationUri)
        }
        // The code tells onActivityResult which capture finished: 1 for image, 2 for video.
        val requestCode = if (isImage) ThreadMessagesRequestCodes.REQUEST_IMAGE_CAPTURE else ThreadMessagesRequestCodes.REQUEST_VIDEO_CAPTURE
        if (!com.dortevik.android.asl.utils.SystemUtils.startExternalActivityForResult(this, intent, requestCode.ordinal)) {
            Toast.makeText(
                activity,
                if (isImage) R.string.ErrorNoAppsToTakePhotoMessage else R.string.ErrorNoAppsToTakeVideoMessage,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun startGalleryScanning(mediaPath: String) {
        // Asks the media scanner to index the file so it appears in media apps.
        MediaScannerConnection.scanFile(activity, arrayOf(mediaPath), null, null)
    }

    override fun addNewMessages(messages: Iterable<Message>) {
        // The sent messages reach the view model as SendMessages; after that the host, if it
        // listens, is told.
        viewModel.handle(ThreadMessagesUserAction.SendMessages(messages.toList()))
        (activity as? OnThreadActionListener)?.onMessageSent()
    }

    override fun scrollListToNewMessage(scrollToTheBottom: Boolean) {
        // Position 0 is the newest message, at the bottom of the reversed list. A smooth scroll is
        // used when asked for, otherwise an instant jump.
        if (scrollToTheBottom) {
            val smoothScroller = object : LinearSmoothScroller(context) {
                override fun getVerticalSnapPreference(): Int = SNAP_TO_START
            }
            smoothScroller.targetPosition = 0
            binding.messagesList.layoutManager?.startSmoothScroll(smoothScroller)
        } else {
            binding.messagesList.scrollToPosition(0)
        }
    }

    override fun showAttachment(mediaId: String, mediaItemType: MediaItemType, thumbnailUri: Uri, removeButtonVisible: Boolean) {
        // The strip is shown before the row is added. Each new row starts with NO_ERROR and no
        // error text.
        binding.attachment.visibility = View.VISIBLE
        attachmentAdapter.addItem(AttachmentVO(mediaId, mediaItemType, thumbnailUri, removeButtonVisible, AttachmentError.NO_ERROR, ""))
    }

    override fun showAttachmentThumbnail(mediaId: String, mediaItemType: MediaItemType, thumbnailUri: Uri) {
        // Rows are found by media id; updateItemMediaId moves a row to a new id.
        attachmentAdapter.updateUri(mediaId, thumbnailUri, mediaItemType)
    }

    override fun setAttachmentReady(mediaId: String, removeButtonVisible: Boolean, mediaItemType: MediaItemType) {
        // The type is set first, then the ready state together with whether the remove button
        // shows.
        attachmentAdapter.updateMediaItemType(mediaId, mediaItemType)
        attachmentAdapter.updateIsReady(mediaId, removeButtonVisible)
    }

    override fun updateAttachmentError(mediaId: String, error: AddMediaError) {
        // The AddMediaError overload passes its text directly, while the web overload below
        // resolves a string resource.
        attachmentAdapter.updateErrorState(mediaId, error.toAttachmentError(), getAddMediaErrorText(error))
    }

    override fun updateAttachmentError(mediaId: String, webError: UiWebError) {
        attachmentAdapter.updateErrorState(mediaId, webError.toAttachmentError(), getString(getWebErrorText(webError)))
    }

    override fun hideAttachment(mediaId: String) {
        attachmentAdapter.removeItem(mediaId)
        // The strip hides once its last row is removed.
        if (attachmentAdapter.itemCount == 0) {
            binding.attachment.visibility = View.GONE
        }
    }

    override fun hideAttachmentEntirely() {
        binding.attachment.visibility = View.GONE
        // Hides the strip, then drops all rows at once.
        attachmentAdapter.clear()
    }

    override fun clearMessageTextInput() {
        // Goes through the text watcher like any edit, so the view model's draft and the presenter
        // are cleared as well.
        binding.composeMessageText.setText("")
    }

    /**
     * With "extra_handle_title" the screen names itself after the thread's participants.
     */
    override fun updateTitle() {
        // Needs both the flag and the argument contacts. The view model's contacts are used once
        // it is set up and they are not empty.
        if (!isHandleTitle || contacts.isEmpty()) return
        val stateContacts = if (isViewModelInitialized()) viewModel.getViewState().contactsMap else null
        val titleContacts: Map<String, ContactModel> = if (stateContacts.isNullOrEmpty()) contacts else stateContacts
        // The contacts are sorted by value before the thread name is built. The title is set only
        // when the host is a TitleConfigurator.
        val title = MessagingHelper.createThreadName(context, MessagingHelper.sortContactsMapByValue(titleContacts))
        (activity as? TitleConfigurator)?.setupTitle(title, null)
    }

    override fun enableSending(enable: Boolean) {
        // Send and schedule share one enabled state.
        binding.sendBtn.isEnabled = enable
        binding.scheduleBtn.isEnabled = enable
    }

    override fun openNativeViewer(mediaUri: Uri?, mimetype: String) {
        val errorResId = MultimediaHelper.startExternalMediaViewerApp(mediaUri, mimetype, requireContext())
        // Zero means the viewer started; anything else is the message to show.
        if (errorResId != 0) {
            Toast.makeText(context, errorResId, Toast.LENGTH_SHORT).show()
        }
    }

    override fun openCustomViewer(mediaUri: String, mediaItemType: MediaItemType, isIncoming: Boolean) {
        // The viewer gets the media id string and the action bar title as the sender, and hides
        // sharing for incoming media.
        val bundle = Bundle().apply {
            putString(MediaViewerActivity.EXTRA_MEDIA_ID, mediaUri)
            putString(MediaViewerActivity.EXTRA_MEDIA_SENDER, activityTitle())
            putBoolean(MediaViewerActivity.EXTRA_HIDE_SHARE_BUTTON, isIncoming)
        }
        val intent = Intent(activity, MediaViewerActivity::class.java).apply {
            putExtra(MediaViewerActivity.EXTRA_MEDIA_BUNDLE, bundle)
            // The type travels as its ordinal, and SINGLE_TOP reuses a viewer already on top.
            putExtra(MediaViewerActivity.EXTRA_MEDIA_ITEM_TYPE, mediaItemType.ordinal)
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        requireActivity().startActivity(intent)
    }

    override fun showMediaError(error: AddMediaError) {
        // Shown through the one-at-a-time error dialog.
        showErrorDialog(getString(R.string.ErrorTitle), getAddMediaErrorText(error))
    }

    override fun updateItemMediaId(oldMediaId: String, newMediaId: String) {
        attachmentAdapter.updateMediaId(oldMediaId, newMediaId)
    }

    override fun showAttachBottomSheetDialog() {
        // Opening the attach sheet closes the schedule sheet.
        binding.attachBottomScheduleView.root.visibility = View.GONE
        binding.attachBottomSheetView.root.visibility = View.VISIBLE
    }

    override fun dismissAttachBottomSheetDialog() {
        binding.attachBottomSheetView.root.visibility = View.GONE
    }

    /**
     * Null when the host has no support action bar or no title.
     */
    private fun activityTitle(): String? = (activity as? AppCompatActivity)?.supportActionBar?.title?.toString()

    /**
     * Each error kind maps to a string. NO_ERROR shares the compression message, which keeps the
     * when exhaustive.
     */
    private fun getAddMediaErrorText(error: AddMediaError): String = when (error) {
        AddMediaError.UPLOAD -> getString(R.string.FailedToUpload)
        AddMediaError.INVALID_FILE_DATA -> getString(R.string.MediaEncoderCompressionError)
        AddMediaError.UNSUPPORTED_LARGE_FILE -> getString(R.string.MediaEncoderOverThreshold)
        AddMediaError.FAILED_TO_CREATE_NEW_FILE -> getString(R.string.ErrorFailedToCreateFileOrDirectory)
        AddMediaError.UNSUPPORTED_TYPE -> getString(R.string.MediaEncoderUnsupportedFormatError, "")
        AddMediaError.COMPRESSION, AddMediaError.NO_ERROR -> getString(R.string.MmsUnableCompressAttachmentDlgMsg)
    }

    @StringRes
    private fun getWebErrorText(uiWebError: UiWebError): Int = when (uiWebError) {
        UiWebError.AIRPLANE_CONNECTION -> R.string.ErrorDlgMsgAirplaineMode
        UiWebError.NO_NETWORK_CONNECTION -> R.string.ErrorDlgMsgNoNetwork
        UiWebError.INSUFFICIENT_STORAGE -> R.string.MessagingInboxIsFullMessage
        UiWebError.UNABLE_CONNECTION -> R.string.ErrorUnableToConnect
    }

    private fun showWebError(error: UiWebError) {
        showErrorDialog(getString(R.string.ErrorTitle), getString(getWebErrorText(error)))
    }

    /**
     * One error dialog at a time; errors raised while it is shown are dropped.
     */
    private fun showErrorDialog(title: String, message: String) {
        // isAdded stays true from show until dismissal. A second error while the first is open is
        // therefore neither logged nor shown.
        if (errorDialog?.isAdded == true) return
        // Every shown error is logged as a UI alert with its title and message.
        loggerManager.logCSLEventUIAlert(title, message)
        errorDialog = MaterialDialogFragment.createDialog(title, message, getString(R.string.Ok), null, null).also {
            // Not cancelable, so only the Ok button closes it.
            it.isCancelable = false
            it.show(childFragmentManager)
        }
    }

    /**
     * Does nothing when the host is not an AbsActivity.
     */
    private fun showStoragePermissionNeedExplanationDialog() {
        (activity as? AbsActivity)?.showPermissionNeedExplanationDialog(getString(R.string.PermissionsExternalStorageExplain))
    }

    /**
     * A granted permission runs the listener at once; otherwise it runs when the user allows it.
     */
    private fun checkExternalStoragePermission(listener: PermissionChangedListener) {
        // Without a BaseActivity host, nothing is asked and the listener never runs.
        val activity = activity as? BaseActivity ?: return
        // The request uses PERMISSION_REQUEST_CODE.ordinal, which is 3. Any result other than
        // granted leaves the listener to the permission callback.
        if (activity.permissionsChecker.checkSelfPermission(
                PermissionsChecker.getReadMediaPermissions(),
                ThreadMessagesRequestCodes.PERMISSION_REQUEST_CODE.ordinal,
                listener
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            listener.permissionAllowed()
        }
    }

    /**
     * initViewModel sets the view model's threadIdentifier. Reading it before then throws
     * UninitializedPropertyAccessException, which is taken to mean the view model is not yet set
     * up.
     */
    private fun isViewModelInitialized(): Boolean =
        try {
            viewModel.threadIdentifier
            true
        } catch (e: UninitializedPropertyAccessException) {
            false
        }

    /**
     * Checks the view's lifecycle, so it is false while no view exists.
     */
    private fun isStateAtLeastStarted(): Boolean =
        view != null && viewLifecycleOwner.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)

    /**
     * Empty when the host keeps no draft or is not a DraftMessageKeeper.
     */
    private fun keptDraft(): String = (activity as? DraftMessageKeeper)?.getDraftMessage().orEmpty()

    /**
     * The current account's messaging number, or null when there is no account; it keys the active
     * thread for notifications.
     */
    private fun messagingDid(): String? =
        (ServiceManager.getInstance().getManager("account") as com.dortevik.android.asl.account.managers.IAccountManager)
            .currentAccount?.messagingDID

    /**
     * A grant runs [permissionAllowed]; a denial explains why the permission is needed.
     */
    abstract inner class PermissionChangedListener : PermissionsChecker.OnPermissionChanged {
        /**
         * requestId and permissions are ignored; only the allowed flag decides.
         */
        override fun onRequestPermissionsResult(requestId: Int, permissions: Array<out String>, isAllowed: Boolean) {
            if (isAllowed) {
                permissionAllowed()
            } else {
                showStoragePermissionNeedExplanationDialog()
            }
        }

        abstract fun permissionAllowed()
    }

    inner class ForegroundSubscriber : IForegroundSubscriber {
        /**
         * A new messaging number means this thread belongs to the old one; the host closes it.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onDidsChangedEvent(event: DidsChangedEvent) {
            (activity as? OnThreadActionListener)?.onDidsChanged()
        }

        /**
         * The store's messages of this thread changed (a send answered, a sync): the shown ones
         * are read again from it, so that a sent message shows its new state.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onMessagesChangedEvent(event: MessagesChangedEvent) {
            val threadId = threadIdentifier ?: return
            // Events for other threads are ignored.
            if (threadId in event.threadIdentifiers) {
                // Delivered on the main thread, so the adapter can be read here. Example: 40 shown
                // items whose oldest createdTs is T pass T and 40, while an empty adapter passes 0
                // with its count.
                messagingManager.getMessagesBeforeTsFromDB(threadId, mAdapter.firstItem?.createdTs ?: 0, mAdapter.onlyItemsCount)
            }
        }
    }

    companion object {
        /**
         * A Parceler-wrapped map of remote number to ContactModel. It is also the key under which
         * the details intent and the deletion fragment result carry contacts.
         */
        const val EXTRA_NUMBERS_WITH_CONTACTS = "contacts_with_numbers"
        const val EXTRA_HANDLE_TITLE = "extra_handle_title"
        const val EXTRA_REQUEST_MSG_FOCUS = "extra_request_msg_focus"
        const val EXTRA_NOTIFICATION_TYPE = "notification_type"
        /**
         * Used both as the boolean extra read from the details screen and as the fragment result
         * key sent to the parent.
         */
        const val RESULT_THREAD_WAS_DELETED = "thread_was_deleted"
    }
}
