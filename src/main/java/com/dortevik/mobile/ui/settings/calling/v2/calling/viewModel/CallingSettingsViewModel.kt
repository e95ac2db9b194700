/*
 * Drives the calling settings screen. It loads direct numbers, advanced outgoing caller ID
 * preferences and the account name in parallel on the IO dispatcher, merges them into
 * CallingViewState, and sends CallingEffect values for navigation and network errors. The
 * constructor sets the initial state, starts the first load and keeps cellularModeEnabled in step
 * with the interactor's flow. Saving a caller ID choice goes through the interactor and updates
 * currentOutgoingCallerId. setCallerBlockedStr should be called before any result arrives;
 * otherwise a blocked caller ID shows as an empty string.
 */
package com.dortevik.mobile.ui.settings.calling.v2.calling.viewModel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.calling.CallingSettingsInteractor
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.models.webapi.AdvancedModel
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.Effect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CallingSettingsViewModel : BaseViewModel<CallingViewState>() {
    val callingSettingsInteractor = CallingSettingsInteractor()

    /**
     * Rebuilt on each successful load by setCallingData and handed to the outgoing caller ID
     * screen.
     */
    private val directNumbers = mutableListOf<String>()
    private var accountNumber: String = ""
    private var accountName: String? = ""
    private var callerBlockedStr = ""

    init {
        // Both caller ID slots take the same availability check, which also decides whether
        // getData loads anything.
        viewState = CallingViewState(
            false,
            isCallerIdFeatureAvailable(),
            false,
            isCallerIdFeatureAvailable(),
            false,
            null
        )
        getData()

        viewModelScope.launch {
            // Any emitted value other than true, including null, counts as disabled.
            callingSettingsInteractor.getCellularModeEnableFlow().collect {
                viewState = viewState.copy(cellularModeEnabled = it == true)
            }
        }
        // setCallingData compares each direct number with this formatted value to drop the
        // account's own number.
        accountNumber = PhoneNumberFormatter.formatNumber(
            callingSettingsInteractor.getAccountNumber(),
            AbsPhoneNumberFormatter.NumberFormat.NATIONAL
        )
    }

    private fun isCallerIdFeatureAvailable(): Boolean {
        // Requires the feature toggle to be on and the isolated extension to be off.
        return Feature.PREFS_CALLER_ID.isEnabled && !callingSettingsInteractor.isIsolatedExtensionEnabled()
    }

    private fun getData() {
        // When the feature is unavailable, nothing loads and isRefreshing stays as it was.
        if (isCallerIdFeatureAvailable()) {
            viewModelScope.launch {
                viewState = viewState.copy(isRefreshing = true)
                // The three requests run at the same time, so the wait is about as long as the
                // slowest one.
                val ownDirectNumberData = async(Dispatchers.IO) {
                    callingSettingsInteractor.getDirectNumbers()
                }
                val advancedPreferencesData = async(Dispatchers.IO) {
                    callingSettingsInteractor.getAdvancedPreferences()
                }
                val accountNameData = async(Dispatchers.IO) {
                    callingSettingsInteractor.getAccountName()
                }
                val ownDirectNumberValue = ownDirectNumberData.await()
                val preferencesAdvancedValue = advancedPreferencesData.await()
                val accountNameValue = accountNameData.await()

                viewState = viewState.copy(isRefreshing = false)

                // Each part that fails sets this flag, and the parts that succeeded are still
                // applied. If all three fail, only one NetworkError is sent.
                var isDataLoadingFailed = false

                val ownDirectNumbers =
                    if (ownDirectNumberValue is Result.Success) ownDirectNumberValue.data else null
                ownDirectNumbers?.let { it ->
                    setCallingData(it.ownDirectNumbers)
                } ?: run { isDataLoadingFailed = true }

                // This result is not wrapped in Result, so a null outgoingCallerId counts as the
                // failure case.
                preferencesAdvancedValue.outgoingCallerId?.let {
                    setAdvancedPreferences(preferencesAdvancedValue)
                } ?: run { isDataLoadingFailed = true }

                when (accountNameValue) {
                    is Result.Success -> {
                        accountName = accountNameValue.data
                    }
                    else -> {
                        isDataLoadingFailed = true
                    }
                }

                if (isDataLoadingFailed) {
                    setViewEffect(CallingEffect.NetworkError)
                }
            }
        }
    }

    fun refresh() {
        getData()
    }

    fun setCallerBlockedStr(str: String) {
        this.callerBlockedStr = str
    }

    private fun setAdvancedPreferences(preferencesAdvanced: AdvancedModel) {
        // A blocked choice shows the caller-blocked label instead of a number.
        viewState = if (preferencesAdvanced.isBlockedCallerIdChosen) {
            viewState.copy(currentOutgoingCallerId = callerBlockedStr)

        } else {
            val formatedNumber = PhoneNumberFormatter.formatNumber(
                preferencesAdvanced.outgoingCallerId,
                AbsPhoneNumberFormatter.NumberFormat.NATIONAL
            )
            viewState.copy(currentOutgoingCallerId = formatedNumber)
        }
    }

    private fun setCallingData(directNumbers: List<String>) {
        val numbers = directNumbers.toMutableList()
        this.directNumbers.clear()
        // The numbers go through getNumbersInFormat with NATIONAL first, and then through
        // formatNumbers.
        val countryCode = PhoneNumberFormatter.getNumbersInFormat(
            numbers,
            AbsPhoneNumberFormatter.NumberFormat.NATIONAL
        )
        val numberWithoutIso = PhoneNumberFormatter.formatNumbers(countryCode)
        // The account's own number is not offered as a direct number
        for (number in numberWithoutIso) {
            // Empty entries and any entry equal to accountNumber are skipped. Duplicates stay in
            // the list.
            if (number.isNotEmpty() && number != this.accountNumber) {
                this.directNumbers.add(number)
            }
        }
        // Set to true only after a successful load. This method never sets it back to false.
        viewState =
            viewState.copy(outgoingCallerIdEnabled = true)
    }

    fun outgoingCallerIdClicked() {
        callingSettingsInteractor.logEvent(CLTypes.OomaScreen.OOMA_SCREEN_PREFERENCES_OUTGOING_CALLER_ID)
        // A null accountName is sent as an empty string.
        setViewEffect(
            CallingEffect.GoToOutgoingCallerId(
                directNumbers = directNumbers,
                accountNumber = accountNumber,
                profileName = callingSettingsInteractor.getProfileName(),
                accountName = accountName ?: ""
            )
        )
    }

    fun saveCallerIdPreference(callerId: String, isBlocked: Boolean) {
        // The callerId is compared with the text on screen. Picking the number already shown does
        // nothing, and if blocked is on, picking the caller-blocked label also does nothing.
        if (callerId.isNotEmpty() && callerId != viewState.currentOutgoingCallerId.toString()) {
            // Set before the coroutine starts, so the spinner appears right away.
            viewState = viewState.copy(isRefreshing = true)
            viewModelScope.launch {
                val advancedPreference = withContext(Dispatchers.IO) {
                    callingSettingsInteractor.saveCallerIdPreference(callerId, isBlocked)
                }
                viewState = viewState.copy(isRefreshing = false)
                // A Success with null data or a null outgoingCallerId only clears isRefreshing and
                // leaves the shown caller ID as it was.
                if(advancedPreference is Result.Failure) {
                    setViewEffect(CallingEffect.NetworkError)
                }else if(advancedPreference is Result.Success) {
                    val data = advancedPreference.data
                    if (data?.outgoingCallerId != null) {
                        viewState = if(data.isBlockedCallerIdChosen) {
                            viewState.copy(currentOutgoingCallerId = callerBlockedStr)
                        } else {
                            val formatedNumber = PhoneNumberFormatter.formatNumber(
                                data.outgoingCallerId,
                                AbsPhoneNumberFormatter.NumberFormat.NATIONAL
                            )
                            viewState.copy(currentOutgoingCallerId = formatedNumber)
                        }
                    }

                }
            }
        }
    }

    /**
     * One-off events sent through setViewEffect: a network error, or navigation carrying
     * everything the caller ID screen needs.
     */
    sealed class CallingEffect : Effect {
        object NetworkError : CallingEffect()

        class GoToOutgoingCallerId(
            val directNumbers: List<String>,
            val accountNumber: String,
            val profileName: String?,
            val accountName: String,
        ) : CallingEffect()
    }
}
