package com.dortevik.android.asl.v2.framework

import android.content.Context

/**
 * Gives access to the application context.
 */
interface ContextProvider {
    fun getContext(): Context
}
