/*
 * Keeps the app's sound, haptic and start-tab settings in one process-wide object, reading and
 * writing them through the preferences manager fetched from ServiceManager. The current
 * notification and ringtone URIs are loaded once from saved strings when the object is first used,
 * migrating deprecated or legacy values and saving the result. Later setters update the in-memory
 * field and the saved string together. A saved NONE marks a sound the user turned off, while a
 * missing key means nothing was chosen yet.
 */
package com.dortevik.mobile

import android.media.RingtoneManager
import android.net.Uri
import com.dortevik.android.asl.BaseApp
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.managers.PreferencesManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.mobile.ui.home.NavScreenType
import com.dortevik.mobile.utilities.isFirstInstall
import com.dortevik.mobile.utilities.titleFromQuery
import com.dortevik.mobile.utilities.uriFromRawSound

object AppConfigStore {
    private const val LAST_OPENED_TAB_ID = "LAST_OPENED_TAB_ID"
    private const val KEY_HAPTIC_ENABLED = "KEY_HAPTIC_ENABLED"
    private const val KEY_CUSTOM_NOTIFICATION_SOUND_URI = "KEY_CUSTOM_NOTIFICATION_SOUND_URI"
    private const val KEY_CUSTOM_RINGTONE_SOUND_URI = "KEY_CUSTOM_RINGTONE_SOUND_URI"
    private const val DEPRECATED_NOTIFICATION_SOUND_NAME_PREFIX = "Ooma - Sound"

    private val appContext = BaseApp.app.applicationContext

    /**
     * Fifth entry of ringtoneAppSoundList, and the fallback when no ringtone is saved or when a
     * legacy account used the app ringtone.
     */
    private val defaultAppRingtone = uriFromRawSound(appContext,
            R.raw.ringtone,
            "Ringtone 5")

    // AppSounds
    val notificationAppSoundList = listOf(
            uriFromRawSound(appContext, R.raw.notification_sound1, "Notification sound 1"),
            uriFromRawSound(appContext, R.raw.notification_sound2, "Notification sound 2"),
            uriFromRawSound(appContext, R.raw.notification_sound3, "Notification sound 3"),
            uriFromRawSound(appContext, R.raw.short_alert, "Notification sound 4")
    )

    // Ringtone
    val ringtoneAppSoundList = listOf(
            uriFromRawSound(appContext, R.raw.ringtone1, "Ringtone 1"),
            uriFromRawSound(appContext, R.raw.ringtone2, "Ringtone 2"),
            uriFromRawSound(appContext, R.raw.ringtone3, "Ringtone 3"),
            uriFromRawSound(appContext, R.raw.ringtone4, "Ringtone 4"),
            defaultAppRingtone
    )

    /**
     * Keyed by channel id; each value wraps the raw ringtone to play for calls on that channel.
     */
    val incomingDistinctiveCallsChannelIds = hashMapOf(
            "oomaring1" to DistinctiveRingtone(uriFromRawSound(appContext, R.raw.ooma_ring1, "Distinctive ringtone 1")),
            "oomaring2" to DistinctiveRingtone(uriFromRawSound(appContext, R.raw.ooma_ring2, "Distinctive ringtone 2")),
            "oomaring3" to DistinctiveRingtone(uriFromRawSound(appContext, R.raw.ooma_ring3, "Distinctive ringtone 3")),
            "oomaring4" to DistinctiveRingtone(uriFromRawSound(appContext, R.raw.ooma_ring4, "Distinctive ringtone 4")),
            "oomaring5" to DistinctiveRingtone(uriFromRawSound(appContext, R.raw.ooma_ring5, "Distinctive ringtone 5"))
    )

    /**
     * Set from saved settings when the object is first used, so the sound lists and
     * defaultAppRingtone must stay declared above it, because property initializers run in
     * declaration order.
     */
    var notificationSoundUri: Uri? = savedNotificationSoundUri
        private set

    var ringtoneSoundUri: Uri? = savedRingtoneUri
        private set


    private val isCustomSoundsFeatureEnabled: Boolean
        get() = Feature.CUSTOM_NOTIFICATIONS_SOUNDS.isEnabled

    /**
     * Does nothing while the custom sounds feature is off or when uri equals the current one; a
     * null uri is kept and saved as NONE, meaning the sound is turned off.
     */
    fun setNotificationSound(uri: Uri?) {
        if (this.isCustomSoundsFeatureEnabled) {
            if (this.notificationSoundUri != uri) {
                setNotificationSoundInternal(uri)
            }
        }
    }

    fun setRingtoneSound(uri: Uri?) {
        if (this.isCustomSoundsFeatureEnabled) {
            if (this.ringtoneSoundUri != uri) {
                setRingtoneSoundInternal(uri)
            }
        }
    }

    fun setHapticEnabled(isEnabled: Boolean) {
        preferencesManager.putBoolean(KEY_HAPTIC_ENABLED, isEnabled)
    }

    /**
     * Haptics count as on until a value is saved.
     */
    fun isHapticEnabled(): Boolean {
        return preferencesManager.getBoolean(KEY_HAPTIC_ENABLED, true)
    }

    /**
     * Reads the saved tab id, 0 when none is saved; returns null when no NavScreenType has that
     * id.
     */
    fun getStartDestination(): NavScreenType? {
        return preferencesManager.getInteger(LAST_OPENED_TAB_ID, 0).let { index ->
            NavScreenType.values().find { it.id == index }
        }
    }

