package com.dortevik.android.asl.models.webapi

import com.google.gson.annotations.SerializedName

/**
 * A Kazoo user document, `{"data": {...}}`, as read from and patched to
 * `accounts/{account_id}/users/{owner_id}` and listed by the hero endpoint.
 *
 * Every field defaults to null so a model built for a PATCH (see KazooUserUpdateUtils) carries
 * only the fields it sets; Gson leaves nulls out.
 */
data class KazooUserWebModel(
    @SerializedName("data")
    var data: Data? = null
) {

    data class Data(
        @SerializedName("id")
        var id: String? = null,
        @SerializedName("first_name")
        var firstName: String? = null,
        @SerializedName("last_name")
        var lastName: String? = null,
        @SerializedName("username")
        var username: String? = null,
        @SerializedName("presence_id")
        var presenceId: String? = null,
        /** True when the user has an avatar at users/{id}/thumbnail. */
        @SerializedName("photo")
        var photo: Boolean? = null,
        /** Revision of the document, compared by the hero endpoint to send only changed users. */
        @SerializedName("revision")
        var revision: String? = null,
        @SerializedName("email")
        var email: String? = null,
        @SerializedName("do_not_disturb")
        var doNotDisturb: DoNotDisturb? = null,
        @SerializedName("call_forward")
        var callForward: CallForward? = null,
        @SerializedName("caller_id_options")
        var callerIdOptions: CallerIdOptions? = null,
        @SerializedName("caller_id")
        var callerId: CallerId? = null,
        @SerializedName("call_recording")
        var callRecording: CallRecording? = null
    ) {
        /**
         * A user entry the hero endpoint sends without its id carries no usable data.
         */
        fun isValid(): Boolean = !id.isNullOrEmpty()
    }

    /**
     * Forwarding of the user's calls to another number. offlineEnabled (Kazoo's failover) forwards
     * only while the user's devices are offline.
     */
    data class CallForward(
        @SerializedName("number")
        var number: String? = null,
        @SerializedName("enabled")
        var enabled: Boolean? = null,
        @SerializedName("require_keypress")
        var requireKeypress: Boolean? = null,
        @SerializedName("keep_caller_id")
        var keepCallerId: Boolean? = null,
        @SerializedName("failover")
        var offlineEnabled: Boolean? = null
    )

    /**
     * Outbound privacy of the user's caller id: "full" hides it, "none" shows it.
     */
    class CallerIdOptions(
        @SerializedName("outbound_privacy")
        var outboundPrivacy: String? = null
    ) {
        fun isBlocked(): Boolean = PRIVACY_FULL == outboundPrivacy

        fun setBlocked() {
            outboundPrivacy = PRIVACY_FULL
        }

        fun setNonBlocked() {
            outboundPrivacy = PRIVACY_NONE
        }

        companion object {
            private const val PRIVACY_FULL = "full"
            private const val PRIVACY_NONE = "none"
        }
    }

    /**
     * The caller id the user presents. number reads and writes the external (outside the company)
     * number.
     */
    class CallerId(
        @SerializedName("external")
        var external: External? = null
    ) {
        var number: String?
            get() = external?.number
            set(value) {
                external = (external ?: External()).also { it.number = value }
            }
    }

    data class External(
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("number")
        var number: String? = null
    )

    /**
     * Kazoo's per-direction recording settings: any, inbound and outbound calls, each split into
     * any, on-net and off-net calls.
     */
    data class CallRecording(
        @SerializedName("any")
        var any: Direction? = null,
        @SerializedName("inbound")
        var inbound: Direction? = null,
        @SerializedName("outbound")
        var outbound: Direction? = null
    ) {
        /** True when any direction records some calls. */
        fun isEnabled(): Boolean =
            any?.isEnabled() == true || inbound?.isEnabled() == true || outbound?.isEnabled() == true
    }

    data class Direction(
        @SerializedName("any")
        var any: Setting? = null,
        @SerializedName("onnet")
        var onnet: Setting? = null,
        @SerializedName("offnet")
        var offnet: Setting? = null
    ) {
        fun isEnabled(): Boolean =
            any?.enabled == true || onnet?.enabled == true || offnet?.enabled == true
    }

    data class Setting(
        @SerializedName("enabled")
        var enabled: Boolean? = null
    )
}
