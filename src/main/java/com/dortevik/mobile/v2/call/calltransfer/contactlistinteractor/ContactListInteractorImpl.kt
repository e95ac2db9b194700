/*
 * Polls the account preferences manager every five seconds, starting at once, asking it to fetch
 * Kazoo channels asynchronously on an Rx interval that runs until stop is called. The single held
 * subscription starts out disposed, so start builds a new interval only when none is running, and
 * repeated starts are ignored. Stop disposes it, after which start can run again.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactlistinteractor

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager
import com.dortevik.android.asl.utils.ASLog
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class ContactListInteractorImpl @Inject constructor() : ContactListInteractor {

    companion object {
        private const val TICK_INTERVAL = 5L
        private const val LOG_TAG = "ContactListInteractorImpl: "
    }

    private val serviceManager = ServiceManager.getInstance()
    /**
     * Looked up on each access rather than cached, so every tick asks the service manager again.
     */
    private val accountPreferencesManager: IAccountPreferencesManager
        get() {
            return serviceManager.getManager("account_prefs") as IAccountPreferencesManager
        }
    private var disposables: Disposable = Disposables.disposed()

    override fun startRefreshingKazooChannels() {
        if (disposables.isDisposed) {
            disposables = Observable.interval(0, TICK_INTERVAL, TimeUnit.SECONDS)
                .subscribe({
                    accountPreferencesManager.getKazooChannelsAsync()
                }, { error ->
                    ASLog.e("$LOG_TAG getKazooChannelsAsync error: ${error.message}", error)
                })
        }
    }

    override fun stopRefreshingKazooChannels() {
        disposables.dispose()
    }
}
