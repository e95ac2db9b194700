/*
 * Holds the company contact list for a screen as LiveData and reloads it on demand or when
 * contacts or presence statuses change. setup() stores the arguments, starts collecting the
 * receiver's events and runs the first load. Each load first publishes Loading with the last known
 * list, then fetches extensions through the interactors. It then publishes Loaded or Empty, and on
 * failure it also fires error. The event receiver is unregistered in onCleared.
 */
package com.dortevik.mobile.ui.company.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dortevik.android.asl.bookcontacts.BookContactsAvailabilityChecker
import com.dortevik.android.asl.bookcontacts.interactors.company.CompanyContactsInteractor
import com.dortevik.android.asl.bookcontacts.interactors.company.CompanyContactsInteractorBookImpl
import com.dortevik.android.asl.bookcontacts.interactors.company.CompanyContactsInteractorExtImpl
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.managers.interfaces.UserPresenceManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.ui.company.models.CompanyContactVO
import com.dortevik.mobile.ui.views.userpresence.PresenceStatus
import com.dortevik.mobile.viewmodelutils.notify
import com.dortevik.mobile.viewmodelutils.set

import kotlinx.coroutines.launch

internal class CompanyContactsViewModel : ViewModel() {

    /**
     * The book interactor is preferred when the contact book is available, and the extensions
     * interactor serves as the fallback.
     */
    private val companyBookInteractor: CompanyContactsInteractor = CompanyContactsInteractorBookImpl()
    private val extensionsInteractor: CompanyContactsInteractor = CompanyContactsInteractorExtImpl()

    /**
     * Starts as NotInitialized, which extractCachedContactsFromState treats as having no cached
     * list.
     */
    internal val companyContactsState: MutableLiveData<CompanyContactsState> =
        MutableLiveData(CompanyContactsState.NotInitialized)
    /**
     * Fires once for every failed refresh, even when cached data is still shown.
     */
    internal val error: SingleLiveEvent<Unit> = SingleLiveEvent()

    private val serviceManager: ServiceManager get() = ServiceManager.getInstance()

    /**
     * Looked up by key on every access rather than stored.
     */
    private val userPresenceManager: UserPresenceManager
        get() = serviceManager.getManagerV2("mattermost_user_manager") as UserPresenceManager

    /**
     * These stay at their defaults until setup() copies the screen arguments.
     */
    private var showOnlyUsers: Boolean = false
    private var callerExt: String? = null
    /**
     * Registered with the event bus as soon as the view model is built; events before setup()
     * starts collecting are dropped.
     */
    private val eventsReceiver: CompanyContactsEventsReceiver = CompanyContactsEventsReceiver()


    /**
     * The arguments must be stored before refresh, because getCompanyContacts reads the fields.
     */
    fun setup(showOnlyUsersArg: Boolean?, callerExtArg: String?) {
        setupFromArgs(showOnlyUsersArg, callerExtArg)
        observeCompanyContactsEvents()
        refresh(false)
    }

    /**
     * Each call launches its own coroutine without cancelling earlier ones, so each fetch writes
     * the state when it completes.
     */
    fun refresh(forceRefresh: Boolean = true) {
        viewModelScope.launch {
            // For example, a Loaded state with 5 contacts becomes a Loading state that still holds
            // those 5 contacts.
            companyContactsState set CompanyContactsState.Loading(extractCachedContactsFromState(companyContactsState.value))
            when (val result = getCompanyContacts(showOnlyUsers, callerExt, forceRefresh)) {
                is Result.Success -> {
                    companyContactsState set createFinishedState(result.data)
                }
                is Result.Failure -> {
                    // cachedData may be null or empty, which leads to the Empty state.
                    companyContactsState set createFinishedState(result.cachedData)
                    error.notify()
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        eventsReceiver.clear()
    }

    private fun setupFromArgs(showOnlyUsersArg: Boolean?, callerExtArg: String?) {
        // A missing argument means all contacts, not only users.
        showOnlyUsers = showOnlyUsersArg ?: false
        callerExt = callerExtArg
    }

    private fun observeCompanyContactsEvents() {
        viewModelScope.launch {
            // Collection lasts until viewModelScope is cancelled, and both event kinds trigger a
            // non-forced refresh.
            eventsReceiver.eventsFlow.collect { event ->
                when (event) {
                    is CompanyContactsEvent.ContactsStatusUpdated -> refresh(false)
                    is CompanyContactsEvent.NativeContactsUpdated -> refresh(false)
                }
            }
        }
    }

    /**
     * When the book is available, a book Success with a null or empty list falls back to the
     * extensions result. A book Failure is returned as it is, without a fallback.
     */
    private suspend fun getCompanyContacts(showOnlyUsers: Boolean, callerExt: String?, forceRefresh: Boolean): Result<List<Contact.Extension>> {
        return if (BookContactsAvailabilityChecker.isAvailable()) {
            // Extension contacts are requested first; this result itself is not used
            extensionsInteractor.getCompanyContacts(showOnlyUsers, callerExt, forceRefresh)
            val companyContactsResult = companyBookInteractor.getCompanyContacts(showOnlyUsers, callerExt, forceRefresh)
            if (companyContactsResult is Result.Success && companyContactsResult.data.isNullOrEmpty()) {
                extensionsInteractor.getCompanyContacts(showOnlyUsers, callerExt, forceRefresh)
            } else {
                companyContactsResult
            }
        } else {
            extensionsInteractor.getCompanyContacts(showOnlyUsers, callerExt, forceRefresh)
        }
    }

    /**
     * Both a null list and an empty list produce Empty.
     */
    private fun createFinishedState(extensions: List<Contact.Extension>?): CompanyContactsState {
        val list = convertToContactsVO(extensions)
        return if (list.isNotEmpty()) {
            CompanyContactsState.Loaded(list)
        } else
            CompanyContactsState.Empty
    }

    /**
     * Empty, NotInitialized and null all give an empty cache.
     */
    private fun extractCachedContactsFromState(state: CompanyContactsState?): List<CompanyContactVO> {
        return when (state) {
            is CompanyContactsState.Loading -> state.cachedContacts
            is CompanyContactsState.Loaded -> state.contacts
            else -> emptyList()
        }
    }

    private fun convertToContactsVO(extensionContacts: List<Contact.Extension>?): List<CompanyContactVO> {
        // The statuses are read once per conversion and shared by every contact mapped below.
        val context = userPresenceManager.getStatuses()
        return extensionContacts?.map {
            CompanyContactVO(it, PresenceStatus.Mapper.toPresenceStatus(it, context))
        }?: emptyList()
    }
}
