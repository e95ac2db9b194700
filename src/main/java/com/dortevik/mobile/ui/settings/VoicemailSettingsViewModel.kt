/*
 * Holds the state for a voicemail settings screen: the current greeting, a progress flag and
 * one-time effects. Two collectors started in init copy the interactor's current-greeting flow
 * into greeting and its update flow into progress. onRefresh and requestCall run on background
 * dispatchers, set progress around their work, and report failures or a voicemail number as
 * effects. Progress is written by both the collectors and the actions, so whichever posts last is
 * what the screen shows.
 */
package com.dortevik.mobile.ui.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dortevik.android.asl.accountprefs.interactors.AccountPreferencesInteractor
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.voicemail.greetings.domain.GreetingState
import com.dortevik.android.asl.voicemail.greetings.domain.GreetingsInteractor
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.viewmodelutils.postValue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VoicemailSettingsViewModel : ViewModel() {

    private val greetingsInteractor: GreetingsInteractor = GreetingsInteractor()
    private val accountPreferencesInteractor: AccountPreferencesInteractor = AccountPreferencesInteractor.getInstance()

    /**
     * Starts as NotInitialised so observers have a value before the flow first emits.
     */
    private val _greeting: MutableLiveData<GreetingState> = MutableLiveData(GreetingState.NotInitialised)
    val greeting: LiveData<GreetingState>
        get() = _greeting

    private val _progress: LiveData<Boolean> = MutableLiveData(false)
    val progress: LiveData<Boolean>
        get() = _progress
    /**
     * Carries one-time actions for the screen: an error notice or a number to call.
     */
    private val _effect = SingleLiveEvent<ViewEffect>()
    val effect: SingleLiveEvent<ViewEffect>
        get() = _effect

    /**
     * Both collectors run until viewModelScope is cancelled when the ViewModel is cleared.
     */
    init {
        subscribeOnCurrentGreeting()
        subscribeOnUpdateGreetings()
    }

    private fun subscribeOnUpdateGreetings() {
        viewModelScope.launch {
            greetingsInteractor.updateGreetingsFlow
                .collect {
                    // Each emitted Boolean overwrites progress, including values set by onRefresh
                    // or requestCall.
                    _progress.postValue(it)
                }
        }
    }

    private fun subscribeOnCurrentGreeting() {
        viewModelScope.launch {
            greetingsInteractor.currentGreetingFlow
                .collect {
                    _greeting.postValue(it)
                }
        }
    }

    /**
     * Voicemail preferences are requested, with argument false, only after the greeting loads
     * successfully. Any result other than Success or Failure ends quietly. Every exit path clears
     * progress.
     */
    fun onRefresh() {
        viewModelScope.launch(Dispatchers.IO) {
            _progress.postValue(true)
            when (greetingsInteractor.loadCurrentGreeting()) {
                is Result.Failure -> {
                    _effect.postValue(ViewEffect.ErrorViewEffect)
                    _progress.postValue(false)
                    return@launch
                }
                is Result.Success -> {
                    // Greeting loaded; go on to load the voicemail preferences
                }
                else ->  {
                    _progress.postValue(false)
                    return@launch
                }
            }
            // Only a failure here matters; the loaded preferences are not used.
            val preferences = accountPreferencesInteractor.getVoicemailPreferences(false)
            if (preferences is Result.Failure) {
                _effect.postValue(ViewEffect.ErrorViewEffect)
            }
            _progress.postValue(false)
        }
    }

    fun requestCall() {
        // Posted before the launch so progress turns on before the background lookup starts.
        _progress.postValue(true)
        viewModelScope.launch(Dispatchers.Default) {
            // A null number emits no effect, but progress is still cleared.
            when (val result = greetingsInteractor.getVoicemailNumber()) {
                is Result.Success -> result.data?.let {
                    _effect.postValue(ViewEffect.PhoneNumberViewEffect(it))
                }
                is Result.Failure -> {
                    _effect.postValue(ViewEffect.ErrorViewEffect)
                }
            }
            _progress.postValue(false)
        }
    }

    sealed class ViewEffect {
        data class PhoneNumberViewEffect(val phone: String) : ViewEffect()
        object ErrorViewEffect : ViewEffect()
    }
}
