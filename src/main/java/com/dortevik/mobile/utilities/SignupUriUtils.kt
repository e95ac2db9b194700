/*
 * Builds a signup URI from a URL by copying its scheme, authority, path and encoded query. It then
 * appends the app version code, the advertising ID with its type marker, and a stored referrer
 * when one exists. getUri gets the ID from getADID and the referrer from the preference manager.
 */
package com.dortevik.mobile.utilities

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager
import com.dortevik.android.asl.utils.ASLog
import java.io.IOException

class SignupUriUtils {
    companion object {
        private const val VERSION_ID = "version_id"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_DEVICE_ID_TYPE = "device_id_type"
        private const val DEVICE_TYPE_ADID = "adid"
        private const val REFERRER = "referrer"

        @JvmStatic
        fun getUri(context: Context, url: String?): Uri {
            val sourceUri = Uri.parse(url)

            // Only these four parts are copied, so any fragment in the source URL is dropped.
            val builder = Uri.Builder().apply {
                scheme(sourceUri.scheme)
                authority(sourceUri.authority)
                path(sourceUri.path)
                encodedQuery(sourceUri.encodedQuery)
            }

            // A missing package entry is logged and produces an empty version_id instead of an
            // exception.
            val versionId = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
            } catch (e: PackageManager.NameNotFoundException) {
                ASLog.e("Cannot get versionId: ${e.message}")
                ""
            }

            builder.appendQueryParameter(VERSION_ID, versionId)

            builder.appendQueryParameter(KEY_DEVICE_ID, context.getADID())
            builder.appendQueryParameter(KEY_DEVICE_ID_TYPE, DEVICE_TYPE_ADID)

            val preferenceManager = ServiceManager.getInstance().getManager("preference") as IPreferenceManager

            // The referrer parameter appears only when the stored value is non-empty. version_id,
            // device_id and device_id_type are always appended, though the first two may be empty.
            preferenceManager.getString("key_referrer", "").takeIf { !it.isNullOrEmpty() }?.let {
                builder.appendQueryParameter(REFERRER, it)
            }

            return builder.build()
        }

        /**
         * Returns an empty string when Play services are unavailable or when the lookup throws one
         * of the caught exceptions. getAdvertisingIdInfo is a blocking call, so getUri belongs off
         * the main thread.
         */
        private fun Context.getADID(): String {
            var adId = ""
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                try {
                    val adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(this)
                    adId = adIdInfo.id ?: ""
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: GooglePlayServicesRepairableException) {
                    e.printStackTrace()
                } catch (e: GooglePlayServicesNotAvailableException) {
                    e.printStackTrace()
                }
            }

            ASLog.d("ADID $adId")
            return adId
        }
    }
}
