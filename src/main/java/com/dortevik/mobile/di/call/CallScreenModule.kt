package com.dortevik.mobile.di.call

import androidx.lifecycle.ViewModel
import com.dortevik.mobile.di.base.ViewModelKey
import com.dortevik.mobile.v2.call.CallViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/**
 * The call activity's own view model; the transfer screens' view models come from
 * CallTransferModule.
 */
@Module
interface CallScreenModule {

    @Binds
    @IntoMap
    @ViewModelKey(CallViewModel::class)
    fun bindCallViewModel(viewModel: CallViewModel): ViewModel
}
