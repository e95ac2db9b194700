/*
 * Dagger members injector for CallActivity. It holds one provider per injected field.
 * injectMembers takes a value from each provider and writes it into the activity's
 * viewModelFactory and callRouter fields. The static inject methods each set one field on their
 * own, and create wraps the two providers.
 */
package com.dortevik.mobile.v2.call;

import com.dortevik.mobile.viewmodelutils.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CallActivity_MembersInjector implements MembersInjector<CallActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<CallRouter> callRouterProvider;

  public CallActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<CallRouter> callRouterProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.callRouterProvider = callRouterProvider;
  }

  public static MembersInjector<CallActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<CallRouter> callRouterProvider) {
    return new CallActivity_MembersInjector(viewModelFactoryProvider, callRouterProvider);
  }

  @Override
  public void injectMembers(CallActivity instance) {
    // Both fields are assigned directly, so the activity cannot make them private; each get()
    // follows the binding's scope in the component.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectCallRouter(instance, callRouterProvider.get());
  }

  public static void injectViewModelFactory(CallActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectCallRouter(CallActivity instance, CallRouter callRouter) {
    instance.callRouter = callRouter;
  }
}
