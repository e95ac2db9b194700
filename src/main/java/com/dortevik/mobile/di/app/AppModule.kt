/*
 * Binds the Application as the graph's Context and ResourceUtilsImpl as ResourceUtils, so
 * injecting either interface supplies these.
 */
package com.dortevik.mobile.di.app

import android.app.Application
import android.content.Context
import com.dortevik.mobile.utilities.resource.ResourceUtils
import com.dortevik.mobile.utilities.resource.ResourceUtilsImpl
import dagger.Binds
import dagger.Module

@Module
interface AppModule {

    @Binds
    fun bindContext(app: Application): Context

    @Binds
    fun bindResourceUtils(impl: ResourceUtilsImpl): ResourceUtils

}
