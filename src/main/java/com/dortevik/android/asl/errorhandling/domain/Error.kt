package com.dortevik.android.asl.errorhandling.domain

/**
 * Base type of every domain error. It is left open (not sealed) because feature modules add
 * their own errors in other packages (verification, messaging, chat).
 */
abstract class Error {

    /** There is no logged-in account, or its ids are gone. */
    object LogoutError : Error()

    /** The server answered, but without the data the caller needs. */
    object IncorrectDataError : Error()

    /** The feature is switched off for this build or account. */
    object UnavailableFeatureError : Error()

    /** The request could not reach the server (no connection, timeout, broken stream). */
    object IOError : Error()

    /** Any failure that has no more specific error. */
    object GenericError : Error()

    override fun toString(): String = javaClass.simpleName
}
