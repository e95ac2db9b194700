/*
 * Returns the fax numbers of the signed-in account, provided a feature toggle allows it.
 * getInstance wires a fresh datasource into a repository. getFaxNumbers checks the toggle first,
 * then the current account, and only then hands the account to the repository.
 */
package com.dortevik.android.asl.account.interactors

import com.dortevik.android.asl.account.apis.AccountNumbersDatasource
import com.dortevik.android.asl.account.impl.AccountNumbersDatasourceImpl
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.account.models.PhoneNumberDomainModel
import com.dortevik.android.asl.account.repositories.AccountNumbersRepository
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager

class AccountNumbersManager internal constructor(
    private val repository: AccountNumbersRepository
) {
    private val serviceManager = ServiceManager.getInstance()

    /**
     * The ServiceManager lookup runs on each access, so the current account manager is always the
     * one used.
     */
    private val accountManager: IAccountManager
        get() = serviceManager
            .getManager("account") as IAccountManager

    suspend fun getFaxNumbers(): Result<List<PhoneNumberDomainModel>> {
        // When the feature is off, the call ends here, before any account lookup or repository
        // call.
        if (Feature.FAXES_NUMBERS.isEnabled.not()) {
            return Result.Failure(Error.UnavailableFeatureError)
        }
        val account = accountManager.currentAccount
        return if (account == null) {
            // With no signed-in account the result is LogoutError, and the repository is never
            // called.
            Result.Failure(Error.LogoutError)
        } else {
            repository.getFaxNumbers(account)
        }
    }

    companion object {

        /**
         * Each call builds a new datasource, repository and manager, so nothing is shared between
         * callers.
         */
        fun getInstance(): AccountNumbersManager {
            val datasource: AccountNumbersDatasource = AccountNumbersDatasourceImpl()
            return AccountNumbersManager(
                AccountNumbersRepository(datasource)
            )
        }
    }
}
