/*
 * An Update that reads the current account's properties and, when they exist, loads voicemail
 * boxes on an IO coroutine. Because loading is launched on that coroutine, execute returns before
 * loading finishes.
 */
package com.dortevik.android.asl.appstate.updates

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.account.getAccountProperties
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.Update
import com.dortevik.android.asl.voicemails.domain.manager.VoicemailsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewVoicemailsUpdate : Update
{
    private val coroutineScope = CoroutineScope( Dispatchers.IO )

    override fun execute()
    {
        val voicemailsManager = ServiceManager.getInstance().getManagerV2( "voicemails_manager" ) as VoicemailsManager

        val accountManager = ServiceManager.getInstance().getManager( "account" ) as IAccountManager
        // With no account properties the update does nothing, though the voicemails manager has
        // already been fetched by then.
        val accountProperties = accountManager.getCurrentAccount().getAccountProperties() ?: return

        // Login, extension, account id and owner id are read here and passed to loadBoxes inside
        // the launched coroutine.
        coroutineScope.launch {  voicemailsManager.loadBoxes( accountProperties.login, accountProperties.extension, accountProperties.accountId, accountProperties.ownerId ) }
    }
}
