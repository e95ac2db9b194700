/*
 * Supplies the shared contacts list screen with extension contacts, taken from a view model owned
 * by this fragment.
 */
package com.dortevik.mobile.ui.faxes.v2.contacts

import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.ui.faxes.v2.contacts.viewmodels.FaxesContactsViewModel

internal class ExtensionContactsFragment : AbsFaxesContactsFragment() {

    /**
     * The viewModels() delegate scopes the view model to this fragment.
     */
    private  val contactsViewModel: FaxesContactsViewModel by viewModels()

    override fun getContactsLiveData(): LiveData<List<Contact>> =
        contactsViewModel.extensionContactsLivaData

}
