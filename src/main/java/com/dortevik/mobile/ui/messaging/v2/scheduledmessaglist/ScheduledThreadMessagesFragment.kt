/*
 * Shows the scheduled messages of one conversation and lets the user compose, schedule,
 * reschedule, send now, copy, inspect and delete them. Text and list data flow one way: user input
 * goes to ScheduledThreadMessagesViewModel, whose view states are drawn by render and whose
 * one-off effects are handled by renderEffect. Attachments are driven by an IMessagesPresenter
 * that is attached from onStart to onStop and calls back through the IMessagesView methods to fill
 * the attachment strip, open camera or viewer apps and enable the schedule button. A long press
 * opens an action mode, and the adapter's selection mode decides whether the schedule picker
 * reschedules the first selected message or schedules the composed text. Two bottom sheets, the
 * schedule picker and the attach menu, are never shown together.
 */
package com.dortevik.mobile.ui.messaging.v2.scheduledmessaglist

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
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.android.messaging.Message
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentScheduledThreadMessagesBinding
import com.dortevik.mobile.ui.AbsActivity
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.MaterialDialogFragment
import com.dortevik.mobile.ui.home.HomeActivity
import com.dortevik.mobile.ui.messaging.MediaViewerActivity
import com.dortevik.mobile.ui.messaging.MessagingHelper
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
import com.dortevik.mobile.ui.messaging.v2.messagelist.view.MessageDetails
import com.dortevik.mobile.ui.messaging.v2.messagelist.view.MessagesAdapter
import com.dortevik.mobile.ui.messaging.v2.messagelist.view.ThreadMessagesFragment
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.MessageItemVO
import com.dortevik.mobile.ui.messaging.v2.scheduledmessaglist.viewmodel.ScheduledThreadMessagesViewModel
import com.dortevik.mobile.ui.messaging.v2.scheduledmessaglist.viewmodel.ScheduledThreadMessagesViewModel.ScheduledThreadMessagesViewEffect
import com.dortevik.mobile.ui.messaging.v2.scheduledmessaglist.viewmodel.ScheduledThreadMessagesViewState
import com.dortevik.mobile.ui.views.common.CustomDayTimePicker
import com.dortevik.mobile.utilities.SystemUtils
import com.dortevik.mobile.v2.messagingtemplates.activity.MessagingTemplatesActivity
import com.dortevik.mobile.v2.messagingtemplates.models.TemplateParam

/**
 * Acts both as the attachment strip's listener and as the presenter's view, so media events arrive
 * from two sides: taps in AttachmentAdapter and callbacks from IMessagesPresenter.
 */
class ScheduledThreadMessagesFragment : BaseFragment(), AttachmentListener, IMessagesView {

