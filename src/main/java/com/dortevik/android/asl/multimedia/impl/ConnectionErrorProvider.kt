package com.dortevik.android.asl.multimedia.impl

import com.dortevik.android.asl.utils.NetworkError

/**
 * Tells which connection problem a failed request most likely ran into.
 */
interface ConnectionErrorProvider {
    val connectionError: NetworkError
}
