/*
 * Shows a list of message threads and renders it from ThreadsViewModel, which owns all list,
 * selection, box and delete state; the fragment mostly forwards clicks, swipes, search text and
 * menu actions to the view model. It observes two LiveData streams of state (threads screen and
 * messaging boxes) and one of one-off effects that trigger navigation, dialogs, snackbars and the
 * box popup. While started, it hides the activity toolbar and adds its own dropdown toolbar to the
 * app bar, then restores the original on stop. Deletes, from a swipe, the selection action mode or
 * a thread screen's result, all go through a timed snackbar that can undo them. Thread screens are
 * launched for a result so that a screen returning contacts can start the same delete flow.
 */
package com.dortevik.mobile.ui.messaging.v2.threads.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.snackbar.Snackbar
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.messagingboxes.models.MessagingBoxDomainModel
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.models.ThreadContainer
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentThreadsV2Binding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.MaterialDialogFragment
import com.dortevik.mobile.ui.chat.ChatThreadActivity
import com.dortevik.mobile.ui.messaging.LoadingRecyclerViewAdapter
import com.dortevik.mobile.ui.messaging.ThreadActivity
import com.dortevik.mobile.ui.messaging.ThreadsAdapter
import com.dortevik.mobile.ui.messaging.getVisibleBoxName
import com.dortevik.mobile.ui.messaging.v2.PinOptionState
import com.dortevik.mobile.ui.messaging.v2.threads.viewmodel.BoxesState
import com.dortevik.mobile.ui.messaging.v2.threads.viewmodel.ThreadsViewEffect
import com.dortevik.mobile.ui.messaging.v2.threads.viewmodel.ThreadsViewEffect.ChangeBoxesPopupViewEffect
import com.dortevik.mobile.ui.messaging.v2.threads.viewmodel.ThreadsViewEffect.ConnectionErrorViewEffect
import com.dortevik.mobile.ui.messaging.v2.threads.viewmodel.ThreadsViewEffect.DismissBoxesPopupViewEffect
import com.dortevik.mobile.ui.messaging.v2.threads.viewmodel.ThreadsViewEffect.GoToScheduledMessages
import com.dortevik.mobile.ui.messaging.v2.threads.viewmodel.ThreadsViewEffect.NavigateToThreadViewEffect
import com.dortevik.mobile.ui.messaging.v2.threads.viewmodel.ThreadsViewEffect.NewConversationViewEffect
import com.dortevik.mobile.ui.messaging.v2.threads.viewmodel.ThreadsViewEffect.ShowCannotMarkThreadAsUnreadEffect
import com.dortevik.mobile.ui.messaging.v2.threads.viewmodel.ThreadsViewEffect.ShowMaximumPinnedThreadsLimitReachedViewEffect
import com.dortevik.mobile.ui.messaging.v2.threads.viewmodel.ThreadsViewEffect.ThreadPinnedViewEffect
import com.dortevik.mobile.ui.messaging.v2.threads.viewmodel.ThreadsViewEffect.ThreadUnpinnedViewEffect
import com.dortevik.mobile.ui.messaging.v2.threads.viewmodel.ThreadsViewModel
import com.dortevik.mobile.ui.messaging.v2.threads.viewmodel.ThreadsViewState
import com.dortevik.mobile.ui.views.CategorySelectorView
import com.dortevik.mobile.ui.views.boxselection.BoxesAdapter
import com.dortevik.mobile.ui.views.common.CustomSnackbar
import com.dortevik.mobile.ui.views.swipe.SwipeHelper
import com.dortevik.mobile.ui.views.swipe.SwipeListener
import com.dortevik.mobile.ui.views.webview.CoolDownClickListener
import com.dortevik.mobile.utilities.ScreenUtils
import org.parceler.Parcels

class ThreadsFragmentV2 : BaseFragment() {

  /**
   * Holds the view binding only between onCreateView and onDestroyView; it is set to null
   * afterwards so the fragment does not keep the view tree alive.
   */
  private var _binding: FragmentThreadsV2Binding? = null

