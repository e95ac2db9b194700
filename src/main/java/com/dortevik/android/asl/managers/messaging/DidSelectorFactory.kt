/*
 * Chooses the DidSelector once, when the object is first used: the direct-number implementation
 * backed by the account manager if DIRECT_NUMBERS is enabled, otherwise the default one. Later
 * changes to the toggle do not replace it.
 */
package com.dortevik.android.asl.managers.messaging

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.managers.ServiceManager

object DidSelectorFactory {

    val selector: DidSelector

    init {
        selector = if (Feature.DIRECT_NUMBERS.isEnabled)
            DidSelectorUsingDirectNumbersImpl(ServiceManager.getInstance().getManager("account") as IAccountManager)
        else
            DidSelectorDefaultImpl()
    }

}
