/*
 * Base of the voicemail list screens. It binds a RecyclerView, pull-to-refresh and an empty view
 * to the subclass's view model, renders each view state and acts on one-off effects. The selection
 * lives in the view model: a long press toggles it, and each rendered state starts, updates or
 * ends the contextual action mode to match. Ending the mode clears the selection again. Scrolling
 * to the last row asks for more items.
 */
package com.dortevik.mobile.ui.voicemails.list.view

import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentVoicemailsBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.voicemails.list.viewmodel.BaseVoicemailsViewModel
import com.dortevik.mobile.ui.voicemails.list.viewmodel.VoicemailVO
import com.dortevik.mobile.ui.voicemails.list.viewmodel.VoicemailsViewState
import com.dortevik.mobile.ui.voicemails.player.VoicemailPlayerFragment

/**
 * A voicemail list. A long press starts the selection mode, whose action bar the subclass fills
 * (initActionBtns) and updates with the selection (renderActionIcons); Delete is handled here and
 * any other action by the subclass. A tap opens the voicemail's player.
 */
abstract class AbsVoicemailsFragment : BaseFragment(), ActionMode.Callback {

    /**
     * Called afresh at every use rather than cached here, so the subclass decides which instance
     * it returns.
     */
    abstract fun getViewModel(): BaseVoicemailsViewModel

    /**
     * The mark (heard / unheard) action while the selection mode is on, if the subclass has one.
     */
    protected var actionMark: MenuItem? = null

    /**
     * Non-null only while the contextual mode is shown; onDestroyActionMode sets it back to null.
     */
    private var actionMode: ActionMode? = null

    private var _binding: FragmentVoicemailsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding get() = _binding!!

    /**
     * Built with the fragment, but its lambdas call getViewModel only when a row is tapped or
     * long-pressed.
     */
    private val adapter = VoicemailsAdapter(
        onClick = { getViewModel().onVoicemailClicked(it) },
        onLongClick = { getViewModel().toggleSelection(it) }
    )

    abstract fun renderActionIcons(voicemails: List<VoicemailVO>)

    abstract fun initActionBtns(menu: Menu)

    abstract fun showDeleteSnackBar(voicemailIds: MutableList<String>)

    /**
     * Deletes the selected voicemails; [voicemailVO] names one voicemail when the delete was asked
     * for that row alone.
     */
    abstract fun deleteVoicemails(voicemailVO: VoicemailVO?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentVoicemailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(requireContext())
        binding.recycler.layoutManager = layoutManager
        binding.recycler.adapter = adapter
        binding.recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Runs on every scroll step while the last row is in view, so loadMore can be
                // called several times in a row. With 20 rows, showing position 19 calls it.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1) {
                    getViewModel().loadMore()
                }
            }
        })
        binding.refresh.setOnRefreshListener { getViewModel().refresh() }

        // Observed with the view's lifecycle, so no state or effect reaches a destroyed binding.
        getViewModel().viewStates().observe(viewLifecycleOwner) { render(it) }
        getViewModel().viewEffects().observe(viewLifecycleOwner) {
            // The cast throws if the view model emits an effect of any other type.
            renderEffect(it as BaseVoicemailsViewModel.VoicemailsViewEffect)
        }
        getViewModel().start()
    }

    override fun onDestroyView() {
        // Finishing the mode runs onDestroyActionMode, which clears the selection in the view
        // model, so a recreated view starts with none.
        stopActionMode()
        _binding = null
        super.onDestroyView()
    }

    private fun render(viewState: VoicemailsViewState) {
        adapter.submitList(viewState.voicemails)
        adapter.setSelectedIds(viewState.selectedIds)
        binding.refresh.isRefreshing = viewState.isLoading
        binding.empty.visibility = if (viewState.isEmpty) View.VISIBLE else View.GONE

        val selected = viewState.selectedVoicemails
        // An empty selection ends the mode. A non-empty one reuses the running mode or starts a
        // new one; three selected rows show "3" as the title.
        if (selected.isEmpty()) {
            stopActionMode()
        } else {
            // startActionMode can return null, so the title is set only on a mode that exists.
            val mode = actionMode ?: requireActivity().startActionMode(this).also { actionMode = it }
            mode?.title = selected.size.toString()
            renderActionIcons(selected)
        }
    }

    private fun renderEffect(effect: BaseVoicemailsViewModel.VoicemailsViewEffect) {
        when (effect) {
            BaseVoicemailsViewModel.VoicemailsViewEffect.LoadingErrorEffect -> showConnectionErrorDialog()
            BaseVoicemailsViewModel.VoicemailsViewEffect.RequestErrorEffect -> showConnectionErrorDialog()
            is BaseVoicemailsViewModel.VoicemailsViewEffect.VoicemailsDeletedEffect ->
                showDeleteSnackBar(effect.voicemailIds.toMutableList())
            is BaseVoicemailsViewModel.VoicemailsViewEffect.OpenVoicemailEffect ->
                VoicemailPlayerFragment.newInstance(effect.voicemail)
                    .show(childFragmentManager, VoicemailPlayerFragment.TAG)
        }
    }

    fun stopActionMode() {
        actionMode?.finish()
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        initActionBtns(menu)
        return true
    }

    /**
     * Returning false reports the menu as unchanged; its items are set once in onCreateActionMode,
     * and later updates go through renderActionIcons.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.action_delete) {
            // Null asks for the whole selection to be deleted; every item click is reported as
            // handled, even one only a subclass acts on.
            deleteVoicemails(null)
        }
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        // Runs however the mode ends, whether by Done, back or stopActionMode, so the selection is
        // cleared in each case.
        actionMode = null
        actionMark = null
        getViewModel().clearSelection()
    }
}
