/*
 * An Update that looks up the "account" manager, cast to the concrete AccountManager, and starts
 * its updatePreferencesSecurityAsync call.
 */
package com.dortevik.android.asl.appstate.updates

import com.dortevik.android.asl.account.managers.AccountManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.Update

class PreferencesSecurityUpdate : Update
{
    override fun execute()
    {
        with( ServiceManager.getInstance().getManager( "account" ) as AccountManager )
        {
            updatePreferencesSecurityAsync()
        }
    }
}
