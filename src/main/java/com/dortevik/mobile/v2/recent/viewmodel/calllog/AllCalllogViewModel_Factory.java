/*
 * Builds AllCalllogViewModel from providers of the call log interactor, the mapper and the
 * navigation router. The constructor and create only store the providers, so nothing is resolved
 * before get. get asks each provider for a value, in constructor order, and passes them to
 * newInstance, which calls the view model's constructor.
 */
package com.dortevik.mobile.v2.recent.viewmodel.calllog;

import com.dortevik.android.asl.calllogs.CallLogsInteractor;
import com.dortevik.mobile.v2.recent.NavigationRouter;
import com.dortevik.mobile.v2.recent.viewmodel.mapper.CalllogsMapper;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class AllCalllogViewModel_Factory implements Factory<AllCalllogViewModel> {
  private final Provider<CallLogsInteractor> interactorProvider;
  private final Provider<CalllogsMapper> mapperProvider;
  private final Provider<NavigationRouter> navigationRouterProvider;

  public AllCalllogViewModel_Factory(Provider<CallLogsInteractor> interactorProvider, Provider<CalllogsMapper> mapperProvider, Provider<NavigationRouter> navigationRouterProvider) {
    this.interactorProvider = interactorProvider;
    this.mapperProvider = mapperProvider;
    this.navigationRouterProvider = navigationRouterProvider;
  }

  @Override
  public AllCalllogViewModel get() {
    // Every get call resolves the three providers again and returns a new view model.
    return newInstance(interactorProvider.get(), mapperProvider.get(), navigationRouterProvider.get());
  }

  public static AllCalllogViewModel_Factory create(Provider<CallLogsInteractor> interactorProvider, Provider<CalllogsMapper> mapperProvider, Provider<NavigationRouter> navigationRouterProvider) {
    return new AllCalllogViewModel_Factory(interactorProvider, mapperProvider, navigationRouterProvider);
  }

  /**
   * Static, so code that already holds the three dependencies can build the view model without a
   * factory instance.
   */
  public static AllCalllogViewModel newInstance(CallLogsInteractor interactor, CalllogsMapper mapper, NavigationRouter navigationRouter) {
    return new AllCalllogViewModel(interactor, mapper, navigationRouter);
  }
}
