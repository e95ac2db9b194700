package com.dortevik.mobile.di.recent

import android.content.Context
import com.dortevik.mobile.di.base.ViewModelFactoryModule
import com.dortevik.mobile.v2.recent.view.RecentFragment
import com.dortevik.mobile.v2.recent.view.calllog.CalllogFragment
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

/**
 * The graph of the recents tab, built once per HomeActivity. Singleton bindings (the call log
 * interactor) are shared by the tab's screens through this one component.
 */
@Singleton
@Component(modules = [RecentModule::class, ViewModelFactoryModule::class])
interface RecentComponent {

    fun inject(fragment: RecentFragment)

    fun inject(fragment: CalllogFragment)

    @Component.Factory
    interface Factory {
        /**
         * The context is the hosting activity; screens opened from the tab start from it.
         */
        fun create(@BindsInstance context: Context): RecentComponent
    }
}
