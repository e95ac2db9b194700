package com.dortevik.mobile.di.app

import dagger.Binds
import dagger.Module

/**
 * Lets screens depend on the BaseRouter interface while the graph builds BaseRouterImpl.
 */
@Module
interface RouterModule {

    @Binds
    fun bindBaseRouter(impl: BaseRouterImpl): BaseRouter
}
