/*
 * Dagger factory for IncomingCallRouter: get() builds a router around a BaseRouterImpl from the
 * provider. Sharing one router per activity comes from the ActivityScope on the class, applied by
 * the component that holds this factory.
 */
package com.dortevik.mobile.v2.call.callincoming;

import com.dortevik.mobile.di.app.BaseRouterImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IncomingCallRouter_Factory implements Factory<IncomingCallRouter> {
  private final Provider<BaseRouterImpl> baseRouterProvider;

  public IncomingCallRouter_Factory(Provider<BaseRouterImpl> baseRouterProvider) {
    this.baseRouterProvider = baseRouterProvider;
  }

  @Override
  public IncomingCallRouter get() {
    return newInstance(baseRouterProvider.get());
  }

  public static IncomingCallRouter_Factory create(Provider<BaseRouterImpl> baseRouterProvider) {
    return new IncomingCallRouter_Factory(baseRouterProvider);
  }

  public static IncomingCallRouter newInstance(BaseRouterImpl baseRouter) {
    return new IncomingCallRouter(baseRouter);
  }
}
