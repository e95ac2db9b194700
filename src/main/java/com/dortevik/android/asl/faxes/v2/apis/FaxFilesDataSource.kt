package com.dortevik.android.asl.faxes.v2.apis

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.print.PrintAttributes
import android.print.pdf.PrintedPdfDocument
import android.provider.OpenableColumns
import android.telephony.PhoneNumberUtils
import com.google.gson.Gson
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.AttachedFile
import com.dortevik.android.asl.faxes.v2.repository.models.FaxDescription
import com.dortevik.android.asl.utils.ASLog
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * @suppress
 * Data source for accessing the fax files in the local storage.
 *
 * @property context the [Context] used to access files and content.
 */
class FaxFilesDataSource(val context: Context) {

    /** Directory for storing fax files. */
    private val faxesDirectory = File(context.filesDir, FAXES_DIR)

    /**
     * Deletes all loaded fax files by the provided list of fax IDs.
     *
     * @param faxesIds the list of fax IDs to delete.
     */
    fun deleteLoadedFaxes(faxesIds: List<String>?) {
        // A null list does nothing. The names must match the "$name.pdf" pattern used by
        // getFaxFile.
        faxesIds?.forEach { faxId ->
            val fileToDelete = File(faxesDirectory, "$faxId.pdf")
            if (fileToDelete.exists()) {
                fileToDelete.delete()
            }
        }
    }

    /**
     * Retrieves the other information about the [fileUris] to check whether the fax can be created from this file.
     *
     * @param fileUris the list of file URIs to retrieve the metadata from.
     * @return the list of [AttachedFile] containing the additional information about each file.
     */
    fun retrieveAttachedFiles(fileUris: List<String>): List<AttachedFile> {
        // Returns one result per URI, in the same order as the input.
        return fileUris.map {
            retrieveAttachedFile(it)
        }
    }

    /**
     * Retrieves the locally stored file with the given name.
     *
     * @param name name of the file.
     * @return The relevant [File].
     */
    fun getFaxFile(name: String): File {
        if (!faxesDirectory.exists()) {
            // mkdir creates only the last level. That is enough here because filesDir is the
            // parent.
            faxesDirectory.mkdir()
        }
        return File(faxesDirectory, "$name.pdf")
    }

    /**
     * Retrieves the other information about the [uri] to check whether the fax can be created from this file.
     *
     * @param uri the URI to retrieve the metadata from.
     * @return [AttachedFile] containing the additional information about the file.
     */
    private fun retrieveAttachedFile(uri: String) : AttachedFile {
        // This is the default result. If there is no content resolver, it comes back with an empty
        // name, zero size and page count, and no error.
        var attachedFile = AttachedFile(name = "", size = 0L, pageCount = 0, uri = uri, error = null)
        val contentResolver = context.contentResolver
        if (contentResolver != null) {
            val contentUri = Uri.parse(uri)
            val fileDescriptor = try {
                contentResolver.openFileDescriptor(contentUri, "r")
            } catch (ex: FileNotFoundException) {
                // When the file cannot be opened, the metadata and page count steps are skipped,
                // so only the error is set.
                attachedFile = attachedFile.copy(error = AttachedFile.FaxFileError.NOT_READABLE)
                ASLog.e("Exception when retrieving the attached file: ${ex.message}")
                null
            }
            fileDescriptor?.also { descriptor ->
                contentResolver.query(
                    contentUri,
                    arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
                    null,
                    null,
                    null
                )?.use { cursor ->
                    cursor.moveToFirst()
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    val size = cursor.getLong(sizeIndex)
                    val name = cursor.getString(nameIndex)
                    attachedFile = attachedFile.copy(
                        name = name,
                        size = size
                    )
                    // Size is in bytes, so anything over 10,485,760 bytes is rejected.
                    if (size > MAX_FILE_SIZE) {
                        attachedFile = attachedFile.copy(error = AttachedFile.FaxFileError.TOO_BIG)
                    }
                    cursor.close()
                }
                try {
                    // A file that PdfRenderer cannot parse as a PDF throws IOException here.
                    val rendered = PdfRenderer(descriptor)
                    attachedFile = attachedFile.copy(pageCount = rendered.pageCount)
                    rendered.close()
                } catch (ex: IOException) {
                    // A format error replaces any TOO_BIG error set above, so only the last
                    // detected error is reported.
                    attachedFile = attachedFile.copy(error = AttachedFile.FaxFileError.INCORRECT_FORMAT)
                }
                descriptor.close()
            }
        }
        return attachedFile
    }

