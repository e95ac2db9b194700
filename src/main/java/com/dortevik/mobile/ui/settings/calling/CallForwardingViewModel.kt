/*
 * Holds the last known call forwarding model and mirrors its fields into LiveData through publish,
 * which every load and change passes through. Changes are optimistic: update builds a changed
 * model, publishes it at once and then sends it. The server's reply replaces it. On failure the
 * previous model is published back, but only if no later change has been published since. loading
 * spans each request, and error fires once for each failed request.
 */
package com.dortevik.mobile.ui.settings.calling

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.accountprefs.interactors.AccountPreferencesInteractor
import com.dortevik.android.asl.accountprefs.models.CallForwardingPreferencesModel
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.viewmodelutils.notify
import kotlinx.coroutines.launch

/**
 * The call forwarding settings: ring an external number too, which number, and whether the
 * callee must press a key to take a forwarded call. Each change is sent to the server at once; a
 * failed change reports an error and the settings go back to the server's values.
 */
class CallForwardingViewModel : ViewModel() {

    private val interactor = AccountPreferencesInteractor.getInstance()

    /**
     * Null until the first load or change; update then starts from a newly created model.
     */
    private var preferences: CallForwardingPreferencesModel? = null

    val error = SingleLiveEvent<Unit>()
    /**
     * Set true at the start and false at the end of each request; when requests overlap, the first
     * to finish already sets it false.
     */
    val loading: LiveData<Boolean> = MutableLiveData(false)

    /**
     * The user's own number, whose calls are forwarded.
     */
    val chosenNumber: LiveData<String> = MutableLiveData()
    val callForwardingEnabled: LiveData<Boolean> = MutableLiveData()
    val externalNumber: LiveData<String?> = MutableLiveData()
    val keyPressOnAnswerEnabled: LiveData<Boolean?> = MutableLiveData()

    fun requestCallForwardingPreferences() {
        viewModelScope.launch {
            setLoading(true)
            // A successful load with no data publishes a newly created model, so the screen still
            // has values to show.
            when (val result = interactor.getCallForwardingPreferences()) {
                is Result.Success -> publish(result.data ?: interactor.createCallForwardingPreferences())
                is Result.Failure -> {
                    // On failure, any cached values are shown before the error is reported.
                    result.cachedData?.let { publish(it) }
                    error.notify()
                }
            }
            setLoading(false)
        }
    }

    fun updateCallForwardingEnabled(isEnabled: Boolean) {
        update { ringExternalNumber = isEnabled }
    }

    fun updateKeyPressOnAnswer(isEnabled: Boolean) {
        update { extendedPrompt = isEnabled }
    }

    fun updateExternalNumber(number: String) {
        update { externalNumber = number }
    }

    private fun update(change: CallForwardingPreferencesModel.() -> Unit) {
        val current = preferences ?: interactor.createCallForwardingPreferences()
        // The change is applied to a model built from current rather than to current itself, and
        // current is kept to publish back if the request fails.
        val changed = CallForwardingPreferencesModel(current).apply(change)
        publish(changed)
        viewModelScope.launch {
            setLoading(true)
            when (val result = interactor.updateCallForwardingPreferences(changed)) {
                is Result.Success -> result.data?.let { publish(it) }
                is Result.Failure -> {
                    // The identity check keeps a newer change. For example, if the user toggles A
                    // and then B, and A fails after B was published, B stays on screen.
                    if (preferences === changed) publish(current)
                    error.notify()
                }
            }
            setLoading(false)
        }
    }

    private fun publish(model: CallForwardingPreferencesModel) {
        // The shown number falls back to the account number, and to an empty string if that is
        // null too.
        preferences = model
        (chosenNumber as MutableLiveData).value = model.number ?: interactor.getAccountNumber().orEmpty()
        (callForwardingEnabled as MutableLiveData).value = model.isRingExternalNumber
        (externalNumber as MutableLiveData).value = model.externalNumber
        (keyPressOnAnswerEnabled as MutableLiveData).value = model.isExtendedPrompt
    }

    private fun setLoading(isLoading: Boolean) {
        (loading as MutableLiveData).value = isLoading
    }
}
