/*
 * Dagger factory for IncomingCallNotificationViewModel: get() takes an IncomingCallRouter from the
 * provider and hands it to a new view model. newInstance builds one from a router already at hand,
 * with no provider involved.
 */
package com.dortevik.mobile.v2.call.callincoming.notification;

import com.dortevik.mobile.v2.call.callincoming.IncomingCallRouter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IncomingCallNotificationViewModel_Factory implements Factory<IncomingCallNotificationViewModel> {
  private final Provider<IncomingCallRouter> routerProvider;

  public IncomingCallNotificationViewModel_Factory(Provider<IncomingCallRouter> routerProvider) {
    this.routerProvider = routerProvider;
  }

  @Override
  public IncomingCallNotificationViewModel get() {
    return newInstance(routerProvider.get());
  }

  public static IncomingCallNotificationViewModel_Factory create(
      Provider<IncomingCallRouter> routerProvider) {
    return new IncomingCallNotificationViewModel_Factory(routerProvider);
  }

  public static IncomingCallNotificationViewModel newInstance(IncomingCallRouter router) {
    return new IncomingCallNotificationViewModel(router);
  }
}
