/*
 * Supplies the shared contacts list screen with favorite contacts, taken from a view model owned
 * by this fragment.
 */
package com.dortevik.mobile.ui.faxes.v2.contacts

import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.ui.faxes.v2.contacts.viewmodels.FaxesContactsViewModel

internal class FavoriteContactsFragment() : AbsFaxesContactsFragment(){

    private  val contactsViewModel: FaxesContactsViewModel by viewModels()

    /**
     * This is the only difference from the extension contacts fragment.
     */
    override fun getContactsLiveData(): LiveData<List<Contact>> =
        contactsViewModel.favoriteContactsLiveData
}
