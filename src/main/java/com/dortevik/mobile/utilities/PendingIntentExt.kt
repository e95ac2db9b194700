/*
 * Builds activity and broadcast PendingIntents with FLAG_IMMUTABLE added to the caller's flags
 * from API 23, where the flag exists; on older versions the flags pass through unchanged.
 */
package com.dortevik.mobile.utilities

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * PendingIntents are made immutable, which Android 12 and later require. [flags] are the other
 * PendingIntent flags, for example FLAG_UPDATE_CURRENT.
 */
private fun immutable(flags: Int): Int =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE else flags

fun Context.createPendingIntentForActivity(requestCode: Int, intent: Intent, flags: Int): PendingIntent =
    PendingIntent.getActivity(this, requestCode, intent, immutable(flags))

/**
 * The extension and this function take the same JVM parameters, so this one needs its own JVM name
 * to avoid a clash.
 */
@JvmName("createPendingIntentForActivityFrom")
fun createPendingIntentForActivity(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent =
    context.createPendingIntentForActivity(requestCode, intent, flags)

/**
 * Broadcasts get the same immutable flag handling.
 */
fun createPendingIntentForBroadcast(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent =
    PendingIntent.getBroadcast(context, requestCode, intent, immutable(flags))
