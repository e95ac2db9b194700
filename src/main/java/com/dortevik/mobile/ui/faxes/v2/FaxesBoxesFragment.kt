/*
 * Runs the faxes screen: a pager of inbox and sent tabs, a dropdown title placed in the activity's
 * toolbar for choosing a fax box, search and date-range filters in the options menu, and a button
 * for sending a fax. User actions such as refresh, search, date range, box choice and date
 * clearing go to FaxBoxesViewModel. Its view states come back through render, and its one-off
 * effects through renderEffects. The title view and box popup are built in onViewCreated before
 * any state is observed, and they are attached to the activity toolbar in onCreateOptionsMenu. The
 * send button first asks for read-media permission and only then opens SendFaxActivity.
 */
package com.dortevik.mobile.ui.faxes.v2

import android.app.ActionBar
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayoutMediator
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.android.asl.utils.UnixTimeUtils
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentFaxesLayoutBinding
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.BaseFragment
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.dortevik.mobile.ui.faxes.v2.sending.SendFaxActivity
import com.dortevik.mobile.ui.faxes.v2.viewmodels.FaxBoxesViewModel
import com.dortevik.mobile.ui.faxes.v2.viewmodels.FaxBoxesViewModel.FaxBoxVO
import com.dortevik.mobile.ui.faxes.v2.viewmodels.FaxBoxesViewState
import com.dortevik.mobile.ui.views.CategorySelectorView
import com.dortevik.mobile.ui.views.boxselection.BoxItem
import com.dortevik.mobile.ui.views.boxselection.BoxesAdapter
import com.dortevik.mobile.ui.views.common.CustomSnackbar
import com.dortevik.mobile.utilities.DATE_PICKER_TAG
import com.dortevik.mobile.utilities.getMaxTimeOfToday
import com.dortevik.mobile.utilities.monthsAgo
import com.dortevik.mobile.utilities.restoredOrNewDateRangePicker
import com.dortevik.mobile.v2.recent.view.media.MediaActivity

/**
 * Also listens for action mode from the tabs, so that starting a selection takes focus away from
 * the search field.
 */
class FaxesBoxesFragment : BaseFragment(), FaxTabActionModeListener {

    companion object {
        /**
         * Number of months back that the date picker lets the user go, counted from when this
         * fragment was built.
         */
        private const val CALENDAR_MONTH_NUM = 3L
    }

    private var _binding: FragmentFaxesLayoutBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; using it outside that window throws.
     */
    private val binding get() = _binding!!
    /**
     * Shared by the box popup; its item count decides whether the popup may open at all.
     */
    private val boxesAdapter = BoxesAdapter()
    private val viewModel: FaxBoxesViewModel by viewModels()

    /**
     * These four are set during onViewCreated, and onDestroyView reads customToolbar, so it relies
     * on that having run.
     */
    private lateinit var customToolbar: MaterialToolbar
    private lateinit var totalUnreadCountView: CategorySelectorView
    private lateinit var boxesPopupWindow: ListPopupWindow
    private lateinit var snackbar: CustomSnackbar

    /**
     * Nullable because the menu can be torn down on its own, and then the reference is dropped.
     */
    private var searchView: SearchView? = null

    /**
     * Built once per fragment instance: DateValidatorPointBackward.now() blocks future days, and
     * the range runs from three months ago to the end of today.
     */
    private val calendarConstraints = CalendarConstraints.Builder()
        .setValidator(DateValidatorPointBackward.now())
        .setStart(UnixTimeUtils.monthsAgo(CALENDAR_MONTH_NUM))
        .setEnd(UnixTimeUtils.getMaxTimeOfToday())
        .build()

