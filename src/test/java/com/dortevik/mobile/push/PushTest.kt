package com.dortevik.mobile.push

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import android.app.job.JobScheduler
import android.content.pm.ApplicationInfo
import com.dortevik.mobile.OomaMobileApp
import com.dortevik.mobile.ui.settings.PushConsoleActivity
import org.robolectric.annotation.Config
import com.dortevik.host.AppStart
import com.dortevik.host.JobHost
import com.dortevik.host.LoginFlow
import com.dortevik.host.PushHost
import com.dortevik.mobile.R
import com.dortevik.stubs.server.ServerAccount
import com.dortevik.stubs.server.StubServer
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.impl.WorkManagerImpl
import com.dortevik.android.asl.pushtoken.impl.PushTokenCommon
import java.time.Instant
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Push: the install's token on the server, the pushes it brings and where each one leads. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    @After
    fun logOut() = LoginFlow.logOut()

    private fun registered() = ServerAccount.pushTokens(AppStart.PHONE_ID).contains(PushHost.token())

    private fun deviceToken() = ServerAccount.phoneDevice(AppStart.PHONE_ID)!!.getAsJsonObject("push")?.get("Token-ID")?.asString

    /** The texts of the notifications posted. */
    private fun notificationTexts() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        .allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() }

    /** The More tab's screen. */
    private fun more(home: Activity): PreferenceFragmentCompat {
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.more
        AppStart.runUntil(1_000) { false }
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat
    }

    @Test
    fun theInstallsTokenIsRegisteredAfterLoginAndDeletedAtLogout() {
        LoginFlow.toHome()
        assertTrue(AppStart.runUntil { registered() && deviceToken() == PushHost.token() })
        LoginFlow.logOut()
        assertTrue(!registered() && deviceToken().isNullOrEmpty())
    }

    /** A failed registration leaves the retry to PushRegistrationWorker, which WorkManager runs. */
    @Test
    fun aFailedRegistrationIsRetriedByTheWorkerOnWorkManager() {
        val home = LoginFlow.toHome()
        check(AppStart.runUntil { registered() })
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        try {
            StubServer.shared().mainApiDown = true
            // Home comes back to the front and registers the token again, which fails now.
            instrumentation.callActivityOnStop(home)
            instrumentation.callActivityOnRestart(home)
            instrumentation.callActivityOnStart(home)
            check(AppStart.runUntil { !PushTokenCommon.isPushTokenRegistered() })
        } finally {
            StubServer.shared().mainApiDown = false
        }
        val back = Instant.now()
        // Android's job scheduler runs the retry's job, the network being there. WorkManager
        // starts once in the process: it schedules with the Application it started with.
        val workManager = WorkManagerImpl.getInstance(home)
        val scheduler = workManager.applicationContext.getSystemService(JobScheduler::class.java)
        val job = {
            val retry = workManager.getWorkInfosForUniqueWork("push_proxy_registration").get().firstOrNull { !it.state.isFinished }?.id
            scheduler.allPendingJobs.firstOrNull { retry != null && it.extras.getString("EXTRA_WORK_SPEC_ID") == retry.toString() }
        }
        assertTrue(AppStart.runUntil { job()?.let { JobHost.run(it.id, null, workManager.applicationContext) } == true })
        assertTrue(AppStart.runUntil { ServerAccount.pushRegisteredAt(AppStart.PHONE_ID, PushHost.token())?.isAfter(back) == true })
        assertTrue(AppStart.runUntil { PushTokenCommon.isPushTokenRegistered() })
    }

    /** The device taking the token does not stand for the push proxy's registration: that one is retried. */
    @Test
    fun aRegistrationThatTheProxyRefusesIsRetriedThoughTheDeviceTookTheToken() {
        StubServer.shared().pushProxyDown = true
        try {
            val home = LoginFlow.toHome()
            check(AppStart.runUntil { deviceToken() == PushHost.token() })
            val retries = { WorkManagerImpl.getInstance(home).getWorkInfosForUniqueWork("push_proxy_registration").get() }
            assertTrue(AppStart.runUntil { retries().any { !it.state.isFinished } })
            assertTrue(!PushTokenCommon.isPushTokenRegistered())
        } finally {
            StubServer.shared().pushProxyDown = false
        }
    }

    @Test
    fun theTestPushFromSettingsComesBackAsTheToast() {
        val home = LoginFlow.toHome()
        check(AppStart.runUntil { registered() })
        more(home).findPreference<Preference>("push_notifications_verify")!!.performClick()
        assertTrue(AppStart.runUntil { ShadowToast.getTextOfLatestToast()?.startsWith(home.getString(R.string.TestPushMessage)) == true })
    }

    /** In a debug build the More tab's push console opens, and lists the test push that comes back. */
    @Test
    @Config(application = DebugBuild::class)
    fun aDebugBuildsPushConsoleListsTheTestPush() {
        val home = LoginFlow.toHome()
        check(AppStart.runUntil { registered() })
        val screen = more(home)
        screen.findPreference<Preference>("push_notifications_console")!!.performClick()
        val console = LoginFlow.next(home)
        assertTrue(console is PushConsoleActivity)
        screen.findPreference<Preference>("push_notifications_verify")!!.performClick()
        assertTrue(AppStart.runUntil { AppStart.visibleTexts(console.window.decorView).any { "category=test_push" in it } })
    }

    @Test
    fun anIncomingCellularCallPushPostsItsNotification() {
        val home = LoginFlow.toHome()
        PushHost.deliver(mapOf("category" to "incoming_cellular_call", "remote_number" to "+16175550199", "remote_name" to "Dana Whitfield"))
        assertTrue(AppStart.runUntil { home.getString(R.string.IncomingCellCallMessage, "Dana Whitfield") in notificationTexts() })
    }

    @Test
    fun aConfigChangePushRefreshesTheUsersFeatures() {
        val home = LoginFlow.toHome()
        val faxes = { home.findViewById<View>(R.id.faxes)?.isShown == true }
        check(AppStart.runUntil { faxes() })
        try {
            // The server turns the user's faxes off and tells the app with the push alone.
            ServerAccount.setMobileFeature("fax_enabled", false)
            PushHost.deliver(mapOf("category" to "config_change", "type" to "user"))
            assertTrue(AppStart.runUntil(20_000) { !faxes() })
        } finally {
            ServerAccount.setMobileFeature("fax_enabled", true)
        }
    }

    /** A messaging-limits push reaches its handler, which posts the limit notification (the user has messaging). */
    @Test
    fun aMessagingLimitsPushPostsTheLimitNotification() {
        ServerAccount.setMobileFeature("sms_enabled", true)
        try {
            LoginFlow.toHome()
            PushHost.deliver(mapOf("category" to "messaging-limits", "info" to "You have reached today's limit of 500 messages."))
            assertTrue(AppStart.runUntil { notificationTexts().contains("You have reached today's limit of 500 messages.") })
        } finally {
            ServerAccount.setMobileFeature("sms_enabled", false)
        }
    }
}

/** The app as its debug build installs it: the manifest's application is debuggable. */
class DebugBuild : OomaMobileApp() {
    override fun onCreate() {
        applicationInfo.flags = applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        super.onCreate()
    }
}
