package com.dortevik.host

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.net.Uri
import android.widget.TextView
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.sip.SipService
import com.dortevik.stubs.server.StubServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * Android's start under Robolectric: the server stand-in is up, Robolectric has created the
 * manifest's Application, and the activity that the manifest names as launcher is started with the
 * launcher intent. Used by the start command (LauncherHost) and by the tests of the start.
 */
object AppStart {
    /** The hardware id of the host's phone (a phone keeps its id; a test may use another phone). */
    const val PHONE_ID = "hostphone1"

    /** The screens started so far, oldest first. */
    private val screens = mutableListOf<ActivityController<out Activity>>()

    /** The Application that the host has created the providers and the SipService for. */
    private var startedApp: Any? = null

    fun launch(phoneId: String = PHONE_ID): ActivityController<out Activity> {
        StubServer.shared()
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, phoneId)
        // The device is online, as a phone on a working network is.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // What Android does once in the app's process (Robolectric makes an Application per test).
        if (startedApp !== app) {
            // An earlier test's Application ends with its process on Android; here it would still
            // take the app's events from the bus that the app's singletons share.
            val bus = ServiceManager.getInstance().eventBus
            startedApp?.takeIf { bus.isRegistered(it) }?.let { bus.unregister(it) }
            startedApp = app
            // On Android an unbind never calls onServiceDisconnected (that comes only when the
            // service's process dies); Robolectric's default would, even for a connection that an
            // earlier test's app bound and that this Application never saw.
            shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
            // Android creates the manifest's content providers before the app runs; here the host does.
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
            }
            // Android creates a bound service when it is first bound; Robolectric binds the one it
            // is given.
            val sipService = Robolectric.buildService(SipService::class.java).create().get()
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, SipService::class.java), sipService.onBind(Intent(app, SipService::class.java)))
        }
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest names no launcher activity")
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(activityClass, intent).setup().also { screens.add(it) }
    }

    /**
     * Closes every screen still open, as Android does when the app's process ends, so that none of
     * them takes the app's events after a test.
     */
    fun closeScreens() {
        screens.asReversed().forEach { it.close() }
        screens.clear()
    }

    /** Destroys the screens that have finished, as Android does (a change of night mode recreates the screens still held). */
    fun closeFinished() = screens.removeAll { screen -> screen.get().isFinishing.also { if (it) screen.close() } }

    /** Starts, as Android would, the activity that [from] asked for last (null when none). */
    fun next(from: Activity): ActivityController<out Activity>? = shadowOf(from).nextStartedActivity?.let { start(it) }

    /** The host's controller of [activity], one of the screens that it started. */
    fun controllerOf(activity: Activity): ActivityController<out Activity> = screens.first { it.get() === activity }

    /** Starts, as Android would, the activity that [intent] names. */
    fun start(intent: Intent): ActivityController<out Activity> {
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(activityClass, intent).setup().also { screens.add(it) }
    }

    /**
     * The host's browser: opens [url] (a sign-in page that signs the user in at once), follows its
     * redirect back to the app and returns the intent that Android delivers to the activity whose
     * manifest filter takes it.
     */
    fun browse(url: String): Intent {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        val location = connection.getHeaderField("Location")
            ?: error("$url answered ${connection.responseCode} without a redirect")
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE)
        val target = app.packageManager.resolveActivity(intent, 0) ?: error("no activity takes $location")
        return intent.setClassName(app, target.activityInfo.name)
    }

    /** Runs the main looper (and lets background work land) until [done] holds or time runs out. */
    fun runUntil(timeoutMillis: Long = 15_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** The texts (and hints of empty fields) of the shown views under [view], in layout order. */
    fun visibleTexts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        if (view is TextView) {
            val text = view.text?.toString().orEmpty().ifEmpty { view.hint?.toString().orEmpty() }
            return if (text.isBlank()) emptyList() else listOf(text.trim())
        }
        if (view is ViewGroup) return (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        return emptyList()
    }
}
