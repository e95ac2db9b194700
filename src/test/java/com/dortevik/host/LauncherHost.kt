package com.dortevik.host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The program's start here (README, `mvn -q test-compile exec:exec@start`): boots the app under
 * Robolectric through the manifest, its Application and then its launcher activity, with the
 * stand-ins, lets the splash run out and prints what the launcher screen shows. Its name keeps it
 * out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherHost {
    @Test
    fun start() {
        val activity = AppStart.launch().get()
        AppStart.runUntil(8_000) { false }
        println("Application: ${RuntimeEnvironment.getApplication().javaClass.name}")
        println("Screen: ${activity.javaClass.name}")
        val top = activity.window.decorView
        AppStart.visibleTexts(top).forEach { println("  $it") }
    }
}