  /**
   * Throws if read outside the view lifetime, so callbacks that use it must not fire after
   * onDestroyView.
   */
  private val binding: FragmentThreadsV2Binding
    get() = _binding!!

  private val viewModel: ThreadsViewModel by viewModels()
  private lateinit var threadsAdapter: ThreadsAdapter
  private lateinit var swipeHelper: SwipeHelper
  private val boxesAdapter: BoxesAdapter = BoxesAdapter()

  private var toolbar: Toolbar? = null
  private lateinit var customToolbar: MaterialToolbar
  private var initialToolbarElevation = 0f
  private var toolbarTitle: TextView? = null
  private var totalUnreadCount: CategorySelectorView? = null
  private lateinit var boxesPopupWindow: ListPopupWindow
  private lateinit var snackbar: CustomSnackbar

  private var actionMode: ActionMode? = null
  private var actionMarkAsRead: MenuItem? = null
  private var actionMarkAsUnread: MenuItem? = null
  private var actionPinUnpinThread: MenuItem? = null

  /**
   * Turns off pull-to-refresh while a row is being swiped, so the horizontal swipe gesture and the
   * refresh gesture do not both react.
   */
  private val swipeListener = object : SwipeListener {
    override fun onSwiping(isInProgress: Boolean) {
      binding.threadsSwiper.isEnabled = !isInProgress
    }
  }

