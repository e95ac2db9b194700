/*
 * Shows the fax form: recipient chips, contact search results, the attached files counter and the
 * cover page switch and notes. It binds each view to the activity-scoped SendFaxViewModel. User
 * input goes to the view model, which sends back whole view states that render() copies into the
 * views, and one-off effects that renderEffect() turns into dialogs, navigation or progress.
 * Contacts picked on the separate contacts screen return through a fragment result on the
 * activity's fragment manager. The send menu item is enabled only while the view model reports it
 * is ready and no progress is shown.
 */
package com.dortevik.mobile.ui.faxes.v2.sending

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentFaxesSendBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.faxes.v2.browser.PdfBrowserActivity
import com.dortevik.mobile.ui.faxes.v2.sending.viewmodels.ReceiverVO
import com.dortevik.mobile.ui.faxes.v2.sending.viewmodels.SendFaxViewModel
import com.dortevik.mobile.ui.faxes.v2.sending.viewmodels.SendFaxViewState
import com.dortevik.mobile.ui.fragments.AbsContactsFragmentFactory
import com.dortevik.mobile.ui.fragments.SendFaxFragmentFactory
import com.dortevik.mobile.utilities.formatPhoneNumber
import com.dortevik.mobile.viewmodelutils.Effect
import com.google.android.material.chip.Chip
import java.io.File

/**
 * Counts below 10 use text_secondary and 10 or more use const_5; for example, 9 recipients give
 * text_secondary and 10 give const_5.
 */
private fun Context.colorOfRecipientsCounter(number: Int) =
    ContextCompat.getColor(this, if (number < 10) R.color.text_secondary else R.color.const_5)

/**
 * The form of a new fax: its recipients (typed and searched, or picked from the contacts), the
 * attached files and an optional cover page. Send goes to every recipient; after a partial
 * failure only the recipients that failed stay in the form.
 */
class SendFaxFragment : BaseFragment() {

    companion object {
        /**
         * The same limit drives the input filter and the "n of 250" counter.
         */
        private const val MAX_COVER_PAGE_NOTES_LENGTH = 250
        private const val CONTACT_SELECTED_REQUEST = "nav_on_contact_selected"
        private const val CONTACT_EXTRA = "contact_extra"
    }

    // Non-null only between onCreateView and onDestroyView; binding throws if read outside that
    // span.
    private var _binding: FragmentFaxesSendBinding? = null

    private val binding get() = _binding!!

    /**
     * Shared with the attached files screen through the activity.
     */
    private val viewModel by activityViewModels<SendFaxViewModel>()

    // Tapping a search result selects it and clears the search box, which fires doAfterTextChanged
    // and sends an empty filter to the view model.
    private val contactsAdapter = SendFaxContactsAdapter { contact ->
        viewModel.contactSelected(contact)
        binding.contactSearchView.setText("")
    }

    // Stays null until the options menu is inflated, so render() and effects may run before it
    // exists and use safe calls.
    private var sendMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The contacts picker posts its choice on the activity's fragment manager and stays on the
        // back stack, so it is closed here once a contact is taken.
        requireActivity().supportFragmentManager.setFragmentResultListener(
            CONTACT_SELECTED_REQUEST, this
        ) { _, bundle ->
            (bundle.getParcelable<Parcelable>(CONTACT_EXTRA) as? Contact)?.let {
                viewModel.contactSelected(it)
            }
            // The picker is popped even when the bundle carries no Contact.
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFaxesSendBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setTitle(getString(R.string.SendFax))

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = contactsAdapter
        binding.contactSearchView.doAfterTextChanged { viewModel.filterEntered(it?.toString()) }
        binding.addContactsBtn.setOnClickListener { openScreen(AbsContactsFragmentFactory.FAXES_TAG) }
        binding.btnAttachedFiles.setOnClickListener { openScreen(SendFaxFragmentFactory.ATTACHED_FILES_TAG) }

        // The row toggles the switch, whose listener then forwards the new state to the view
        // model.
        binding.btnCoverPage.setOnClickListener { binding.switchCoverPage.toggle() }
        binding.switchCoverPage.setOnCheckedChangeListener { _, isChecked ->
            viewModel.showCoverPageEditor(isChecked)
        }
        binding.coverPageNotes.filters = arrayOf(InputFilter.LengthFilter(MAX_COVER_PAGE_NOTES_LENGTH))
        binding.coverPageNotes.doAfterTextChanged { viewModel.setCoverPageNotes(it?.toString().orEmpty()) }
        binding.btnOpenCoverPageEditor.setOnClickListener { viewModel.openCoverPage(requireContext()) }
        binding.btnEditCoverPage.setOnClickListener { viewModel.openCoverPage(requireContext()) }

        // Tied to the view lifecycle, so no state or effect reaches the views after onDestroyView
        // clears the binding.
        viewModel.viewStates().observe(viewLifecycleOwner) { render(it) }
        viewModel.viewEffects().observe(viewLifecycleOwner) { renderEffect(it) }
    }

