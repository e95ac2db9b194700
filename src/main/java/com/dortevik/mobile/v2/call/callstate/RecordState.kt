package com.dortevik.mobile.v2.call.callstate

import java.util.Date

/**
 * Call recording as the call screen shows it, from the account's recording availability and the
 * active call's recording state.
 */
sealed class RecordState {

    object Unavailable : RecordState()

    /**
     * Recording can be started by the user.
     */
    object OnDemand : RecordState()

    /**
     * Every call is recorded by the account settings.
     */
    object Persistent : RecordState()

    /**
     * A recording runs since startTime. The in-progress states also take the start as epoch
     * milliseconds.
     */
    abstract class InProgress(val startTime: Date) : RecordState()

    class OnDemandInProgress(startTime: Date) : InProgress(startTime) {
        constructor(startTimeMs: Long) : this(Date(startTimeMs))

        override fun equals(other: Any?): Boolean = other is OnDemandInProgress && other.startTime == startTime
        override fun hashCode(): Int = startTime.hashCode()
        override fun toString(): String = "OnDemandInProgress(startTime=$startTime)"
    }

    class PersistentInProgress(startTime: Date) : InProgress(startTime) {
        constructor(startTimeMs: Long) : this(Date(startTimeMs))

        override fun equals(other: Any?): Boolean = other is PersistentInProgress && other.startTime == startTime
        override fun hashCode(): Int = startTime.hashCode() + 1
        override fun toString(): String = "PersistentInProgress(startTime=$startTime)"
    }
}
