/*
 * Repository for callflows: list calls run on the IO dispatcher through request, which turns any
 * exception into a Failure via ExceptionHandler. getCallFlowDetails keeps the raw document of each
 * callflow it reads in documents, and saveCallFlow applies the edited model onto that document, so
 * the server gets back every field it sent. A save therefore works best after a read of the same
 * callflow id, though it fetches the document itself when none is cached.
 */
package com.dortevik.android.asl.callflows.v2.data

import com.dortevik.android.asl.callflows.v2.data.api.models.CallFlowDetailsResponse
import com.dortevik.android.asl.callflows.v2.domain.CallFlowRepository
import com.dortevik.android.asl.callflows.v2.domain.models.CallFlowDetailsDomainModel
import com.dortevik.android.asl.callflows.v2.domain.models.CallFlowDomainModel
import com.dortevik.android.asl.callflows.v2.domain.models.FaxBoxCallflowDomainModel
import com.dortevik.android.asl.devices.models.DeviceDomainModel
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.models.AccountModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

class CallFlowRepositoryImpl(
    private val dataSource: CallFlowDataSource
) : CallFlowRepository {

    /**
     * The last document read per callflow id; saving applies the changes onto it.
     */
    private val documents = ConcurrentHashMap<String, CallFlowDetailsResponse>()

    /**
     * A missing account id throws inside request and comes back as a Failure from
     * ExceptionHandler.
     */
    override suspend fun getAvailableCallFlows(account: AccountModel): Result<List<CallFlowDomainModel>> =
        request {
            val accountId = account.accountId ?: throw IllegalStateException("No account id")
            // callFlowsList has already dropped null entries and entries without an id.
            dataSource.getAvailableCallFlows(accountId).callFlowsList.map { it.parseUserCallFlow() }
        }

    override suspend fun getUserCallFlows(account: AccountModel): Result<List<CallFlowDomainModel>> =
        request { dataSource.getUserCallFlows(account) }

    override suspend fun getFaxBoxCallFlows(account: AccountModel): Result<List<FaxBoxCallflowDomainModel>> =
        request { dataSource.getFaxBoxCallFlows(account) }

    override suspend fun getCallFlowDetails(
        accountId: String,
        callFlowId: String,
        devices: List<DeviceDomainModel>,
        personalVmBoxId: String
    ): Result<CallFlowDetailsDomainModel> = withContext(Dispatchers.IO) {
        try {
            val response = dataSource.getCallFlowDetails(accountId, callFlowId)
            // A response without a document is rejected before anything is cached.
            val document = response.data ?: return@withContext Result.Failure(Error.IncorrectDataError)
            // The document is cached before mapping, so a document the mapper rejects still
            // becomes the base for a later save.
            documents[callFlowId] = response
            CallFlowDetailsMapper.toDomainModel(document, devices, personalVmBoxId)
                ?.let { Result.Success(it) }
                ?: Result.Failure(Error.IncorrectDataError)
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    override suspend fun saveCallFlow(
        accountId: String,
        ownerId: String,
        details: CallFlowDetailsDomainModel
    ): Result<Unit> = withContext(Dispatchers.IO) {
        val callFlowId = details.data.callFlowId
        try {
            // Prefers the cached document; otherwise fetches a fresh one, which is cached only if
            // the save below succeeds. If both are missing, the result is IncorrectDataError.
            val document = documents[callFlowId]?.data
                ?: dataSource.getCallFlowDetails(accountId, callFlowId).data
                ?: return@withContext Result.Failure(Error.IncorrectDataError)
            // applyTo works on a copy, so if the request throws, the cached document stays as it
            // was.
            val updated = CallFlowDetailsResponse(CallFlowDetailsMapper.applyTo(document, details, ownerId))
            dataSource.saveCallForwardData(updated, accountId, callFlowId)
            // The cache holds the document that was sent, so the next save builds on it without
            // another read.
            documents[callFlowId] = updated
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    /**
     * Runs the block on the IO dispatcher and wraps its value in Success, or maps any exception
     * through ExceptionHandler into a Failure.
     */
    private suspend fun <T> request(block: suspend () -> T): Result<T> = withContext(Dispatchers.IO) {
        try {
            Result.Success(block())
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }
}
