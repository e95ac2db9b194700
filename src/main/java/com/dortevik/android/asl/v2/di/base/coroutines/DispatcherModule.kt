package com.dortevik.android.asl.v2.di.base.coroutines

import dagger.Module
import dagger.Provides
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Provides the dispatcher that data sources run their blocking work on.
 */
@Module
object DispatcherModule {

    @Provides
    @JvmStatic
    fun provideIoDispatcher(): CoroutineDispatcher = Dispatchers.IO
}
