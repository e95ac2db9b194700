/*
 * Dagger factory for CallRouter: get() takes a BaseRouterImpl from its provider and passes it to
 * the CallRouter constructor through newInstance, which can also be called with a BaseRouterImpl
 * already at hand.
 */
package com.dortevik.mobile.v2.call;

import com.dortevik.mobile.di.app.BaseRouterImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CallRouter_Factory implements Factory<CallRouter> {
  private final Provider<BaseRouterImpl> baseRouterProvider;

  public CallRouter_Factory(Provider<BaseRouterImpl> baseRouterProvider) {
    this.baseRouterProvider = baseRouterProvider;
  }

  @Override
  public CallRouter get() {
    return newInstance(baseRouterProvider.get());
  }

  public static CallRouter_Factory create(Provider<BaseRouterImpl> baseRouterProvider) {
    return new CallRouter_Factory(baseRouterProvider);
  }

  public static CallRouter newInstance(BaseRouterImpl baseRouter) {
    return new CallRouter(baseRouter);
  }
}
