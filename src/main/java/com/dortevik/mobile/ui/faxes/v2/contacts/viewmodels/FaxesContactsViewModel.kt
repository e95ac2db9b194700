/*
 * Loads fax-capable contacts once, when the view model is created, and exposes them as read-only
 * LiveData. The init coroutine optionally builds a per-fax-number list of company extensions, then
 * fetches all contacts with fax numbers. It posts favorites, extensions, personal and shared lists
 * through the imported postValue helper. Fragments observe the public getters, which hide the
 * mutable holders.
 */
package com.dortevik.mobile.ui.faxes.v2.contacts.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.bookcontacts.BookContactsAvailabilityChecker
import com.dortevik.android.asl.bookcontacts.interactors.company.CompanyContactsInteractor
import com.dortevik.android.asl.bookcontacts.interactors.company.CompanyContactsInteractorBookImpl
import com.dortevik.android.asl.contacts.domain.ContactsInteractor
import com.dortevik.android.asl.contacts.domain.GroupedContacts
import com.dortevik.android.asl.contacts.domain.extension.ExtensionNumber
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.viewmodelutils.postValue
import kotlinx.coroutines.launch

class FaxesContactsViewModel : ViewModel() {

	private val contactsInteractor = ContactsInteractor()
	private val companyBookInteractor: CompanyContactsInteractor = CompanyContactsInteractorBookImpl()

	/**
	 * The list holders start as empty lists so observers see an empty list before loading
	 * finishes; _contactsLivaData has no initial value.
	 */
	private val _favoriteContactsLiveData = MutableLiveData(emptyList<Contact>())
	private val _contactsLivaData = MutableLiveData<GroupedContacts>()
	private val _personalContactsLivaData = MutableLiveData(emptyList<Contact>())
	private val _extensionContactsLivaData = MutableLiveData(emptyList<Contact>())
	private val _sharedContactsLivaData = MutableLiveData(emptyList<Contact>())

	val favoriteContactsLiveData: LiveData<List<Contact>>
		get() = _favoriteContactsLiveData

	val contacts: LiveData<GroupedContacts>
		get() = _contactsLivaData

	val personalContactsLivaData: LiveData<List<Contact>>
		get() = _personalContactsLivaData

	val extensionContactsLivaData: LiveData<List<Contact>>
		get() = _extensionContactsLivaData

	val sharedContactsLivaData: LiveData<List<Contact>>
		get() = _sharedContactsLivaData

	init {
		viewModelScope.launch {
			// Company extensions are fetched only when the book is available; otherwise the
			// interactor's own extensions are used.
			val extensionsWithFaxes = if (BookContactsAvailabilityChecker.isAvailable()) {
				getCompactContacts()
			} else {
				null
			}
			val contacts = contactsInteractor.getAllContactsWithFaxesNumbers()

			favoriteContactsLiveData.postValue(contactsInteractor.getFavoriteContacts())
			// A null from getCompactContacts (failed call, empty book, or no fax numbers) falls
			// back to contacts.extensions.
			extensionContactsLivaData.postValue(extensionsWithFaxes ?: contacts.extensions)
			personalContactsLivaData.postValue(contacts.personal)
			sharedContactsLivaData.postValue(contacts.shared)
		}
	}

	// One entry per fax number of each company extension; null when there are none.
	private suspend fun getCompactContacts(): List<Contact.Extension>? {
		// The as? cast turns any non-Success result into null, ending the chain.
		return (companyBookInteractor.getCompanyContacts(true, null, false) as? Result.Success)
			?.data
			?.takeIf { it.isNotEmpty() }
			?.run {
				mutableListOf<Contact.Extension>()
					.apply {
						// this@run is the fetched company list; plain this inside apply is the new
						// list being filled.
						this@run.forEach { contact ->
							contact.numbers.forEach { number ->
								if (number is ExtensionNumber.FaxNumber) {
									// A contact with two fax numbers and one other number yields
									// two copies, each holding a single fax number.
									this.add(contact.copy(numbers = listOf(number)))
								}
							}
						}
					}
					.takeIf { it.isNotEmpty() }
			}
	}
}
