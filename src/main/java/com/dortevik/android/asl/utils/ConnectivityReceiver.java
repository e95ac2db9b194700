/*
 * Listens for system connectivity-change broadcasts and handles each one unless an account request
 * is in progress. It works out whether the device is connected, asks the app's connectivity
 * manager to refresh its state, and logs a network-change event when a user session and a call are
 * both active. Call register with a context before broadcasts can arrive. Managers are looked up
 * by string key from the ServiceManager singleton on every broadcast, so they must already be
 * registered there.
 */
package com.dortevik.android.asl.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;

import com.dortevik.android.asl.account.managers.IAccountManager;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.ICallManager;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.managers.interfaces.ILoginManager;
import com.dortevik.android.asl.network.ConnectivityManager;

public class ConnectivityReceiver extends BroadcastReceiver
{
    public void register(Context context)
    {
        SystemUtils.registerReceiver(context, this, new IntentFilter(
                        android.net.ConnectivityManager.CONNECTIVITY_ACTION), true
        );
    }

    @Override
	public void onReceive(Context context, Intent intent)
	{
        String action = intent.getAction();
        ServiceManager serviceManager = ServiceManager.getInstance();
        IAccountManager accountManager = (IAccountManager) serviceManager.getManager("account");
        // Broadcasts that arrive while an account request is in progress are dropped entirely,
        // including the connectivity refresh below.
        if (accountManager.isAccountRequestInProgress())
        {
            return;
        }

        if(android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
		{
            ASLog.d("ConnectivityReceiver:: Intent.CONNECTIVITY_ACTION");
            boolean noConnectivity;

            NetworkInfo networkInfo = intent.getParcelableExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo == null)
            {
                // With no NetworkInfo extra, the no-connectivity flag decides, and it defaults to
                // true, so an intent carrying neither extra counts as disconnected.
                noConnectivity = intent.getBooleanExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
            }
            else
            {
                // Any state other than CONNECTED, such as CONNECTING, counts as no connectivity.
                noConnectivity = !networkInfo.getState().equals(NetworkInfo.State.CONNECTED);
            }

			// The noConnectivity value feeds only the log line below; the manager's refresh call
			// is passed nothing from this intent.
			ConnectivityManager connectivityManager = (ConnectivityManager) ServiceManager.getInstance().getManagerV2("connectivityManager");
			connectivityManager.updateConnectivityState();

			ASLog.d("SIP_State: ConnectivityReceiver: connected = " + (!noConnectivity));

			ILoginManager loginManager = (ILoginManager) serviceManager.getManager("login");
			// The call manager is fetched only when a session is active, because &&
			// short-circuits, and the event is logged only when both checks pass.
			if (loginManager.isUserSessionActive()
					&& ((ICallManager) serviceManager.getManager("call")).isActiveOomaCall())
			{
			    ILoggerManager loggerManager = (ILoggerManager) serviceManager.getManager("logger");
			    loggerManager.logCSLEventSystemNetworkChanged();
            }
		}
	}
}
