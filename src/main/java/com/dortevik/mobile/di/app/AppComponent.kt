/*
 * Declares the application-wide singleton Dagger graph, built from the Application instance, which
 * exposes the resource utilities through ResourceProvider.
 */
package com.dortevik.mobile.di.app

import android.app.Application
import com.dortevik.mobile.di.base.ViewModelFactoryModule
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [
    AppModule::class,
    ViewModelFactoryModule::class
])
interface AppComponent : ResourceProvider {

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): AppComponent
    }

}
