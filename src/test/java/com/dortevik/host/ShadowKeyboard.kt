package com.dortevik.host

import android.os.IBinder
import android.os.ResultReceiver
import android.view.inputmethod.InputMethodManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager

/**
 * The phone's keyboard as Android reports it: hiding it answers whether one was showing, where
 * Robolectric always answers yes. Registered in robolectric.properties.
 */
@Implements(InputMethodManager::class)
class ShadowKeyboard : ShadowInputMethodManager() {
    @Implementation
    override fun hideSoftInputFromWindow(windowToken: IBinder?, flags: Int, resultReceiver: ResultReceiver?): Boolean {
        val shown = isSoftInputVisible
        super.hideSoftInputFromWindow(windowToken, flags, resultReceiver)
        return shown
    }
}
