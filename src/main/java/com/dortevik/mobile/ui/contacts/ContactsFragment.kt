/*
 * Shows every contact in one sorted list and passes a tapped contact to whatever listens for the
 * fragment result. onCreateView inflates the binding, wires up the list and builds a permission
 * delegate that switches between the list, an empty view and a request-permission view.
 * onViewCreated then connects the permission button and feeds the merged view-model data into the
 * adapter. onStart and onResume have the delegate check permissions again through the host
 * activity. The binding exists only between onCreateView and onDestroyView.
 */
package com.dortevik.mobile.ui.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.viewModels
import com.dortevik.mobile.databinding.FragmentContactBinding
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.ContactsPermissionAwareContent
import com.dortevik.mobile.ui.ContactsPermissionAwareContentImpl
import com.dortevik.mobile.utilities.SystemUtils

class ContactsFragment : BaseFragment() {
    private val contactsViewModel: ContactsViewModel by viewModels()

    private var _contactsBinding: FragmentContactBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because the backing field is null
     * at those times.
     */
    private val contactsBinding get() = _contactsBinding!!

    private lateinit var contactsAdapter: ContactsAdapter2

    private lateinit var permissionAwareContentDelegate: ContactsPermissionAwareContent

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The delegate is already assigned here, because onCreateView runs before onViewCreated.
        contactsBinding.personalContactsNoPermissionsView.contactsNoPermissionsRequestPermissionsButton.setOnClickListener(permissionAwareContentDelegate.getRequestPermissionButtonClickListener(requireActivity()))
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, so the
        // adapter is never fed after the binding is cleared. The three groups are joined and
        // sorted in natural order: two personal, one extension and three shared contacts become
        // one list of six.
        contactsViewModel.contactsLiveData.observe(viewLifecycleOwner) { contacts ->
            contactsAdapter.setData((contacts.personal +  contacts.extensions + contacts.shared).sorted())
        }
    }

    override fun onStart() {
        super.onStart()
        (activity as BaseActivity?)?.permissionsChecker?.let {
            // The nullable cast skips the check when the fragment is detached, but a host of any
            // other activity type throws ClassCastException.
            permissionAwareContentDelegate.eitherRequestContentOrShowPermissionView(it)
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as BaseActivity?)?.permissionsChecker?.let {
            permissionAwareContentDelegate.updateViewsIfNeeded(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _contactsBinding = FragmentContactBinding.inflate(inflater, container, false)
        contactsAdapter = ContactsAdapter2()

        setupContactsListView()
        // The subscription starts before the observer is attached in onViewCreated, and LiveData
        // delivers its latest value once observing begins.
        contactsViewModel.subscribeOnAllContacts()
        permissionAwareContentDelegate = ContactsPermissionAwareContentImpl.Builder()
                .emptyView(contactsBinding.personalContactsEmpty)
                .contentView(contactsBinding.personalContactsListView)
                .requestPermissionView(contactsBinding.personalContactsNoPermissionsView.root)
                .emptyViewEnabledAction { enabled ->
                    contactsBinding.personalContactsListView.setEmptyView(if (enabled) contactsBinding.personalContactsEmpty else null)
                }
                .showFabAction {
                    /**
                     * Contacts Fragment currently does not have a FAB
                     */
                }
                .requestContentAction {
                }
                .build()

        return contactsBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _contactsBinding = null
    }

    private fun setupContactsListView() {
        contactsBinding.personalContactsListView.adapter = contactsAdapter

        contactsBinding.personalContactsListView.setOnItemClickListener { _: AdapterView<*>, _: View, position: Int, _: Long ->
            val bundle = Bundle()
            bundle.putParcelable(CONTACT_EXTRA, contactsAdapter.getItem(position))
            // The result is set on the activity's fragment manager under this key, so a listener
            // registered there for the key receives the selected contact; this fragment does not
            // navigate by itself.
            requireActivity().supportFragmentManager.setFragmentResult(
                    "nav_on_contact_selected",
                    bundle
            )
        }

        contactsBinding.personalContactsListView.setOnTouchListener { view: View?, _: MotionEvent? ->
            val listView = view as ListView
            if (listView.count > 0) {
                SystemUtils.hideKeyboard(listView.windowToken, listView.context)
            }
            // Returning false leaves the touch unconsumed, so the list still scrolls and reports
            // item clicks.
            false
        }
    }

    companion object {
        const val CONTACT_EXTRA = "contact_extra"
    }
}
