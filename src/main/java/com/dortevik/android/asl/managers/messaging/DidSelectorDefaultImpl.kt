package com.dortevik.android.asl.managers.messaging

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.PhoneNumberFormatter

/**
 * [DidSelector] used when direct numbers are off: the account DID (the account login) when it is
 * in the list, otherwise the first DID in string order.
 */
class DidSelectorDefaultImpl : DidSelector {

    override suspend fun select(dids: List<String>): String {
        DidSelectorCommon.checkDids(dids)
        val sortedDids = DidSelectorCommon.sortList(dids)
        val accountDid = try {
            (ServiceManager.getInstance().getManager("account") as? IAccountManager)
                ?.getCurrentAccount()?.login
                ?.let { PhoneNumberFormatter.getMessagingFormatNumber(it) }
        } catch (e: Exception) {
            ASLog.e("DidSelectorDefaultImpl: could not read the account DID", e)
            null
        }
        val selected = if (!accountDid.isNullOrEmpty() && sortedDids.contains(accountDid)) accountDid else sortedDids[0]
        ASLog.d("DidSelectorDefaultImpl: Selected messaging DID is $selected")
        return selected
    }

}
