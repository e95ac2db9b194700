/*
 * Dagger factory for CallViewModel: get() takes a CallRouter from the provider and builds a new
 * view model with it; newInstance does the same for a router already at hand.
 */
package com.dortevik.mobile.v2.call;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CallViewModel_Factory implements Factory<CallViewModel> {
  private final Provider<CallRouter> routerProvider;

  public CallViewModel_Factory(Provider<CallRouter> routerProvider) {
    this.routerProvider = routerProvider;
  }

  @Override
  public CallViewModel get() {
    return newInstance(routerProvider.get());
  }

  public static CallViewModel_Factory create(Provider<CallRouter> routerProvider) {
    return new CallViewModel_Factory(routerProvider);
  }

  public static CallViewModel newInstance(CallRouter router) {
    return new CallViewModel(router);
  }
}
