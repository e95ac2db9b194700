/*
 * Shows the scheduled message threads held by ScheduledThreadsViewModel in a swipeable list with
 * pull-to-refresh. View states from the view model are drawn by render, and one-off effects are
 * handled by renderEffect. Both are observed against the view lifecycle, so they stop when the
 * view is destroyed. Tapping a row navigates to the thread screen with that thread's numbers. A
 * completed left swipe opens a confirmation dialog that cannot be cancelled, and its positive
 * button asks the view model to delete the thread.
 */
package com.dortevik.mobile.ui.messaging.v2.scheduledthreads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentScheduleMessagesBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.MaterialDialogFragment
import com.dortevik.mobile.ui.messaging.MessagingHelper
import com.dortevik.mobile.ui.messaging.v2.scheduledthreads.view.CampaignItemDataVO
import com.dortevik.mobile.ui.messaging.v2.scheduledthreads.view.ScheduleMessagingViewState
import com.dortevik.mobile.ui.messaging.v2.scheduledthreads.view.ScheduledThreadsAdapter
import com.dortevik.mobile.ui.messaging.v2.scheduledthreads.viewmodel.ScheduledThreadsViewModel
import com.dortevik.mobile.ui.views.swipe.SwipeHelper
import com.dortevik.mobile.ui.views.swipe.SwipeListener

class ScheduledThreadsFragment : BaseFragment() {

    /**
     * Scoped to this fragment instance rather than its view, so the same view model and its data
     * are still there when the view is rebuilt.
     */
    private val viewModel : ScheduledThreadsViewModel by viewModels()

    private var _binding: FragmentScheduleMessagesBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    private var messagesAdapter: ScheduledThreadsAdapter? = null

    private var swipeHelper: SwipeHelper? = null
    /**
     * Pull-to-refresh is turned off while a row swipe is in progress and turned back on when it
     * ends, so the two gestures do not compete.
     */
    private val swipeListener = object : SwipeListener {
        override fun onSwiping(isInProgress: Boolean) {
            binding.refresh.isEnabled = isInProgress.not()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentScheduleMessagesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showBackButton()
        // The click gives the numbers as a list, but the navigation argument takes an array, hence
        // toTypedArray.
        messagesAdapter = ScheduledThreadsAdapter(
            itemClickListener = { numbers ->
                findNavController().navigate(ScheduledThreadsFragmentDirections.actionToScheduleThreadFragment(numbers.toTypedArray()))
            },
            swipingLeftCompletedListener = { item ->
                onDeleteThread(item)
            })

        // The helper needs the RecyclerView, so it is attached once the binding exists and dropped
        // again in onDestroyView.
        swipeHelper = SwipeHelper(swipeListener, 4).apply { attach(binding.scheduleMsgList) }
        binding.scheduleMsgList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Tells the RecyclerView that changes in adapter content do not change its own size.
            setHasFixedSize(true)
            adapter = messagesAdapter
        }

        binding.refresh.setOnRefreshListener { viewModel.refresh() }

        // Observing with viewLifecycleOwner means render never runs after onDestroyView, when
        // binding would throw.
        viewModel.viewStates().observe(viewLifecycleOwner, this::render)
        viewModel.viewEffects().observe(viewLifecycleOwner) {
            // The cast assumes every emitted effect is a ScheduledThreadsViewEffect; any other
            // type throws ClassCastException.
            renderEffect(it as ScheduledThreadsViewModel.ScheduledThreadsViewEffect)
        }
    }

    /**
     * References to view-bound objects are cleared before super so that none outlive the view.
     */
    override fun onDestroyView() {
        swipeHelper = null
        messagesAdapter = null
        _binding = null
        super.onDestroyView()
    }

    /**
     * The adapter and binding are released in onDestroyView; using binding after that throws.
     */
    override fun onDestroy() {
        messagesAdapter = null
        _binding = null
        super.onDestroy()
    }

    /**
     * An empty list hides the RecyclerView and shows noContent without submitting anything. For
     * example, data [] after [a, b] leaves [a, b] in the adapter, only invisible.
     */
    private fun render(viewState: ScheduleMessagingViewState) {
        binding.refresh.isRefreshing = viewState.isRefreshing
        if (viewState.data.isNotEmpty()) {
            messagesAdapter?.submitList(viewState.data)
            binding.scheduleMsgList.visibility = View.VISIBLE
            binding.noContent.visibility = View.GONE
        } else {
            binding.scheduleMsgList.visibility = View.GONE
            binding.noContent.visibility = View.VISIBLE
        }
    }

    private fun renderEffect(effect: ScheduledThreadsViewModel.ScheduledThreadsViewEffect) {
        when (effect) {
            ScheduledThreadsViewModel.ScheduledThreadsViewEffect.Error -> showConnectionErrorDialog()
        }
    }

    /**
     * The dialog title is the ScheduledDeleteThread string filled with a thread name built from
     * the contacts after MessagingHelper sorts them. Nothing is deleted until the positive button
     * is pressed; Cancel only dismisses the dialog.
     */
    private fun onDeleteThread(thread: CampaignItemDataVO) {
        val sortedMap = MessagingHelper.sortContactsMapByValue(thread.contactsMap)
        val threadName = MessagingHelper.createThreadName(context, sortedMap)
        val displayName = getString(R.string.ScheduledDeleteThread, threadName)
        val dialog: MaterialDialogFragment = MaterialDialogFragment.createDialog(
            displayName,
            getString(R.string.DeleteRuleMsg),
            getString(R.string.Delete),
            getString(R.string.Cancel), object : MaterialDialogFragment.OnClickDialogListener {

                override fun onDialogPositiveClick(dialogFragment: DialogFragment) {
                    viewModel.deleteThread(thread)
                    dialogFragment.dismiss()
                }

                override fun onDialogNegativeClick(dialogFragment: DialogFragment) {
                    dialogFragment.dismiss()
                }
            })
        // Back presses and outside taps cannot close the dialog, so it ends only through one of
        // its two buttons.
        dialog.isCancelable = false
        dialog.show(childFragmentManager)
    }
}
