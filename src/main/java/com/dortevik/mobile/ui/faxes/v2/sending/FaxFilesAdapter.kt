package com.dortevik.mobile.ui.faxes.v2.sending

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.AttachedFile
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.ItemFaxFileBinding

/**
 * The files attached to the fax. A row shows the file's size and page count, or in red why the
 * file will not be sent; tapping it previews the file, and its button asks to remove it.
 */
class FaxFilesAdapter(
    private val deleteClickListener: (AttachedFile) -> Unit,
    private val fileClickListener: (AttachedFile) -> Unit
) : RecyclerView.Adapter<FaxFilesAdapter.FileViewHolder>() {

    private val files = mutableListOf<AttachedFile>()

    /**
     * Copies the files, so later changes to the caller's collection show only after the next call.
     */
    fun setFiles(newFiles: Collection<AttachedFile>) {
        files.clear()
        files.addAll(newFiles)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = files.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder =
        FileViewHolder(ItemFaxFileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        holder.bind(files[position])
    }

    inner class FileViewHolder(private val binding: ItemFaxFileBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(file: AttachedFile) {
            val context = binding.root.context
            binding.fileName.text = file.name
            val error = file.error
            if (error == null) {
                binding.fileInfo.text = context.getString(
                    R.string.FaxFileInfo, Formatter.formatShortFileSize(context, file.size), file.pageCount
                )
                binding.fileInfo.setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
            } else {
                binding.fileInfo.text = context.getString(
                    when (error) {
                        AttachedFile.FaxFileError.NOT_READABLE -> R.string.FaxAttachmentErrorNotReadable
                        AttachedFile.FaxFileError.TOO_BIG -> R.string.FilesExceeded10MB
                        AttachedFile.FaxFileError.INCORRECT_FORMAT -> R.string.FaxAttachmentErrorFormat
                    }
                )
                binding.fileInfo.setTextColor(ContextCompat.getColor(context, R.color.const_5))
            }
            binding.root.setOnClickListener { fileClickListener(file) }
            binding.deleteButton.setOnClickListener { deleteClickListener(file) }
        }
    }
}
