/*
 * Base fragment that lists contacts from a subclass's LiveData in a ListView, sorted, and reports
 * taps to the host activity. A tap posts the chosen contact under "contact_extra" as the fragment
 * result "nav_on_contact_selected" on the activity's fragment manager. The binding exists only
 * between onCreateView and onDestroyView. The adapter is created in onCreateView and filled from
 * onViewCreated.
 */
package com.dortevik.mobile.ui.faxes.v2.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import androidx.lifecycle.LiveData

import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.databinding.FragmentContactBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.utilities.SystemUtils

abstract class AbsFaxesContactsFragment : BaseFragment() {
    /**
     * Observed with the view lifecycle owner, so updates stop when the view is destroyed.
     */
    abstract fun getContactsLiveData(): LiveData<List<Contact>>

    private var _contactsBinding: FragmentContactBinding? = null

    private lateinit var contactsAdapter: FaxesContactsAdapter

    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    internal val contactsBinding
        get() = _contactsBinding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _contactsBinding = FragmentContactBinding.inflate(inflater, container, false)

        contactsAdapter = FaxesContactsAdapter()

        contactsBinding.personalContactsListView.adapter = contactsAdapter
        contactsBinding.personalContactsListView.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                val data = Bundle()
                // The parcelable is whatever the adapter returns for the tapped position.
                data.putParcelable("contact_extra", contactsAdapter.getItem(position))
                requireActivity().supportFragmentManager.setFragmentResult(
                    "nav_on_contact_selected",
                    data
                )
            }
        contactsBinding.personalContactsListView.setOnTouchListener(View.OnTouchListener { v, _ ->
            val listView = v as ListView
            // The keyboard is hidden only when the list has rows. Both branches return false, so
            // scrolling and item clicks still run.
            if (listView.count > 0) {
                SystemUtils.hideKeyboard(listView.windowToken, listView.context)
                // false here to allow continuing with other default behavior
                return@OnTouchListener false
            }
            // false here to allow continuing with other default behavior
            return@OnTouchListener false
        })

        // The empty-list view starts hidden, and nothing in this class shows it again.
        contactsBinding.personalContactsEmpty.visibility = View.GONE

        return contactsBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val contacts = getContactsLiveData()

        // sorted() returns a new list in the contacts' natural order and leaves the observed list
        // unchanged.
        contacts.observe(viewLifecycleOwner) { list ->
            contactsAdapter.setData(list.sorted())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the destroyed view from being retained while the fragment
        // lives on.
        _contactsBinding = null
    }

}