    /**
     * A null destination is saved as id 0, which resetStartDestination relies on.
     */
    fun setStartDestination(startDestination: NavScreenType?) =
            preferencesManager.putInteger(LAST_OPENED_TAB_ID, startDestination?.id ?: 0)

    fun resetStartDestination() = setStartDestination(null)

    /**
     * Updates the field before saving; null becomes the NONE string so a turned-off sound can be
     * told apart from a key that was never saved.
     */
    private fun setRingtoneSoundInternal(uri: Uri?) {
        this.ringtoneSoundUri = uri
        val uriString = uri?.toString() ?: NONE
        preferencesManager.putString(KEY_CUSTOM_RINGTONE_SOUND_URI, uriString)
    }

    private fun setNotificationSoundInternal(uri: Uri?) {
        this.notificationSoundUri = uri
        val uriString = uri?.toString() ?: NONE
        preferencesManager.putString(KEY_CUSTOM_NOTIFICATION_SOUND_URI, uriString)
    }

    // Managers
    private val preferencesManager: PreferencesManager
        get(){
            // Looked up on every access rather than cached; the cast throws if the manager
            // registered under this key has another type.
            return ServiceManager.getInstance().getManager("preference") as PreferencesManager
        }
    private val accountManager: IAccountManager
        get(){
            return ServiceManager.getInstance().getManager("account") as IAccountManager
        }

    // App configuration
    private val savedNotificationSoundUri: Uri?
        get() {
            // Starts from the system notification sound, which is returned unchanged when the
            // feature is off or nothing is saved.
            var notificationSound: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationSoundAsString = preferencesManager.getString(KEY_CUSTOM_NOTIFICATION_SOUND_URI, null)

            if (isCustomSoundsFeatureEnabled) {
                when (notificationSoundAsString) {
                    // App notification sound is disabled by user
                    NONE -> notificationSound = null
                    // No sound saved, the system default sound is kept
                    null -> Unit
                    // Migrate notification sound to a new one (with new name format) from deprecated notification sounds
                    else -> migrateAppNotificationSoundFromDeprecatedToNewFormat(Uri.parse(notificationSoundAsString))?.let {
                        // Unless the title matches the deprecated format, migration returns the
                        // parsed URI itself, so a saved custom sound is kept as it is.
                        notificationSound = it
                    }
                }
            }
            return notificationSound
        }

    private val savedRingtoneUri: Uri?
        get() {
            val ringtoneSavedAsString =preferencesManager.getString(KEY_CUSTOM_RINGTONE_SOUND_URI, null)

            // The saved value is used only with the feature on and either a first install or a
            // saved string; an update with no saved ringtone, or the feature turned off, goes
            // through legacy migration, which also saves its result.
            return if ((isFirstInstall || ringtoneSavedAsString != null) && isCustomSoundsFeatureEnabled) {
                when (ringtoneSavedAsString) {
                    // App Ringtone sound is disabled by user
                    NONE -> null
                    // App Ringtone sound is not saved yet
                    null -> this.defaultAppRingtone
                    else -> Uri.parse(ringtoneSavedAsString) ?: this.defaultAppRingtone
                }
            } else {
                // Migrate Ringtone sound from legacy behaviour to a new one or
                // setup the default Ringtone sound for a first app launch after update
                this.migrateRingtoneUriFromLegacy()
            }
        }

    /**
     * Method for migration of a deprecated notification sound to the new [notificationAppSoundList]
     * Rule: try to found the right placement in new sound list, otherwise don't migrate
     */
    private fun migrateAppNotificationSoundFromDeprecatedToNewFormat(deprecatedSoundUri: Uri?): Uri? {
        // A null URI or missing title gives an empty string, which fails the prefix test and is
        // returned unchanged.
        val soundTitle = deprecatedSoundUri?.titleFromQuery() ?: ""

        if (soundTitle.startsWith(DEPRECATED_NOTIFICATION_SOUND_NAME_PREFIX)) {
            // The title's last character picks the new sound by one-based position, e.g. a
            // deprecated title ending in 3 maps to index 2, notification_sound3; a non-digit or a
            // digit outside 1 to 4 leaves the URI unmigrated.
            soundTitle.last().digitToIntOrNull()?.let{ soundNumber ->
                notificationAppSoundList.getOrNull(soundNumber - 1)?.let { newSoundUri ->
                    this.setNotificationSoundInternal(newSoundUri)
                    ASLog.d("AppConfigStore: Notification Sound migrated from deprecated format")
                    return newSoundUri
                }
            }
        }
        return deprecatedSoundUri
    }

    // Accounts using the app ringtone get the default app ringtone, others the system default ringtone
    private fun migrateRingtoneUriFromLegacy(): Uri? {
        // With no current account the system default ringtone is used.
        val isUseAppRingtone = accountManager.currentAccount?.isUseAppRingtone ?: false
        val newRingtone = if (isUseAppRingtone) this.defaultAppRingtone else RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)

        // Saving the result makes the stored string non-null, so with the feature on, later loads
        // read it instead of migrating again.
        setRingtoneSoundInternal(newRingtone)
        ASLog.d("AppConfigStore: App Ringtone migration from legacy")
        return newRingtone
    }

    data class DistinctiveRingtone(val ringtoneUrl: Uri)

    /**
     * Saved in place of a null URI; any other saved string is parsed as a URI.
     */
    private const val NONE = "NONE"
}
