/*
 * Adds inbox-specific action-mode behaviour to the shared voicemail list fragment. The inbox view
 * model is created lazily through viewModels and handed to the base class through getViewModel.
 * The mark and delete actions both route to that view model and then end the action mode.
 * initActionBtns assigns actionMark, so it has to run before renderActionIcons can change that
 * item's title and icon.
 */
package com.dortevik.mobile.ui.voicemails.list.view

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.viewModels
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.voicemails.list.viewmodel.BaseVoicemailsViewModel
import com.dortevik.mobile.ui.voicemails.list.viewmodel.InboxVoicemailsViewModel
import com.dortevik.mobile.ui.voicemails.list.viewmodel.VoicemailVO
import com.dortevik.mobile.ui.voicemails.list.viewmodel.isAnyNew

class InboxVoicemailsFragment : AbsVoicemailsFragment() {
    private val _viewModel by viewModels<InboxVoicemailsViewModel>()

    override fun getViewModel(): BaseVoicemailsViewModel = _viewModel

    /**
     * Lets the base class handle the item first, then handles the mark action; the click is
     * reported as consumed whatever the item.
     */
    override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
        super.onActionItemClicked(actionMode, menuItem)
        when (menuItem.itemId) {
            R.id.action_mark -> {
                _viewModel.markSelectedVoicemailsClicked()
                stopActionMode()
            }
        }
        return true
    }

    override fun renderActionIcons(voicemails: List<VoicemailVO>) {
        // Marking as unheard is offered only when none of the selected voicemails is new; a single
        // new one switches the item to mark as heard.
        val canBeMarkedAsNew = !voicemails.isAnyNew()

        actionMark?.setTitle(if (canBeMarkedAsNew) R.string.MarkAsUnheard else R.string.MarkAsHeard)
        actionMark?.setIcon(
            if (canBeMarkedAsNew)
                R.drawable.ic_mark_unheard
            else
                R.drawable.ic_mark_heard
        )
    }

    override fun initActionBtns(menu: Menu) {
        val inflater = requireActivity().menuInflater
        inflater.inflate(R.menu.menu_inbox_voicemails_action_mode, menu)
        actionMark = menu.findItem(R.id.action_mark)
        actionMark?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun showDeleteSnackBar(voicemailIds: MutableList<String>) {
    }

    override fun deleteVoicemails(voicemailVO: VoicemailVO?) {
        _viewModel.deleteSelectedVoicemailsClicked()
        stopActionMode()
    }
}
