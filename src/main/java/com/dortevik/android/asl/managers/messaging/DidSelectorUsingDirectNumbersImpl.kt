package com.dortevik.android.asl.managers.messaging

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.PhoneNumberFormatter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implementation of [DidSelector] using direct numbers.
 *
 * In this implementation a DID is selected from a list of available DIDs in the following order:
 * 1. Try to choose one of the own direct numbers if it exists in the list.
 * 2. Try to choose the account DID (the account login) if it exists in the list.
 * 3. Choose the first DID from a sorted list of available DIDs.
 */
class DidSelectorUsingDirectNumbersImpl(private val accountManager: IAccountManager) : DidSelector {

    /**
     * checkDids throws IllegalArgumentException on an empty list, so sortedDids[0] below always
     * exists.
     */
    override suspend fun select(dids: List<String>): String {
        DidSelectorCommon.checkDids(dids)
        // Sorting makes the last fallback deterministic: the smallest DID in string order wins.
        val sortedDids = DidSelectorCommon.sortList(dids)
        ASLog.d("DidSelectorUsingDirectNumbersImpl: Trying to select default messaging DID")
        var selectedDid = getDirectDidFromDidList(sortedDids)
        if (selectedDid == null) {
            ASLog.d("DidSelectorUsingDirectNumbersImpl: Default DID was not found, trying to select account DID")
            val companyDid = accountManager.currentAccount?.login
            // No current account or no login skips straight to the first-DID fallback.
            selectedDid = companyDid?.let { getCompanyDidFromDidList(it, sortedDids) }
            if (selectedDid == null) {
                ASLog.d("DidSelectorUsingDirectNumbersImpl: Account DID was not found, select the first DID from the list")
                selectedDid = sortedDids[0]
            }
        }
        ASLog.d("DidSelectorUsingDirectNumbersImpl: Selected messaging DID is $selectedDid")
        return selectedDid
    }

    private suspend fun getDirectDidFromDidList(dids: List<String>): String? {
        val formtedDirectNumbers = getOwnDirectNumbers()
        if (formtedDirectNumbers.isNotEmpty()) {
            // Direct numbers arrive sorted, so when several match, the smallest in string order is
            // chosen.
            for (directNumber in formtedDirectNumbers) {
                // DIDs are compared in messaging format, and the formatted value is what gets
                // returned.
                val formattedNumber = PhoneNumberFormatter.getMessagingFormatNumber(directNumber)
                if (dids.contains(formattedNumber)) {
                    return formattedNumber
                }
            }
        }
        return null
    }

    private fun getCompanyDidFromDidList(companyDid: String, dids: List<String>): String? {
        val formattedCompanyDid = PhoneNumberFormatter.getMessagingFormatNumber(companyDid)
        // A null or empty formatted value counts as no match.
        return if (formattedCompanyDid.isNullOrEmpty().not() && dids.contains(formattedCompanyDid)) {
            formattedCompanyDid
        } else {
            null
        }
    }

    private suspend fun getOwnDirectNumbers(): List<String> {
        // Runs on the IO dispatcher, off the caller's thread.
        return withContext(Dispatchers.IO) {
            try {
                accountManager.getOwnDirectNumbers().filter { it.isNotEmpty() }.run {
                    DidSelectorCommon.sortList(this)
                }
            } catch (e: Exception) {
                ASLog.e("DidSelectorUsingDirectNumbersImpl: An error occurred getting direct numbers.", e)
                listOf()
            }
        }
    }

}
