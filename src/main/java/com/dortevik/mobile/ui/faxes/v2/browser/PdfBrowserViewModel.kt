/*
 * Shows a PDF from a content URI one page at a time as a bitmap. openFile releases any previous
 * document, opens a read-only descriptor, builds a PdfRenderer on it and renders page 0.
 * showPrevious and showNext step one page within bounds. showPage closes the open page before
 * opening another, and publishes a state with the bitmap and two navigation flags.
 * closePdfRenderer releases the page, renderer and descriptor in that order; onCleared also calls
 * it.
 */
package com.dortevik.mobile.ui.faxes.v2.browser

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor

import androidx.lifecycle.viewModelScope

import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.Effect
import com.dortevik.mobile.viewmodelutils.ViewState

import kotlinx.coroutines.launch

class PdfBrowserViewModel : BaseViewModel<PdfBrowserViewModel.PdfBrowserViewState>() {
    /**
     * These three handles are kept only so closePdfRenderer can release them together.
     */
    private var fileDescriptor: ParcelFileDescriptor? = null
    private var pdfRenderer: PdfRenderer? = null
    private var currentPage: PdfRenderer.Page? = null
    private var fileUri: Uri? = null

    fun openFile(context: Context, uriString: String) {
        // Reopening first frees the previous document, so two renderers never hold descriptors at
        // once.
        if (pdfRenderer != null || fileDescriptor != null) {
            closePdfRenderer()
        }

        try {
            Uri.parse(uriString)?.let {
                // The URI is stored as soon as it parses, so shareFile can still offer it if
                // opening then throws.
                fileUri = it
                val descriptor = context.contentResolver.openFileDescriptor(it, "r")
                this.fileDescriptor = descriptor
                // A null descriptor leaves the renderer unset, and no page or state is produced.
                descriptor?.let { fileDescriptor ->
                    pdfRenderer = PdfRenderer(fileDescriptor)
                    showPage(0)
                }
            }
        } catch (e: Exception) {
            setViewEffect(PdfBrowserViewEffect.OpenFileErrorEffect)
        }
    }

    fun showPrevious() {
        currentPage?.let {
            // On page 0 this does nothing.
            if (it.index > 0) {
                showPage(it.index - 1)
            }
        }
    }

    fun showNext() {
        pdfRenderer?.let { renderer ->
            currentPage?.let {
                // With 3 pages, index 2 stays put because 3 is not less than 3.
                if (it.index + 1 < (renderer.pageCount)) {
                    showPage(it.index + 1)
                }
            }
        }
    }

    private fun showPage(index: Int) {
        viewModelScope.launch {
            // PdfRenderer allows one open page at a time, so the old page must be closed before
            // openPage.
            currentPage?.let {
                currentPage = null
                it.close()
            }

            pdfRenderer?.let { renderer ->
                currentPage = renderer.openPage(index)
                currentPage?.let {
                    val bitmap = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                    //TODO: Probably should not render on Main thread?
                    it.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    // With 3 pages at index 1, previous and next are both true; at index 2, next
                    // is false.
                    setViewState(
                        PdfBrowserViewState(
                            bitmap,
                            index > 0,
                            index < renderer.pageCount - 1
                        )
                    )
                }
            }
        }
    }

    private fun closePdfRenderer() {
        // The page is closed before its renderer, and the renderer before the descriptor it reads.
        currentPage?.close()
        // A closed page must not be closed again by showPage
        currentPage = null
        pdfRenderer?.close()
        pdfRenderer = null
        fileDescriptor?.close()
        fileDescriptor = null
    }

    override fun onCleared() {
        super.onCleared()
        closePdfRenderer()
    }

    fun shareFile() {
        fileUri?.let {
            setViewEffect(PdfBrowserViewEffect.ShareFileViewEffect(it))
        }
    }

    data class PdfBrowserViewState(val page: Bitmap, val previous: Boolean, val next: Boolean) : ViewState

    sealed class PdfBrowserViewEffect : Effect {
        object OpenFileErrorEffect : PdfBrowserViewEffect()
        data class ShareFileViewEffect(val fileUri: Uri) : PdfBrowserViewEffect()
    }
}
