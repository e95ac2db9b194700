package com.dortevik.mobile.sync

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.view.View
import com.dortevik.host.AppStart
import com.dortevik.host.JobHost
import com.dortevik.host.PushHost
import com.dortevik.host.LoginFlow
import com.dortevik.android.asl.managers.ApiTokenStore
import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.UpdateManager
import com.dortevik.android.asl.managers.storage.tables.AccountTable
import com.dortevik.android.asl.utils.Constants
import com.dortevik.mobile.R
import com.dortevik.stubs.server.ServerAccount
import com.dortevik.stubs.server.StubServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/** Sync and background work: the event websocket, the refreshes after a restart, the network. */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    @After
    fun logOut() = LoginFlow.logOut()

    private fun texts(home: Activity) = AppStart.visibleTexts(home.window.decorView)

    @Test
    fun aUserRenamedOnTheServerShowsThroughTheEventWebsocket() {
        val home = LoginFlow.toHome()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.contacts
        check(AppStart.runUntil { "Ben Ortiz" in texts(home) && StubServer.shared().openEventSockets() > 0 })
        val userId = ServerAccount.userId("102")
        try {
            // The app stays in the foreground: only the server's event tells it.
            ServerAccount.renameUser(userId, "Benjamin")
            assertTrue(AppStart.runUntil { "Benjamin Ortiz" in texts(home) })
        } finally {
            ServerAccount.renameUser(userId, "Ben")
        }
    }

    @Test
    fun afterARestartHomeRefreshesTheUsersFeatures() {
        LoginFlow.toHome()
        try {
            ServerAccount.setMobileFeature("fax_enabled", false)
            // The app's process ends and Android starts it again, the user still signed in. A new
            // process starts the app's objects afresh; this JVM keeps them, so the host starts
            // afresh the one that marks the restart.
            AppStart.closeScreens()
            UpdateManager.reset()
            val home = LoginFlow.relaunch()
            val shows = { id: Int -> home.findViewById<View>(id)?.isShown == true }
            assertTrue(AppStart.runUntil { shows(R.id.voicemail) && !shows(R.id.faxes) })
            assertFalse(AppStart.runUntil(3_000) { shows(R.id.faxes) })
        } finally {
            ServerAccount.setMobileFeature("fax_enabled", true)
        }
    }

    /** The phone's network goes [online] or offline, and Android tells the apps. */
    private fun network(online: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val state = if (online) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        val detailed = if (online) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        listOf(ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI).forEach { type ->
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state))
        }
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .forEach { shadowOf(capabilities).addCapability(it) }
        connectivity.setNetworkCapabilities(app.getSystemService(ConnectivityManager::class.java).activeNetwork, capabilities)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !online))
    }

    @Test
    fun aLostNetworkShowsTheNoConnectionBannerUntilItIsBack() {
        val home = LoginFlow.toHome()
        val banner = { home.findViewById<View>(R.id.connection_layout).isShown }
        check(AppStart.runUntil { !banner() })
        try {
            network(online = false)
            assertTrue(AppStart.runUntil { banner() })
        } finally {
            network(online = true)
        }
        assertTrue(AppStart.runUntil { !banner() })
    }

    @Test
    fun anOlderDatabaseIsMigratedAtTheNextStartAndTheUserLoggedInAgain() {
        LoginFlow.toHome()
        AppStart.closeScreens()
        val tokenBefore = ApiTokenStore.getAccessToken()
        // The app is updated over a version whose database (version 7) predates the Kazoo
        // columns. The process ends and closes the database; the update leaves the old one.
        val storage = ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager
        val helper = storage.javaClass.getDeclaredField("mDatabaseHelper").apply { isAccessible = true }.get(storage) as SQLiteOpenHelper
        synchronized(storage) {
            val path = helper.writableDatabase.path
            helper.close()
            SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
                listOf(AccountTable.KEY_ACCOUNT_OWNER_ID, AccountTable.KEY_ACCOUNT_DEVICE_ID,
                    AccountTable.KEY_ACCOUNT_ROAMING_CHECK_TS, AccountTable.KEY_ACCOUNT_ACCOUNT_ID)
                    .forEach { db.execSQL("ALTER TABLE ${AccountTable.TABLE_ACCOUNT} DROP COLUMN $it") }
                db.version = 7
            }
        }
        // A push starts the app again; its first read of storage upgrades the database, which
        // asks the job scheduler for the relogin (the storage keeps the Application it was made
        // with, the first in this process).
        PushHost.deliver(mapOf("category" to "config_change", "type" to "user"))
        assertTrue(AppStart.runUntil(20_000) {
            JobHost.run(Constants.JobIdsCodes.POST_MIGRATION_RELOGIN_SERVICE_JOB_ID, Intent(), storage.context)
        })
        // The version-8 step gave the table its columns back; the new login fills them in.
        val ownerId = {
            helper.readableDatabase.rawQuery("SELECT ${AccountTable.KEY_ACCOUNT_OWNER_ID} FROM ${AccountTable.TABLE_ACCOUNT} WHERE account_active = 1", null)
                .use { it.moveToFirst() && !it.getString(0).isNullOrEmpty() }
        }
        assertTrue(AppStart.runUntil { ApiTokenStore.getAccessToken() != tokenBefore && LoginFlow.isLoggedIn() && ownerId() })
    }
}
