/*
 * Holds the outside forwarding number while it is edited, then saves it. At creation it reads the
 * stored forwarding once and fills in the number and the key-press option. After that the screen
 * reports text, validity and option changes, and isSaveEnabled decides whether Save is offered.
 * saveClicked merges the typed number into the latest stored forwarding model and turns it on. It
 * also applies the mode from setCallForwardMode and the key-press choice, then reports the outcome
 * as a one-shot effect.
 */
package com.dortevik.mobile.ui.settings.calling.v2.immediately.forwardnumber.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.accountprefs.models.CallForwardDomainModel
import com.dortevik.android.asl.accountprefs.models.CallForwardDomainModel.CallForwardMode
import com.dortevik.android.asl.accountprefs.models.CallForwardDomainModel.CallForwardType
import com.dortevik.android.asl.callflows.v2.domain.CallForwardInteractor
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.utils.validationstrategy.CommonValidationStrategy
import com.dortevik.android.asl.utils.validationstrategy.IValidationStrategy
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.Effect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Edits the outside number calls are forwarded to. The screen opens with the number already
 * saved, when forwarding goes to an outside number; Save turns forwarding on to the typed number.
 */
class CallForwardExternalNumberViewModel : BaseViewModel<CallForwardExternalNumberViewState>() {

    private val callForwardInteractor = CallForwardInteractor()

    /**
     * Looked up from ServiceManager on every read, so dialplan reflects whatever configuration is
     * current at that moment.
     */
    private val configurationManager: IConfigurationManager
        get() = ServiceManager.getInstance().getManager("configuration") as IConfigurationManager

    /**
     * Read only when saving, so for offline forwarding setCallForwardMode(true) must be called
     * before saveClicked.
     */
    private var callForwardMode = CallForwardMode.ALWAYS_ENABLED

    /**
     * The dialplan the number field formats and validates against; null leaves it unvalidated.
     */
    val dialplan: String?
        get() = configurationManager.configuration?.dialplan

    val callForwardValidationStrategy: IValidationStrategy = CommonValidationStrategy()

    /**
     * Save is offered for a valid, non-empty number.
     */
    val isSaveEnabled: Boolean
        get() = !viewState.isError && !viewState.inputNumber.isNullOrEmpty()

    init {
        viewState = CallForwardExternalNumberViewState()
        viewModelScope.launch {
            // Takes only the first emission, so later changes to the stored forwarding do not
            // overwrite what the user is typing.
            val current = callForwardInteractor.getCallForwardState().first()
            val forwardingNumber = current?.callForwardType as? CallForwardType.ForwardingNumber
            // With no stored state nothing changes. When forwarding points somewhere other than an
            // outside number, the typed text is kept, but the key-press option is still taken from
            // the store.
            if (current != null) {
                viewState = viewState.copy(
                    inputNumber = forwardingNumber?.number ?: viewState.inputNumber,
                    requireKeyPress = current.requireKeypress
                )
            }
        }
    }

    fun setCallForwardMode(isOfflineMode: Boolean) {
        callForwardMode = if (isOfflineMode) CallForwardMode.OFFLINE_MODE else CallForwardMode.ALWAYS_ENABLED
    }

    fun originalNumberSelected() {
        viewState = viewState.copy(keepCallerId = true)
    }

    fun companyNumberSelected() {
        viewState = viewState.copy(keepCallerId = false)
    }

    fun checkRequireKeyPressChanged(isChecked: Boolean) {
        viewState = viewState.copy(requireKeyPress = isChecked)
    }

    /**
     * Rendering sets the text again, which calls back here; an unchanged text makes no new state.
     */
    fun textChanged(text: String) {
        if (viewState.inputNumber != text) {
            viewState = viewState.copy(inputNumber = text)
        }
    }

    fun errorChanged(isError: Boolean) {
        if (viewState.isError != isError) {
            viewState = viewState.copy(isError = isError)
        }
    }

    fun saveClicked() {
        val number = viewState.inputNumber
        // Applies the same rule as isSaveEnabled, so a click that arrives after the number became
        // empty or invalid launches nothing.
        if (number.isNullOrEmpty() || viewState.isError) {
            return
        }
        viewModelScope.launch {
            viewState = viewState.copy(isRefreshing = true)
            val forwardType = CallForwardType.ForwardingNumber(number)
            // Starts from the stored model so its other fields are kept, and only turns it on and
            // replaces the destination. Example: a stored, disabled MyVoicemail model becomes
            // enabled with ForwardingNumber(number). With no stored model, a new one is built.
            val model = callForwardInteractor.getCallForwardState().first()
                ?.copy(enabled = true, callForwardType = forwardType)
                ?: CallForwardDomainModel(enabled = true, callForwardType = forwardType)
            val result = callForwardInteractor.save(
                model.copy(mode = callForwardMode, requireKeypress = viewState.requireKeyPress)
            )
            // Cleared before the effect is sent, whether the save succeeded or failed, so the
            // progress indicator does not stay on behind a closed screen or an error.
            viewState = viewState.copy(isRefreshing = false)
            when (result) {
                is Result.Success -> setViewEffect(CallForwardExternalNumberEffect.CloseScreen)
                is Result.Failure -> setViewEffect(CallForwardExternalNumberEffect.SaveCallForwardError)
            }
        }
    }

    /**
     * One-shot outcomes of saveClicked: CloseScreen follows a successful save and
     * SaveCallForwardError a failed one.
     */
    sealed class CallForwardExternalNumberEffect : Effect {
        object CloseScreen : CallForwardExternalNumberEffect()
        object SaveCallForwardError : CallForwardExternalNumberEffect()
    }
}
