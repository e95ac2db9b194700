/*
 * Adds the outgoing active call view model to the view model map so it can be built through the
 * shared factory.
 */
package com.dortevik.mobile.di.call.outgoingactive

import androidx.lifecycle.ViewModel
import com.dortevik.mobile.di.base.ViewModelKey
import com.dortevik.mobile.v2.call.calloutgoingactive.viewmodel.OutgoingActiveCallViewModelImpl
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
interface OutgoingActiveCallModule {

    /**
     * The map key is the implementation class itself.
     */
    @Binds
    @IntoMap
    @ViewModelKey(OutgoingActiveCallViewModelImpl::class)
    fun bindOutgoingActiveCallViewModel(viewModel: OutgoingActiveCallViewModelImpl): ViewModel
}
