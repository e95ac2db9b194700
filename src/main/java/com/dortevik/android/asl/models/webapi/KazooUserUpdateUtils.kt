/*
 * Builds partial KazooUserWebModel bodies for user updates. Each factory fills only the Data
 * fields for one change: email, do-not-disturb, outgoing caller id or call forwarding.
 */
package com.dortevik.android.asl.models.webapi

class KazooUserUpdateUtils {

    companion object {

        @JvmStatic fun createUpdateEmailModel(newEmail: String)
                : KazooUserWebModel {

            return KazooUserWebModel(KazooUserWebModel.Data(
                    email = newEmail
            ))
        }
        /**
         * Wraps the flag in DoNotDisturb, so true sends enabled=true under doNotDisturb.
         */
        @JvmStatic fun createUpdateDndModel(isDndEnabled: Boolean)
                : KazooUserWebModel {

            return KazooUserWebModel(KazooUserWebModel.Data(
                    doNotDisturb = DoNotDisturb(isDndEnabled)
            ))
        }

        /**
         * Caller id options are always set. The number is attached only when not blocked. For
         * example, isBlocked=true with callerId "123" leaves data.callerId unset and ignores the
         * argument.
         */
        @JvmStatic fun createUpdateOutgoingCallerIdModel(callerId : String, isBlocked: Boolean)
                : KazooUserWebModel {
            val data = KazooUserWebModel.Data()
            val callerIdOptions = KazooUserWebModel.CallerIdOptions()

            if (isBlocked) {
                callerIdOptions.setBlocked()
            } else {
                callerIdOptions.setNonBlocked()
            }
            data.callerIdOptions = callerIdOptions

            if (!isBlocked) {
                data.callerId = KazooUserWebModel.CallerId().apply {
                    number = callerId
                }
            }

            return KazooUserWebModel(data)
        }

        /**
         * This method lacks JvmStatic, so Java callers reach it through Companion. number defaults
         * to null, and all five arguments go straight into CallForward by name.
         */
        fun createUserWithCallForward(offlineEnabled: Boolean, number: String? = null,
                                      enabled: Boolean, requireKeypress: Boolean,
                                      keepCallerId: Boolean ) : KazooUserWebModel  =
            KazooUserWebModel( KazooUserWebModel.Data(
                callForward = KazooUserWebModel.CallForward(number = number,
                        enabled = enabled, requireKeypress = requireKeypress,
                        keepCallerId = keepCallerId, offlineEnabled = offlineEnabled)
            ))
    }

}
