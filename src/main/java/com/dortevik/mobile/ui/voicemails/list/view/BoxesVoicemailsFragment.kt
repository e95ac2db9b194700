/*
 * Hosts one voicemail list at a time in a child container, switched by two tabs, with a box
 * selector above it fed by BoxesVoicemailsViewModel. The selector shows the selected box's name
 * and new count, and it hides while no box is selected. Its popup lists every box and opens only
 * when there are two or more. Picking a row passes that box to the view model and closes the
 * popup.
 */
package com.dortevik.mobile.ui.voicemails.list.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.ListPopupWindow
import androidx.fragment.app.viewModels
import com.dortevik.android.asl.voicemails.domain.models.VmBoxesDomainModel
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentBoxesVoicemailsBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.voicemails.list.viewmodel.BoxesVoicemailsViewModel
import com.dortevik.mobile.ui.views.boxselection.BoxItem
import com.dortevik.mobile.ui.views.boxselection.BoxesAdapter
import com.google.android.material.tabs.TabLayout

/**
 * The voicemail screen of the media screens: the inbox or the deleted voicemails of one voicemail
 * box, with the box shown on top; when the user has several boxes, tapping it picks another.
 */
class BoxesVoicemailsFragment : BaseFragment() {

    private var _binding: FragmentBoxesVoicemailsBinding? = null
    private val binding get() = _binding!!

    private val viewModel by viewModels<BoxesVoicemailsViewModel>()

    private val boxesAdapter = BoxesAdapter()
    private var boxesPopupWindow: ListPopupWindow? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentBoxesVoicemailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.Voicemail))

        // On recreation the child fragment manager restores the list it showed before, so only a
        // first creation adds the inbox.
        if (savedInstanceState == null) {
            showList(InboxVoicemailsFragment())
        }
        // The inbox, or the deleted voicemails, which can be recovered from there.
        view.findViewById<TabLayout>(R.id.voicemails_tabs).apply {
            addTab(newTab().setText(R.string.Inbox))
            // Selected at creation only when the restored child is the deleted list, so the tab
            // matches the list shown. Otherwise the inbox tab, added first into an empty layout,
            // stays selected.
            addTab(
                newTab().setText(R.string.Deleted),
                savedInstanceState != null &&
                    childFragmentManager.findFragmentById(R.id.voicemails_container) is DeletedVoicemailsFragment
            )
            // Added after both tabs, so selecting the initial tab does not replace the list again.
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // Every switch creates a new list fragment: position 0 is the inbox, and any other
                // position is the deleted list.
                override fun onTabSelected(tab: TabLayout.Tab) =
                    showList(if (tab.position == 0) InboxVoicemailsFragment() else DeletedVoicemailsFragment())

                override fun onTabUnselected(tab: TabLayout.Tab) = Unit

                override fun onTabReselected(tab: TabLayout.Tab) = Unit
            })
        }

        boxesPopupWindow = ListPopupWindow(requireContext()).apply {
            width = resources.getDimensionPixelSize(R.dimen.threads_toolbar_box_menu_width)
            isModal = true
            anchorView = binding.boxSelector
            setAdapter(boxesAdapter)
        }
        binding.boxSelector.setOnClickListener {
            // With one box or none there is nothing to pick, so the popup stays closed.
            if (boxesAdapter.items.size > 1) {
                boxesPopupWindow?.show()
            }
        }

        viewModel.boxes.observe(viewLifecycleOwner) { renderBoxes(it) }
        viewModel.selectedBox.observe(viewLifecycleOwner) { box ->
            binding.boxSelector.visibility = if (box == null) View.GONE else View.VISIBLE
            box?.let {
                binding.boxSelector.text = it.boxName
                binding.boxSelector.counter = it.new
            }
        }
        viewModel.error.observe(viewLifecycleOwner) { showConnectionErrorDialog() }
    }

    override fun onDestroyView() {
        // Dismissed with the view, since its anchor is a view of the binding.
        boxesPopupWindow?.dismiss()
        boxesPopupWindow = null
        _binding = null
        super.onDestroyView()
    }

    private fun showList(list: AbsVoicemailsFragment) {
        // replace removes the previous list from the container before adding the new one.
        childFragmentManager.beginTransaction().replace(R.id.voicemails_container, list).commit()
    }

    private fun renderBoxes(boxes: List<VmBoxesDomainModel>) {
        // The popup rows are built from the same list, in the same order, as the boxes captured by
        // the click listener below.
        boxesAdapter.items = boxes.map { BoxItem(it.boxName, it.vmBoxNumber, it.new) }
        binding.boxSelector.displayExpandButton(boxes.size > 1)
        // Replaced with each list, so a position always maps into the boxes shown.
        boxesPopupWindow?.setOnItemClickListener { _, _, position, _ ->
            viewModel.onBoxSelected(boxes[position])
            // The popup closes after a pick; the selector's text changes only when selectedBox
            // emits.
            boxesPopupWindow?.dismiss()
        }
    }
}
