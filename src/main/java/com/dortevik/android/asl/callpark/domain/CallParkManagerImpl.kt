/*
 * Caches parked calls in a StateFlow. getCallPark asks the repository, publishes the list only on
 * Success and returns the result unchanged, so a failure leaves the previous list in place.
 * onCleared resets the state to an empty list.
 */
package com.dortevik.android.asl.callpark.domain

import com.dortevik.android.asl.callpark.domain.model.CallParkDomainModel
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.models.AccountModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class CallParkManagerImpl(
    private val repository: CallParkRepository
) : CallParkManager {

    private val _callParkState = MutableStateFlow<List<CallParkDomainModel>>(emptyList())

    override val callParkState: StateFlow<List<CallParkDomainModel>>
        get() = _callParkState

    override suspend fun getCallPark(account: AccountModel): Result<List<CallParkDomainModel>> {
        val result = repository.getCallPark(account)
        if (result is Result.Success) {
            _callParkState.value = result.data.orEmpty()
        }
        return result
    }

    override fun onCleared() {
        _callParkState.value = emptyList()
    }
}
