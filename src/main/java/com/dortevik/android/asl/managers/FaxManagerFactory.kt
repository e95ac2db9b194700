package com.dortevik.android.asl.managers

import android.content.Context
import com.dortevik.android.asl.faxes.v2.managers.FaxManager
import com.dortevik.android.asl.faxes.v2.managers.FaxManagerImpl

/**
 * Builds the fax manager behind the "fax_manager" key.
 */
object FaxManagerFactory {

    @JvmStatic
    fun create(context: Context): FaxManager = FaxManagerImpl(context)
}
