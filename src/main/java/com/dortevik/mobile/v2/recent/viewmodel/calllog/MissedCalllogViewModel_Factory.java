/*
 * Builds MissedCalllogViewModel from providers of the call log interactor, the mapper and the
 * navigation router. The constructor and create just keep the providers. get resolves them in
 * constructor order and passes the values to newInstance, which invokes the view model's
 * constructor.
 */
package com.dortevik.mobile.v2.recent.viewmodel.calllog;

import com.dortevik.android.asl.calllogs.CallLogsInteractor;
import com.dortevik.mobile.v2.recent.NavigationRouter;
import com.dortevik.mobile.v2.recent.viewmodel.mapper.CalllogsMapper;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class MissedCalllogViewModel_Factory implements Factory<MissedCalllogViewModel> {
  private final Provider<CallLogsInteractor> interactorProvider;
  private final Provider<CalllogsMapper> mapperProvider;
  private final Provider<NavigationRouter> navigationRouterProvider;

  public MissedCalllogViewModel_Factory(Provider<CallLogsInteractor> interactorProvider, Provider<CalllogsMapper> mapperProvider, Provider<NavigationRouter> navigationRouterProvider) {
    this.interactorProvider = interactorProvider;
    this.mapperProvider = mapperProvider;
    this.navigationRouterProvider = navigationRouterProvider;
  }

  @Override
  public MissedCalllogViewModel get() {
    // Each call yields a fresh view model built from freshly resolved dependencies.
    return newInstance(interactorProvider.get(), mapperProvider.get(), navigationRouterProvider.get());
  }

  public static MissedCalllogViewModel_Factory create(Provider<CallLogsInteractor> interactorProvider, Provider<CalllogsMapper> mapperProvider, Provider<NavigationRouter> navigationRouterProvider) {
    return new MissedCalllogViewModel_Factory(interactorProvider, mapperProvider, navigationRouterProvider);
  }

  /**
   * Static entry point for building the view model directly from dependencies that are already at
   * hand.
   */
  public static MissedCalllogViewModel newInstance(CallLogsInteractor interactor, CalllogsMapper mapper, NavigationRouter navigationRouter) {
    return new MissedCalllogViewModel(interactor, mapper, navigationRouter);
  }
}
