package com.dortevik.android.asl.errorhandling.domain

/**
 * Errors about the data itself rather than the transport.
 */
sealed class DataError : Error() {

    /** The file or payload is larger than the server accepts. */
    object BigDataError : DataError()

    /** The requested item does not exist. */
    object NotFoundError : DataError()
}
