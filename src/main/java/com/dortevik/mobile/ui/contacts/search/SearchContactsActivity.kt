/*
 * Shows a searchable list of contacts split into sections, then either opens a contact's details
 * or returns the chosen contact to the caller. onCreate wires up the view model, toolbar and
 * adapter, then observes view states. Each state is rendered by flattening its grouped contacts
 * into title and contact rows for SearchContactsAdapter. The search field built in the options
 * menu sends each text change to the view model, which produces the next state. A tapped row comes
 * back through the adapter's callback into selectContact.
 */
package com.dortevik.mobile.ui.contacts.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.SearchView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortevik.android.asl.contacts.domain.GroupedContacts
import com.dortevik.android.asl.contacts.domain.allContacts
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.ActivityContactsSearchBinding
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.contacts.SelectContactsActivity
import com.dortevik.mobile.ui.contacts.search.SearchItem.ContactItem
import com.dortevik.mobile.ui.contacts.search.SearchItem.TitleItem
import com.dortevik.mobile.ui.contacts.search.viewmodel.SearchContactsViewModel
import com.dortevik.mobile.ui.contacts.search.viewmodel.SearchContactsViewState
import com.dortevik.mobile.ui.player.PlayerController
import com.dortevik.mobile.v2.contactdetails.view.ContactDetailsActivity

class SearchContactsActivity : BaseActivity() {

    private val viewModel: SearchContactsViewModel by viewModels()

    private lateinit var contactsAdapter: SearchContactsAdapter

    private lateinit var binding: ActivityContactsSearchBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityContactsSearchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra gives a null mode. A string that names no ContactMode constant makes
        // valueOf throw, and the activity fails to start.
        val mode = intent.getStringExtra("contact_mode_id_extra")?.let { SelectContactsActivity.ContactMode.valueOf(it) }
        viewModel.setMode(mode)
        initToolbar()

        setupAdapter()

        PlayerController.subscribeToMiniPlayer(lifecycleScope, findViewById<View>(R.id.slidingPanel))
        // render uses the lateinit contactsAdapter, so setupAdapter must run before any state can
        // be delivered here.
        viewModel.viewStates().observe(this) { render(it) }

    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun setupAdapter() {
        binding.searchResultsView.run {
            layoutManager = LinearLayoutManager(context)
            // The adapter calls this with the tapped contact from its ContactViewHolder.
            contactsAdapter = SearchContactsAdapter {
                selectContact(it)
            }
            adapter = contactsAdapter
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search_contact, menu)
        val menuItem = menu?.findItem(R.id.search_view)
        val searchView = menuItem?.actionView as? SearchView

        // Configuring search view.
        if (searchView != null) {
            searchView.queryHint = getString(R.string.Search)
            searchView.setIconifiedByDefault(true)
            // It is iconified by default, but is set non-iconified straight away, so the field
            // opens expanded and ready for typing as soon as the menu is built.
            searchView.isIconified = false

            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    // Submitting only drops focus from the field, since filtering already happened
                    // on each text change; returning true marks the event as handled.
                    searchView.clearFocus()
                    return true
                }

                override fun onQueryTextChange(query: String): Boolean {
                    // Every change goes to the view model, including clearing the field to empty.
                    viewModel.searchTextChanged(query)
                    return true
                }
            })
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes this screen, and the event is still passed to super afterwards.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun render(viewState: SearchContactsViewState) {
        val contactsList = viewState.groupedContacts.allContacts()
        // With no contacts the adapter is not updated, so its previous rows stay in it and are
        // only hidden behind the no-results view.
        if (contactsList.isEmpty()) {
            binding.searchResultsView.visibility = View.GONE
            binding.noResultsView.visibility = View.VISIBLE
        } else {
            contactsAdapter.updateResults(
                createSearchItems(viewState.groupedContacts),
                viewState.usersPresence
            )

            binding.searchResultsView.visibility = View.VISIBLE
            binding.noResultsView.visibility = View.GONE
        }
    }

    /**
     * Sections come in a fixed order (Company, Shared, Personal), and each header is added only if
     * its group has contacts. For example, 2 extensions, 0 shared and 1 personal give five rows:
     * the Company title, two contacts, the Personal title, one contact.
     */
    private fun createSearchItems(groupedContacts: GroupedContacts): List<SearchItem> {
        val contactItems = mutableListOf<SearchItem>()

        if (groupedContacts.extensions.isNotEmpty()) {
            val extensionTitle = getString(R.string.Company)
            contactItems.add(TitleItem(extensionTitle))
            contactItems.addAll(groupedContacts.extensions.map { ContactItem(it) })
        }

        if (groupedContacts.shared.isNotEmpty()) {
            val sharedTitle = getString(R.string.Shared)
            contactItems.add(TitleItem(sharedTitle))
            contactItems.addAll(groupedContacts.shared.map { ContactItem(it) })
        }

        if (groupedContacts.personal.isNotEmpty()) {
            val personalTitle = getString(R.string.Personal)
            contactItems.add(TitleItem(personalTitle))
            contactItems.addAll(groupedContacts.personal.map { ContactItem(it) })
        }

        return contactItems
    }

    private fun selectContact(contact: Contact) {
        // callingActivity is non-null only when this activity was launched for a result, and that
        // picks which of the two paths runs.
        if (callingActivity == null) {
            // Show contact details when the page was not started for a result.
            startActivity(ContactDetailsActivity.newIntent(this, contact))
        } else {
            // Return the selected contact to the caller.
            val intent = Intent()
            intent.putExtra("contact_extra", contact)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
