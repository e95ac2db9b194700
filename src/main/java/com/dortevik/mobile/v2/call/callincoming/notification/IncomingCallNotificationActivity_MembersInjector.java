/*
 * Dagger members injector for IncomingCallNotificationActivity. injectMembers takes a view model
 * factory and an IncomingCallRouter from its providers and assigns them to the activity's
 * viewModelFactory and router fields, in that order. The static per-field methods set one field
 * alone, and create builds the injector from the two providers.
 */
package com.dortevik.mobile.v2.call.callincoming.notification;

import com.dortevik.mobile.v2.call.callincoming.IncomingCallRouter;
import com.dortevik.mobile.viewmodelutils.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IncomingCallNotificationActivity_MembersInjector implements MembersInjector<IncomingCallNotificationActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<IncomingCallRouter> routerProvider;

  public IncomingCallNotificationActivity_MembersInjector(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<IncomingCallRouter> routerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.routerProvider = routerProvider;
  }

  public static MembersInjector<IncomingCallNotificationActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<IncomingCallRouter> routerProvider) {
    return new IncomingCallNotificationActivity_MembersInjector(viewModelFactoryProvider, routerProvider);
  }

  @Override
  public void injectMembers(IncomingCallNotificationActivity instance) {
    // The fields are written directly from this class, so the activity must keep them non-private
    // for injection to compile.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectRouter(instance, routerProvider.get());
  }

  public static void injectViewModelFactory(IncomingCallNotificationActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectRouter(IncomingCallNotificationActivity instance,
      IncomingCallRouter router) {
    instance.router = router;
  }
}
