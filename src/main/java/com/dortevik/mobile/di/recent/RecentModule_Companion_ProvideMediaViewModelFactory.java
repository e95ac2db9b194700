package com.dortevik.mobile.di.recent;

import com.dortevik.mobile.v2.recent.NavigationRouter;
import com.dortevik.mobile.v2.recent.viewmodel.media.MediaViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RecentModule_Companion_ProvideMediaViewModelFactory implements Factory<MediaViewModel> {
  private final Provider<NavigationRouter> routerProvider;

  public RecentModule_Companion_ProvideMediaViewModelFactory(Provider<NavigationRouter> routerProvider) {
    this.routerProvider = routerProvider;
  }

  @Override
  public MediaViewModel get() {
    return provideMediaViewModel(routerProvider.get());
  }

  public static RecentModule_Companion_ProvideMediaViewModelFactory create(
      Provider<NavigationRouter> routerProvider) {
    return new RecentModule_Companion_ProvideMediaViewModelFactory(routerProvider);
  }

  public static MediaViewModel provideMediaViewModel(NavigationRouter router) {
    return Preconditions.checkNotNullFromProvides(RecentModule.Companion.provideMediaViewModel(router));
  }
}
