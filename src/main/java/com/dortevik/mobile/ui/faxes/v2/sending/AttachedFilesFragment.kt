/*
 * Lets the user review, add, open and delete the PDF files attached to a fax, using a
 * SendFaxViewModel shared with the host activity. The fab opens the system document picker,
 * limited to PDFs, and passes the picked URIs to the view model. View states come back through
 * render, which refreshes the list, the error text and the action bar subtitle. Deleting a file
 * first asks for confirmation in a dialog, and a failed delete comes back as a view effect that
 * shows a connection error dialog.
 */
package com.dortevik.mobile.ui.faxes.v2.sending

import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.AttachedFile
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentFaxesSendFilesBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.MaterialDialogFragment
import com.dortevik.mobile.ui.faxes.v2.browser.PdfBrowserActivity
import com.dortevik.mobile.ui.faxes.v2.sending.viewmodels.SendFaxViewModel
import com.dortevik.mobile.ui.faxes.v2.sending.viewmodels.SendFaxViewState

class AttachedFilesFragment : BaseFragment() {

    private var _binding: FragmentFaxesSendFilesBinding? = null
    /**
     * Throws if read outside the span between onCreateView and onDestroyView, so only use it while
     * the view exists.
     */
    private val binding: FragmentFaxesSendFilesBinding get() = _binding!!

    /**
     * Scoped to the activity, so the attached files are shared with other fragments of that
     * activity and outlive this fragment's view.
     */
    private val viewModel by activityViewModels<SendFaxViewModel>()

    private lateinit var adapter: FaxFilesAdapter

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * fragment starts; if no list comes back, addFiles is not called.
     */
    private val openMultipleDocumentsContract = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        uris?.let { viewModel.addFiles(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFaxesSendFilesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Cleared so the fragment does not keep the destroyed view hierarchy alive.
        _binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)

        setTitle(getString(R.string.AttachedFiles))

        // Does not delete the file itself; it hands the file to DeleteFileClickListener, which the
        // dialog gets for the user's choice, and isCancelable false means back or an outside tap
        // cannot dismiss the dialog.
        val deleteBtnClickListener: (file: AttachedFile) -> Unit = { file ->
            val dialogFragment = MaterialDialogFragment.createDialog(
                getString(R.string.DeleteFaxesTitle),
                getString(R.string.DeleteRuleMsg),
                getString(R.string.Delete),
                getString(R.string.Cancel),
                DeleteFileClickListener(this, file)
            )

            dialogFragment.isCancelable = false
            dialogFragment.show(parentFragmentManager)
        }

        val faxClickListener: (file: AttachedFile) -> Unit = { file -> openPdfBrowser(file.uri) }

        adapter = FaxFilesAdapter(deleteBtnClickListener, faxClickListener)

        binding.recycler.adapter = adapter
        binding.recycler.layoutManager = LinearLayoutManager(requireContext())
        binding.recycler.setHasFixedSize(true)

        binding.fab.setOnClickListener {
            openMultipleDocumentsContract.launch(arrayOf("application/pdf"))
        }

        // Tied to viewLifecycleOwner, so observers stop with the view and are not stacked up when
        // the view is recreated.
        viewModel.viewStates().observe(viewLifecycleOwner) {
            render(it)
        }

        viewModel.viewEffects().observe(viewLifecycleOwner) {
            // Unchecked cast: an effect of any other type would throw ClassCastException here.
            renderEffects(it as SendFaxViewModel.SendFaxViewEffect)
        }
    }

    private fun render(viewState: SendFaxViewState) {
       val attachment = viewState.attachment

        renderFiles(attachment.files)
        renderErrorMessage(attachment.error)
        // Only LIMIT_EXCEEDED marks the total size as over the limit; other errors pass false.
        renderActionBar(attachment.error == SendFaxViewState.AttachmentError.LIMIT_EXCEEDED, attachment.size)
    }

    private fun renderActionBar(totalFileSizeLimitExceeded: Boolean, totalSize: Long) {
        // Turns the byte total into short text, so 2,500,000 bytes shows as about 2.5 MB next to
        // the formatted maximum.
        val sizeFormatted = Formatter.formatShortFileSize(context, totalSize)
        val maxSizeFormatted = Formatter.formatShortFileSize(context, viewModel.getMaxAttachmentSize())

        val subTitle = getString(R.string.PdfFormat) + ", " + sizeFormatted + " / " + maxSizeFormatted + " "
        setTitle(getString(R.string.AttachedFiles), subTitle)

        setSubTitleColor(totalFileSizeLimitExceeded)
    }

    private fun renderErrorMessage(error: SendFaxViewState.AttachmentError?) {
        // A null error hides the view, and the else branch leaves its text empty.
        binding.attachmentError.visibility = if (error != null) View.VISIBLE else View.GONE
        binding.attachmentError.text =
            when (error) {
                SendFaxViewState.AttachmentError.LIMIT_EXCEEDED -> getString(R.string.FilesExceeded10MB)
                SendFaxViewState.AttachmentError.FILE_INCORRECT_FORMAT -> getString(R.string.FaxAttachmentErrorFormat)
                SendFaxViewState.AttachmentError.FILE_NOT_READABLE -> getString(R.string.FaxAttachmentErrorNotReadable)
                else -> ""
            }
    }

    private fun renderFiles(files: Collection<AttachedFile>) {
        adapter.setFiles(files)
    }

    private fun renderEffects(viewEffect: SendFaxViewModel.SendFaxViewEffect) {
        // Only DeletingFileErrorEffect is handled; other effects are ignored on this screen.
        when (viewEffect) {
            SendFaxViewModel.SendFaxViewEffect.DeletingFileErrorEffect -> showConnectionErrorDialog()
            else -> {}
        }
    }

    private fun openPdfBrowser(fileUri: String) {
        startActivity(PdfBrowserActivity.newIntent(requireContext(), fileUri, null, null, false))
    }

}
