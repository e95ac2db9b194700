/*
 * Drives the contextual action bar for selected messages in the thread fragment, reading and
 * writing the fragment's adapter and action-mode fields directly. Creating the mode inflates the
 * menu and stores its items on the fragment, preparing it makes the adapter selectable, and
 * destroying it undoes both. Copy, share and details act on the first selected message and end the
 * mode at once, while retry and delete decide themselves when it ends. Details and delete run
 * their server calls in the fragment view's lifecycle scope.
 */
package com.dortevik.mobile.ui.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.dortevik.android.asl.chat.models.ChatMessageDetailsDomain
import com.dortevik.android.asl.chat.models.ChatMessageDomainModel
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.utils.CollectionUtils
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.MaterialDialogFragment

class ThreadMessagesActionModeCallback(private val fragment: ThreadMessagesFragment) : ActionMode.Callback {
    override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        fragment.mAdapter.isSelectable = true
        // Returning false tells the framework the menu was not changed; this callback only
        // switches the adapter into selection mode.
        return false
    }

    override fun onDestroyActionMode(actionMode: ActionMode) {
        fragment.mAdapter.isSelectable = false
        // Drops references to the mode and its menu items, which belong to the closed mode and
        // must not be reused by the next one.
        fragment.mActionMode = null

        fragment.mActionCopyMessage = null
        fragment.mActionDetailsMessage = null
        fragment.mActionShareMessage = null

        fragment.mActionRetry = null
        fragment.mActionDelete = null
    }

    override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        fragment.mActionMode = actionMode
        fragment.requireActivity().menuInflater.inflate(R.menu.menu_chat_action_mode, menu)

        fragment.mActionCopyMessage = menu.findItem(R.id.action_copy_message)
        fragment.mActionDetailsMessage = menu.findItem(R.id.action_details_message)
        fragment.mActionShareMessage = menu.findItem(R.id.action_share_message)

        fragment.mActionRetry = menu.findItem(R.id.action_retry_message)
        fragment.mActionDelete = menu.findItem(R.id.action_delete_message)
        // Returning true lets the mode start; false would cancel it.
        return true
    }

    override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
        // Copy, details and share run here and the second when then finishes the mode for them, so
        // details fetches its data after the mode has already closed.
        when (menuItem.itemId) {
            R.id.action_copy_message -> onActionCopySelected()
            R.id.action_details_message -> onActionDetailsSelected()
            R.id.action_share_message -> onActionShareSelected()
        }
        // Retry and delete finish the action mode themselves once handled
        when (menuItem.itemId) {
            R.id.action_retry_message -> onActionRetrySelected(actionMode)
            R.id.action_delete_message -> onActionDeleteSelected(actionMode)
            else -> actionMode.finish()
        }
        return true
    }

    private fun onActionDeleteSelected(mode: ActionMode?) {
        // The count both picks the plural form and fills its placeholder, e.g. 3 selected messages
        // gives the plural phrasing with 3 inserted.
        val selectedMessagesCount = fragment.mAdapter.selectedItemsSize
        val question = fragment.resources.getQuantityString(
            R.plurals.thread_delete_messages,
            selectedMessagesCount,
            selectedMessagesCount
        )

        MessagingHelper.showDeleteConfirmationDialog(
            fragment.activity as AppCompatActivity?,
            question,
            object : MaterialDialogFragment.OnClickDialogListener {
                override fun onDialogPositiveClick(dialog: DialogFragment) {
                    (ServiceManager.getInstance().getManager("logger") as ILoggerManager)
                        .logCSLEventUIEvent(
                            CLTypes.GaCategory.GA_CAT_MSG_MESSAGE,
                            CLTypes.GaAction.GA_MSG_DELETE_ATTEMPT
                        )
                    // launchWhenStarted holds the work until the fragment's view is at least
                    // started; deletion is awaited before the adapter drops the selected rows, the
                    // dialog closes and the mode ends.
                    fragment.viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                        val chatManager = fragment.chatManager
                        val messagesToRemove: List<ChatMessageDomainModel> =
                            fragment.mAdapter.selectedItems

                        val response = chatManager.deleteMessages(messagesToRemove)
                        // Selected rows are removed from the adapter whatever the server answered.
                        fragment.mAdapter.removeSelectedItems()
                        dialog.dismiss()
                        mode?.finish()
                        // Any response other than a success is treated as a failure and handed to
                        // the fragment's domain error handler.
                        when (response) {
                            is Result.Success<*> -> {
                                chatManager.deleteMessages(fragment.mAdapter.selectedItems)
                            }
                            else -> fragment.chatDomainErrorHandler.processDomainError(
                                response as Result.Failure<Unit>
                            )
                        }
                    }
                }

                override fun onDialogNegativeClick(dialog: DialogFragment) {
                    // Declining only closes the mode; nothing is deleted here.
                    mode?.finish()
                }
            })
    }

    private fun onActionRetrySelected(mode: ActionMode) {
        val unsentMessages = fragment.mAdapter.selectedItems
        // With nothing selected the mode stays open, since onActionItemClicked leaves retry to end
        // it; otherwise the mode is passed along with the messages.
        if (!CollectionUtils.isNullOrEmpty(unsentMessages)) {
            fragment.retryToSendMessages(unsentMessages, mode, R.string.ThreadActionRetryMessage)
        }
    }

    private fun onActionCopySelected() {
        // Only the first selected message is copied; empty or null text leaves the clipboard
        // unchanged.
        val selectedMessage = fragment.mAdapter.selectedItems[0]
        val body = selectedMessage.text
        if (!TextUtils.isEmpty(body)) {
            val clipboard =
                fragment.activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText(fragment.getString(R.string.Copy), body)
            clipboard!!.setPrimaryClip(clip)
        }
    }

    private fun onActionDetailsSelected() {
        // The message is captured before the coroutine starts, so the request still uses it after
        // the mode has finished and selection is switched off.
        val selectedMessage = fragment.mAdapter.selectedItems[0]?: return
        fragment.viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            val chatManager = fragment.chatManager
            when (val response = chatManager.getMessageDetails(selectedMessage)) {
                is Result.Success -> {
                    val messageDetails: ChatMessageDetailsDomain? = response.data
                    // A success without data is reported with the same generic server error as an
                    // unhandled failure.
                    if (messageDetails == null) {
                        showMessageDetailsError()
                        return@launchWhenStarted
                    }

                    val activityContext = fragment.requireActivity()
                    MaterialDialogFragment.createDialog(
                        fragment.getString(R.string.MessageDetails),
                        MessageDetails.getDetailsString(activityContext, messageDetails),
                        null, null, null
                    )
                        .show(activityContext.supportFragmentManager)
                }
                else -> {
                    // A true result means the error handler already dealt with the failure, so the
                    // generic dialog is skipped.
                    if (fragment.chatDomainErrorHandler.processDomainError(response as Result.Failure<ChatMessageDetailsDomain>)) {
                        return@launchWhenStarted
                    }
                    showMessageDetailsError()
                }
            }
        }
    }

    /**
     * Shows the generic server error dialog used for both failed and empty details responses.
     */
    fun showMessageDetailsError() {
        fragment.showErrorDialog(fragment.getString(R.string.CommonServerError))
    }

    private fun onActionShareSelected() {
        // Shares the first selected message's text as plain text through a system chooser; empty
        // or null text starts nothing.
        val body = fragment.mAdapter.selectedItems[0].text
        if (!TextUtils.isEmpty(body)) {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, body)
            sendIntent.type = "text/plain"
            fragment.startActivity(
                Intent.createChooser(
                    sendIntent,
                    fragment.resources.getText(R.string.Share)
                )
            )
        }
    }
}
