/*
 * Binds the incoming call screen's view model and the incoming call notification's view model into
 * the multibound ViewModel map, each keyed by its own class, so ViewModelFactory can look up
 * either by class.
 */
package com.dortevik.mobile.di.call.incoming

import androidx.lifecycle.ViewModel
import com.dortevik.mobile.di.base.ViewModelKey
import com.dortevik.mobile.v2.call.callincoming.notification.IncomingCallNotificationViewModel
import com.dortevik.mobile.v2.call.callincoming.viewmodel.IncomingCallViewModelImpl
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
interface IncomingCallModule {

    @Binds
    @IntoMap
    @ViewModelKey(IncomingCallViewModelImpl::class)
    fun bindIncomingCallViewModel(viewModel: IncomingCallViewModelImpl): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(IncomingCallNotificationViewModel::class)
    fun bindIncomingCallNotificationViewModel(viewModel: IncomingCallNotificationViewModel): ViewModel
}
