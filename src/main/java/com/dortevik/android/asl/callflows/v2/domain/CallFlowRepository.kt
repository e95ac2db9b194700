/*
 * Contract for reading callflows and saving one user callflow. Every method reports failures
 * through Result instead of throwing.
 */
package com.dortevik.android.asl.callflows.v2.domain

import com.dortevik.android.asl.callflows.v2.domain.models.CallFlowDetailsDomainModel
import com.dortevik.android.asl.callflows.v2.domain.models.CallFlowDomainModel
import com.dortevik.android.asl.callflows.v2.domain.models.FaxBoxCallflowDomainModel
import com.dortevik.android.asl.devices.models.DeviceDomainModel
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.models.AccountModel

interface CallFlowRepository {

    /**
     * Every callflow of the account, not only those the user owns.
     */
    suspend fun getAvailableCallFlows(account: AccountModel): Result<List<CallFlowDomainModel>>

    suspend fun getUserCallFlows(account: AccountModel): Result<List<CallFlowDomainModel>>

    suspend fun getFaxBoxCallFlows(account: AccountModel): Result<List<FaxBoxCallflowDomainModel>>

    /**
     * devices name the ring-order steps; personalVmBoxId tells the user's own voicemail from
     * another one.
     */
    suspend fun getCallFlowDetails(
        accountId: String,
        callFlowId: String,
        devices: List<DeviceDomainModel>,
        personalVmBoxId: String
    ): Result<CallFlowDetailsDomainModel>

    /**
     * ownerId is the user whose devices ring when the model rings them all at once; the model's
     * own callFlowId picks the document to save.
     */
    suspend fun saveCallFlow(
        accountId: String,
        ownerId: String,
        details: CallFlowDetailsDomainModel
    ): Result<Unit>
}
