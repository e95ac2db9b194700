/*
 * Shows one tab's list of faxes and a selection mode for deleting them. View states from the
 * subclass's view model fill the adapter, the selection and the empty view. A non-empty selection
 * starts a contextual action mode, and an empty one ends it. Effects open a fax in the PDF viewer
 * or show an error dialog. The parent fragment, if it is a FaxTabActionModeListener, is told when
 * the action mode starts and ends.
 */
package com.dortevik.mobile.ui.faxes.v2

import android.os.Bundle
import android.text.format.DateUtils
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentFaxListBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.faxes.v2.browser.PdfBrowserActivity
import com.dortevik.mobile.ui.faxes.v2.viewmodels.BaseFaxListViewModel
import com.dortevik.mobile.ui.faxes.v2.viewmodels.FaxListViewState
import com.dortevik.mobile.ui.faxes.v2.viewmodels.FaxVO

/**
 * A tab of the faxes screen: the list of one kind of faxes. A tap opens the fax; a long press
 * starts selecting faxes to delete, and the host screen (a [FaxTabActionModeListener]) is told
 * while the selection is on.
 */
abstract class AbsFaxListFragment : BaseFragment() {

    /**
     * Called again at each use, so the tab's state lives in whatever object this returns.
     */
    abstract fun getViewModel(): BaseFaxListViewModel

    private var _binding: FragmentFaxListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Non-null only while the action mode is on screen; it is reset when the mode is destroyed.
     */
    private var actionMode: ActionMode? = null

    /**
     * Created with the fragment and kept across view recreation. The callbacks look up the view
     * model when they fire.
     */
    private val adapter = FaxListAdapter(
        onClick = { getViewModel().onFaxClicked(it) },
        onLongClick = { getViewModel().toggleSelection(it) }
    )

    private val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_fax_list_action_mode, menu)
            (parentFragment as? FaxTabActionModeListener)?.onActionModeStarted()
            return true
        }

        // The menu is never changed after creation, so it reports no update.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            if (item.itemId == R.id.action_delete) {
                // Deleting happens before finish(), since finishing clears the selection in
                // onDestroyActionMode.
                getViewModel().deleteSelectedFaxes()
                mode.finish()
                return true
            }
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // The field is reset before the selection is cleared, so a render caused by the
            // clearing sees no live mode.
            actionMode = null
            getViewModel().clearSelection()
            (parentFragment as? FaxTabActionModeListener)?.onActionModeFinished()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFaxListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recycler.layoutManager = LinearLayoutManager(requireContext())
        binding.recycler.adapter = adapter

        // Both observers follow the view's lifecycle, so nothing is delivered after onDestroyView.
        // start() runs only after both are attached.
        getViewModel().viewStates().observe(viewLifecycleOwner) { render(it) }
        getViewModel().viewEffects().observe(viewLifecycleOwner) {
            // Effects arrive untyped and are cast to this view model's effect type.
            renderEffect(it as BaseFaxListViewModel.FaxListViewEffect)
        }
        getViewModel().start()
    }

    override fun onDestroyView() {
        // The mode is ended while the binding still exists. Its destroy callback clears the
        // selection and tells the parent.
        actionMode?.finish()
        _binding = null
        super.onDestroyView()
    }

    private fun render(viewState: FaxListViewState) {
        adapter.submitList(viewState.faxes)
        adapter.setSelectedIds(viewState.selectedIds)
        binding.empty.visibility = if (viewState.isEmpty) View.VISIBLE else View.GONE
        // The selection size alone decides whether the action mode shows.
        renderActionMode(viewState.selectedIds.size)
    }

    private fun renderActionMode(selectedCount: Int) {
        // Finishing an absent mode is a no-op, so every render with nothing selected can call
        // this.
        if (selectedCount == 0) {
            actionMode?.finish()
            return
        }
        // The mode is started at most once and then reused. startActionMode may return null, so
        // the title is set only on a real mode. Example: three selected faxes give the title "3".
        val mode = actionMode ?: requireActivity().startActionMode(actionModeCallback).also { actionMode = it }
        mode?.title = selectedCount.toString()
    }

    private fun renderEffect(effect: BaseFaxListViewModel.FaxListViewEffect) {
        when (effect) {
            BaseFaxListViewModel.FaxListViewEffect.LoadingErrorEffect -> showConnectionErrorDialog()
            BaseFaxListViewModel.FaxListViewEffect.OpenFaxErrorEffect ->
                showErrorDialog(getString(R.string.FaxOpenError))
            BaseFaxListViewModel.FaxListViewEffect.DeletingErrorEffect ->
                showErrorDialog(getString(R.string.FaxDeleteError))
            is BaseFaxListViewModel.FaxListViewEffect.OpenFaxEffect -> openFax(effect.fileUri, effect.fax)
        }
    }

    private fun openFax(fileUri: String, fax: FaxVO) {
        val date = DateUtils.formatDateTime(
            requireContext(), fax.date, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
        )
        // The file is the app's own download, which other apps cannot open, so it is not shared.
        startActivity(PdfBrowserActivity.newIntent(requireContext(), fileUri, fax.name, date, false))
    }
}
