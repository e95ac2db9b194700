/*
 * Drives the contact details screen: initialize stores the DetailsItem, builds a complete first
 * state, then starts coroutines that keep that state in step with presence, blocked and shared
 * numbers, edit permissions and feature flags. User taps arrive through handle, which either
 * changes state or sends one-off effects through setViewEffect for the screen to act on. Number
 * rows are rebuilt from the current contact plus the blockedNumbers and sharedNumbers fields and
 * the live feature values, so those fields must be written before a rebuild. data is lateinit and
 * read by every collector and handler, so initialize has to run first.
 */
package com.dortevik.mobile.v2.contactdetails.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.blocklists.domain.interactor.BlockListInteractor
import com.dortevik.android.asl.bookcontacts.interactors.editsharedcontacts.EditSharedContactsInteractor
import com.dortevik.android.asl.calllogs.mapper.CallLogType
import com.dortevik.android.asl.contactdetails.ContactDetailsInteractor
import com.dortevik.android.asl.contacts.toContactModel
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.IFeatureManagerObserver
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.UserPresenceManager
import com.dortevik.android.asl.models.ConfigurationModel
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.DidsWithStatus
import com.dortevik.android.asl.recordings.domainmodels.RecordingWithContactDomainModel
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.ui.views.userpresence.PresenceStatus
import com.dortevik.mobile.utilities.getAvatarData
import com.dortevik.mobile.utilities.getContactId
import com.dortevik.mobile.utilities.getContactName
import com.dortevik.mobile.utilities.getContactType
import com.dortevik.mobile.utilities.getLookupKey
import com.dortevik.mobile.utilities.getNumber
import com.dortevik.mobile.utilities.getNumberData
import com.dortevik.mobile.v2.contactdetails.view.ContactDetailsUserAction
import com.dortevik.mobile.v2.recent.view.calllog.data.CallsData
import com.dortevik.mobile.v2.recent.view.calllog.data.ContactData
import com.dortevik.mobile.v2.recent.view.calllog.data.ContactType
import com.dortevik.mobile.v2.recent.view.calllog.data.DetailsItem
import com.dortevik.mobile.v2.recent.view.calllog.data.NumberData
import com.dortevik.mobile.v2.recent.view.calllog.data.isExtension
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import kotlinx.coroutines.launch
import javax.inject.Inject

private const val LOG_TAG = "ContactDetailsViewModel:"

/**
 * Builds a recording model from the screen's contact and one call entry; the call counts as
 * incoming only when its log type is INCOMING, so every other type maps to false.
 */
fun RecordingWithContactDomainModel.Companion.from(
    contactData: ContactData,
    callsData: CallsData
) = RecordingWithContactDomainModel(
    remoteNumber = contactData.mainNumber,
    startTimeMs = callsData.callStartEpoch,
    isIncoming = callsData.callLogType == CallLogType.INCOMING,
    recordIdList = callsData.callRecordings,
    contact = contactData.contact
)

/**
 * Interactors arrive by constructor injection, while the managers further down are fetched from
 * the ServiceManager singleton on each property read.
 */
