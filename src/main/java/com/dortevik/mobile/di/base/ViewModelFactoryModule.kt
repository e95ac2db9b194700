package com.dortevik.mobile.di.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dortevik.mobile.viewmodelutils.ViewModelFactory
import dagger.Binds
import dagger.Module
import dagger.multibindings.Multibinds

/**
 * Exposes ViewModelFactory as the ViewModelProvider.Factory. The view model map is declared here,
 * so a graph with no view model bindings still gets an empty map.
 */
@Module
interface ViewModelFactoryModule {

    @Binds
    fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    @Multibinds
    fun viewModels(): Map<Class<out ViewModel>, ViewModel>
}
