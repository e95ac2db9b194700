package com.dortevik.mobile.ui.voicemails.list.view

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelStoreOwner
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.voicemails.list.viewmodel.BaseVoicemailsViewModel
import com.dortevik.mobile.ui.voicemails.list.viewmodel.DeletedVoicemailsViewModel
import com.dortevik.mobile.ui.voicemails.list.viewmodel.VoicemailVO

/**
 * The deleted voicemails of the box, the voicemail screen's second tab: the selected ones are
 * recovered to the inbox or deleted for good. Its view model is kept by the voicemail screen, so
 * the list stays while the user switches tabs.
 */
class DeletedVoicemailsFragment : AbsVoicemailsFragment() {
    private val owner = lazy(LazyThreadSafetyMode.NONE) { requireParentFragment() as ViewModelStoreOwner }

    private val _viewModel by ViewModelLazy(
        DeletedVoicemailsViewModel::class,
        DeletedVoicemailsViewModelStoreProducer(owner),
        DeletedVoicemailsFactoryProducer(this, owner),
        DeletedVoicemailsExtrasProducer(null, owner)
    )

    override fun getViewModel(): BaseVoicemailsViewModel = _viewModel

    override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
        super.onActionItemClicked(actionMode, menuItem)
        if (menuItem.itemId == R.id.action_recover) {
            _viewModel.recoverSelectedVoicemailsClicked()
            stopActionMode()
        }
        return true
    }

    override fun renderActionIcons(voicemails: List<VoicemailVO>) {
    }

    override fun initActionBtns(menu: Menu) {
        requireActivity().menuInflater.inflate(R.menu.menu_deleted_voicemails_action_mode, menu)
        menu.findItem(R.id.action_recover).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun showDeleteSnackBar(voicemailIds: MutableList<String>) {
    }

    override fun deleteVoicemails(voicemailVO: VoicemailVO?) {
        _viewModel.deleteSelectedVoicemailsClicked()
        stopActionMode()
    }
}