    /**
     * Taken at its first use, in onViewCreated, so that a picker restored after a rotation is the
     * one that gets the listener.
     */
    private val dateRangePicker by lazy { restoredOrNewDateRangePicker(calendarConstraints) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFaxesLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // The title view was added to the activity's toolbar, which outlives this view.
        (customToolbar.parent as? ViewGroup)?.removeView(customToolbar)
        _binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without this, onCreateOptionsMenu never runs, and the title view is never put into the
        // activity toolbar.
        setHasOptionsMenu(true)

        setTitle(getString(R.string.Faxes))

        connectTabsWithViewPager(requireContext())
        // Must come before observing states, because render writes to totalUnreadCountView,
        // boxesPopupWindow and customToolbar.
        initToolbar(requireContext())

        snackbar = CustomSnackbar(binding.root, Snackbar.LENGTH_SHORT)
        // Anchoring to the FAB makes the snackbar appear above the button instead of covering it.
        snackbar.snackbar.anchorView = binding.fab

        binding.fab.setOnClickListener(getFabListener())

        binding.refresh.setOnRefreshListener {
            viewModel.handle(FaxBoxUserAction.PullToRefreshAction)
        }

        // The lazy picker outlives the view, so a rebuilt view would otherwise stack a second
        // listener on the same picker.
        dateRangePicker.clearOnPositiveButtonClickListeners()
        dateRangePicker.addOnPositiveButtonClickListener {
            // The two ends of the chosen range are passed to the view model as start and end.
            viewModel.onDataRangeSelected(it.first, it.second)
        }

        binding.dateClear.setOnClickListener { viewModel.clearDateRangeClicked() }

        viewModel.viewStates().observe(viewLifecycleOwner) { render(it) }
        viewModel.viewEffects().observe(viewLifecycleOwner) {
            // The effect stream is cast, so anything other than a FaxBoxesViewEffect would throw
            // here.
            renderEffects(it as FaxBoxesViewModel.FaxBoxesViewEffect)
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads on every start, so the list is fetched again after returning from the send
        // screen.
        viewModel.loadFaxes()
    }

    private fun renderDateRange(date: String?) {
        when {
            // A null or empty string hides the whole date bar, including its clear button.
            date.isNullOrEmpty() -> {
                binding.dateLayout.visibility = View.GONE
            }

            else -> {
                binding.dateLayout.visibility = View.VISIBLE
                binding.dateRange.text = date
            }
        }
    }

    /**
     * renderSubtitle runs after renderFaxBoxes and overwrites the selector's text, counter and
     * expand button with values from the state.
     */
    private fun render(viewState: FaxBoxesViewState) {
        renderRefreshing(viewState.isRefreshVisible)
        renderFaxBoxes(viewState.faxBoxes)
        renderSubtitle(viewState.faxBoxes, viewState.currentFaxNumber, viewState.selectedFaxBox)
        renderDateRange(viewState.dateRange)
        renderSendFaxFab(viewState.isSendFaxAvailable)
    }

    private fun renderSendFaxFab(sendFaxAvailable: Boolean) {
        binding.fab.visibility = if (sendFaxAvailable) View.VISIBLE else View.GONE
    }

    private fun renderRefreshing(visible: Boolean) {
        binding.refresh.isRefreshing = visible
        // Tab swiping is turned off while a refresh is showing.
        binding.viewpager.isUserInputEnabled = !visible
    }

    private fun renderFaxBoxes(boxesList: List<FaxBoxVO>) {
        // With no boxes the selector is hidden, and the adapter keeps whatever items it last had.
        if (boxesList.isEmpty()) {
            updateEmptyBoxesView(false)
        } else {
            updateEmptyBoxesView(true)
            updateBoxSelectionPopupAdapter(ArrayList(boxesList))
        }
    }

    private fun updateEmptyBoxesView(visible: Boolean) {
        totalUnreadCountView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun updateBoxSelectionPopupAdapter(boxesList: ArrayList<FaxBoxVO>) {
        // One box gets no expand arrow; zero never reaches here because renderFaxBoxes filters it
        // out.
        when (boxesList.size) {
            1 -> totalUnreadCountView.displayExpandButton(false)
            else -> totalUnreadCountView.displayExpandButton(true)
        }

        boxesAdapter.items = boxesList.toBoxItems()

        // The listener captures this exact list, so popup positions map to the boxes from the
        // latest render; it is replaced on each render.
        boxesPopupWindow.setOnItemClickListener { _, _, position, _ ->
            onBoxSelected(boxesList[position])
        }
    }

    private fun onBoxSelected(box: FaxBoxVO) {
        viewModel.onFaxBoxSelected(box)

        dismissBoxSelectionPopup()
        // The title and counter are updated at once, without waiting for the next state.
        totalUnreadCountView.text = box.getName()
        totalUnreadCountView.counter = box.unreadCount
    }

    private fun renderSubtitle(
        boxes: List<FaxBoxVO>,
        currentFaxNumber: String?,
        selectedBox: FaxBoxVO?,
    ) {
        if (boxes.isEmpty())
            return

        // For example, two boxes make isMultiBox true, which shows the arrow and makes the toolbar
        // clickable; one box turns both off.
        val isMultiBox = boxes.size > 1
        totalUnreadCountView.visibility = View.VISIBLE
        // Falls back from the selected box's name to the current fax number, then to an empty
        // string; the counter falls back to 0.
        totalUnreadCountView.text = selectedBox?.getName() ?: currentFaxNumber.orEmpty()
        totalUnreadCountView.counter = selectedBox?.unreadCount ?: 0
        totalUnreadCountView.displayExpandButton(isMultiBox)
        customToolbar.isClickable = isMultiBox
    }

    private fun renderEffects(viewEffect: FaxBoxesViewModel.FaxBoxesViewEffect) {
        when (viewEffect) {
            FaxBoxesViewModel.FaxBoxesViewEffect.LoadingErrorEffect ->
                showConnectionErrorDialog()

            FaxBoxesViewModel.FaxBoxesViewEffect.FaxSentSuccess -> {
                snackbar.setText(R.string.NotifyFaxSending)
                snackbar.show()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_faxes, menu)

        // This is the activity's own toolbar, not customToolbar; the title view fills it
        // completely.
        val thatToolbar = requireActivity().findViewById<Toolbar>(R.id.toolbar)
        val params = ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The menu is made again on each invalidation: the toolbar keeps one copy of the title view.
        (customToolbar.parent as? ViewGroup)?.removeView(customToolbar)
        thatToolbar.addView(customToolbar, params)

        val searchItem = menu.findItem(R.id.action_search)
        // Assumes the search item's action view is a SearchView; any other type would throw.
        searchView = searchItem.actionView as SearchView
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting is consumed with no action, since every keystroke has already gone to
            // onSearch.
            override fun onQueryTextSubmit(query: String): Boolean = true

            override fun onQueryTextChange(newText: String): Boolean {
                viewModel.onSearch(newText)
                return true
            }
        })

        menu.findItem(R.id.action_filter_date).setOnMenuItemClickListener {
            // showNow commits at once, so isAdded turns true right away and quick repeated taps do
            // not open a second picker.
            if (!dateRangePicker.isAdded) {
                dateRangePicker.showNow(childFragmentManager, DATE_PICKER_TAG)
            }
            true
        }
    }

    override fun onDestroyOptionsMenu() {
        searchView = null
        super.onDestroyOptionsMenu()
    }

    private fun connectTabsWithViewPager(context: Context) {
        binding.viewpager.adapter = FaxesTabAdapter(this)

        val tabItemNames = arrayListOf<String>().apply {
            add(context.getString(R.string.Inbox))
            if (Feature.FAXES_SEND_UI.isEnabled) {
                add(context.getString(R.string.Sent))
            }
        }
        binding.tabLayout.visibility =
            if (Feature.FAXES_SEND_UI.isEnabled) View.VISIBLE else View.GONE

        TabLayoutMediator(binding.tabLayout, binding.viewpager) { tab, position ->
            tab.text = tabItemNames[position]
        }.attach()
    }

    private fun initToolbar(context: Context) {
        val inflater = LayoutInflater.from(context)
        customToolbar = inflater.inflate(R.layout.layout_dropdown_toolbar, null, false) as MaterialToolbar
        customToolbar.findViewById<TextView>(R.id.toolbar_title).setText(R.string.Faxes)
        totalUnreadCountView = customToolbar.findViewById<CategorySelectorView>(R.id.counter_oval).apply {
            setOnClickListener { changeBoxSelectionPopupState() }
        }

        initBoxSelectionPopup(context)
    }

    private fun initBoxSelectionPopup(context: Context) {
        boxesPopupWindow = ListPopupWindow(context).apply {
            width = resources.getDimensionPixelSize(R.dimen.threads_toolbar_box_menu_width)
            isModal = true
            anchorView = customToolbar.findViewById(R.id.counter_oval)
            setAdapter(boxesAdapter)
        }
    }

    private fun changeBoxSelectionPopupState() {
        // With one box or none, tapping the selector does nothing.
        if (boxesAdapter.items.size > 1) {
            when {
                boxesPopupWindow.isShowing -> dismissBoxSelectionPopup()
                else -> boxesPopupWindow.show()
            }
        }
    }

    private fun dismissBoxSelectionPopup() {
        try {
            if (boxesPopupWindow.isShowing) {
                boxesPopupWindow.dismiss()
            }
        } catch (e: IllegalStateException) {
            // A failed dismiss is logged instead of crashing the screen.
            ASLog.e("Unable to dismiss the dialog: ${e.message}")
        }
    }

    private fun getFabListener(): View.OnClickListener = View.OnClickListener {
        checkPermissions()
    }

    private fun openSendFaxScreen() {
        // Does nothing when the fragment is detached; otherwise it assumes the host is a
        // MediaActivity.
        context?.run {
            (activity as MediaActivity).startActivity(SendFaxActivity.newIntent(this))
        }
    }

    private fun checkPermissions() {
        val baseActivity: BaseActivity = activity as BaseActivity
        val globalPermissionCheck = baseActivity.permissionsChecker

        // The callback opens the send screen when permission is granted and otherwise shows the
        // storage explanation; the returned code is checked below as well.
        val result = globalPermissionCheck.checkSelfPermission(
            PermissionsChecker.getReadMediaPermissions(),
            true,
            0
        ) { _, _, granted ->
            if (granted)
                openSendFaxScreen()
            else
                baseActivity.showPermissionNeedExplanationDialog(getString(R.string.PermissionsExternalStorageForSendFaxesExplain))
        }

        when {
            // PERMISSION_GRANTED here opens the screen at once; other codes are left to the
            // callback.
            result == PackageManager.PERMISSION_GRANTED -> {
                openSendFaxScreen()
            }
        }
    }

    override fun onActionModeStarted() {
        searchView?.clearFocus()
    }

    /**
     * Nothing needs undoing when action mode ends.
     */
    override fun onActionModeFinished() = Unit

    private fun FaxBoxVO.getName(): String {
        // A common box shows its own name, while a personal box shows the localized "Personal"
        // label.
        return when (this) {
            is FaxBoxVO.CommonFaxBox -> name
            is FaxBoxVO.PersonalFaxBox -> getString(R.string.Personal)
        }
    }

    private fun List<FaxBoxVO>.toBoxItems(): List<BoxItem> {
        // Each box becomes an item built from its display name and fax number, with 0 as the third
        // argument.
        return this.map { BoxItem(it.getName(), it.faxNumber, 0) }
    }

    /**
     * Pages the inbox and sent fragments; its page count must match the tab names built in
     * connectTabsWithViewPager, or the mediator would index past that list.
     */
    private class FaxesTabAdapter(
        val fragment: Fragment,
    ) : FragmentStateAdapter(fragment) {
        companion object {
            const val TAB_INBOX = 0
        }

        override fun getItemCount(): Int {
            // Two pages when the send UI feature is on, matching the second tab name; otherwise
            // inbox only.
            return if (Feature.FAXES_SEND_UI.isEnabled) {
                2
            } else {
                1
            }
        }

        override fun createFragment(position: Int): Fragment {
            val instance = when (position) {
                // Position 0 is the inbox; any other position is the sent list.
                TAB_INBOX -> FaxesInboxFragment()
                else -> FaxesSentFragment()
            }
            // Each child gets the parent fragment's arguments Bundle.
            return instance.apply { arguments = fragment.arguments }
        }
    }
}
