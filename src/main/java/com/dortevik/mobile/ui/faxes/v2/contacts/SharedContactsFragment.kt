/*
 * Hands the base contacts screen its shared-contacts list, read from a FaxesContactsViewModel
 * scoped to this fragment.
 */
package com.dortevik.mobile.ui.faxes.v2.contacts

import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.ui.faxes.v2.contacts.viewmodels.FaxesContactsViewModel

class SharedContactsFragment : AbsFaxesContactsFragment() {
	private val contactsViewModel: FaxesContactsViewModel by viewModels()

	override fun getContactsLiveData(): LiveData<List<Contact>> {
		// This list is empty until the view model's loading coroutine posts the shared contacts.
		return contactsViewModel.sharedContactsLivaData
	}
}
