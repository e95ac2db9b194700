/*
 * Builds a SIP device request body whose data is a KazooDeviceSipData created from a token proxy.
 * The companion factory fills in default device, media, call-forward and SIP settings.
 * updateDefaultEncryptionParameters swaps in default encryption unless the current settings
 * enforce security.
 */
package com.dortevik.android.asl.models.webapi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class KazooDeviceWithSip(
    tokenProxy: String
) {

    /**
     * Expose only affects Gson instances built to exclude fields without this annotation.
     */
    @Expose
    @SerializedName(value = "data")
    var data: KazooDeviceSipData = KazooDeviceSipData(tokenProxy)

    /**
     * Returns false and leaves encryption untouched when enforceSecurity is true. Otherwise it
     * installs a fresh Encryption with default parameters and returns true, including when
     * encryption was null.
     */
    fun updateDefaultEncryptionParameters(): Boolean {
        data.media.run {
            if (encryption?.enforceSecurity == true) {
                return false
            }

            encryption = KazooDeviceSipData.Encryption().apply { updateDefaultParameters() }
        }
        return true
    }

    companion object {

        private const val DEVICE_NAME_DEFAULT = "mobile"

        /**
         * Written to sip.expireSeconds, so 300 means five minutes.
         */
        private const val SIP_EXPIRE_TIME_SEC = 300

        @JvmStatic
        fun createKazooDefaultDeviceConfiguration(
            tokenProxy: String,
            codecs: List<String>,
            deviceType: DeviceType = DeviceType.MOBILE,
            deviceName : String = DEVICE_NAME_DEFAULT
        ): KazooDeviceWithSip {
            // Every setting below is applied to a new instance, so its own defaults hold for any
            // field not set here.
            return KazooDeviceWithSip(tokenProxy).apply {
                data.run {
                    enabled = true
                    name = deviceName
                    oomaEnableJitterBuffer = true
                    opusFecSupported = true
                    // Any value other than MOBILE, currently only BROWSER_PHONE, maps to
                    // "browserphone".
                    this.deviceType = if (deviceType == DeviceType.MOBILE) {
                        "sip_device"
                    } else {
                        "browserphone"
                    }

                    media.run {
                        audio.run {
                            this.codecs = codecs
                        }

                        // Applies the default parameters to the encryption object the new data
                        // already holds.
                        encryption.updateDefaultParameters()
                    }

                    callForward.run {
                        ignoreEarlyMedia = true
                        keepCallerId = true
                        requireKeypress = true
                        substitute = true
                    }

                    sip.run {
                        expireSeconds = SIP_EXPIRE_TIME_SEC
                        inviteFormat = "contact"
                        method =  "password"
                    }
                }
            }
        }
    }

    enum class DeviceType {
        MOBILE,
        BROWSER_PHONE
    }
}
