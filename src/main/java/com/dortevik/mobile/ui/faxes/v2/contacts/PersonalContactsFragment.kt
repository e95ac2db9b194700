/*
 * Shows personal contacts from the fragment-scoped FaxesContactsViewModel. A
 * ContactsPermissionAwareContent delegate switches between the list, an empty view and a
 * permission request view. The delegate is built in onCreateView, wired to the permission button
 * in onViewCreated, asked to load content or show the permission view in onStart, and refreshed in
 * onResume. Fragment lifecycle order sets the lateinit delegate before those later calls use it.
 */
package com.dortevik.mobile.ui.faxes.v2.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.ContactsPermissionAwareContent
import com.dortevik.mobile.ui.ContactsPermissionAwareContentImpl
import com.dortevik.mobile.ui.faxes.v2.contacts.viewmodels.FaxesContactsViewModel

class PersonalContactsFragment : AbsFaxesContactsFragment() {

    private val contactsViewModel: FaxesContactsViewModel by viewModels()

    override fun getContactsLiveData(): LiveData<List<Contact>> =
        contactsViewModel.personalContactsLivaData

    /**
     * Assigned only in onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var permissionAwareContentDelegate: ContactsPermissionAwareContent

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(contactsBinding.personalContactsNoPermissionsView) {
            contactsNoPermissionsRequestPermissionsButton.setOnClickListener(
                permissionAwareContentDelegate.getRequestPermissionButtonClickListener(
                    requireActivity()
                )
            )
        }
    }

    override fun onStart() {
        super.onStart()
        (activity as BaseActivity?)?.let { baseActivity ->
            baseActivity.permissionsChecker?.let {
                permissionAwareContentDelegate.eitherRequestContentOrShowPermissionView(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as BaseActivity?)?.let { baseActivity ->
            baseActivity.permissionsChecker?.let {
                // Same null checks as onStart, so the views are rechecked each time the fragment
                // resumes.
                permissionAwareContentDelegate.updateViewsIfNeeded(it)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs before the builder because the builder reads views from contactsBinding.
        super.onCreateView(inflater, container, savedInstanceState)

        permissionAwareContentDelegate =
            ContactsPermissionAwareContentImpl.Builder()
                .emptyView(contactsBinding.personalContactsEmpty)
                .contentView(contactsBinding.personalContactsListView)
                .requestPermissionView(contactsBinding.personalContactsNoPermissionsView.root)
                .emptyViewEnabledAction { isEnabled ->
                    contactsBinding.personalContactsListView.emptyView =
                        if (isEnabled) {
                            contactsBinding.personalContactsEmpty
                        } else {
                            null
                        }
                }
                .showFabAction { }
                .requestContentAction { }.build()

        return contactsBinding.root
    }
}