    companion object {

        /**
         * Bundle key written by newInstance and read in onViewCreated; numbers stored under it
         * take precedence over the navigation arguments.
         */
        private const val REMOTE_NUMBERS = "remote_numbers"

        /**
         * Builds the fragment for use outside navigation; the numbers are copied into an ArrayList
         * because putStringArrayList only accepts that type.
         */
        fun newInstance(numbers: List<String>): ScheduledThreadMessagesFragment {
            val fragment = ScheduledThreadMessagesFragment()
            val bundle = Bundle().apply {
                putStringArrayList(REMOTE_NUMBERS, ArrayList(numbers))
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created in onCreateView, so each new view gets a new presenter; it is attached to this
     * fragment only between onStart and onStop.
     */
    private lateinit var messagesPresenter: IMessagesPresenter

    /**
     * Non-null only while the selection action mode is open: set in onCreateActionMode and cleared
     * in onDestroyActionMode. Tap listeners test it to choose between selecting and opening.
     */
    private var actionMode: ActionMode? = null
    /**
     * Overflow item of the action mode menu, kept so changeItemState can show it only when exactly
     * one message is selected.
     */
    private var menuMore: MenuItem? = null

    private val viewModel: ScheduledThreadMessagesViewModel by viewModels()

    private val args: ScheduledThreadMessagesFragmentArgs by navArgs()

    /**
     * Last dialog shown by showErrorDialog; while it is still added, further errors are not shown.
     */
    private var errorDialog: MaterialDialogFragment? = null

    private lateinit var messageAdapter: MessagesAdapter

    /**
     * Day and time picker sheet built in setupBottomDialog; its result either schedules a new
     * message or reschedules the selected one.
     */
    private var bottomScheduleDialog: BottomSheetDialog? = null
    private lateinit var attachmentAdapter: AttachmentAdapter
    /**
     * Media source sheet with gallery, photo and video buttons; opening it closes the schedule
     * sheet and the reverse.
     */
    private var bottomAttachDialog: BottomSheetDialog? = null

    /**
     * Thread name computed from the first state that has contacts; it is also the text argument of
     * the delete confirmation title.
     */
    private var subtitle: String? = null

    private var _binding: FragmentScheduledThreadMessagesBinding? = null
    /**
     * This is valid only between onCreateView and onDestroyView. Access outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Hides the home bottom menu while this screen exists (onDestroy shows it again) and creates
     * the presenter and attachment adapter before returning the view, because onViewCreated wires
     * both into the layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentScheduledThreadMessagesBinding.inflate(inflater, container, false)
        if (requireActivity() is HomeActivity) (requireActivity() as HomeActivity).showBottomMenu(false)
        showBackButton()
        messagesPresenter = MessagesPresenterFactory().getMediaPresenter()
        attachmentAdapter = AttachmentAdapter(requireContext(), this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(getString(R.string.ScheduledMessage))

        // Numbers from newInstance win; the navigation arguments are read only when none were
        // stored under REMOTE_NUMBERS.
        viewModel.setRemoteNumbers(arguments?.getStringArrayList(REMOTE_NUMBERS)?.toTypedArray() ?: args.remoteNumbers)

        // Starts disabled; only the presenter turns it on, through enableSending.
        binding.scheduleBtn.isEnabled = false

        binding.useTemplate.setOnClickListener { viewModel.templateClicked() }

        // Each change goes both to the view model, which owns the text, and to the presenter,
        // which decides through enableSending whether scheduling is allowed.
        binding.composeMessageText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.updateText(text.toString())
                messagesPresenter.messageTextChanged(text ?: "")
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        // A pull asks the view model to reload; the spinner is switched off again by render from
        // isRefreshing.
        binding.messagesSwiper.setOnRefreshListener { viewModel.refresh() }

        binding.attachment.adapter = attachmentAdapter
        // Pull-to-refresh is enabled only when the list cannot scroll further toward the top, so a
        // normal upward scroll is not taken as a refresh.
        binding.messagesList.setOnScrollChangeListener { v, _, _, _, _ ->
            binding.messagesSwiper.isEnabled = !(v as RecyclerView).canScrollVertically(-1)
        }

        // The list and both sheets are set up before observing, because LiveData hands the current
        // state to render, which uses messageAdapter right away.
        setupMessagesList()
        setupBottomDialog()
        setupBottomAttachDialog()

        viewModel.viewStates().observe(viewLifecycleOwner) { render(it) }
        // The effect is cast with as, so an effect of any other type would throw
        // ClassCastException here.
        viewModel.viewEffects().observe(viewLifecycleOwner) { renderEffect(it as ScheduledThreadMessagesViewEffect) }
    }

    override fun onStart() {
        super.onStart()
        // Attaching here and detaching in onStop limits presenter callbacks, many of which use
        // binding, to the started period.
        messagesPresenter.attach(this)
    }

    override fun onStop() {
        messagesPresenter.detach()
        super.onStop()
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Shows the bottom menu hidden in onCreateView again and clears the subtitle set by
        // render; the sheets are dismissed so their windows do not outlive the fragment.
        if (requireActivity() is HomeActivity) (requireActivity() as HomeActivity).showBottomMenu(true)
        setSubtitle(null)
        _binding = null
        bottomScheduleDialog?.dismiss()
        bottomAttachDialog?.dismiss()
        bottomScheduleDialog = null
        super.onDestroy()
    }

    /**
     * Applies a whole view state: subtitle (once), list items, refresh spinner, empty view and
     * composed text.
     */
    private fun render(viewState: ScheduledThreadMessagesViewState) {
        // The subtitle field doubles as a done flag, so later contact changes do not rename the
        // thread.
        if (viewState.sortedContacts != null && subtitle == null) {
            subtitle = MessagingHelper.createThreadName(context, viewState.sortedContacts)
            setSubtitle(subtitle)
        }
        messageAdapter.updateItems(viewState.messages)
        binding.messagesSwiper.isRefreshing = viewState.isRefreshing
        // An empty message list shows the no-content view in place of the list, and the reverse.
        binding.noContent.visibility = if (viewState.messages.isEmpty()) View.VISIBLE else View.GONE
        binding.messagesList.visibility = if (viewState.messages.isEmpty()) View.GONE else View.VISIBLE

        // setText fires the TextWatcher, which sends the same text back to the view model;
        // comparing first stops that round trip from looping and from resetting the cursor.
        // Example: typing "Hi" yields a state "Hi" that already matches the field, so nothing is
        // rewritten.
        if (binding.composeMessageText.text.toString() != viewState.messageText) {
            binding.composeMessageText.setText(viewState.messageText)
            // After an outside change, such as a chosen template, the cursor moves to the end of
            // the new text.
            binding.composeMessageText.setSelection(viewState.messageText.length)
        }

    }
    
    /**
     * Handles one-off effects: each case starts the template picker, shows a toast or shows an
     * error dialog; only a send success also reaches the presenter.
     */
    private fun renderEffect(viewEffect: ScheduledThreadMessagesViewEffect) {
        when (viewEffect) {
            ScheduledThreadMessagesViewEffect.UseTemplate -> startMessagingTemplatesActivityResult.launch(
                Intent(requireActivity(), MessagingTemplatesActivity::class.java)
            )
            ScheduledThreadMessagesViewEffect.SendError -> {
                showErrorDialog(getString(R.string.ScheduledMessagesSendError))
            }
            ScheduledThreadMessagesViewEffect.SendSuccess -> {
                Toast.makeText(requireContext(), R.string.ScheduledMessagesSendSuccess, Toast.LENGTH_SHORT).show()
                messagesPresenter.delaySent()
            }
            ScheduledThreadMessagesViewEffect.Error -> {
                showConnectionErrorDialog()
            }
            ScheduledThreadMessagesViewEffect.UpdateError -> showErrorDialog(getString(R.string.ScheduledMessagesUpdateError))
            ScheduledThreadMessagesViewEffect.UpdateSuccess -> Toast.makeText(
                requireContext(),
                R.string.ScheduledMessagesUpdateSuccess,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Reverse layout stacks items from the bottom, so adapter position 0 sits at the bottom edge;
     * scrollListToNewMessage targets that position.
     */
    private fun setupMessagesList() {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
        binding.messagesList.layoutManager = layoutManager
        binding.messagesList.setHasFixedSize(true)
        binding.messagesList.isNestedScrollingEnabled = false
        // Hides the keyboard on any touch while the list has items; returning false lets the
        // RecyclerView still handle the touch for scrolling and clicks.
        binding.messagesList.setOnTouchListener { view, event ->
            if ((view as RecyclerView).adapter?.itemCount ?: 0 > 0) {
                SystemUtils.hideKeyboard(view.windowToken, view.context)
            }
            false
        }

        // The three listeners are property initializers declared further down; they are already
        // set here, since all properties are initialized when the fragment is constructed, before
        // onCreateView.
        messageAdapter = MessagesAdapter(
            requireContext(),
            onLoadMoreListener = {},
            binding.messagesList,
            messageListActionListener = messageListActionListener,
            mediaItemActionListener = mediaItemActionListener,
            messageLongClickListener = messageListLongClickListener
        )
        binding.messagesList.adapter = messageAdapter
    }

    /**
     * Builds the schedule sheet once per view; the schedule button opens it, and the picker's
     * result goes to one of two view model calls.
     */
    private fun setupBottomDialog() {
        bottomScheduleDialog = BottomSheetDialog(requireActivity())

        val view: View = layoutInflater.inflate(R.layout.bottom_scheduled_message, null)

        val closeImageView: ImageView = view.findViewById(R.id.close_image_view)
        val picker: CustomDayTimePicker = view.findViewById(R.id.day_picker)

        closeImageView.setOnClickListener {
            picker.showPickers(false)
            dismissBottomSheetDialog()
        }

        bottomScheduleDialog?.setContentView(view)

        binding.scheduleBtn.setOnClickListener { showBottomScheduleDialog() }

        // While a selection is open, only the first selected message is rescheduled and the action
        // mode is ended; otherwise the composed text is scheduled with the media ids the presenter
        // holds. In both cases the sheet then closes.
        picker.setBtnClickListener { time ->
            if (messageAdapter.isSelectable) {
                viewModel.updateDelay(messageAdapter.selectedItems[0], time)
                actionMode?.finish()
            } else {
                viewModel.sendDelay(time, messagesPresenter.mediaIds)
            }
            dismissBottomSheetDialog()
        }
    }

    /**
     * Builds the attach sheet: the gallery button uses the system photo picker, while the photo
     * and video buttons only notify the presenter.
     */
    private fun setupBottomAttachDialog() {
        bottomAttachDialog = BottomSheetDialog(requireActivity())
        val view: View = layoutInflater.inflate(R.layout.bottom_sheet_attach_media, null)
        bottomAttachDialog?.setContentView(view)
        val fromGalleryButton: Button = view.findViewById(R.id.add_from_gallery)
        fromGalleryButton.setOnClickListener {
            // Images only; the picked URIs arrive in pickMultiplePhotos.
            pickMultiplePhotos.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
        val takePhotoButton: Button = view.findViewById(R.id.take_photo)
        takePhotoButton.setOnClickListener { messagesPresenter.takePhotoClicked() }
        val takeVideoButton: Button = view.findViewById(R.id.take_video)
        takeVideoButton.setOnClickListener { messagesPresenter.takeVideoClicked() }

        binding.addAttachment.setOnClickListener { showAttachBottomSheetDialog() }
    }

    /**
     * Registered at construction time, as the Activity Result API expects. On RESULT_OK a
     * TemplateParam under "template_extra" becomes the composed text through the view model, and
     * render then writes it into the field.
     */
    private val startMessagingTemplatesActivityResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it?.resultCode == Activity.RESULT_OK) {
            it.data?.getParcelableExtra<TemplateParam>("template_extra")?.let { template ->
                viewModel.updateText(template.body)
            }
        }
    }

    /**
     * Allows up to 10 picks; each returned URI is handed to the presenter with the thread id. An
     * empty result still closes the sheet and adds nothing.
     */
    private val pickMultiplePhotos = registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(10)) { uris: List<@JvmSuppressWildcards Uri> ->
        dismissAttachBottomSheetDialog()
        uris.forEach { messagesPresenter.mediaFileSelected(it, viewModel.getThreadsId()) }
    }

    /**
     * Long press opens the action mode, then toggles the pressed item; returns true to consume the
     * press.
     */
    private val messageListLongClickListener: (position: Int) -> Boolean = { position ->
        requireActivity().startActionMode(mActionModeCallback)
        messageAdapter.getItem(position)?.let { changeItemState(it) }
        true
    }

    /**
     * A plain tap toggles selection only while the action mode is open. It returns false only when
     * the position has no item, and true otherwise even if nothing changed.
     */
    private val messageListActionListener: (position: Int) -> Boolean = { position ->
        messageAdapter.getItem(position)?.let {
            if (actionMode != null) changeItemState(it)
            true
        } ?: false
    }

    /**
     * Media tap: in selection mode it acts like a plain tap; otherwise opening waits on read-media
     * permission and runs at once or after the grant.
     */
    private val mediaItemActionListener: (position: Int) -> Boolean = { position ->
        if (actionMode != null) {
            messageListActionListener(position)
        } else {
            checkExternalStoragePermission(object : PermissionChangedListener() {
                override fun permissionAllowed() {
                    onMediaClicked(position)
                }
            })
            true
        }
    }

    /**
     * Onclick method for media list item
     * @param position
     */
    internal fun onMediaClicked(position: Int) {
        // Only the first media entry of the full message is opened; a message without media does
        // nothing.
        messageAdapter.getItem(position)?.let {
            viewModel.getMessage(it).media?.get(0)?.let { media -> messagesPresenter.mediaClicked(media) }
        }
    }

    /**
     * Toggles the item, then syncs the action mode: with 2 items selected the title reads "2" and
     * the overflow is hidden, with 1 it shows. If the adapter leaves selection mode, the action
     * mode is closed.
     */
    private fun changeItemState(message: MessageItemVO) {
        messageAdapter.changeItemState(message)
        if (messageAdapter.isSelectable) {
            actionMode?.title = messageAdapter.selectedItems.size.toString()
            menuMore?.isVisible = messageAdapter.selectedItems.size == 1
        } else {
            actionMode?.finish()
        }
    }

    private val mActionModeCallback: ActionMode.Callback = object : ActionMode.Callback {
        // Stores the mode so the tap listeners know selection is active, and keeps the overflow
        // item for changeItemState.
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            actionMode = mode
            requireActivity().menuInflater.inflate(R.menu.menu_schedule_messages, menu)
            menuMore = menu?.findItem(R.id.action_overflow)
            return true
        }

        // Puts the adapter into selection mode; returning false reports that the menu itself was
        // not changed.
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            messageAdapter.isSelectable = true
            return false
        }

        // Send now, copy and details act on the first selected item only and close the mode.
        // Reschedule keeps the mode open, because the picker callback reads the selection and
        // finishes the mode itself.
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            return when (item?.itemId) {
                R.id.action_send_now -> {
                    viewModel.sendNow(messageAdapter.selectedItems[0])
                    mode?.finish()
                    true
                }
                R.id.action_reschedule -> {
                    showBottomScheduleDialog()
                    return true
                }
                R.id.action_copy -> {
                    onActionCopySelected()
                    mode?.finish()
                    true
                }
                R.id.action_details -> {
                    onActionDetailsSelected()
                    mode?.finish()
                    true
                }
                R.id.action_delete -> {
                    onDeleteSelected()
                    mode?.finish()
                    true
                }
                else -> false
            }
        }

        // Runs however the mode ends (menu action, back or changeItemState); clearing actionMode
        // switches taps back to open behaviour.
        override fun onDestroyActionMode(mode: ActionMode?) {
            messageAdapter.isSelectable = false
            actionMode = null
        }
    }

    /**
     * Copies the first selected message's text only when it is non-empty; otherwise the clipboard
     * is left as it was.
     */
    private fun onActionCopySelected() {
        messageAdapter.selectedItems[0].let { message ->
            if (message.messageText.isNotEmpty()) {
                (requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                    ClipData.newPlainText(getString(R.string.Copy), message.messageText)
                )
            }
        }
    }

    /**
     * Details are built from the full message the view model returns, not from the list item.
     */
    private fun onActionDetailsSelected() {
        MaterialDialogFragment.createDialog(
            getString(R.string.MessageDetails),
            MessageDetails.getDetailsString(activity as Context, viewModel.getMessage(messageAdapter.selectedItems[0])),
            null,
            null,
            null
        ).show(childFragmentManager)
    }

    /**
     * Closes the attach sheet before showing this one, and does not show a sheet that is already
     * showing.
     */
    private fun showBottomScheduleDialog() {
        if (bottomAttachDialog?.isShowing == true) bottomAttachDialog?.dismiss()
        if (bottomScheduleDialog?.isShowing != true) bottomScheduleDialog?.show()
    }

    private fun dismissBottomSheetDialog() {
        if (bottomScheduleDialog?.isShowing == true) {
            bottomScheduleDialog?.dismiss()
        }
    }

    /**
     * The selection is copied before the dialog because the action mode is finished right after
     * this returns, while the user confirms later; the copy keeps the chosen messages for the
     * delete.
     */
    private fun onDeleteSelected() {
        val messagesSize = messageAdapter.selectedItemsSize
        val messages = messageAdapter.selectedItems.toList()

        MaterialDialogFragment.createDialog(
            resources.getQuantityString(R.plurals.scheduled_delete_messages, messagesSize, subtitle),
            getString(R.string.DeleteRuleMsg),
            getString(R.string.Delete),
            getString(R.string.Cancel),
            object : MaterialDialogFragment.OnClickDialogListener {
                override fun onDialogPositiveClick(dialog: DialogFragment) {
                    viewModel.deleteMessages(messages)
                    dialog.dismiss()
                }

                override fun onDialogNegativeClick(dialog: DialogFragment) {
                    dialog.dismiss()
                }
            }
        ).apply {
            // Only Delete or Cancel closes the dialog; back and outside taps do not.
            isCancelable = false
        }.show(childFragmentManager)
    }

    // Attachment Listener
    override fun onCancelAttachmentMedia(mediaId: String) {
        messagesPresenter.mediaCancelled(mediaId)
    }

    /**
     * A tap opens the attachment only when it has no error; otherwise the error is shown as a
     * dialog, media errors through showMediaError and connection or storage errors through
     * showWebError.
     */
    override fun onOpenAttachmentMedia(mediaId: String, error: AttachmentError) {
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

    //IMessagesView
    override fun updateItemMediaId(oldMediaId: String, newMediaId: String) {
        // Keeps the strip's item reachable under the new id given by the presenter.
        attachmentAdapter.updateMediaId(oldMediaId, newMediaId)
    }

    override fun showAttachment(mediaId: String, mediaItemType: MediaItemType, uri: Uri, isReady: Boolean) {
        binding.attachment.visibility = View.VISIBLE
        // New items always start with no error and empty error text.
        attachmentAdapter.addItem(AttachmentVO(mediaId, mediaItemType, uri, isReady, AttachmentError.NO_ERROR, ""))
    }

    override fun showAttachmentThumbnail(mediaId: String, mediaItemType: MediaItemType, uri: Uri) {
        attachmentAdapter.updateUri(mediaId, uri, mediaItemType)
    }

    override fun hideAttachmentEntirely() {
        binding.attachment.visibility = View.GONE
        attachmentAdapter.clear()
    }

    /**
     * The strip hides itself once its last item is removed.
     */
    override fun hideAttachment(mediaId: String) {
        attachmentAdapter.removeItem(mediaId)
        if (attachmentAdapter.itemCount == 0) {
            binding.attachment.visibility = View.GONE
        }
    }

    /**
     * Closes the schedule sheet first so the two sheets never show together.
     */
    override fun showAttachBottomSheetDialog() {
        if (bottomScheduleDialog?.isShowing == true) {
            bottomScheduleDialog?.dismiss()
        }
        if (bottomAttachDialog?.isShowing != true) {
            bottomAttachDialog?.show()
        }
    }

    override fun dismissAttachBottomSheetDialog() {
        if (bottomAttachDialog?.isShowing == true) {
            bottomAttachDialog?.dismiss()
        }
    }

    /**
     * The only place in this fragment that can enable the schedule button.
     */
    override fun enableSending(enabled: Boolean) {
        binding.scheduleBtn.isEnabled = enabled
    }

    override fun setAttachmentReady(mediaId: String, clickable: Boolean, mediaMimetype: MediaItemType) {
        attachmentAdapter.updateMediaItemType(mediaId, mediaMimetype)
        attachmentAdapter.updateIsReady(mediaId, clickable)
    }

    override fun scrollListToNewMessage(smoothScroll: Boolean) {
        if (smoothScroll) {
            // Snaps the newest message to the start of the reversed list
            val smoothScroller: RecyclerView.SmoothScroller = object : LinearSmoothScroller(context) {
                override fun getVerticalSnapPreference(): Int = SNAP_TO_START
            }
            smoothScroller.targetPosition = 0
            binding.messagesList.layoutManager?.startSmoothScroll(smoothScroller)
        } else {
            // Without smooth scrolling it jumps to position 0 with no animation.
            binding.messagesList.scrollToPosition(0)
        }
    }

    override fun clearMessageTextInput() {
        binding.composeMessageText.setText("")
    }

    /**
     * The URI tells the camera app where to write, and the request code is an enum ordinal that
     * onActivityResult maps back. If no app accepts the intent, a photo or video specific toast is
     * shown.
     */
    override fun openCaptureApp(uri: Uri, mediaType: MediaItemType) {
        val captureDataIntent = Intent(getActionForNewMediaIntent(mediaType))
        val activity = activity
        captureDataIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        captureDataIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        if (!com.dortevik.android.asl.utils.SystemUtils.startExternalActivityForResult(this, captureDataIntent, getRequestCodeForNewMediaIntent(mediaType))) {
            Toast.makeText(activity, getErrorTextForNewMediaIntent(mediaType), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Handles results of camera and older gallery intents. Results other than RESULT_OK are
     * ignored, and without read-media permission the result is dropped and the explanation dialog
     * is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val context = requireContext()
            if (PermissionsChecker.checkSelfPermission(context, PermissionsChecker.getReadMediaPermissions()) == PackageManager.PERMISSION_DENIED) {
                showStoragePermissionNeedExplanationDialog()
                return
            }

            when (ThreadMessagesFragment.ThreadMessagesRequestCodes.fromValue(requestCode)) {
                ThreadMessagesFragment.ThreadMessagesRequestCodes.REQUEST_GET_FROM_GALLERY -> {
                    // The gallery result may hold one or several URIs; each goes to the presenter
                    // with the thread id.
                    ActivityResultContracts.GetMultipleContents().parseResult(resultCode, data)
                        .forEach { messagesPresenter.mediaFileSelected(it, viewModel.getThreadsId()) }
                }
                ThreadMessagesFragment.ThreadMessagesRequestCodes.REQUEST_IMAGE_CAPTURE, ThreadMessagesFragment.ThreadMessagesRequestCodes.REQUEST_VIDEO_CAPTURE -> {
                    // Nothing is read from the returned intent; the presenter is only told that a
                    // capture finished for this thread.
                    messagesPresenter.newMediaFileCaptured(viewModel.getThreadsId())
                }
                else -> {}
            }
        }
    }

    override fun startGalleryScanning(folder: String) {
        // Asks the system media scanner to index the folder so new files show up in gallery apps.
        MediaScannerConnection.scanFile(activity, arrayOf<String>(folder), null, null)
    }

    override fun openNativeViewer(fullMediaContentUri: Uri?, mimetype: String) {
        // A non-zero result is used as a string resource id for the toast; 0 shows nothing.
        val resultCode = MultimediaHelper.startExternalMediaViewerApp(fullMediaContentUri, mimetype, requireContext())
        if (resultCode != 0) Toast.makeText(context, resultCode, Toast.LENGTH_SHORT).show()
    }

    /**
     * The viewer gets media id, sender label and sharing flag inside a nested "media_bundle", and
     * the item type as an enum ordinal, so both sides must share MediaItemType's order.
     */
    override fun openCustomViewer(mediaId: String, mediaItemType: MediaItemType, hideSharing: Boolean) {
        val bundle = Bundle()
        bundle.putString("media_id", mediaId)
        bundle.putString("media_sender", getString(R.string.ScheduledMessage))
        bundle.putBoolean("hide_share_button", hideSharing)
        val intent = Intent(activity, MediaViewerActivity::class.java)
        intent.putExtra("media_bundle", bundle)
        intent.putExtra("media_item_type", mediaItemType.ordinal)
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        requireActivity().startActivity(intent)
    }

    override fun addNewMessages(pendingMessage: Iterable<Message>) {}
    override fun updateTitle() {}

    /**
     * Shown as a titled error dialog, so it is subject to the one-dialog-at-a-time rule in
     * showErrorDialog.
     */
    override fun showMediaError(error: AddMediaError) {
        val text = getAddMediaErrorText(error)
        val title = getString(R.string.ErrorTitle)
        showErrorDialog(title, text)
    }

    /**
     * Stores the error and its text on the item so the strip can mark it as failed; a later tap
     * turns it into a dialog through onOpenAttachmentMedia.
     */
    override fun updateAttachmentError(mediaId: String, uiWebError: UiWebError) {
        attachmentAdapter.updateErrorState(mediaId, uiWebError.toAttachmentError(), getString(getWebErrorText(uiWebError)))
    }

    override fun updateAttachmentError(mediaId: String, error: AddMediaError) {
        val errText = getAddMediaErrorText(error)
        attachmentAdapter.updateErrorState(mediaId, error.toAttachmentError(), errText)
    }

    private fun getActionForNewMediaIntent(mediaType: MediaItemType): String {
        return if (mediaType == MediaItemType.MEDIA_TYPE_IMAGE) {
            MediaStore.ACTION_IMAGE_CAPTURE
        } else {
            MediaStore.ACTION_VIDEO_CAPTURE
        }
    }

    /**
     * The enum ordinal is the request code, matching ThreadMessagesFragment's codes so
     * onActivityResult can map it back with fromValue.
     */
    private fun getRequestCodeForNewMediaIntent(mediaType: MediaItemType): Int {
        val requestCodeEnum = if (mediaType == MediaItemType.MEDIA_TYPE_IMAGE) {
            ThreadMessagesFragment.ThreadMessagesRequestCodes.REQUEST_IMAGE_CAPTURE
        } else {
            ThreadMessagesFragment.ThreadMessagesRequestCodes.REQUEST_VIDEO_CAPTURE
        }
        return requestCodeEnum.ordinal
    }

    private fun getErrorTextForNewMediaIntent(mediaType: MediaItemType): Int {
        return if (mediaType == MediaItemType.MEDIA_TYPE_IMAGE) {
            R.string.ErrorNoAppsToTakePhotoMessage
        } else {
            R.string.ErrorNoAppsToTakeVideoMessage
        }
    }

    /**
     * Maps each media error to its message text; UNSUPPORTED_TYPE formats the mimetype argument
     * into the text, and else covers any values without their own case.
     */
    private fun getAddMediaErrorText(error: AddMediaError, mimetype: String? = null): String {
        return when (error) {
            AddMediaError.UPLOAD -> getString(R.string.FailedToUpload)
            AddMediaError.INVALID_FILE_DATA -> getString(R.string.MediaEncoderCompressionError)
            AddMediaError.UNSUPPORTED_LARGE_FILE -> getString(R.string.MediaEncoderOverThreshold)
            AddMediaError.FAILED_TO_CREATE_NEW_FILE -> getString(R.string.ErrorFailedToCreateFileOrDirectory)
            AddMediaError.UNSUPPORTED_TYPE -> getString(R.string.MediaEncoderUnsupportedFormatError, mimetype)
            AddMediaError.COMPRESSION -> getString(R.string.MmsUnableCompressAttachmentDlgMsg)
            else -> {
                getString(R.string.MmsUnableCompressAttachmentDlgMsg)
            }
        }
    }

    private fun showWebError(error: UiWebError) {
        val text = getWebErrorText(error)
        val title = getString(R.string.ErrorTitle)
        showErrorDialog(title, getString(text))
    }

    /**
     * Returns a string resource id, not text; the when has no else, so adding a UiWebError value
     * requires a new case here.
     */
    @StringRes
    private fun getWebErrorText(uiWebError: UiWebError): Int {
        return when (uiWebError) {
            UiWebError.AIRPLANE_CONNECTION -> R.string.ErrorDlgMsgAirplaineMode
            UiWebError.NO_NETWORK_CONNECTION -> R.string.ErrorDlgMsgNoNetwork
            UiWebError.INSUFFICIENT_STORAGE -> R.string.MessagingInboxIsFullMessage
            UiWebError.UNABLE_CONNECTION -> R.string.ErrorUnableToConnect
        }
    }

    /**
     * At most one error dialog at a time: a new error is ignored while the previous dialog is
     * still added. Each shown alert is first logged through the logger manager, then shown without
     * the option to cancel.
     */
    private fun showErrorDialog(title: String, message: String) {
        if (errorDialog?.isAdded == true) return
        (ServiceManager.getInstance().getManager("logger") as ILoggerManager).logCSLEventUIAlert(title, message)
        errorDialog = MaterialDialogFragment.createDialog(
            title,
            message,
            getString(R.string.Ok),
            null,
            null
        ).also {
            it.isCancelable = false
            it.show(childFragmentManager)
        }
    }

    /**
     * Does nothing when the host is not an AbsActivity, because of the safe cast.
     */
    fun showStoragePermissionNeedExplanationDialog() {
        (activity as? AbsActivity)?.showPermissionNeedExplanationDialog(getString(R.string.PermissionsExternalStorageExplain))
    }

    /**
     * Needs the host to be a BaseActivity, or the cast throws. When permission is already granted
     * the action runs at once; the listener is also handed to the checker with the request code
     * ordinal.
     */
    private fun checkExternalStoragePermission(listener: PermissionChangedListener) {
        val context = activity as BaseActivity
        if (context.permissionsChecker.checkSelfPermission(
                PermissionsChecker.getReadMediaPermissions(), ThreadMessagesFragment.ThreadMessagesRequestCodes.PERMISSION_REQUEST_CODE.ordinal,
                listener
            )
            == PackageManager.PERMISSION_GRANTED
        ) {
            listener.permissionAllowed()
        }
    }

    /**
     * Turns a permission result into one action: allowed runs permissionAllowed, denied shows the
     * storage explanation. It is inner so it can reach this fragment's dialog method.
     */
    abstract inner class PermissionChangedListener : PermissionsChecker.OnPermissionChanged {
        override fun onRequestPermissionsResult(requestId: Int, permissions: Array<out String>, isAllowed: Boolean) {
            if (isAllowed) {
                permissionAllowed()
            } else {
                showStoragePermissionNeedExplanationDialog()
            }
        }

        abstract fun permissionAllowed()
    }

}
