/*
 * Builds a single-page PDF with Android's PdfDocument. It draws a bold title, eight label and
 * value rows, the wrapped message and the wrapped footnote. A running y baseline moves down from
 * the top margin for the upper part, while the footnote is laid out upward from the bottom margin.
 * The finished document is written under a fixed name in the cache directory, so each call
 * overwrites the previous cover page.
 */
package com.dortevik.mobile.ui.faxes.v2.sending.coverpage

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.Sender
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.faxes.v2.sending.viewmodels.ReceiverVO
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.util.Date

/**
 * Draws the fax cover page as a one-page US Letter PDF in the app's cache: who the fax is to and
 * from, the date, the page count, the message and the footnote.
 */
object CoverPageCreator {

    private const val FILE_NAME = "fax_cover_page.pdf"

    // US Letter at 72 points per inch.
    private const val PAGE_WIDTH = 612
    private const val PAGE_HEIGHT = 792
    /**
     * 54 points is three quarters of an inch on each side.
     */
    private const val MARGIN = 54f
    private const val TITLE_SIZE = 28f
    private const val TEXT_SIZE = 12f
    private const val LINE_SPACING = 1.5f

    /**
     * Returns null when the file cannot be written. With no receiver the "To" lines stay empty,
     * as in the preview before any recipient is chosen.
     */
    fun create(context: Context, receiver: ReceiverVO?, sender: Sender, notes: CoverPageNotes): File? {
        val document = PdfDocument()
        val page = document.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, 1).create())
        val canvas = page.canvas
        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = TITLE_SIZE
            typeface = Typeface.DEFAULT_BOLD
        }
        val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = TEXT_SIZE
            typeface = Typeface.DEFAULT_BOLD
        }
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = TEXT_SIZE }
        val lineHeight = TEXT_SIZE * LINE_SPACING
        // Values start 100 points to the right of the labels, at x = 154, so all values line up in
        // one column.
        val valueX = MARGIN + 100f
        // 612 - 2 × 54 = 504 points of line width for the wrapped message and footnote.
        val maxWidth = PAGE_WIDTH - 2 * MARGIN

        // drawText places text by its baseline, so the title's baseline sits at 54 + 28 = 82
        // points from the top. After that, each 12-point line moves down by 12 × 1.5 = 18 points.
        var y = MARGIN + TITLE_SIZE
        canvas.drawText(context.getString(R.string.CoverPageFax), MARGIN, y, titlePaint)
        y += 2 * lineHeight

        val fields = listOf(
            R.string.CoverPageTo to receiver?.name.orEmpty(),
            R.string.CoverPageToFax to receiver?.fax?.let { PhoneNumberFormatter.formatNumber(it) }.orEmpty(),
            R.string.CoverPageFrom to sender.name,
            R.string.CoverPageFromFax to PhoneNumberFormatter.formatNumber(sender.activeFaxNumber).orEmpty(),
            R.string.CoverPageCompany to sender.company,
            R.string.CoverPageAddress to sender.address,
            R.string.CoverPageDate to DateFormat.getDateTimeInstance().format(Date()),
            R.string.CoverPagePages to notes.pages.toString()
        )
        for ((label, value) in fields) {
            canvas.drawText(context.getString(label), MARGIN, y, labelPaint)
            canvas.drawText(value, valueX, y, textPaint)
            y += lineHeight
        }

        y += lineHeight
        for (line in wrap(notes.notes, textPaint, maxWidth)) {
            canvas.drawText(line, MARGIN, y, textPaint)
            y += lineHeight
        }

        var footY = PAGE_HEIGHT - MARGIN
        // The lines are reversed so the last footnote line is drawn first at y = 792 - 54 = 738,
        // and the earlier lines stack upward above it.
        for (line in wrap(notes.footNotes, textPaint, maxWidth).asReversed()) {
            canvas.drawText(line, MARGIN, footY, textPaint)
            footY -= lineHeight
        }
        document.finishPage(page)

        val file = File(context.cacheDir, FILE_NAME)
        return try {
            // use closes the stream even when writeTo throws, and the finally block closes the
            // document on both the success and the failure path.
            FileOutputStream(file).use { document.writeTo(it) }
            file
        } catch (e: IOException) {
            ASLog.e("CoverPageCreator: unable to write the cover page: ${e.message}")
            null
        } finally {
            document.close()
        }
    }

    /**
     * Breaks text into lines that fit maxWidth, keeping the user's own line breaks.
     */
    private fun wrap(text: String, paint: Paint, maxWidth: Float): List<String> {
        val lines = mutableListOf<String>()
        for (paragraph in text.split('\n')) {
            var rest = paragraph
            // An empty paragraph, which comes from two newlines in a row, still takes one blank
            // line.
            if (rest.isEmpty()) lines.add("")
            while (rest.isNotEmpty()) {
                // breakText counts how many leading characters fit in maxWidth. When the paragraph
                // must be cut, the cut moves back to just after the last space at or before that
                // count, so words stay whole. With no space past index 0, the word is cut where it
                // stops fitting. Example: if only 8 characters of "hello world" fit, the last
                // space is at index 5, count becomes 6, and the lines are "hello" and then
                // "world".
                var count = paint.breakText(rest, true, maxWidth, null)
                if (count < rest.length) {
                    val space = rest.lastIndexOf(' ', count)
                    if (space > 0) count = space + 1
                }
                lines.add(rest.substring(0, count).trimEnd())
                rest = rest.substring(count)
            }
        }
        return lines
    }
}
