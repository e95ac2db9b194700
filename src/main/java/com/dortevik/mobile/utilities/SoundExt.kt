package com.dortevik.mobile.utilities

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import androidx.annotation.RawRes
import com.dortevik.android.asl.BaseApp
import com.dortevik.mobile.R

private const val TITLE_QUERY_PARAMETER = "title"

/**
 * A URI for a sound bundled in the app's raw resources, carrying its display [title] as the
 * "title" query parameter, e.g. "android.resource://<package>/<id>?title=Ringtone%201".
 */
fun uriFromRawSound(context: Context, @RawRes soundRes: Int, title: String): Uri =
    Uri.Builder()
        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
        .authority(context.packageName)
        .appendPath(soundRes.toString())
        .appendQueryParameter(TITLE_QUERY_PARAMETER, title)
        .build()

/**
 * The title carried by a URI from [uriFromRawSound], or null for other URIs.
 */
fun Uri.titleFromQuery(): String? =
    if (isHierarchical) getQueryParameter(TITLE_QUERY_PARAMETER) else null

/**
 * The name of a sound as shown in the sound settings: the bundled sound's title, the ringtone's
 * own title for a system sound, or "None" when there is no sound.
 *
 * @param type RingtoneManager.TYPE_NOTIFICATION or TYPE_RINGTONE
 */
fun Uri?.soundTitle(context: Context, type: Int): String {
    val uri = this ?: return context.getString(R.string.SoundNone)
    uri.titleFromQuery()?.let { return it }
    val ringtone = RingtoneManager.getRingtone(context, uri)
        ?: RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(type))
    return ringtone?.getTitle(context) ?: context.getString(R.string.SoundNone)
}

/**
 * True when the installed version is the first one installed, not an update.
 */
val isFirstInstall: Boolean
    get() {
        val context = BaseApp.app
        return try {
            @Suppress("DEPRECATION")
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.firstInstallTime == packageInfo.lastUpdateTime
        } catch (e: PackageManager.NameNotFoundException) {
            true
        }
    }
