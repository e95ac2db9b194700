/*
 * Hosts the fax sending screens in one container and chooses which screen to show from the
 * intent's tag, defaulting to "SendFaxFragment". On first creation it either preselects a contact
 * passed in the intent or opens the PDF picker when the view model holds no files yet. Picked
 * files go to the shared view model, and an empty pick closes the activity.
 */
package com.dortevik.mobile.ui.faxes.v2.sending

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.faxes.v2.sending.viewmodels.SendFaxViewModel
import com.dortevik.mobile.ui.fragments.AbstractFragmentFactory
import com.dortevik.mobile.ui.fragments.SendFaxFragmentFactory

class SendFaxActivity : BaseActivity() {

    private lateinit var viewModel: SendFaxViewModel

    companion object {

        /**
         * The key reads a Contact parcelable in onCreate despite its value; anything that is not a
         * Contact is ignored.
         */
        const val EXTRA_CONTACT = "phone_number"
        const val EXTRA_FRAGMENT_TAG = "fragment_tag"
        const val EXTRA_BACK = "extra_back"

        const val APPLICATION_PDF = "application/pdf"

        /**
         * A null tag makes onCreate fall back to "SendFaxFragment", while onNewIntent leaves the
         * current screen as it is.
         */
        fun newIntent(context: Context, fragmentTag: String? = null, addToBackStack: Boolean = false): Intent {
            return Intent(context, SendFaxActivity::class.java).apply {
                putExtra(EXTRA_FRAGMENT_TAG, fragmentTag)
                putExtra(EXTRA_BACK, addToBackStack)
            }
        }
    }

    private val openMultipleDocumentsContract =
        registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uri ->
            // A null result means nothing was delivered; only an empty selection closes the screen
            uri ?: return@registerForActivityResult
            when {
                uri.isEmpty() -> finish()
                else -> viewModel.addFiles(uri)
            }
        }

    /**
     * Handles an intent delivered to this existing instance, and opens the tagged screen only when
     * a tag is present.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.let {

            val addToBackStack = it.getBooleanExtra(EXTRA_BACK, false)
            val tag = it.getStringExtra(EXTRA_FRAGMENT_TAG)

            tag?.let { openFragment(it, addToBackStack) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media)

        viewModel = ViewModelProvider(this).get(SendFaxViewModel::class.java)

        findViewById<Toolbar>(R.id.toolbar).let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // Runs only on first creation, so a recreated activity neither selects the contact again
        // nor relaunches the picker. Without a contact, the picker opens only if the view model
        // has no files.
        if (savedInstanceState == null) {
            (intent.getParcelableExtra<Parcelable>(EXTRA_CONTACT) as? Contact)?.let {
                viewModel.contactSelected(it)
            } ?: run { if (!viewModel.hasFiles()) openMultipleDocumentsContract.launch(arrayOf(APPLICATION_PDF)) }
        }

        val tag = intent.getStringExtra(EXTRA_FRAGMENT_TAG) ?: "SendFaxFragment"
        val addToBackStack = intent.getBooleanExtra(EXTRA_BACK, false)

        // Runs on every creation, with addToBackStack false unless the intent sets it.
        openFragment(tag, addToBackStack)
    }

    private fun openFragment(tag: String, addToBackStack: Boolean) {
        showFragment(tag, R.id.media_container, addToBackStack)
    }

    override fun getFragmentFactory(): AbstractFragmentFactory = SendFaxFragmentFactory()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow behaves like back, and the item still goes on to super.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