class ContactDetailsViewModel @Inject constructor(// <--- Dagger inject
    val contactDetailsInteractor: ContactDetailsInteractor,
    val blockListInteractor: BlockListInteractor,
    val sharedContactsInteractor: EditSharedContactsInteractor
) :
    BaseViewModel<ContactDetailsViewState>() {

    // Latest lists from the interactor flows; both start empty, so the first state marks no number
    // as blocked or shared until the flows emit.
    internal var blockedNumbers: List<String> = emptyList()
    internal var sharedNumbers: List<String> = emptyList()
    // Set by initialize and replaced by handleData when refreshed contact info arrives; reading it
    // before initialize throws UninitializedPropertyAccessException.
    internal lateinit var data: DetailsItem

    // Looked up again on every access rather than cached.
    private val userPresenceManager: UserPresenceManager
        get() = serviceManager.getManagerV2("mattermost_user_manager") as UserPresenceManager

    // The order matters: data must be set before anything reads it, and the full state has to
    // exist before the collectors start, because they only copy fields onto the existing
    // viewState.
    fun initialize(details: DetailsItem) {
        this.data = details
        setInitialViewState(data.contactData.contact)
        collectUserPresence()
        collectBlockedNumbers()
        collectSharedNumbers()
        collectCanEditBlockList()
        collectCanEditSharedContacts()
        collectMessagingFeatureAvailability()
        collectChatFeatureAvailability()
        collectFaxFeatureAvailability()
    }

    override fun onCleared() {
        blockListInteractor.onCleared()
    }

    private fun collectUserPresence() {
        viewModelScope.launch {
            // Each presence change recomputes the status from the numbers and type already in the
            // state, without rebuilding the number rows.
            userPresenceManager
                .userPresenceIsChanged
                .collect {
                    viewState = viewState.copy(
                        presenceStatus = getPresenceStatus(viewState.numbers, viewState.contactType)
                    )
                }
        }
    }

    private fun collectBlockedNumbers() {
        viewModelScope.launch {
            blockListInteractor.blockedNumbers.collect {
                // Stored before the rebuild, since updateViewState reads the blockedNumbers field
                // rather than taking the list as an argument.
                blockedNumbers = it
                updateViewState(data.contactData.contact)
            }
        }
    }

    private fun collectSharedNumbers() {
        viewModelScope.launch {
            sharedContactsInteractor.sharedNumbers.collect {
                sharedNumbers = it
                updateViewState(data.contactData.contact)
            }
        }
    }

    private fun collectCanEditBlockList() {
        viewModelScope.launch {
            blockListInteractor.canEditBlockList.collect {
                // Only the block-list permission comes from the flow; the shared-contacts
                // permission is read from the interactor at this moment.
                viewState = viewState.copy(
                    isMoreVisible = isMoreVisible(viewState.contactType, canEditBlockList = it)
                )
            }
        }
    }

    private fun collectCanEditSharedContacts() {
        viewModelScope.launch {
            sharedContactsInteractor.canEditSharedContacts.collect {
                // Mirror of the block-list collector: only the shared-contacts flag comes from the
                // flow, the block-list flag is read from the interactor now.
                viewState = viewState.copy(
                    isMoreVisible = isMoreVisible(viewState.contactType, canEditSharedContacts = it)
                )
            }
        }
    }

    private fun collectMessagingFeatureAvailability() {
        viewModelScope.launch {
            // The emitted flag is ignored; updateViewState re-reads every feature flag through the
            // observer's value and rebuilds the whole state.
            featureManagerObserver.isMessagingEnabled().collect {
                updateViewState(data.contactData.contact)
            }
        }
    }

    private fun collectChatFeatureAvailability() {
        viewModelScope.launch {
            // Same pattern as messaging: any chat flag emission triggers a full rebuild.
            featureManagerObserver.isChatsEnabled().collect {
                updateViewState(data.contactData.contact)
            }
        }
    }

    private fun collectFaxFeatureAvailability() {
        viewModelScope.launch {
            featureManagerObserver.isFaxesEnabled().collect {
                updateViewState(data.contactData.contact)
            }
        }
    }

    // Each manager below is fetched by string key from the singleton every time it is read and
    // then cast; a key that maps to another type throws ClassCastException.
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val configurationManager: IConfigurationManager
        get() = serviceManager.getManager("configuration") as IConfigurationManager

    private val loggerManager: ILoggerManager
        get() = serviceManager.getManager("logger") as ILoggerManager

    private val featureManagerObserver: IFeatureManagerObserver
        get() = serviceManager.getManagerV2("feature_manager") as IFeatureManagerObserver

    private val configurationModel: ConfigurationModel
        get() = configurationManager.getConfiguration()

    internal val currentCountryCode: String
        get() = configurationModel.getCurrentCountryCode()

    // Feature flags read the observer flows' current value on each access, so they always reflect
    // the latest emission.
    internal val isFaxEnabled: Boolean get() = featureManagerObserver.isFaxesEnabled().value

    internal val isChatEnabled get() = featureManagerObserver.isChatsEnabled().value

    internal val isMessagingEnabled get() = featureManagerObserver.isMessagingEnabled().value

    // Remote contacts are titled by their first number row, or an empty string when there are no
    // rows; anonymous contacts get the Anonymous marker; every other type uses its contact name.
    private fun getContactName(
        contact: Contact,
        numberData: ArrayList<NumberData>
    ): ContactName =
        when (contact) {
            is Contact.Remote -> {
                val firstNbr = numberData.firstOrNull()
                ContactName.Phone(
                    phone = firstNbr?.number ?: ""
                )
            }
            is Contact.Anonymous -> ContactName.Anonymous
            else ->
                ContactName.Name(
                    contact.getContactName()
                )
        }

    // Only remote contacts carry a remote name; every other type yields an empty string.
    private fun getContactRemoteName(contact: Contact): String {
        return if (contact is Contact.Remote) {
            contact.name
        } else {
            ""
        }
    }

    // Title variants the screen chooses between: a phone number, a name, or the anonymous marker.
    sealed class ContactName {
        class Phone(val phone: String) : ContactName()
        class Name(val name: String) : ContactName()
        object Anonymous : ContactName()
    }

    // Dispatches each screen action to exactly one handler, passing along the number, call data or
    // selection the action carries.
    fun handle(action: ContactDetailsUserAction) {
        when (action) {
            is ContactDetailsUserAction.FavoriteClicked ->
                handleFavoriteClickedAction()
            is ContactDetailsUserAction.MakeCallClicked ->
                handleMakeCallClicked(action.number)
            is ContactDetailsUserAction.SendMessageClicked ->
                handleSendMessageClickedAction(action.number)
            is ContactDetailsUserAction.EditClicked ->
                handleEditClickedAction()
            is ContactDetailsUserAction.AddNewContactClicked ->
                handleAddNewContactClicked()
            is ContactDetailsUserAction.AddNewContactToExistingClicked ->
                handleAddNewContactToExisting()
            is ContactDetailsUserAction.CallRecordingClicked ->
                handleCallRecordingClicked(action.data)
            is ContactDetailsUserAction.AddContactMenuClicked ->
                handleAddContactMenuClicked()
            is ContactDetailsUserAction.MoreMenuClicked ->
                handleMoreMenuClicked()
            is ContactDetailsUserAction.AddToSharedContactsClicked ->
                handleAddToSharedContactsClicked()
            is ContactDetailsUserAction.AddToSharedContactsConfirmed ->
                handleAddToSharedContactsConfirmed()
            is ContactDetailsUserAction.UnblockClicked ->
                handleUnblockClicked()
            is ContactDetailsUserAction.AddToBlockListClicked ->
                handleAddToBlockListClicked()
            is ContactDetailsUserAction.ProcessSelectedNumbers ->
                handleProcessSelectedNumbers(action.numbers, action.needToBlock)
            is ContactDetailsUserAction.NumberAddedToSharedContacts ->
                handleNumberAddedToSharedContacts()
            is ContactDetailsUserAction.SendFaxClicked -> handleFaxClicked(action.number)
        }
    }

    private fun handleCallRecordingClicked(data: CallsData) {
        // Combines the screen's contact with the tapped call entry and asks the screen to open the
        // recording player.
        val model = RecordingWithContactDomainModel.from(this.data.contactData, data)
        setViewEffect(ContactDetailsEffect.OpenCallRecordingPlayer(model))
    }

    private fun handleAddContactMenuClicked() {
        setViewEffect(ContactDetailsEffect.ShowAddContactMenuPopupEfffect)
    }

    // Permissions are read from the interactors now rather than from state. Each entry's first
    // argument is true only when its permission holds and a matching number exists; the second is
    // always true. Example: block-list editing allowed, numbers [A blocked, B not blocked] gives
    // true for both unblock and add to block list.
    private fun handleMoreMenuClicked() {
        val numbers = viewState.numbers
        val canEditSharedContacts = sharedContactsInteractor.canEditSharedContactsNow()
        val canEditBlockList = blockListInteractor.canEditBlockListNow()

        setViewEffect(
            ContactDetailsEffect.ShowMoreMenuPopupEffect(
                addToSharedContactsMenuState = MenuItemState(
                    canEditSharedContacts && numbers.any { !it.isSharedNumber },
                    true
                ),
                unblockMenuState = MenuItemState(
                    canEditBlockList && numbers.any { it.isBlockedNumber },
                    true
                ),
                addToBlockListMenuState = MenuItemState(
                    canEditBlockList && numbers.any { !it.isBlockedNumber },
                    true
                )
            )
        )
    }

    private fun handleAddToSharedContactsClicked() {
        // Only numbers not yet shared count. Example: not-shared numbers [A blocked, B blocked]
        // shows the all-blocked error; [A blocked, B free] asks for confirmation.
        val notSharedNumbers = viewState.numbers.filter { !it.isSharedNumber }
        if (notSharedNumbers.isEmpty()) {
            ASLog.e("ContactDetailsViewModel: handleAddToSharedContactsClicked: notSharedNumbers empty")
            return
        }
        setViewEffect(
            if (notSharedNumbers.all { it.isBlockedNumber }) {
                ContactDetailsEffect.ShowAllNotSharedNumbersAreBlockedErrorEffect
            } else {
                ContactDetailsEffect.ShowAddToSharedContactsConfirmationEffect
            }
        )
    }

    private fun handleAddToSharedContactsConfirmed() {
        // Passes every number, not only the unshared ones, together with the current contact.
        setViewEffect(
            ContactDetailsEffect.OpenAddToSharedContactsEffect(
                numbers = viewState.numbers,
                contact = data.contactData.contact
            )
        )
    }

    private fun handleUnblockClicked() {
        // One blocked number is unblocked straight away; with two or more, the screen opens a
        // picker that receives every number and the contact name.
        val blockedNumbers = viewState.numbers.filter { it.isBlockedNumber }
        if (blockedNumbers.isEmpty()) {
            ASLog.e("ContactDetailsViewModel: handleUnblockClicked: blockedNumbers empty")
            return
        }
        if (blockedNumbers.size == 1) {
            processSelectedNumbers(listOf(blockedNumbers[0].number), BlockNumbersAction.UNBLOCK)
        } else {
            setViewEffect(
                ContactDetailsEffect.OpenUnblockEffect(
                    numbers = viewState.numbers,
                    contactName = viewState.contactName
                )
            )
        }
    }

    private fun handleAddToBlockListClicked() {
        // Shared numbers are treated as not blockable here. Example: not-blocked [A shared] shows
        // the all-shared error; [B not shared] blocks B directly; [A shared, B not shared] opens
        // the picker with every number.
        val notBlockedNumbers = viewState.numbers.filter { !it.isBlockedNumber }
        if (notBlockedNumbers.isEmpty()) {
            ASLog.e("ContactDetailsViewModel: handleAddToBlockListClicked: notBlockedNumbers empty")
            return
        }
        // Lazy, so it is only computed when the all-shared check has failed.
        val singleNumberAndCanBeBlocked by lazy {
            notBlockedNumbers.size == 1 && !notBlockedNumbers[0].isSharedNumber
        }
        if (notBlockedNumbers.all { it.isSharedNumber }) {
            setViewEffect(ContactDetailsEffect.ShowAllNotBlockedNumbersAreSharedErrorEffect)
        } else if (singleNumberAndCanBeBlocked) {
            processSelectedNumbers(listOf(notBlockedNumbers[0].number), BlockNumbersAction.BLOCK)
        } else {
            setViewEffect(
                ContactDetailsEffect.OpenAddToBlockListEffect(
                    numbers = viewState.numbers,
                    contactName = viewState.contactName
                )
            )
        }
    }

    private fun handleProcessSelectedNumbers(numbers: List<NumberData>, needToBlock: Boolean) {
        // Maps the picker's selection to plain number strings and the boolean to BLOCK or UNBLOCK.
        processSelectedNumbers(
            numbers = numbers.map { it.number },
            action = if (needToBlock) BlockNumbersAction.BLOCK else BlockNumbersAction.UNBLOCK
        )
    }

    private fun handleNumberAddedToSharedContacts() {
        setViewEffect(
            ContactDetailsEffect.ShowNotification(
                type = SnackBarNotification.AddedToSharedList
            )
        )
    }

    private fun processSelectedNumbers(numbers: List<String>, action: BlockNumbersAction) {
        // An empty list returns before launching, so isRefreshingNumbers is never turned on.
        if (numbers.isEmpty()) {
            ASLog.e("ContactDetailsViewModel: processNumbers: numbers empty")
            return
        }
        viewModelScope.launch {
            // isRefreshingNumbers stays true while the interactor call is suspended, and is cleared before
            // the result effect is sent.
            viewState = viewState.copy(isRefreshingNumbers = true)
            // The interactor call suspends here; its Result alone decides which effect follows.
            val result = when (action) {
                BlockNumbersAction.BLOCK -> blockListInteractor.addNumbersToBlockList(numbers)
                BlockNumbersAction.UNBLOCK ->
                    blockListInteractor.removeNumbersFromBlockList(
                        numbers
                    )
            }
            viewState = viewState.copy(isRefreshingNumbers = false)
            // Any Failure shows the generic error; any other result shows the snackbar for the
            // chosen action.
            setViewEffect(
                if (result is Result.Failure) {
                    ContactDetailsEffect.ShowErrorEffect
                } else {
                    when (action) {
                        BlockNumbersAction.BLOCK -> ContactDetailsEffect.ShowNotification(
                            SnackBarNotification.AddedToBlockList
                        )
                        BlockNumbersAction.UNBLOCK -> ContactDetailsEffect.ShowNotification(
                            SnackBarNotification.RemovedFromBlockList
                        )
                    }
                }
            )
        }
    }

    private fun handleAddNewContactClicked() {
        // Nothing happens when no main number can be found.
        extractMainNumber(data.contactData)?.let {
            setViewEffect(ContactDetailsEffect.OpenAddContact(it))
        }
    }

    private fun handleAddNewContactToExisting() {
        extractMainNumber(data.contactData)?.let {
            setViewEffect(ContactDetailsEffect.OpenAddContactToExisting(it))
        }
    }

    // Remote and Unknown contacts supply their own number; for any other type, or when that number
    // is null, the item's mainNumber is used, and callers skip their effect if the result is still
    // null.
    private fun extractMainNumber(contactData: ContactData) = when {
        contactData.contact is Contact.Remote -> {
            (contactData.contact as Contact.Remote).number
        }
        contactData.contact is Contact.Unknown -> {
            (contactData.contact as Contact.Unknown).number
        }
        else -> {
            null
        }
    } ?: contactData.mainNumber

    private fun handleEditClickedAction() {
        // Only contacts with an id open the editor; the lookup key is passed along with it.
        data.contactData.contact.getContactId()?.let {
            setViewEffect(
                ContactDetailsEffect.OpenEditContact(
                    contactId = it,
                    lookupKey = data.contactData.contact.getLookupKey()
                )
            )
        }
    }

    private fun handleFavoriteClickedAction() {
        // The contact is captured before launching. The interactor toggles the favorite and
        // returns the new state, which is both stored and used to pick the snackbar.
        val contact = data.contactData.contact
        viewModelScope.launch {
            val isFavorite = contactDetailsInteractor.toggleFavoriteStateFor(contact)
            viewState = viewState.copy(isFavoriteSelected = isFavorite)
            setViewEffect(
                if (isFavorite) {
                    ContactDetailsEffect.ShowNotification(SnackBarNotification.AddedToFavorite)
                } else {
                    ContactDetailsEffect.ShowNotification(SnackBarNotification.RemovedFromFavorite)
                }
            )
        }
    }

    private fun handleMakeCallClicked(phoneNumber: String) {
        // Logs the outgoing call attempt before asking the screen to place the call.
        trackAnalyticsOutgoingCallEvent()
        setViewEffect(ContactDetailsEffect.MakeCallEffect(phoneNumber))
    }

    private fun handleSendMessageClickedAction(phoneNumber: String) {
        val contact = data.contactData.contact
        // Chat is chosen only when chats are enabled, the contact is an extension, and the tapped
        // number equals its extension; otherwise messaging opens for the tapped number.
        if (isChatEnabled &&
            contact is Contact.Extension &&
            contact.extension == phoneNumber
        ) {
            openChat(contact)
        } else {
            openMessaging(contact, phoneNumber)
        }
    }

    private fun openChat(contact: Contact.Extension) {
        // An unknown extension ends the coroutine with no effect. An existing channel opens
        // directly; otherwise handleNoChatChannel tries to create one.
        viewModelScope.launch {
            val extension =
                contactDetailsInteractor.findExtension(contact.extension) ?: return@launch
            val userId = extension.userId
            when (val result = contactDetailsInteractor.findChannelIdBy(userId)) {
                is ContactDetailsInteractor.ChannelResult.ChatChannelExist ->
                    setViewEffect(ContactDetailsEffect.OpenChatEffect(result.channelId, extension.name))
                is ContactDetailsInteractor.ChannelResult.NoChatChannel ->
                    handleNoChatChannel(result.chatUserId, extension.name)
            }
        }
    }

    private fun openMessaging(contact: Contact, phoneNumber: String) {
        val accountManager = ServiceManager.getInstance()
            .getManager("account") as IAccountManager
        val account = accountManager.currentAccount
        // Without a current account, or when its DID status is not SUCCESS, only the thread list
        // opens. Otherwise a single thread opens, keyed by the messaging-formatted number and
        // mapped to the contact's model.
        setViewEffect(
            if (account?.didStatus != DidsWithStatus.DidStatus.SUCCESS) {
                ContactDetailsEffect.OpenThreadMessagesEffect
            } else {
                val contactModel = contact.toContactModel()
                val messagingFormattedNumber =
                    PhoneNumberFormatter.getMessagingFormatNumber(phoneNumber)
                ContactDetailsEffect.OpenConcreteThreadEffect(
                    hashMapOf(messagingFormattedNumber to contactModel)
                )
            }
        )
    }

    // Called when the screen shows: refreshes contact info in the background and logs the screen
    // view.
    fun onScreenDisplayed() {
        requestContactInfo()
        trackAnalyticsScreen()
    }

    // Every enum value is listed without an else branch, so adding a ContactType fails compilation
    // until it is placed in one of the two groups.
    private fun isFavoriteVisible(type: ContactType): Boolean = when (type) {
        ContactType.PERSONAL,
        ContactType.SHARED,
        ContactType.EXTENSION_USER,
        ContactType.EXTENSION_VR,
        ContactType.EXTENSION_RING_GROUP,
        ContactType.EXTENSION_CONFERENCE,
        ContactType.EXTENSION_SHARED_VM_BOX,
        ContactType.EXTENSION_PAGING_GROUP,
        ContactType.EXTENSION_CALL_QUEUE,
        ContactType.EXTENSION_SHARED_EXTERNAL_LINE -> true
        ContactType.REMOTE,
        ContactType.UNKNOWN,
        ContactType.ANONYMOUS -> false
    }

    // Only personal contacts can be edited.
    private fun isEditVisible(type: ContactType): Boolean = when (type) {
        ContactType.PERSONAL -> true
        else -> false
    }

    // Missing permission flags fall back to the interactors' current values
    internal fun isMoreVisible(
        type: ContactType,
        canEditSharedContacts: Boolean? = null,
        canEditBlockList: Boolean? = null
    ): Boolean {
        // Example: REMOTE with canEditBlockList false passed in and shared-contacts editing
        // currently allowed gives true; SHARED or any extension type gives false whatever the
        // permissions.
        val visibleForCurrentType = when (type) {
            ContactType.REMOTE,
            ContactType.UNKNOWN,
            ContactType.PERSONAL -> true
            else -> false
        }
        val editBlockPermission = canEditBlockList
            ?: blockListInteractor.canEditBlockListNow()
        val editSharedContactsPermission = canEditSharedContacts
            ?: sharedContactsInteractor.canEditSharedContactsNow()
        val userHasAtleastOnePermission = editBlockPermission || editSharedContactsPermission
        return visibleForCurrentType && userHasAtleastOnePermission
    }

    // Only anonymous contacts hide the numbers section.
    private fun isNumbersVisible(type: ContactType): Boolean = when (type) {
        ContactType.ANONYMOUS -> false
        else -> true
    }

    // Add-contact actions appear only for REMOTE and UNKNOWN contacts.
    private fun isContactActionsVisible(type: ContactType): Boolean = when (type) {
        ContactType.REMOTE,
        ContactType.UNKNOWN -> true
        else -> false
    }

    private suspend fun handleNoChatChannel(chatUserId: String?, chatName: String) {
        // Does nothing without a chat user id. A channel opens only when creation returns Success
        // with non-null data; any other outcome shows nothing.
        chatUserId ?: return
        val result = contactDetailsInteractor.createNewChannel(chatName, chatUserId)
        if (result is Result.Success) {
            result.data?.let {
                setViewEffect(ContactDetailsEffect.OpenChatEffect(it.channelId, chatName))
            }
        }
    }

    private fun requestContactInfo() {
        // contactData is captured before launching; the interactor's refreshed contact then
        // replaces the stored one through handleData.
        val contactData = data.contactData
        viewModelScope.launch {
            val newContact = contactDetailsInteractor.updateContactInfo(
                contact = contactData.contact,
                mainNumber = extractMainNumber(contactData),
                remoteName = contactData.remoteName
            )

            handleData(newContact)
        }
    }

    // Empty rows give EMPTY. Otherwise only the first number is looked up, with the contact type
    // telling the lookup whether it is an extension.
    internal fun getPresenceStatus(numberList: List<NumberData>, type: ContactType): PresenceStatus =
        if (numberList.isEmpty()) {
            PresenceStatus.EMPTY
        } else {
            PresenceStatus.Mapper.toPresenceStatus(
                userPresenceManager
                    .getStatuses()
                    .getStatusByPhone(
                        numberList.first().number,
                        type.isExtension()
                    )
            )
        }

    private fun handleData(contact: Contact) {
        // Replaces the contact by copying DetailsItem and its ContactData, then rebuilds the state
        // from the new contact.
        data = data.copy(contactData = data.contactData.copy(contact = contact))
        updateViewState(data.contactData.contact)
    }

    /**
     * Copies the existing state, so isRefreshingNumbers keeps its current value.
     */
    private fun updateViewState(contact: Contact) {
        // isMoreVisible gets no flags here, so both permissions come from the interactors' current
        // values.
        val type = contact.getContactType()
        val numbers = contact.getNumberData(
            isMessagingEnabled = isMessagingEnabled,
            isChatEnabled = isChatEnabled,
            blockedNumbers = blockedNumbers,
            sharedNumbers = sharedNumbers,
            countryCode = currentCountryCode,
            isFaxEnabled = isFaxEnabled
        )
        viewState = viewState.copy(
            contactName = getContactName(contact, numbers),
            contactRemoteName = getContactRemoteName(contact),
            isFavoriteVisible = isFavoriteVisible(type),
            isFavoriteSelected = contactDetailsInteractor.isFavorite(contact),
            isEditVisible = isEditVisible(type),
            isMoreVisible = isMoreVisible(type),
            numbersSectionVisible = isNumbersVisible(type),
            isAddContactVisible = isContactActionsVisible(type),
            contactType = type,
            avatarData = contact.getAvatarData(),
            numbers = numbers,
            presenceStatus = getPresenceStatus(
                numbers,
                type
            )
        )
    }

    /**
     * Builds a brand-new state, so every field is reset, including isRefreshingNumbers, which starts as
     * false.
     */
    private fun setInitialViewState(contact: Contact) {
        // Uses the current blockedNumbers and sharedNumbers fields, which are still empty on the
        // first initialize.
        val type = contact.getContactType()
        val numbers = contact.getNumberData(
            isMessagingEnabled = isMessagingEnabled,
            isChatEnabled = isChatEnabled,
            blockedNumbers = blockedNumbers,
            sharedNumbers = sharedNumbers,
            countryCode = currentCountryCode,
            isFaxEnabled = isFaxEnabled
        )
        viewState = ContactDetailsViewState(
            contactName = getContactName(contact, numbers),
            contactRemoteName = getContactRemoteName(contact),
            isEditVisible = isEditVisible(type),
            isFavoriteVisible = isFavoriteVisible(type),
            isFavoriteSelected = contactDetailsInteractor.isFavorite(contact),
            isMoreVisible = isMoreVisible(type),
            numbersSectionVisible = isNumbersVisible(type),
            isAddContactVisible = isContactActionsVisible(type),
            contactType = type,
            avatarData = contact.getAvatarData(),
            numbers = numbers,
            presenceStatus = getPresenceStatus(
                numbers,
                type
            ),
            isRefreshingNumbers = false
        )
    }

    private fun trackAnalyticsScreen() {
        // Logs the contact details screen view through the logger manager.
        loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_CONTACT_DETAILS)
    }

    private fun trackAnalyticsOutgoingCallEvent() {
        loggerManager.logCSLEventUIEvent(
            CLTypes.GaCategory.GA_CAT_OUT_CALL_ATTEMPT,
            CLTypes.GaAction.GA_OUT_CALL_ATTEMPT_FROM_CONTACT_SCREEN
        )
    }

    private fun handleFaxClicked(phoneNumber: String) {
        // Finds the first flattened number entry whose number contains the messaging-formatted
        // form; when none matches, the fax screen is opened with null.
        val messagingFormat = PhoneNumberFormatter.getMessagingFormatNumber(phoneNumber)
        val faxContact = data.contactData.contact.toFlatNumbers()
            .find { it.getNumber().contains(messagingFormat) }
        openFax(contact = faxContact)
    }

    private fun openFax(contact: Contact?) {
        setViewEffect(ContactDetailsEffect.OpenSendFaxEffect(contact))
    }

    // Chooses which interactor call processSelectedNumbers makes and which snackbar follows a
    // success.
    private enum class BlockNumbersAction {
        BLOCK,
        UNBLOCK
    }
}
