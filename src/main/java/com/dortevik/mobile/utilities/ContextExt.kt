/*
 * Loads a string resource whose format argument is filled with the app_name string, for both
 * Context and Fragment callers.
 */
package com.dortevik.mobile.utilities

import android.content.Context

import androidx.fragment.app.Fragment

import com.dortevik.mobile.R

inline fun Context.getStringWithAppName(id: Int): String {
      return this.getString(id, this.getString(R.string.app_name))
}

inline fun Fragment.getStringWithAppName(id: Int): String {
      return this.getString(id, this.getString(R.string.app_name))
}
