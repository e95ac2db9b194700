/*
 * Holds the state and one-shot effects for a messaging thread's details screen, built from the
 * recipients handed to initViewModel. Recipients are stored by unified number and turned into the
 * members in ThreadDetailsState. They are also sent with a request id to an asynchronous contact
 * search, and the matching ContactGetMapEvent replaces them and rebuilds the state. The handle
 * method logs some actions and maps all of them except RequestContacts and LogScreenStarted to a
 * view effect.
 */
package com.dortevik.mobile.ui.messaging.threaddetails.viewmodel

import com.dortevik.android.asl.contacts.domain.CommonContactsUtils
import com.dortevik.android.asl.events.ContactGetMapEvent
import com.dortevik.android.asl.events.ContactUpdEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.ThreadIdentifierFactory
import com.dortevik.android.asl.managers.interfaces.IContactsManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.IMessagingManager
import com.dortevik.android.asl.messaging.thread.ThreadDetailsInteractor
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.utils.registerBusSubscriber
import com.dortevik.android.asl.utils.unregisterBusSubscriber
import com.dortevik.android.messaging.ThreadIdentifier
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.ui.messaging.MessagingHelper
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.ViewState

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ThreadDetailsViewModel : BaseViewModel<ViewState>() {

    /**
     * Set only in initViewModel, so requestContactInfo and onContactGetMapEvent must not run
     * before it.
     */
    private lateinit var threadIdentifier: ThreadIdentifier

    /**
     * Each access fetches the singleton and the named manager again instead of keeping a
     * reference.
     */
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val contactsManager: IContactsManager
        get() = serviceManager.getManager("contacts") as IContactsManager

    private val messagingManager: IMessagingManager
        get() = serviceManager.getManager("messaging_manager") as IMessagingManager

    private val loggerManager: ILoggerManager
        get() = serviceManager.getManager("logger") as ILoggerManager

    private val threadDetailsInteractor: ThreadDetailsInteractor = ThreadDetailsInteractor()

    /**
     * Recipient map keyed by unified number; it is what the contact search receives and what
     * AddRecipients hands out.
     */
    private val numbersToMap: MutableMap<String, ContactModel> = HashMap()

    init {
        viewState = ThreadDetailsState(ThreadMembersVO.Empty)
        // The subscription lasts until onCleared removes it, so a cleared instance stops receiving
        // bus events.
        registerBusSubscriber(this)
    }

    override fun onCleared() {
        super.onCleared()
        unregisterBusSubscriber(this)
    }

    fun initViewModel(recipients: Map<String, ContactModel>) {
        numbersToMap.clear()
        numbersToMap.putAll(recipients)
        // The identifier is built from the keys as passed in, before updateContacts re-keys them
        // by unified number.
        threadIdentifier = ThreadIdentifierFactory.create(recipients.keys)
        updateContacts(recipients)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContactUpdEvent(event: ContactUpdEvent) {
        // Any contact change triggers a new search over the current recipients rather than
        // patching them from the event.
        requestContactInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContactGetMapEvent(event: ContactGetMapEvent) {
        // The id is rebuilt from the same thread id and this.toString() used in
        // requestContactInfo, so only replies carrying this instance's own request id are applied.
        if (MessagingHelper.generateRequestId(
                threadIdentifier.id,
                this.toString()
            ) == event.id
        ) {
            updateContacts(event.contactModelMap)
        }
    }

    fun handle(action: ThreadDetailsUserAction) {
        when (action) {
            ThreadDetailsUserAction.RequestContacts -> {
                requestContactInfo()
            }
            ThreadDetailsUserAction.AddRecipients -> {
                loggerManager.logCSLEventUIEvent(
                    CLTypes.GaCategory.GA_CAT_MSG_THREAD_DETAILS,
                    CLTypes.GaAction.GA_MSG_ADD_PARTICIPANT_CLICK
                )
                // The effect holds numbersToMap itself, so a later updateContacts changes the map
                // the screen received.
                setViewEffect(ThreadDetailsViewEffect.StartAddMorePeopleMode(numbersToMap))
            }
            ThreadDetailsUserAction.DeleteThread -> {
                setViewEffect(ThreadDetailsViewEffect.ShowDeletingThreadConfirmation)
            }
            ThreadDetailsUserAction.LogScreenStarted -> {
                loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_MSG_THREAD_DETAILS)
            }
            is ThreadDetailsUserAction.MakeCall -> {
                loggerManager.logCSLEventUIEvent(
                    CLTypes.GaCategory.GA_CAT_OUT_CALL_ATTEMPT,
                    CLTypes.GaAction.GA_MSG_FROM_MSG_LIST_SCREEN
                )
                setViewEffect(ThreadDetailsViewEffect.MakeCall(action.contact))
            }
            is ThreadDetailsUserAction.ShowContactDetails -> {
                setViewEffect(ThreadDetailsViewEffect.ShowContactDetails(action.contact))
            }
            is ThreadDetailsUserAction.ShowMessagingThreadForContact -> {
                setViewEffect(ThreadDetailsViewEffect.OpenMessagingThread(action.contact))
            }
        }
    }

    private fun requestContactInfo() {
        contactsManager.searchContactsInAddressBookAndMessagingDidsAsync(
            MessagingHelper.generateRequestId(
                threadIdentifier.id,
                this.toString()
            ),
            numbersToMap
        )
    }

    private fun updateContacts(contacts: Map<String, ContactModel>) {
        // Clearing first leaves only the given contacts; if two keys unify to the same number, the
        // one iterated last wins.
        numbersToMap.clear()
        // Re-key contacts by their unified phone number
        for ((key, value) in contacts) {
            numbersToMap[CommonContactsUtils.getUnifiedNumber(key)] = value
        }
        // The cast holds because init sets a ThreadDetailsState; copy replaces only the members,
        // built from the re-keyed map.
        viewState = (viewState as ThreadDetailsState).copy(
            threadMembers = threadDetailsInteractor.getThreadMembers(
                numbersToMap
            ).toThreadMembersVO()
        )
    }
}
