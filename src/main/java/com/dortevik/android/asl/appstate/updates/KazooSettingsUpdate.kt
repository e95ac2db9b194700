/*
 * An Update that, when executed, looks up the "account_prefs" manager and starts its
 * getKazooAccountSettingsAsync call.
 */
package com.dortevik.android.asl.appstate.updates

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.Update
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager

class KazooSettingsUpdate : Update
{
    override fun execute()
    {
        // The cast throws if the returned manager is not an IAccountPreferencesManager.
        with( ServiceManager.getInstance().getManager( "account_prefs" ) as IAccountPreferencesManager )
        {
            getKazooAccountSettingsAsync()
        }
    }
}
