/*
 * Opens a PDF from a file URI string and shows it a page at a time through PdfBrowserViewModel,
 * which holds the document, the current page and share requests. newIntent packs the URI, title,
 * subtitle and share flag into extras. onCreate reads them back to fill the toolbar, wires the
 * previous and next buttons to the view model and draws each view state it emits. One-off effects
 * from the view model either show a toast saying the file could not be opened or start a share
 * chooser. The share menu appears only when the caller set the flag to true.
 */
package com.dortevik.mobile.ui.faxes.v2.browser

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BaseActivity

/**
 * Shows a PDF (a fax, an attachment or the cover page) one page at a time. The title and
 * subtitle name what is shown; sharing is offered only when the caller allows it.
 */
class PdfBrowserActivity : BaseActivity() {

    companion object {
        /**
         * Keys for the extras that newIntent writes and that onCreate and onCreateOptionsMenu read
         * back.
         */
        private const val EXTRA_FILE_URI = "file_uri"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_SUBTITLE = "subtitle"
        private const val EXTRA_SHARE_ENABLED = "share_enabled"

        private const val APPLICATION_PDF = "application/pdf"

        fun newIntent(
            context: Context,
            fileUri: String,
            title: String?,
            subtitle: String?,
            isShareEnabled: Boolean
        ): Intent = Intent(context, PdfBrowserActivity::class.java).apply {
            putExtra(EXTRA_FILE_URI, fileUri)
            putExtra(EXTRA_TITLE, title)
            putExtra(EXTRA_SUBTITLE, subtitle)
            putExtra(EXTRA_SHARE_ENABLED, isShareEnabled)
        }
    }

    private lateinit var viewModel: PdfBrowserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_browser)

        findViewById<Toolbar>(R.id.toolbar).let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // A missing title is shown as an empty string rather than null, while a missing
            // subtitle is passed through as null.
            supportActionBar?.title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
            supportActionBar?.subtitle = intent.getStringExtra(EXTRA_SUBTITLE)
        }

        val pageView = findViewById<ImageView>(R.id.pdf_page)
        val previousButton = findViewById<Button>(R.id.pdf_previous)
        val nextButton = findViewById<Button>(R.id.pdf_next)

        // The view model comes from the activity's ViewModelProvider, so the same instance, with
        // its file still open, is returned after a configuration change.
        viewModel = ViewModelProvider(this)[PdfBrowserViewModel::class.java]
        previousButton.setOnClickListener { viewModel.showPrevious() }
        nextButton.setOnClickListener { viewModel.showNext() }

        // Each state carries the page bitmap and whether a previous or next page exists, and the
        // two buttons are enabled straight from those flags.
        viewModel.viewStates().observe(this) { state ->
            pageView.setImageBitmap(state.page)
            previousButton.isEnabled = state.previous
            nextButton.isEnabled = state.next
        }
        viewModel.viewEffects().observe(this) { effect ->
            when (effect) {
                PdfBrowserViewModel.PdfBrowserViewEffect.OpenFileErrorEffect ->
                    Toast.makeText(this, R.string.PdfOpenError, Toast.LENGTH_SHORT).show()
                is PdfBrowserViewModel.PdfBrowserViewEffect.ShareFileViewEffect -> share(effect)
            }
        }

        // The view model survives a configuration change with its page open, so the file is opened only for a new one.
        if (lastNonConfigurationInstance == null) {
            intent.getStringExtra(EXTRA_FILE_URI)?.let { viewModel.openFile(this, it) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Without the flag (default false) no menu is inflated, so no share item exists and
        // shareFile cannot be reached from this screen.
        if (intent.getBooleanExtra(EXTRA_SHARE_ENABLED, false)) {
            menuInflater.inflate(R.menu.menu_pdf_browser, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up closes this screen instead of navigating to a parent activity.
                finish()
                return true
            }
            R.id.action_share -> {
                viewModel.shareFile()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun share(effect: PdfBrowserViewModel.PdfBrowserViewEffect.ShareFileViewEffect) {
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = APPLICATION_PDF
            // The URI from the effect is passed as the stream, and FLAG_GRANT_READ_URI_PERMISSION
            // lets the chosen app read a content URI that it could not open on its own.
            putExtra(Intent.EXTRA_STREAM, effect.fileUri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(sendIntent, getString(R.string.PdfShare)))
    }
}