    override fun onStop() {
        // The sender details typed on the cover page become the defaults of the next fax.
        viewModel.saveData()
        super.onStop()
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_send_fax, menu)
        sendMenuItem = menu.findItem(R.id.action_send_fax)
        // Set here too, because the last render may have happened before the menu existed.
        sendMenuItem?.isEnabled = viewModel.isReadyToSend()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_send_fax) {
            viewModel.sendFax(requireContext())
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun render(viewState: SendFaxViewState) {
        renderReceivers(viewState.receivers)
        contactsAdapter.setContacts(viewState.contacts)
        binding.recyclerView.visibility = if (viewState.contacts.isEmpty()) View.GONE else View.VISIBLE

        binding.counterAttachedFiles.text = viewState.attachment.files.size.toString()
        binding.iconErrorSign.visibility =
            if (viewState.attachment.error != null) View.VISIBLE else View.GONE

        val coverPage = viewState.coverPageVO
        // The switch is written only when it differs, since setting it fires the change listener
        // and would send the same state back to the view model.
        if (binding.switchCoverPage.isChecked != coverPage.isAdded) {
            binding.switchCoverPage.isChecked = coverPage.isAdded
        }
        binding.editCoverPage.visibility = if (coverPage.isAdded) View.VISIBLE else View.GONE
        val notes = coverPage.coverPageNotes?.notes.orEmpty()
        // Notes are reset only when they differ, because setText fires doAfterTextChanged, and
        // replacing equal text would send it back and move the cursor.
        if (binding.coverPageNotes.text.toString() != notes) {
            binding.coverPageNotes.setText(notes)
        }
        // The counter uses the view state's notes; for example, 12 characters give 12 and 250 as
        // the arguments.
        binding.coverPageNotesCounter.text =
            getString(R.string.CoverPageNotesCounter, notes.length, MAX_COVER_PAGE_NOTES_LENGTH)

        sendMenuItem?.isEnabled = viewModel.isReadyToSend()
    }

    private fun renderReceivers(receivers: List<ReceiverVO>) {
        // All chips are rebuilt on every state, so each close listener captures the receiver of
        // the current list.
        binding.contacts.removeAllViews()
        receivers.forEach { receiver ->
            binding.contacts.addView(Chip(requireContext()).apply {
                // A receiver with an empty name shows its fax number formatted instead.
                text = receiver.name.ifEmpty { receiver.fax.formatPhoneNumber() }
                setChipIconResource(receiver.iconId)
                isCloseIconVisible = true
                setOnCloseIconClickListener { viewModel.removeReceiver(receiver) }
            })
        }
        binding.recipientsNumber.text = receivers.size.toString()
        binding.recipientsNumber.setTextColor(requireContext().colorOfRecipientsCounter(receivers.size))
    }

    private fun renderEffect(effect: Effect) {
        when (effect) {
            is SendFaxViewModel.SendFaxViewEffect.ShowProgressViewEffect -> {
                // While progress shows, the form is disabled and sending is blocked; when it
                // hides, the menu item goes back to what the view model reports.
                binding.progress.visibility = if (effect.visible) View.VISIBLE else View.GONE
                binding.sendFaxForm.isEnabled = !effect.visible
                sendMenuItem?.isEnabled = !effect.visible && viewModel.isReadyToSend()
            }
            // A successful send closes the whole activity, not only this form.
            SendFaxViewModel.SendFaxViewEffect.SendFaxSuccessEffect -> requireActivity().finish()
            // A failed file deletion is shown with the generic connection error dialog.
            SendFaxViewModel.SendFaxViewEffect.DeletingFileErrorEffect -> showConnectionErrorDialog()
            is SendFaxViewModel.SendFaxViewEffect.OpenCoverPageEffect -> startActivity(
                PdfBrowserActivity.newIntent(
                    requireContext(),
                    Uri.fromFile(File(effect.filePath)).toString(),
                    getString(R.string.CoverPage),
                    null,
                    false
                )
            )
            SendFaxViewModel.SendFaxErrorEffect.NoFilesErrorEffect ->
                showErrorDialog(getString(R.string.FaxNoFilesError))
            SendFaxViewModel.SendFaxErrorEffect.TooLargeFileErrorEffect ->
                showErrorDialog(getString(R.string.FilesExceeded10MB))
            SendFaxViewModel.SendFaxErrorEffect.OtherErrorEffect ->
                showErrorDialog(getString(R.string.FaxSendingError))
            is SendFaxViewModel.SendFaxErrorEffect.BadRequestErrorEffect ->
                showErrorDialog(getString(R.string.FaxBadRequestError, effect.receiver.fax.formatPhoneNumber()))
        }
    }

    /**
     * The send screen's activity is single-top, so it switches to the tagged screen and keeps
     * this form on the back stack.
     */
    private fun openScreen(tag: String) {
        // The true flag keeps this form on the back stack behind the opened screen.
        startActivity(SendFaxActivity.newIntent(requireContext(), tag, true))
    }
}
