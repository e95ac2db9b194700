package com.dortevik.android.asl.callflows.v2.domain

import com.dortevik.android.asl.accountprefs.models.CallForwardDomainModel
import com.dortevik.android.asl.callflows.v2.domain.models.CallFlowDetailsDomainModel
import com.dortevik.android.asl.callflows.v2.domain.models.CallFlowDomainModel
import com.dortevik.android.asl.devices.models.DeviceDomainModel
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.models.AccountModel
import kotlinx.coroutines.flow.StateFlow

/**
 * Call handling of the signed-in user: how the user's callflow rings the devices, where
 * unanswered calls go, and immediate call forwarding.
 */
interface CallHandlingManager : IManager {

    /**
     * The user's callflow as last read or saved; null before the first read.
     */
    val callFlowState: StateFlow<CallFlowDetailsDomainModel?>

    /**
     * Every callflow of the account as last read.
     */
    val allCallFlowsState: StateFlow<List<CallFlowDomainModel>>

    fun getCallForwardingModelState(): StateFlow<CallForwardDomainModel?>

    suspend fun getCallForwarding(account: AccountModel): Result<CallForwardDomainModel>

    suspend fun saveCallForwarding(model: CallForwardDomainModel, account: AccountModel): Result<Unit>

    /**
     * Turns forwarding on to the given target, or off keeping the target.
     */
    suspend fun enableCallForwarding(
        isEnabled: Boolean,
        account: AccountModel,
        callForwardType: CallForwardDomainModel.CallForwardType
    ): Result<Unit>

    suspend fun getAvailableCallFlows(account: AccountModel): Result<List<CallFlowDomainModel>>

    suspend fun getCallFlowDetails(
        accountId: String,
        callFlowId: String,
        devices: List<DeviceDomainModel>,
        personalVmBoxId: String
    ): Result<CallFlowDetailsDomainModel>

    suspend fun saveCallFlow(details: CallFlowDetailsDomainModel, account: AccountModel): Result<Unit>

    suspend fun selectRingAllDevicesSimultaneously(account: AccountModel): Result<Unit>

    /**
     * Rings the devices one by one in the given order, each for the current ring time.
     */
    suspend fun selectRingDevicesInSpecificOrder(
        account: AccountModel,
        devices: List<DeviceDomainModel>
    ): Result<Unit>
}