    /**
     * Creates the file to read from the [data].
     *
     * @param file the [File] to create.
     * @param data the [InputStream] of data to read and write to the file.
     * @return `true` if the file is successfully created. Otherwise `false`.
     */
    fun createFile(
        file: File,
        data: InputStream
    ) : Boolean {
        try {
            // The result of createNewFile is ignored. An existing file is therefore truncated and
            // overwritten by the copy below.
            file.createNewFile()
        } catch (e: IOException) {
            return false
        }
        try {
            // Both the input stream and the file stream are closed whether the copy succeeds or
            // fails.
            data.use { input ->
                file.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
        } catch (e: IOException) {
            return false
        }
        return true
    }

    /**
     * Creates the fax description JSON.
     *
     * @param senderName sender name.
     * @param senderPhone sender phone number.
     * @param receiverName receiver name.
     * @param receiverPhone receiver phone number.
     * @return the [File] containing the fax description JSON.
     */
    fun createFaxDescription(
        senderName: String,
        senderPhone: String,
        receiverName: String,
        receiverPhone: String,
    ) : File {
        // stripSeparators keeps only dialable characters. For example, "(555) 123-4567" becomes
        // "5551234567".
        val faxInfo = FaxDescription.FaxInfo(
            number_to = PhoneNumberUtils.stripSeparators(receiverPhone),
            number_from = PhoneNumberUtils.stripSeparators(senderPhone),
            name_to = receiverName,
            name_from = senderName
        )
        val faxDescription = Gson().toJson(
            FaxDescription(faxInfo)
        )

        if (!faxesDirectory.exists()) {
            faxesDirectory.mkdir()
        }
        val file = File(faxesDirectory, FAX_DESCRIPTION_FILE)

        // The boolean result is not checked, so the file is returned even if writing failed.
        createFile(file, faxDescription.byteInputStream())

        return file
    }

    /**
     * Merges multiple PDF [inputFiles] provided by their URIs into a single output PDF file. Optionally, a [coverPage]
     * can be handled separately and added to output first.
     *
     * @param coverPage If present, this PDF file will be added at the beginning of the output document.
     * @param inputFiles List of attached PDF files that should be included in the output document.
     * @return [File] handle of the generated PDF file.
     */
    fun mergeFiles(coverPage: File?, inputFiles: List<AttachedFile>): File {
        // Setting no margins lets each drawn page cover the full A4 sheet.
        val attr = PrintAttributes.Builder()
            .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4.asPortrait())
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()

        val outputDocument = PrintedPdfDocument(context, attr)

        // This counter increases once per merged file, not once per page. The cover page, when
        // present, takes the first slot.
        var page = 0
        coverPage?.let {
            val fd = ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY)
            mergeFile(outputDocument, fd, page)
            page += 1
        }

        context.contentResolver?.let { resolver ->
            inputFiles.map { it.uri }.forEach {
                // URIs whose descriptor cannot be opened are left out of the output without any
                // error.
                resolver.openFileDescriptor(Uri.parse(it), "r")?.let { fd ->
                    mergeFile(outputDocument, fd, page)
                    page += 1
                }
            }
        }

        val outputFile = getFaxFile(FAX_FILE)
        FileOutputStream(outputFile).use { outputDocument.writeTo(it) }
        outputDocument.close()

        return outputFile
    }

    private fun mergeFile(
        outputDocument: PrintedPdfDocument,
        fd: ParcelFileDescriptor,
        page: Int
    ) {
        val inputPdf = PdfRenderer(fd)
        for (i in 0 until inputPdf.pageCount) {
            val inputPage = inputPdf.openPage(i)
            val outputPage = outputDocument.startPage(page)

            // The bitmap is sized from the source page dimensions, so it holds one pixel per
            // source point.
            val bitmap = Bitmap.createBitmap(inputPage.width, inputPage.height, Bitmap.Config.ARGB_8888)
            inputPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

            // The whole page bitmap is stretched to fill the A4 page without keeping its aspect
            // ratio. For example, a 612 x 792 point page becomes 595 x 842.
            outputPage.canvas.drawBitmap(
                bitmap,
                Rect(0, 0, bitmap.width, bitmap.height),
                Rect(0, 0, PAGE_A4_WIDTH, PAGE_A4_HEIGHT), // A4 size in points at 72 DPI.
                null
            )

            // Frees the pixel memory before the next page allocates its own bitmap.
            bitmap.recycle()
            outputDocument.finishPage(outputPage)
            // PdfRenderer allows only one open page at a time, so each page is closed before the
            // next openPage call.
            inputPage.close()
        }
        inputPdf.close()
    }

    companion object {
        private const val MAX_FILE_SIZE = 10 * 1024L * 1024L // 10MB in bytes.
        private const val PAGE_A4_WIDTH = 595 // A4 width in points.
        private const val PAGE_A4_HEIGHT = 842 // A4 height in points.
        private const val FAXES_DIR = "faxes"
        private const val FAX_FILE = "fax"
        private const val FAX_DESCRIPTION_FILE = "faxDescription.json"
    }
}
