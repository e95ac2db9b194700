/*
 * Shows call recordings from RecordingViewModel, with text search, a date-range filter and
 * pull-to-refresh. User actions such as a row click, refresh, search text, a picked range or a
 * clear tap go to the view model. Its LiveData streams then drive the adapter, the refresh
 * spinner, the empty and no-result views, the date label, the error dialog and the player dialog.
 * The binding exists only from onCreateView to onDestroyView, and every observer is tied to
 * viewLifecycleOwner, so updates stop when the view goes.
 */
package com.dortevik.mobile.ui.recording.recordinglist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortevik.android.asl.recordings.domainmodels.RecordingWithContactDomainModel
import com.dortevik.android.asl.utils.UnixTimeUtils
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentCallRecordingBinding
import com.dortevik.mobile.ui.BaseFragment
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.dortevik.mobile.ui.recording.player.RecordingPlayerFragment
import com.dortevik.mobile.utilities.ScreenUtils
import com.dortevik.mobile.utilities.DATE_PICKER_TAG
import com.dortevik.mobile.utilities.getMaxTimeOfToday
import com.dortevik.mobile.utilities.monthsAgo
import com.dortevik.mobile.utilities.restoredOrNewDateRangePicker

class RecordingsFragment : BaseFragment() {

    companion object {
        /**
         * Months counted back from today to get the earliest date the picker lets the user choose.
         */
        private const val MONTH_NUM = 3L

        /**
         * Tag under which the player dialog is shown in childFragmentManager.
         */
        const val RECORDING_PLAYER_FRAGMENT_TAG = "player_fragment_tag"
    }

    private var _binding: FragmentCallRecordingBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so use it only while the view
     * exists.
     */
    private val binding get() = _binding!!

    /**
     * Set in onViewCreated; the list observer relies on it being ready first.
     */
    private lateinit var adapter: RecordingsAdapter

    /**
     * Scoped to this fragment, so it outlives view re-creation and keeps the loaded list and
     * filters.
     */
    private val viewModel: RecordingViewModel by viewModels()

    // Selectable range: from MONTH_NUM months ago up to the end of today
    private val calendarConstraints = CalendarConstraints.Builder()
        .setValidator(DateValidatorPointBackward.now())
        .setStart(UnixTimeUtils.monthsAgo(MONTH_NUM))
        .setEnd(UnixTimeUtils.getMaxTimeOfToday())
        .build()

    /**
     * Taken at its first use, in onViewCreated, so that a picker restored after a rotation is the
     * one that gets the listener.
     */
    private val dateRangePicker by lazy { restoredOrNewDateRangePicker(calendarConstraints) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCallRecordingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.CallRecordings))
        setHasOptionsMenu(true)

        // The clicked recording goes to the view model, which answers through recordingLiveData
        // and so opens the player.
        adapter = RecordingsAdapter { cdr -> viewModel.onCdrClick(cdr) }

        binding.recycler.adapter = adapter
        binding.recycler.layoutManager = LinearLayoutManager(requireContext())
        binding.recycler.setHasFixedSize(true)

        // Shown at first until noContent emits.
        binding.noContent.visibility = View.VISIBLE

        binding.refresher.setOnRefreshListener { viewModel.refreshCdrs() }

        // The picker can outlive this view, for example when restored after a rotation. Without
        // clearing, each onViewCreated would add one more listener, and one pick would reach the
        // view model several times.
        dateRangePicker.clearOnPositiveButtonClickListeners()
        // first and second are the start and end of the picked range.
        dateRangePicker.addOnPositiveButtonClickListener { range ->
            viewModel.onDataRangeSelected(range.first, range.second)
        }

        viewModel.recordingListLiveData.observe(viewLifecycleOwner) {
            adapter.setRecordings(it as MutableList<RecordingWithContactDomainModel>)
            // Any new list ends the spinner, including one started by a pull-to-refresh.
            binding.refresher.isRefreshing = false
        }

        viewModel.recordingLiveData.observe(viewLifecycleOwner) { cdr ->
            showCdrDetailsDialog(cdr)
        }

        viewModel.loading.observe(viewLifecycleOwner) {
            binding.refresher.isRefreshing = it
        }

        viewModel.error.observe(viewLifecycleOwner) {
            // The emitted value is ignored; any emission shows the dialog.
            showConnectionErrorMessage()
        }

        viewModel.noContent.observe(viewLifecycleOwner) {
            binding.noContent.visibility = if (it) View.VISIBLE else View.GONE
        }

        viewModel.searchNoResult.observe(viewLifecycleOwner) {
            binding.searchNoResults.visibility = if (it) View.VISIBLE else View.GONE
        }

        viewModel.dateRangeLiveData.observe(viewLifecycleOwner) { date ->
            handleDateRange(date)
        }

        binding.dateClear.setOnClickListener {
            viewModel.onClearDateRangeClicked()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_call_recording, menu)
        // Needs the menu item to declare a SearchView as its action view, or this cast throws.
        val mSearchView = menu.findItem(R.id.action_search).actionView as SearchView
        mSearchView.apply {
            maxWidth = ScreenUtils.dpToPx(400f)
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {

                override fun onQueryTextChange(newText: String): Boolean {
                    // Filtering runs on every keystroke, so submit has nothing left to do.
                    viewModel.onSearch(newText)
                    return true
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    return true
                }
            })
        }
        menu.findItem(R.id.action_filter_date).setOnMenuItemClickListener {
            // The picker is a single instance held by the fragment. This check stops a quick
            // second tap from showing it again while it is already up.
            if (dateRangePicker.isAdded.not()) {
                // showNow adds the fragment at once, so isAdded is already true for a second tap.
                dateRangePicker.showNow(childFragmentManager, DATE_PICKER_TAG)
            }
            true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references once the view is gone; the fragment itself may live on.
        _binding = null
    }

    private fun handleDateRange(date: String?) {
        // Both null and an empty string hide the date bar, which holds the clear button.
        if (date.isNullOrEmpty()) {
            binding.dateLayout.visibility = View.GONE
        } else {
            binding.dateLayout.visibility = View.VISIBLE
            binding.dateRange.text = date
        }
    }

    private fun showCdrDetailsDialog(recordingDomainModel: RecordingWithContactDomainModel) {
        // A new player dialog is made for each emitted recording.
        RecordingPlayerFragment.newInstance(recordingDomainModel)
            .show(childFragmentManager, RECORDING_PLAYER_FRAGMENT_TAG)
    }

    private fun showConnectionErrorMessage() {
        showConnectionErrorDialog()
    }
}