  /**
   * Registered as a field initializer because the activity result API requires registration before
   * the fragment reaches STARTED. Every thread screen is launched through this launcher.
   */
  private val startActivityResult =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
      if (result.resultCode == Activity.RESULT_OK) {
        // An OK result carrying a non-empty contacts map starts the same undoable delete flow as a
        // left swipe; an empty or missing map is ignored.
        val contacts =
          Parcels.unwrap<Map<String, ContactModel>>(result.data?.getParcelableExtra("contacts_with_numbers"))
        if (!contacts.isNullOrEmpty()) {
            showDeleteSnackBar(contacts)
        }
      }
    }

  /**
   * Positions from the adapter go straight to the view model, which resolves them against its own
   * thread list.
   */
  private val threadListActionListener = object : ThreadsAdapter.ListActionListener {
    override fun onItemClick(position: Int) {
      viewModel.threadSelected(position)
    }

    override fun onItemLongClick(position: Int) {
      viewModel.startThreadsSelection(position)
    }

    override fun onSwipingRightCompleted(threadContainer: ThreadContainer) {
      viewModel.onSwipingRight(threadContainer)
    }

    override fun onSwipingLeftCompleted(threadContainer: ThreadContainer) {
      showDeleteSnackBar(threadContainer.contacts)
    }
  }

  /**
   * Reflects the selection held by the view model; the fragment starts this mode from
   * renderSelectedThreads and keeps the menu items so later renders can show or hide them.
   */
  private val actionModeCallback = object : ActionMode.Callback {

    override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
      // Keeping this reference lets renderSelectedThreads check whether the mode is already
      // running and set its title.
      this@ThreadsFragmentV2.actionMode = actionMode
      requireActivity().menuInflater.inflate(R.menu.menu_threads_action_mode, menu)
      actionMarkAsRead = menu.findItem(R.id.action_mark_as_read)
      actionMarkAsUnread = menu.findItem(R.id.action_mark_as_unread)
      actionPinUnpinThread = menu.findItem(R.id.action_pin_unpin)
      return true
    }

    // Returning false tells the framework the menu was not changed; items are updated directly
    // through the stored references instead.
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
      return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
      when (item.itemId) {
        R.id.action_delete -> onActionDeleteSelected()
        R.id.action_pin_unpin -> viewModel.onPinUnpinClicked()
        R.id.action_mark_as_read -> viewModel.markAsReadSelectedThreads()
        R.id.action_mark_as_unread -> viewModel.markAsUnreadSelectedThreads()
      }
      return true
    }

    // Fires however the mode ends (back, close button or finishActionMode), so the view model's
    // selection is always cleared with it.
    override fun onDestroyActionMode(mode: ActionMode) {
      viewModel.finishSelectionMode()
    }

    // Reads the selection count from the adapter before finishSelectionMode clears the selection.
    // With 3 threads selected the plural resource is resolved with a count of 3 for the hint text.
    private fun onActionDeleteSelected() {
      viewModel.prepareForDelete()
      val selectedItemsSize = threadsAdapter.getSelectedItemsSize()
      var hintText = resources.getQuantityString(
          R.plurals.thread_delete_threads,
          selectedItemsSize, selectedItemsSize)

      snackbar.setText(hintText)
      // The first callback undoes the pending delete and closes the snackbar; the second commits
      // deletion of the selected threads.
      snackbar.setButtonTimer({
        viewModel.undoDelete()
        snackbar.dismiss()
      }, {
        viewModel.deleteSelectedThreads()
      })
      snackbar.showStartTimer()
      // Ends selection at once; the delete itself still waits on the snackbar callbacks.
      viewModel.finishSelectionMode()
    }
  }

  /**
   * A missing argument falls back to MESSAGING. A string that is not an enum name makes valueOf
   * throw IllegalArgumentException.
   */
  private val threadsType: ThreadsType
    get() = ThreadsType.valueOf(arguments?.getString(THREADS_TYPE_KEY) ?: ThreadsType.MESSAGING.toString())

  /**
   * The order of setup matters: the custom toolbar must exist before the box popup anchors to its
   * counter view, and the adapter and swipe helper must exist before observers can render state
   * into them.
   */
  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    _binding = FragmentThreadsV2Binding.inflate(inflater, container, false)

    // The snackbar is anchored to the floating action button so it appears above it.
    snackbar = CustomSnackbar(binding.root, Snackbar.LENGTH_SHORT)
    snackbar.snackbar.setAnchorView(binding.fab)

    val activity = requireActivity()
    toolbar = activity.findViewById(R.id.toolbar)
    initToolbar(activity)
    initBoxSelectionPopup(activity)
    // The options menu, and so search, exists only when the message search feature is enabled.
    setHasOptionsMenu(Feature.SEARCH_MESSAGES.isEnabled)
    setupThreadsList()

    setClickListeners()

    observeViewStates()
    observeViewEffects()
    checkArguments()

    return binding.root
  }

  /**
   * Handles a one-time deep link passed in the arguments by opening the matching thread screen
   * directly. Arguments are then set to null so a recreated view does not reopen it; a missing
   * channel id or name returns before they are cleared.
   */
  private fun checkArguments() {

    val arguments = arguments ?: return
    val contacts = Parcels.unwrap<Map<String, ContactModel>>(arguments.getParcelable("contacts_with_numbers"))
    if (threadsType == ThreadsType.MESSAGING && !contacts.isNullOrEmpty()) {
      startThreadActivity(getMessagingThreadActivityIntent(contacts))
    } else if (threadsType == ThreadsType.CHATS) {
      val channelId = arguments.getString("channel_id") ?: return
      val channelName = arguments.getString("channel_display_name") ?: return
      val channelIsDirect = arguments.getBoolean("channel_is_direct")
      // Passing the negated direct flag as isGroup and negating it again in
      // getChatsThreadActivityIntent gives newIntent the original channelIsDirect value: a direct
      // channel (true) becomes isGroup false and then true again.
      startThreadActivity(getChatsThreadActivityIntent(channelId, channelName, !channelIsDirect))
    }
    this.arguments = null
  }

  /**
   * The contacts are copied into a HashMap before being wrapped for the intent extra, under the
   * same key the result callback reads.
   */
  private fun getMessagingThreadActivityIntent(contacts: Map<String, ContactModel>): Intent {
    return Intent(context, ThreadActivity::class.java).apply {
      putExtra("contacts_with_numbers", Parcels.wrap(HashMap(contacts)))
    }
  }

  private fun getChatsThreadActivityIntent(threadId: String, displayName: String, isGroup: Boolean): Intent =
    ChatThreadActivity.newIntent(context, threadId, displayName, !isGroup, null)


  /**
   * The custom toolbar is swapped in only while the fragment is started, so other screens sharing
   * the activity get the normal toolbar back in onStop.
   */
  override fun onStart() {
    super.onStart()
    viewModel.logThreadsScreen()
    setToolbarTitleVisibility(true)
  }

  override fun onStop() {
    super.onStop()
    setToolbarTitleVisibility(false)
  }

  /**
   * The action mode is finished while the binding still exists; finishing it runs
   * onDestroyActionMode, which clears the selection in the view model.
   */
  override fun onDestroyView() {
    finishActionMode()
    _binding = null
    super.onDestroyView()
  }

  /**
   * Called only when setHasOptionsMenu was given true, that is when search is enabled. Every text
   * change and every submit send the query to the view model.
   */
  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)

    inflater.inflate(R.menu.menu_threads, menu)
    val searchItem = menu.findItem(R.id.action_search)
    val searchView = (searchItem.actionView) as SearchView
    searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      override fun onQueryTextChange(newText: String): Boolean {
        viewModel.search(newText)
        return true
      }

      override fun onQueryTextSubmit(query: String): Boolean {
        viewModel.search(query)
        return true
      }
    })
    // Box switching is turned off while search is open and turned back on when it closes.
    searchView.setOnSearchClickListener { searchSelected(it) }
    searchView.setOnCloseListener { searchClosed() }
  }

  /**
   * Pull-to-refresh and the refresh button both call refresh. The try-again button asks for the
   * messaging boxes again instead of the threads.
   */
  private fun setClickListeners() {
    binding.threadsSwiper.setOnRefreshListener {
      viewModel.refresh()
    }
    binding.refreshBtn.setOnClickListener(CoolDownClickListener {
      viewModel.refresh()
    })
    binding.tryAgain.setOnClickListener(CoolDownClickListener {
      viewModel.requestBoxes()
    })
    binding.fab.setOnClickListener {
      viewModel.fabClicked()
    }
    binding.scheduleMsg.setClickListener {
      viewModel.scheduleMessagesBtnClicked()
    }
  }

  /**
   * Thread state and box state are rendered separately, each bound to the view lifecycle so
   * updates stop when the view is destroyed.
   */
  private fun observeViewStates() {
    viewModel.viewStates().observe(viewLifecycleOwner) {
      renderView(it)
    }
    viewModel.boxesState.observe(viewLifecycleOwner) {
      renderBoxes(it)
    }
  }


  /**
   * Effects are cast to ThreadsViewEffect before dispatch, so any other type in that stream throws
   * ClassCastException.
   */
  private fun observeViewEffects() {
    viewModel.viewEffects().observe(viewLifecycleOwner) {
      handleViewEffect(it as ThreadsViewEffect)
    }
  }

  /**
   * Renders the whole screen from each state. Swipe actions are allowed only when the view model
   * enables them and no refresh is running; a null refreshing flag counts as not refreshing.
   */
  private fun renderView(viewState: ThreadsViewState) = with(binding) {
    renderContentViews(viewState)
    renderTryAgain(viewState.tryAgainVisibility)
    renderFab(viewState.fabVisibility)
    renderRefreshing(viewState.refreshingState)
    renderThreads(viewState.threads)
    renderLoadingMore(viewState.loadingMore)
    renderSelectedThreads(viewState.selectedThreads, viewState.markAsReadVisibility)
    renderActionModePinState(viewState.pinState)
    enableSwipe(viewState.refreshingState.isRefreshing != true && viewState.isEnabledSwipeAndActionMenu)
  }

  private fun handleViewEffect(viewEffect: ThreadsViewEffect) {
    when (viewEffect) {
      is NavigateToThreadViewEffect -> navigateToThread(viewEffect.threadContainer)
      NewConversationViewEffect -> showConversationScreen()
      ConnectionErrorViewEffect -> showConnectionErrorDialog()
      ThreadPinnedViewEffect -> {
        snackbar.setText(R.string.NotifyThreadPinned)
        snackbar.show()
      }
      ThreadUnpinnedViewEffect -> {
        snackbar.setText(R.string.NotifyThreadUnPinned)
        snackbar.show()
      }
      ChangeBoxesPopupViewEffect -> changeBoxSelectionPopupState()
      DismissBoxesPopupViewEffect -> dismissBoxSelectionPopup()
      ShowMaximumPinnedThreadsLimitReachedViewEffect -> showMaxPinnedCountReachedDialog()
      ShowCannotMarkThreadAsUnreadEffect -> showCannotMarkAsUnreadThreadDialog()
      GoToScheduledMessages -> navigateToScheduledMessages()
    }
  }

  private fun searchSelected(searchViewItem: View?) {
    viewModel.changeBoxesAvailability(false)
  }

  /**
   * Returning false lets the SearchView go on with its own close handling after box switching is
   * re-enabled.
   */
  private fun searchClosed(): Boolean {
    viewModel.changeBoxesAvailability(true)
    return false
  }

  /**
   * Any active selection is cleared before the new conversation screen opens, which is a
   * ThreadActivity launched without contacts.
   */
  private fun showConversationScreen() {
    viewModel.finishSelectionMode()
    val intent = Intent(requireContext(), ThreadActivity::class.java)
    startThreadActivity(intent)
  }

  private fun navigateToThread(threadContainer: ThreadContainer) {
    showThreadScreen(threadContainer)
  }

  private fun navigateToScheduledMessages() {
    val action = ThreadsFragmentV2Directions.actionToScheduleMessagingFragment()
    findNavController().navigate(action)
  }

  private fun renderTryAgain(isVisible: Boolean) {
    binding.tryAgain.isVisible = isVisible
  }

  private fun renderFab(isVisible: Boolean) {
    if (isVisible) binding.fab.show() else binding.fab.hide()
  }

  /**
   * The branches are checked in order of precedence: a reason description beats offline, offline
   * beats an empty list, and only a non-empty list shows the threads. The schedule button can
   * appear only in the last two cases.
   */
  private fun renderContentViews(threadState: ThreadsViewState) = with(binding) {
    when {
      threadState.reasonDescriptionState.isVisible -> {
        noContent.isVisible = false
        threadsList.isVisible = false
        offlineLayout.isVisible = false
        reasonDescription.isVisible = true
        scheduleMsg.isVisible = false
        val textRes = if (threadState.reasonDescriptionState.reasonType == ThreadsViewState.ReasonDescriptionState.ReasonType.NOT_SUPPORTED) {
          R.string.MessagingUnsupportedReasonNeedToUpgrade
        } else {
          R.string.MessagingIsNotCurrentlyAvailable
        }
        reasonDescription.setText(textRes)
      }
      threadState.isOffline -> {
        noContent.isVisible = false
        threadsList.isVisible = false
        offlineLayout.isVisible = true
        reasonDescription.isVisible = false
        scheduleMsg.isVisible = false
      }
      threadState.threads.isEmpty() -> {
        noContent.isVisible = true
        threadsList.isVisible = false
        offlineLayout.isVisible = false
        reasonDescription.isVisible = false
        // Shown only when the feature is on and at least one scheduled message exists; with 2
        // scheduled messages it is visible with a counter of 2, with 0 it is hidden.
        scheduleMsg.isVisible = Feature.SCHEDULED_MESSAGES.isEnabled && threadState.countScheduleMsgs > 0
        scheduleMsg.setInformationCounter(threadState.countScheduleMsgs)
      }
      else -> {
        noContent.isVisible = false
        threadsList.isVisible = true
        offlineLayout.isVisible = false
        reasonDescription.isVisible = false
        scheduleMsg.isVisible = Feature.SCHEDULED_MESSAGES.isEnabled && threadState.countScheduleMsgs > 0
        scheduleMsg.setInformationCounter(threadState.countScheduleMsgs)
      }
    }
  }

  /**
   * Saves the activity toolbar's elevation so it can be restored in onStop. The dropdown toolbar
   * is inflated without a parent; it is attached to the app bar only in setToolbarTitleVisibility.
   */
  private fun initToolbar(context: Context) {
    initialToolbarElevation = toolbar?.elevation ?: 0f
    customToolbar = with(LayoutInflater.from(context)) {
      inflate(R.layout.layout_dropdown_toolbar, null, false) as MaterialToolbar
    }
    toolbarTitle = customToolbar.findViewById(R.id.toolbar_title)
    totalUnreadCount = customToolbar.findViewById(R.id.counter_oval)
    // The counter view opens the box popup through the view model, not directly, so the view model
    // decides whether the popup toggles.
    totalUnreadCount?.setOnClickListener {
      viewModel.changeBoxesPopupState()
    }
  }

  /**
   * Showing adds the custom toolbar to the app bar, flattens and hides the activity toolbar, and
   * adds a back arrow when the action bar has home-as-up set. Hiding removes the custom toolbar
   * and restores the saved elevation and visibility.
   */
  private fun setToolbarTitleVisibility(isVisible: Boolean) {
    val appBarLayout = requireActivity().findViewById<AppBarLayout>(R.id.appbar)
    if (isVisible) {
      toolbar?.elevation = ScreenUtils.dpToPx(0f).toFloat()
      appBarLayout?.addView(customToolbar)
      val supportActionBar = (activity as? AppCompatActivity)?.supportActionBar
      if (supportActionBar != null) {
        // Kotlin evaluates the infix and before the comparison, so this tests whether the
        // DISPLAY_HOME_AS_UP bit is set in the display options.
        val isAppInPhoneMode = supportActionBar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0
        if (isAppInPhoneMode) {
          customToolbar.setNavigationIcon(R.drawable.ic_arrow_back)
          customToolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        }
      }
      toolbar?.visibility = View.GONE
    } else {
      toolbar?.elevation = initialToolbarElevation
      appBarLayout?.removeView(customToolbar)
      toolbar?.visibility = View.VISIBLE
    }
  }

  /**
   * Title and subtitle use the current box only when the state marks it visible; otherwise the
   * title falls back to the generic Messages string and the subtitle text is left as it was.
   */
  private fun renderBoxes(boxesState: BoxesState) {
    updateBoxesExpandButton(boxesState)
    val currentBox = when (boxesState) {
      is BoxesState.Boxes -> if (boxesState.isVisible) boxesState.selectedBox else null
      is BoxesState.SingleBox -> if (boxesState.isVisible) boxesState.box else null
      else -> null
    }
    updateTitle(currentBox)
    updateSubtitle(currentBox)
    updateBoxSelectionPopupAdapter(boxesState)
  }

  /**
   * Several boxes show their total unread count and an expand button; a single box shows no expand
   * button and a zero counter; unsupported messaging hides the counter view.
   */
  private fun updateBoxesExpandButton(boxesState: BoxesState) {
    when (boxesState) {
      is BoxesState.Boxes -> updateSubtitleCounter(
        isDisplayed = boxesState.isVisible,
        isSingleBox = false,
        counter = boxesState.unreadCount,
      )
      is BoxesState.SingleBox -> updateSubtitleCounter(
        isDisplayed = boxesState.isVisible,
        isSingleBox = true,
        counter = 0,
      )
      BoxesState.Unsupported -> updateSubtitleCounter(
        isDisplayed = false,
        isSingleBox = false,
        counter = 0,
      )
    }
  }

  private fun updateSubtitleCounter(isDisplayed: Boolean, isSingleBox: Boolean, counter: Int) {
    totalUnreadCount?.run {
      visibility = if (isDisplayed) View.VISIBLE else View.GONE
      setCounter(counter)
      displayExpandButton(!isSingleBox)
    }
  }

  private fun updateTitle(currentBox: MessagingBoxDomainModel?) {
    val title = currentBox?.getVisibleBoxName(requireContext())
    toolbarTitle?.text = title ?: getString(R.string.Messages)
  }

  /**
   * The box number is put in national format before display formatting. The error is logged only
   * when the counter view is missing, since run returns Unit, not null, when it exists.
   */
  private fun updateSubtitle(currentBox: MessagingBoxDomainModel?) {
    totalUnreadCount?.run {
      if (currentBox != null) {
        val number = getNationalFormat(currentBox.number)
        setText(PhoneNumberFormatter.formatNumber(number))
        customToolbar.isClickable = true
      }
    } ?: ASLog.e("ThreadsFragmentV2: Cannot update subtitle")
  }

  /**
   * Only the multi-box state fills the popup. The click listener is reset with each state, so a
   * clicked position indexes the same boxes list the adapter items were built from.
   */
  private fun updateBoxSelectionPopupAdapter(boxesState: BoxesState) {
    if (boxesState is BoxesState.Boxes) {
      val items = boxesState.boxes.map { MessagingBoxPopupItemMapper.map(requireContext(), it) }
      boxesAdapter.items = items
      boxesPopupWindow.setOnItemClickListener { _, _, position, _ ->
        val item = boxesState.boxes[position]
        viewModel.selectBox(item.box)
      }
    }
  }

  /**
   * Must run after initToolbar because the anchor view lives in the custom toolbar. The popup is
   * modal, so a touch outside it closes it.
   */
  private fun initBoxSelectionPopup(context: Context) {
    boxesPopupWindow = ListPopupWindow(context).apply {
      width = resources.getDimensionPixelSize(R.dimen.threads_toolbar_box_menu_width)
      isModal = true
      anchorView = customToolbar.findViewById(R.id.counter_oval)
      setAdapter(boxesAdapter)
    }
  }

  private fun changeBoxSelectionPopupState() {
    if (boxesPopupWindow.isShowing) {
      dismissBoxSelectionPopup()
    } else {
      boxesPopupWindow.show()
    }
  }

  /**
   * An IllegalStateException from dismiss is caught and logged instead of crashing the screen.
   */
  private fun dismissBoxSelectionPopup() {
    try {
      if (boxesPopupWindow.isShowing) {
        boxesPopupWindow.dismiss()
      }
    } catch (e: IllegalStateException) {
      ASLog.e("ThreadsFragmentV2: Unable to dismiss the dialog: ${e.message}")
    }
  }

  /**
   * Both dialogs are shown on the child fragment manager, so they are tied to this fragment.
   */
  private fun showMaxPinnedCountReachedDialog() {
    MaterialDialogFragment.createDialog(getString(R.string.MaxPinThreadsReached), null,
        getString(R.string.Ok), null, null).show(childFragmentManager)
  }

  private fun showCannotMarkAsUnreadThreadDialog() {
    MaterialDialogFragment.createDialog(getString(R.string.MarkAsUnread), getString(R.string.CannotMarkThreadAsUnread),
      getString(R.string.Ok), null, null).show(childFragmentManager)
  }

  private fun getNationalFormat(num: String?): String {
    return PhoneNumberFormatter.getNumberInFormat(num, AbsPhoneNumberFormatter.NumberFormat.NATIONAL)
  }

  /**
   * Pagination is wired through the adapter's load-more callback to the view model. The swipe
   * helper is attached once here and then attached or detached on each render by enableSwipe.
   */
  private fun setupThreadsList() {
    binding.threadsList.apply {
      layoutManager = LinearLayoutManager(requireContext())
      setHasFixedSize(true)

      threadsAdapter = ThreadsAdapter(requireContext(), LoadingRecyclerViewAdapter.OnLoadMoreListener {
        viewModel.loadMore()
      }, this, threadListActionListener)
      adapter = threadsAdapter
      swipeHelper = SwipeHelper(swipeListener)

      swipeHelper.attach(binding.threadsList)
    }
  }

  /**
   * Whether pull-to-refresh is allowed and whether its spinner is showing come separately from the
   * state; a null refreshing flag stops the spinner.
   */
  private fun renderRefreshing(refreshState: ThreadsViewState.RefreshState) {
    binding.threadsSwiper.apply {
      isEnabled = refreshState.isEnabled
      isRefreshing = refreshState.isRefreshing ?: false
    }
  }

  private fun enableSwipe(isEnable: Boolean) {
    if (isEnable) {
      swipeHelper.attach(binding.threadsList)
    } else {
      swipeHelper.detach()
    }
  }

  private fun renderLoadingMore(loadingMore: Boolean) {
    if (loadingMore) {
      threadsAdapter.showProgressView()
    } else {
      threadsAdapter.hideProgressView()
    }
  }

  private fun renderThreads(threads: List<ThreadContainer>) {
    threadsAdapter.updateItems(threads)
  }

  /**
   * Does nothing once the fragment is detached from its context.
   */
  private fun showThreadScreen(threadContainer: ThreadContainer) {
    val context = context ?: return
    val intent = Intent(context, ThreadActivity::class.java).apply {
      putExtra("contacts_with_numbers", Parcels.wrap(HashMap(threadContainer.contacts)))
    }
    startThreadActivity(intent)
  }

  /**
   * All thread screens go through the result launcher so their returned contacts can trigger a
   * delete.
   */
  private fun startThreadActivity(intent: Intent) {
    startActivityResult.launch(intent)
  }

  /**
   * An empty selection clears the adapter highlight and ends the action mode. Otherwise the mode
   * is started only if none is active, and its title shows the count. Mark as unread shows only
   * when the feature is on, exactly one thread is selected and mark as read is hidden: one read
   * thread selected shows it, while two selected threads hide it.
   */
  private fun renderSelectedThreads(selectedThreads: List<ThreadContainer>,
      isMarkAsReadVisible: Boolean) {
    if (selectedThreads.isEmpty()) {
      threadsAdapter.setSelectedItems(null)
      finishActionMode()
    } else {
      if (actionMode == null) {
        requireActivity().startActionMode(actionModeCallback)
      }

      threadsAdapter.setSelectedItems(selectedThreads)
      actionMode?.title = selectedThreads.size.toString()
      actionMarkAsRead?.isVisible = isMarkAsReadVisible
      val isOneThreadSelected = selectedThreads.singleOrNull()
      actionMarkAsUnread?.isVisible = Feature.MESSAGING_MARK_THREAD_AS_UNREAD.isEnabled
          && isOneThreadSelected != null
          && !isMarkAsReadVisible
    }
  }

  /**
   * NONE only disables the item and leaves its last icon and title as they were.
   */
  private fun renderActionModePinState(pinState: PinOptionState) {
    actionPinUnpinThread?.apply {
      when (pinState) {
        PinOptionState.PIN -> {
          isEnabled = true
          setIcon(R.drawable.pin_icon)
          setTitle(R.string.Pin)
        }
        PinOptionState.UNPIN -> {
          isEnabled = true
          setIcon(R.drawable.unpin_icon)
          setTitle(R.string.Unpin)
        }
        PinOptionState.NONE -> isEnabled = false
      }
    }
  }

  /**
   * Clears the reference after finishing so the next selection starts a new mode.
   */
  private fun finishActionMode() {
    actionMode?.let {
      it.finish()
      actionMode = null
    }
  }

  /**
   * Used for single deletes from a swipe or a returned thread screen. The first callback undoes
   * the pending delete; the second passes the thread's contacts to threadDeleted.
   */
  private fun showDeleteSnackBar(contactsMap: Map<String, ContactModel>) {
    viewModel.prepareForDelete()
    snackbar.setText(R.string.NotifyThreadDeletedOne)
    snackbar.setButtonTimer({
                              viewModel.undoDelete()
                              snackbar.dismiss()
                            }, {
                              viewModel.threadDeleted(contactsMap)
                            })
    snackbar.showStartTimer()

  }

  enum class ThreadsType {
    MESSAGING,
    CHATS
  }

  companion object {

    private const val THREADS_TYPE_KEY = "threads_type"

    /**
     * Writes the type into the given bundle, changing the caller's instance, and uses that bundle
     * as the fragment's arguments.
     */
    fun newInstance(bundle: Bundle, threadsType: ThreadsType): ThreadsFragmentV2 {
      bundle.putString(THREADS_TYPE_KEY, threadsType.toString())
      return ThreadsFragmentV2().also { it.arguments = bundle }
    }
  }

}
