package com.dortevik.mobile.di.recent

import androidx.lifecycle.ViewModel
import com.dortevik.android.asl.calllogs.CallLogsInteractor
import com.dortevik.android.asl.calllogs.CallLogsInteractorImpl
import com.dortevik.android.asl.calllogs.interactor.MediaInteractorImpl
import com.dortevik.mobile.di.base.ViewModelKey
import com.dortevik.mobile.v2.recent.NavigationRouter
import com.dortevik.mobile.v2.recent.viewmodel.calllog.AllCalllogViewModel
import com.dortevik.mobile.v2.recent.viewmodel.calllog.MissedCalllogViewModel
import com.dortevik.mobile.v2.recent.viewmodel.media.MediaViewModel
import com.dortevik.mobile.v2.recent.viewmodel.recent.RecentViewModel
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import javax.inject.Singleton

@Module
interface RecentModule {

    @Binds
    @IntoMap
    @ViewModelKey(RecentViewModel::class)
    fun bindRecentViewModel(impl: RecentViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(AllCalllogViewModel::class)
    fun bindAllCalllogViewModel(impl: AllCalllogViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MissedCalllogViewModel::class)
    fun bindMissedCalllogViewModel(impl: MissedCalllogViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MediaViewModel::class)
    fun bindMediaViewModel(impl: MediaViewModel): ViewModel

    companion object {
        /**
         * One interactor per component, so the tab's pages share the loaded call log.
         */
        @Provides
        @Singleton
        fun provideCallLogsInteractor(): CallLogsInteractor = CallLogsInteractorImpl()

        @Provides
        fun provideMediaViewModel(router: NavigationRouter): MediaViewModel =
            MediaViewModel(MediaInteractorImpl(), router)
    }
}
