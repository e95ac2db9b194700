/*
 * Shows one page of the recents list, either every call or only the missed ones, chosen by the
 * boolean argument that newInstance stores. onCreate injects the view model factory through the
 * host HomeActivity's component and then picks the matching view model, so injection has to come
 * first. onCreateView builds a RecyclerView whose scroll listener asks the view model for more
 * rows. onViewCreated turns each view state into adapter items, adding an Empty or Loading row.
 * The adapter's call callback dials the row's number, and info taps go to the view model with the
 * row position.
 */
package com.dortevik.mobile.v2.recent.view.calllog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.ui.home.HomeActivity
import com.dortevik.mobile.utilities.CallHelper
import com.dortevik.mobile.v2.recent.view.calllog.data.RecentsItem
import com.dortevik.mobile.v2.recent.viewmodel.calllog.AllCalllogViewModel
import com.dortevik.mobile.v2.recent.viewmodel.calllog.CalllogViewModel
import com.dortevik.mobile.v2.recent.viewmodel.calllog.MissedCalllogViewModel
import com.dortevik.mobile.viewmodelutils.ViewModelFactory
import javax.inject.Inject

/**
 * One page of the recents tab: every call, or the missed ones only ([ARG_MISSED_ONLY]). More of
 * the call log is loaded when the list is scrolled to its end.
 */
class CalllogFragment : Fragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: CalllogViewModel
    private lateinit var adapter: CalllogAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireActivity() as HomeActivity).recentComponent.inject(this)
        // requireArguments throws when the fragment was created without a bundle. getBoolean falls
        // back to false, which selects the all-calls list.
        val missedOnly = requireArguments().getBoolean(ARG_MISSED_ONLY)
        // The view model is scoped to this fragment instance, so each page keeps its own view
        // model across configuration changes.
        val provider = ViewModelProvider(this, viewModelFactory)
        viewModel = if (missedOnly) {
            provider[MissedCalllogViewModel::class.java]
        } else {
            provider[AllCalllogViewModel::class.java]
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The adapter is rebuilt for each new view. Info taps pass only the row position, which
        // the view model resolves against its own list.
        adapter = CalllogAdapter(::callBack) { position ->
            viewModel.handle(CalllogUserAction.InfoClickedAction(position))
        }
        return RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@CalllogFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Only downward scrolls (dy > 0) count, so a layout pass that reports dy 0 while
                // the list sits at its end starts no load.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Loads the next page once the last row shows and no load is running.
                    if (dy > 0 && !recyclerView.canScrollVertically(1) &&
                        !viewModel.viewState.isLoadInProgress
                    ) {
                        viewModel.handle(CalllogUserAction.LoadMoreAction)
                    }
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is bound to viewLifecycleOwner, so it is dropped when the view is destroyed
        // but the fragment lives on.
        viewModel.viewStates().observe(viewLifecycleOwner) { state ->
            val items = when {
                // If there are no rows and no load is running, the list shows only Empty. If there
                // are no rows but a load is running, the first branch fails and the second gives
                // just [Loading]. Three rows while loading give four items.
                state.recentItems.isEmpty() && !state.isLoadInProgress -> listOf(RecentsItem.Empty)
                state.isLoadInProgress -> state.recentItems + RecentsItem.Loading
                else -> state.recentItems
            }
            adapter.setItems(items)
        }
    }

    private fun callBack(item: RecentsItem.CallLog) {
        // A row with an empty number places no call.
        if (item.number.isNotEmpty()) {
            // The safe cast passes null to makeCall when the fragment is detached or hosted
            // elsewhere.
            CallHelper.getInstance().makeCall(activity as? AppCompatActivity, item.number)
        }
    }

    companion object {
        private const val ARG_MISSED_ONLY = "missed_only"

        /**
         * The flag is kept in the arguments bundle, which the framework restores on recreation, so
         * onCreate can always read it back.
         */
        fun newInstance(missedOnly: Boolean): CalllogFragment = CalllogFragment().apply {
            arguments = Bundle().apply { putBoolean(ARG_MISSED_ONLY, missedOnly) }
        }
    }
}
